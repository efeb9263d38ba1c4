package cn.briletia.finance.mvp.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.finance.model.beans.FinanceMainPageTab;
import cn.briletia.finance.model.beans.FinancingRecord;
import cn.briletia.finance.mvp.presenter.FinanceAgentListFragment;
import cn.briletia.finance.widget.StickyNavLayout;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财首页：头部（头图、banner、专业团队、最新成交），标签栏和每个标签的平台列表；
 * 另有加载中、占位、空视图三种状态。也给出引导要挖空的四处位置。
 */
public class FinanceMainView extends BaseView {
    private final Fragment fragment;
    private final List<FinanceMainPageTab> tabs = new ArrayList<>();
    private boolean inSecondPage;
    private SmartRefreshLayout refreshLayout;
    private StickyNavLayout stickyLayout;
    private ViewPager viewPager;

    public FinanceMainView(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_finance_main;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        refreshLayout = findViewById2(R.id.refresh_layout);
        stickyLayout = findViewById2(R.id.sticky_layout);
        viewPager = findViewById2(R.id.view_pager);
        viewPager.setAdapter(new TabAdapter());
        ((TabLayout) findViewById2(R.id.tab_layout)).setupWithViewPager(viewPager);
    }

    /**
     * 作为单独的页面打开时显示返回键
     */
    public void setInSecondPage(boolean inSecondPage) {
        this.inSecondPage = inSecondPage;
        findViewById2(R.id.iv_back).setVisibility(inSecondPage ? View.VISIBLE : View.GONE);
    }

    public RefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public View getContentView() {
        return findViewById2(R.id.finance_content);
    }

    private void showOnly(int id) {
        int[] states = {R.id.sticky_layout, R.id.finance_loading, R.id.finance_placeholder, R.id.retry};
        for (int state : states) {
            findViewById2(state).setVisibility(state == id ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading() {
        showOnly(R.id.finance_loading);
    }

    public void showPlaceholderView() {
        showOnly(R.id.finance_placeholder);
    }

    public void showEmptyView() {
        showOnly(R.id.retry);
    }

    public void showContentView() {
        showOnly(R.id.sticky_layout);
    }

    public void showErrorMessage(String message) {
        ToastUtils.makeText(getRootView().getContext(), message).show();
    }

    /**
     * null 清空
     */
    public void setTabs(List<FinanceMainPageTab> list) {
        tabs.clear();
        if (list != null) tabs.addAll(list);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * 最新成交，一条一行
     */
    public void setRecords(List<FinancingRecord> records) {
        StringBuilder builder = new StringBuilder();
        if (records != null) {
            for (FinancingRecord record : records) {
                if (builder.length() > 0) builder.append('\n');
                builder.append(record.getPhone()).append(' ').append(record.getFinancing_content());
            }
        }
        TextView recordsView = findViewById2(R.id.tv_records);
        recordsView.setText(builder);
        recordsView.setVisibility(builder.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnLayoutCompleteListener(StickyNavLayout.OnLayoutCompleteListener listener) {
        stickyLayout.setOnLayoutCompleteListener(listener);
    }

    private int top(int id) {
        int[] location = new int[2];
        findViewById2(id).getLocationInWindow(location);
        return location[1];
    }

    private int height(int id) {
        return findViewById2(id).getHeight();
    }

    public int getStep1BaseLine() {
        return top(R.id.top_img);
    }

    public int getStep1HollowViewHeight() {
        return height(R.id.top_img);
    }

    public int getStep2BaseLine() {
        return top(R.id.view_pro_groups);
    }

    public int getStep2HollowViewHeight() {
        return height(R.id.view_pro_groups);
    }

    public int getStep3BaseLine() {
        return top(R.id.tab_layout);
    }

    public int getStep3HollowViewHeight() {
        return height(R.id.tab_layout);
    }

    public int getStep4CenterX() {
        int[] location = new int[2];
        View me = findViewById2(R.id.iv_me);
        me.getLocationInWindow(location);
        return location[0] + me.getWidth() / 2;
    }

    public int getStep4CenterY() {
        return top(R.id.iv_me) + height(R.id.iv_me) / 2;
    }

    public int getStep4Radius() {
        View me = findViewById2(R.id.iv_me);
        return Math.max(me.getWidth(), me.getHeight()) / 2;
    }

    public void release() {
        stickyLayout.setOnLayoutCompleteListener(null);
    }

    /**
     * 每个标签一页平台列表
     */
    private class TabAdapter extends FragmentStatePagerAdapter {
        TabAdapter() {
            super(fragment.getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putInt("extra_tab_id", tabs.get(position).getId());
            args.putBoolean("is_second_page", inSecondPage);
            args.putInt("extra_tab_index", position);
            FinanceAgentListFragment page = new FinanceAgentListFragment();
            page.setArguments(args);
            return page;
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).getName();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }
    }
}
