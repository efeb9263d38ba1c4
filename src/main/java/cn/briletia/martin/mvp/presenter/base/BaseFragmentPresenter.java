package cn.briletia.martin.mvp.presenter.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.martin.activity.base.BaseFragment;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * MVP Fragment 基类（系统生命周期）：界面交给 {@link #createView()} 创建的 view，
 * 通过 {@link #getViewIns()} 取用；点击走 {@link #onViewClick(View)}。
 */
public abstract class BaseFragmentPresenter<V extends BaseView> extends BaseFragment {
    private V viewIns;

    protected abstract V createView();

    public V getViewIns() {
        if (viewIns == null) {
            viewIns = createView();
        }
        return viewIns;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        V view = getViewIns();
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        view.onCreateView(inflater, null);
        rootView = view.getRootView();
        if (rootView != null && rootView.getBackground() == null && view.getBackgroundColor() != 0) {
            rootView.setBackgroundResource(view.getBackgroundColor());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (viewIns != null) {
            viewIns.onDestroyView();
        }
    }

    @Override
    public void onClick(View v) {
        onViewClick(v);
    }

    // 子类重写它处理点击，默认只处理返回键
    protected void onViewClick(View v) {
        super.onClick(v);
    }

    // 懒加载：为 true 时子类在页面第一次可见时才加载数据
    public boolean isLazyLoad() {
        return false;
    }

    public boolean isSwipeBackEnabled() {
        return false;
    }
}
