package cn.briletia.finance.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.briletia.finance.mvp.presenter.FinanceFragment;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 理财的单独页面：整页放一个理财首页（带返回键）。
 */
public class FinancePresenter extends BaseView {
    private final FragmentActivity activity;

    public FinancePresenter(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        FinanceFragment fragment = new FinanceFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_in_second_page", true);
        fragment.setArguments(args);
        // 提交在页面设好内容之后才执行，那时容器已在窗口里
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.finance_container, fragment)
                .commit();
    }
}
