package cn.briletia.martin.mvp.presenter.base;

import android.os.Bundle;
import android.view.View;

import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * MVP 页面基类：界面交给 {@link #createView()} 创建的 view（{@link #contentView}），
 * 生命周期通过 onPresenterCreate / onPresenterResume / onPresenterPause / onPresenterDestroy 交给子类，
 * 点击走 {@link #_onClick(View)}。
 */
public abstract class BasePresenterActivity extends BaseActivity {
    protected BaseView contentView;

    protected abstract BaseView createView();

    @Override
    protected void initContentView() {
        contentView = createView();
        if (contentView == null) {
            super.initContentView();
            return;
        }
        contentView.onCreateView(getLayoutInflater(), null);
        View rootView = contentView.getRootView();
        if (rootView != null) {
            if (rootView.getBackground() == null && contentView.getBackgroundColor() != 0) {
                rootView.setBackgroundResource(contentView.getBackgroundColor());
            }
            setContentView(rootView);
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPresenterCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onPresenterResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPresenterPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        onPresenterDestroy();
        if (contentView != null) {
            contentView.onDestroyView();
        }
    }

    @Override
    public void onClick(View v) {
        _onClick(v);
    }

    // 子类重写它处理点击，默认只处理返回键
    protected void _onClick(View v) {
        super.onClick(v);
    }

    public void onPresenterCreate(Bundle savedInstanceState) {
    }

    public void onPresenterResume() {
    }

    public void onPresenterPause() {
    }

    public void onPresenterDestroy() {
    }
}
