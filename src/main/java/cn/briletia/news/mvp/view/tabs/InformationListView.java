/*
 * Base list tab for news articles. onViewInflated sets up the RecyclerView with a centering layout
 * manager, wraps an InformationListAdapter in a HeaderFooterAdapter, and hooks up pull-to-refresh
 * plus a back-to-top button. Subclasses choose the tab, page options, loading helper and footer
 * view, which buildPageable combines into a PageLoader with auto-load-more. The adapter is shared
 * state behind most public methods. Because itemListener and pageName are handed to the adapter at
 * inflation, setItemListener and setPageName must be called before then; the data methods need
 * inflation to have run.
 */
package cn.briletia.news.mvp.view.tabs;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.widget.LoadingFrameLayout;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageableRecyclerBinder;
import cn.briletia.martin.widget.pageable.recycler.PageableFooterDecorator;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;
import cn.briletia.martin.widget.recyclerlayout.CenterLayoutManager;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.mvp.holder.RefreshBarHolder;

import java.util.List;

import org.android.agoo.huawei.R;

public abstract class InformationListView extends BaseView {

    /**
     * Kept from the constructor; showToast and enableRefresh act only when it is an Activity.
     */
    protected Context context;

    private LoadingFrameLayout loadingLayout;
    private TextView toastView;
    private PullableRecyclerView recyclerView;
    private View footerView;
    private View headerView;
    private LinearLayoutManager layoutManager;
    private View backToTopButton;
    private PullRefreshLayout refreshLayout;
    /**
     * Wraps adapter and serves as the PageLoader's adapter and the footer decorator's adapter.
     */
    protected HeaderFooterAdapter listHelper;
    /**
     * Binder on the list view, passed to each PageLoader as its refresher.
     */
    private PageableRecyclerBinder refreshHelper;

    private String pageName;

    /**
     * Null until onViewInflated, which is why the pause, resume, destroy and hasData paths check
     * it.
     */
    InformationListAdapter adapter;
    private RefreshBarHolder.OnRefreshListener itemListener;

    /**
     * Package-private, so only subclasses in this package can construct it.
     */
    InformationListView(Context context) {
        this.context = context;
    }

    @Override
    public int getLayoutId2() {
        return R.layout.layout_information_list_tab;
    }

    public abstract InformationListAdapter.InformationTab getInformationTab();

    public abstract PageableController.PageableOptions createPageableCore();

    /**
     * Called from buildPageable with its retry callback; the result becomes the footer decorator's
     * host.
     */
    public abstract ListLoadingHelper createRefreshHelper(RetryCallback callback);

    /**
     * May return null; FooterDecorator then skips the footer view step on click.
     */
    public abstract FooterView createPageableAdapter();

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        backToTopButton = findViewById(R.id.btn_back_to_top);
        loadingLayout = findViewById(R.id.container_loading);

        toastView = findViewById(R.id.tv_articles_updated);
        // Raised elevation makes the update toast draw above the list.
        ViewCompat.setElevation(toastView, 10);

        recyclerView = findViewById(R.id.recycler_view);
        footerView = findViewById(R.id.articles_footer);
        headerView = findViewById(R.id.view_chatroom_header);
        refreshLayout = findViewById(R.id.refresh_layout);

        // Also kept in layoutManager so getScrollOffset can query visible positions.
        layoutManager = new CenterLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new InformationListAdapter(context, getInformationTab(), getPageName());
        // itemListener must already be set here, or the adapter receives null.
        adapter.setThemeListener(itemListener);
        listHelper = new HeaderFooterAdapter(adapter);
        listHelper.setHeaderListener(adapter);

        refreshHelper = new PageableRecyclerBinder(recyclerView);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Visibility is recomputed only when scrolling settles, not on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int screenHeight = ScreenUtils.getScreenHeight(context);
                    // Shows the button past two screen heights. With a 2000 px screen, an offset
                    // of 4500 shows it and 3000 hides it.
                    if (getScrollOffset() > 2 * screenHeight) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    } else {
                        backToTopButton.setVisibility(View.GONE);
                    }
                }
            }
        });

        refreshLayout.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // itemListener must be set by the time the user pulls.
                itemListener.onRefresh();
                return true;
            }
        });
    }

    /**
     * Estimates offset by assuming every row above has the first visible row's height. For
     * example, position 5, height 400 and top -120 gives 5*400 - (-120) = 2120. With no visible
     * row, as in an empty list, no view is found and it returns 0.
     */
    private int getScrollOffset() {
        int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        View view = layoutManager.findViewByPosition(firstVisiblePosition);
        if (view == null) {
            return 0;
        }
        return firstVisiblePosition * view.getHeight() - view.getTop();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            // No-op before inflation, as is clearAdapter below.
            adapter.resumeVideos();
        }
    }

    public void clearAdapter() {
        if (adapter != null) {
            adapter.pauseVideos();
        }
    }

    public void addData(List<ArticleNews> newsList) {
        adapter.addAll(newsList);
    }

    public void replaceData(List<ArticleNews> newsList) {
        adapter.replaceData(newsList);
    }

    public void scrollToTop() {
        recyclerView.smoothScrollToPosition(0);
    }

    public void enableRefresh() {
        // Skipped when the context is not an Activity.
        if (!(context instanceof Activity)) {
            return;
        }
        refreshLayout.setRefreshing(true);
    }

    public void finishRefresh() {
        refreshLayout.finishRefresh();
    }

    public List<ArticleNews> getData() {
        return adapter.getData();
    }

    public void setItemListener(RefreshBarHolder.OnRefreshListener itemListener) {
        this.itemListener = itemListener;
    }

    public int getItemCount() {
        return adapter.getItemCount();
    }

    public void setPageName(String name) {
        this.pageName = name;
    }

    private String getPageName() {
        return pageName;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.unregisterEventBus();
        }
    }

    public long getAdapterTimestamp() {
        // These four getters pass values from the adapter's last items straight through. Each
        // dereferences adapter without a check, so each needs inflation first.
        return adapter.getLastArticleId();
    }

    public int getAdapterIndex() {
        return adapter.getLastCreateTime();
    }

    public int getLimitCount() {
        // Passes 10 to the adapter's getPageCount.
        return adapter.getPageCount(10);
    }

    public float getAdapterScale() {
        return adapter.getLastScore();
    }

    public void setFooterVisible(boolean visible) {
        // Footer and header are mutually exclusive: showing one hides the other. The nested call
        // always passes false, so the two setters never recurse back.
        if (visible) {
            showFooterView();
            setHeaderVisible(false);
        } else {
            hideFooterView();
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (visible) {
            showHeaderView();
            setFooterVisible(false);
        } else {
            hideHeaderView();
        }
    }

    private void hideFooterView() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    private void showFooterView() {
        if (footerView != null) {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    private void hideHeaderView() {
        if (headerView == null) {
            return;
        }
        headerView.setVisibility(View.GONE);
    }

    private void showHeaderView() {
        if (headerView == null) {
            return;
        }
        headerView.setVisibility(View.VISIBLE);
    }

    public void hideBackToTop() {
        backToTopButton.setVisibility(View.GONE);
    }

    public void showLoading() {
        // Footer and header are hidden while the loading frame covers the list.
        loadingLayout.setVisibility(View.VISIBLE);
        hideFooterView();
        hideHeaderView();
        loadingLayout.showLoading();
    }

    public void hideLoading() {
        loadingLayout.hideLoading();
        loadingLayout.setVisibility(View.GONE);
    }

    public void showToast(String message) {
        if (!(context instanceof Activity)) {
            return;
        }
        // The message stays up for 2000 ms.
        Dialogs.showTextAnimated((Activity) context, toastView, message, 2000L);
    }

    public boolean hasData() {
        // Null-safe; false before inflation, with null data, or with an empty list.
        return adapter != null && adapter.getData() != null && !adapter.getData().isEmpty();
    }

    public interface RetryCallback {
        void onRetry();
    }

    /**
     * Needs inflation first because listHelper and the binder are created there. Each call builds
     * a new decorator and asks the subclass afresh for its loading helper, footer view and
     * options.
     */
    public PageLoader buildPageable(PageLoader.PageLoaderCallback callback, RetryCallback retryCallback) {
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(callback);
        builder.setRefresher(refreshHelper);
        builder.setAdapter(listHelper);
        // This local shadows the refreshHelper field, which was already given to the builder as
        // the refresher.
        ListLoadingHelper refreshHelper = createRefreshHelper(retryCallback);
        builder.setDecorator(new FooterDecorator(context, listHelper, refreshHelper, createPageableAdapter()));
        builder.setAutoLoadMore(true);
        builder.setOptions(createPageableCore());
        return builder.build();
    }

    /**
     * 列表底部状态视图，点击时收到当时的分页状态
     */
    public interface FooterView {
        void onStateClick(PageState state);
    }

    /**
     * 底部视图的点击先交给分页控制器（失败/待加载时加载下一页），再交给底部状态视图
     */
    private static class FooterDecorator extends PageableFooterDecorator {
        private final FooterView footerView;
        /**
         * Last state set, so a click reports the state the footer showed at that moment.
         */
        private PageState state;

        FooterDecorator(Context context, HeaderFooterAdapter adapter, PageableViewHost host, FooterView footerView) {
            super(context, adapter, host);
            this.footerView = footerView;
        }

        @Override
        public void setState(PageState state) {
            // Recorded before delegating so onClick always sees the newest state.
            this.state = state;
            super.setState(state);
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Null when the subclass supplies no footer view.
            if (footerView != null) {
                footerView.onStateClick(state);
            }
        }
    }
}
