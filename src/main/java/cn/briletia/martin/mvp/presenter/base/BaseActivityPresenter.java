package cn.briletia.martin.mvp.presenter.base;

import android.view.View;

import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * MVP 页面基类（系统生命周期）：Activity 充当 presenter，界面交给 {@link #getViewIns()} 创建的 view，
 * 点击回调统一走 {@link #_onClick(View)}。
 */
public abstract class BaseActivityPresenter<V extends BaseView> extends BaseActivity {
    protected V mViewIns;

    protected abstract V getViewIns();

    @Override
    protected void initContentView() {
        mViewIns = getViewIns();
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

    @Override
    public void onClick(View v) {
        _onClick(v);
    }

    // 子类重写它处理点击，默认只处理返回键
    protected void _onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mViewIns != null) {
            mViewIns.onDestroyView();
        }
    }
}
