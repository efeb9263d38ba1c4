package cn.briletia.martin.mvp.presenter.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.activity.base.BaseFragment2;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * MVP Fragment 基类：Fragment 充当 presenter，界面交给 {@link #createView()} 创建的 view。
 * 生命周期走改写回调（_onCreate、_onViewCreated、_onCreateAndInitialized、_onResume...），
 * 点击走 {@link #onViewClick(View)}。
 */
public abstract class RewriteLifecycleFragment<V extends BaseView> extends BaseFragment2 {
    protected V mvpView;

    protected abstract V createView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mvpView == null) {
            mvpView = createView();
        }
        if (mvpView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        mvpView.onCreateView(inflater, null);
        rootView = mvpView.getRootView();
        if (rootView != null && rootView.getBackground() == null && mvpView.getBackgroundColor() != 0) {
            rootView.setBackgroundResource(mvpView.getBackgroundColor());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mvpView != null) {
            mvpView.onDestroyView();
        }
    }

    @Override
    protected final void onClickSuper(View v) {
        onViewClick(v);
    }

    // 子类重写它处理点击，默认只处理返回键
    protected void onViewClick(View v) {
        super.onClickSuper(v);
    }

    @Override
    public boolean needImmersionBar() {
        return isImmersiveEnabled();
    }

    @Override
    public void applyImmersionBar() {
        initStatusBar();
    }

    // 是否由本页设置状态栏
    public boolean isImmersiveEnabled() {
        return false;
    }

    public void initStatusBar() {
        super.applyImmersionBar();
    }

    @Override
    protected String getPagePath() {
        return getPageName();
    }

    // 页面统计用的名字，空表示不统计
    protected String getPageName() {
        return "";
    }
}
