/*
 * Lists the user's subscribed themes in a paged recycler with pull-to-refresh, built directly on
 * BaseFrameView rather than through InformationBaseView. onViewInflated wraps a
 * ThemeSubscriptionAdapter in a HeaderFooterAdapter whose header holds a subscribe button, and
 * registers this view for the adapter's data changes. createPageHelper, called after that,
 * attaches a PageLoader with a loading footer. The header button and subscribe hint show or hide
 * depending on whether notifications are enabled, checked on inflation, on an empty list and in
 * updateSubscribeVisibility. The listener from setActionListener serves the header button, the
 * hint and the error view's retry button.
 */
package cn.briletia.news.mvp.view.lists;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.core.R;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageable.recycler.PageableFooterDecorator;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageableRecyclerBinder;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;
import cn.briletia.news.adapter.ThemeSubscriptionAdapter;
import cn.briletia.news.beans.ArticleNewsTheme;

import java.util.List;

public class ThemeSubscriptionView extends BaseFrameView implements ThemeSubscriptionAdapter.ThemeDataChangeListener {
    private HeaderFooterAdapter wrapperAdapter;
    private PullableRecyclerView recyclerView;
    private PageLoader pageHelper;
    private ThemeSubscriptionAdapter themeAdapter;
    private ProgressBar progressBar2;
    private View errorView;
    /**
     * Despite its name, it holds the error container's message text, which showErrorView
     * overwrites.
     */
    private TextView emptyText;
    private View retryButton;
    /**
     * The last listener given to setActionListener, reused when showErrorView wires the retry
     * button.
     */
    private View.OnClickListener clickListener;
    private View emptyView;
    private View headerButton;
    private View subscribeHint;


    public ThemeSubscriptionView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_theme_subscription;
    }

    @Override
    protected void onViewInflated() {
        setBottomBarVisibility(View.GONE);
        recyclerView = (PullableRecyclerView) findViewById2(R.id.recycler_view);
        progressBar2 = (ProgressBar) findViewById2(R.id.progress_bar2);
        errorView = findViewById2(R.id.error_container);
        emptyText = errorView.findViewById(R.id.error_text);
        retryButton = errorView.findViewById(R.id.btn_retry);
        emptyView = findViewById2(R.id.article_empty_container);
        subscribeHint = findViewById2(R.id.subscribe_hint_container);
        // The empty container's text is set once here and is not changed elsewhere in this class.
        TextView emptyTextView = (emptyView.findViewById(R.id.empty_text));
        emptyTextView.setText("您还没有订阅主题哦~");

        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        themeAdapter = new ThemeSubscriptionAdapter(context);
        themeAdapter.setDataChangeListener(this);
        wrapperAdapter = new HeaderFooterAdapter(themeAdapter);
        // Inflated without a parent; the wrapper adapter takes it as the list header, and
        // headerButton is kept for visibility and click handling.
        View view = View.inflate(context, R.layout.view_theme_subscribe_header, null);
        headerButton = view.findViewById(R.id.subscribe_button);
        wrapperAdapter.setHeader(view);
        recyclerView.setAdapter(wrapperAdapter);

        // Runs last because it needs both headerButton and subscribeHint to be assigned.
        updateSubscribeVisibility();
    }

    /**
     * Needs recyclerView and wrapperAdapter from onViewInflated. As in the information tabs,
     * paging has load-more and pull-to-refresh on and auto refresh off.
     */
    public PageLoader createPageHelper(PageLoader.PageLoaderCallback callback) {
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(callback);
        builder.setRefresher(new PageableRecyclerBinder(recyclerView));
        builder.setAdapter(wrapperAdapter);
        ThemeStateView stateView = new ThemeStateView(AppContext.getContext());
        builder.setDecorator(new PageableFooterDecorator(AppContext.getContext(), wrapperAdapter, stateView));
        PageableController.PageableOptions pagingOptions = new ThemePagingOptions();
        builder.setOptions(pagingOptions);
        builder.setAutoRefresh(false);
        pageHelper = builder.build();

        return pageHelper;
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    private class ThemeStateView extends ListLoadingHelper {
        public ThemeStateView(Context context) {
            super(context);
            setStateText(PageState.COMPLETE, "我是有底线的~");
            setStateText(PageState.LOADING, "请求数据中...");
        }

        @Override
        protected int getLayoutId() {
            return R.layout.loading_footer;
        }
    }

    /**
     * Uses pageHelper, so createPageHelper must have run before the adapter reports any change.
     */
    @Override
    public void onDataChanged() {
        RecyclerView.LayoutManager manager =
            recyclerView.getLayoutManager();

        if (!(manager instanceof LinearLayoutManager)) return;

        LinearLayoutManager layoutManager =
            (LinearLayoutManager) manager;
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // Example: the header, three themes and the footer give a count of 5, with positions 0 to
        // 4. shouldLoad then holds when position 3, the last theme, is the last visible one.
        boolean hasFooter = layoutManager.getItemCount() > 0;
        // The item right before the footer is visible: ask for the next page
        boolean shouldLoad =
            hasFooter && lastPos == layoutManager.getItemCount() - 2;

        if (shouldLoad && pageHelper.hasMoreData()) {
            pageHelper.getPageable().setState(PageState.PENDING);
        }

        // Only the header and the footer are left
        if (layoutManager.getItemCount() == 2 && !pageHelper.hasMoreData()) {
            showEmptyView();
        }
    }

    private class ThemePagingOptions extends PageableController.PageableOptions {
        public boolean isLoadMoreEnabled() {
            return true;
        }

        public boolean isPullRefreshEnabled() {
            return true;
        }

        public boolean isAutoRefreshEnabled() {
            return false;
        }
    }

    public void addTheme(ArticleNewsTheme theme) {
        themeAdapter.removeTheme(theme);
    }

    public void appendThemes(List<ArticleNewsTheme> themes) {
        themeAdapter.addSubscribedThemes(themes);
    }

    public List<ArticleNewsTheme> getThemes() {
        return themeAdapter.getData();
    }

    /**
     * Expects a non-null list. A non-empty list hides the subscribe hint; an empty one leaves the
     * hint as it was.
     */
    public void setThemes(List<ArticleNewsTheme> themes) {
        themeAdapter.setThemes(themes);

        if (themes.size() > 0 && subscribeHint.getVisibility() == View.VISIBLE) {
            subscribeHint.setVisibility(View.GONE);
        }
    }

    public ThemeSubscriptionAdapter getThemeAdapter() {
        return themeAdapter;
    }

    /**
     * Must run after onViewInflated, since headerButton and subscribeHint are used immediately.
     */
    public void setActionListener(View.OnClickListener listener) {
        this.clickListener = listener;
        headerButton.setOnClickListener(listener);
        subscribeHint.setOnClickListener(listener);
    }

    public void showEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        // The hint appears with the empty view only while notifications are disabled.
        if (NotificationPermissionUtils.isNotificationEnabled()) {
            subscribeHint.setVisibility(View.GONE);
        } else {
            subscribeHint.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorView(String message) {
        if (errorView != null) {
            // Wired at show time, so it uses whatever listener setActionListener last stored, or
            // null if none was set.
            retryButton.setOnClickListener(clickListener);
            errorView.setVisibility(View.VISIBLE);
            // A blank or null message keeps the text already shown in the error container.
            if (!StringUtils.isBlank(message)) {
                emptyText.setText(message);
            }
        }
    }

    public void updateSubscribeVisibility() {
        if (NotificationPermissionUtils.isNotificationEnabled()) {
            headerButton.setVisibility(View.GONE);
            subscribeHint.setVisibility(View.GONE);
        } else {
            headerButton.setVisibility(View.VISIBLE);
            subscribeHint.setVisibility(View.VISIBLE);
        }
    }
}
