package cn.briletia.martin.mvp.presenter.base;

import android.view.View;

import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * MVP 页面基类：Activity 充当 presenter，界面交给 {@link #getViewIns()} 创建的 view。
 * 生命周期走改写回调（_onCreate、_onCreateAndInitialized、_onResume...），点击走 _onClick。
 */
public abstract class RewriteLifecycleActivity<V extends BaseView> extends BaseActivity2 {
    protected V mViewIns;

    protected abstract V getViewIns();

    @Override
    protected void initContentView() {
        mViewIns = getViewIns();
        // 没有 view 时退回到 getLayoutId 的布局
        if (mViewIns == null) {
            super.initContentView();
            return;
        }
        mViewIns.onCreateView(getLayoutInflater(), null);
        View rootView = mViewIns.getRootView();
        if (rootView != null) {
            if (rootView.getBackground() == null && mViewIns.getBackgroundColor() != 0) {
                rootView.setBackgroundResource(mViewIns.getBackgroundColor());
            }
            setContentView(rootView);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    // 关闭页面时的退出动画，0 为系统默认
    protected int getExitAnim() {
        return 0;
    }

    @Override
    public void finish() {
        super.finish();
        if (getExitAnim() != 0) {
            overridePendingTransition(0, getExitAnim());
        }
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        if (mViewIns != null) {
            mViewIns.onDestroyView();
        }
    }
}
