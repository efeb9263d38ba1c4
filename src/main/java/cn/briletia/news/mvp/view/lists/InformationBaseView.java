/*
 * Shared base for the information list tabs. onViewInflated looks up the recycler, error and empty
 * containers, then wraps an InformationListAdapter built for the subclass's tab and analytics page
 * name in a HeaderFooterAdapter set on the recycler. createPageHelper then ties a PageLoader to
 * that same recycler and wrapper, with a footer from the subclass's createPagingOptions, so it
 * must run after inflation. Callers fill the list through replaceArticles and appendArticles. They
 * switch between list, empty and error states with the show and hide methods, whose retry buttons
 * take the listener given to setRetryListener.
 */
package cn.briletia.news.mvp.view.lists;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.wrapper.HeaderFooterAdapter;
import cn.briletia.martin.mvp.view.base.BaseFrameView;
import cn.briletia.martin.widget.pageable.recycler.PageableFooterDecorator;
import cn.briletia.martin.widget.pageable.binder.PageLoader;
import cn.briletia.martin.widget.pageable.binder.PageableRecyclerBinder;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableRecyclerView;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;

import java.util.List;

public abstract class InformationBaseView extends BaseFrameView {
    protected InformationListAdapter listAdapter;
    protected PageLoader pageHelper;
    protected HeaderFooterAdapter wrapperAdapter;
    protected PullableRecyclerView recyclerView;
    protected View emptyView;
    /**
     * Text view inside the empty container, written by setFooterText.
     */
    private TextView footerText;
    protected View errorView;
    /**
     * Only stored here; it reaches the retry buttons when showEmptyView or showErrorView runs.
     */
    protected View.OnClickListener retryListener;


    @Override
    protected void onViewInflated() {
        setTitle(getTabTitle());
        recyclerView = (PullableRecyclerView) findViewById2(R.id.recycler_view);
        errorView = findViewById2(R.id.error_container);
        emptyView = findViewById2(R.id.article_empty_container);
        footerText = (emptyView.findViewById(R.id.empty_text));
        recyclerView.setLayoutManager(new LinearLayoutManager(AppContext.getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // getInformationTab and getAnalyticsPageName are called during inflation, so subclass
        // overrides must not rely on state the subclass sets up afterwards.
        listAdapter = new InformationListAdapter(context, getInformationTab(), getAnalyticsPageName());
        wrapperAdapter = new HeaderFooterAdapter(listAdapter);
        recyclerView.setAdapter(wrapperAdapter);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.view_information_recycler;
    }

    /**
     * The default of null is handed to the adapter; subclasses override it to name their page for
     * analytics.
     */
    protected String getAnalyticsPageName() {
        return null;
    }

    public abstract String getTabTitle();

    public InformationBaseView(Context context) {
        super(context);
    }

    public long getLastUpdateTime() {
        return listAdapter.getLastFavoriteId();
    }

    public abstract InformationListAdapter.InformationTab getInformationTab();

    protected abstract PageableViewHost createPagingOptions();

    public int getItemTypeAt(int position) {
        return listAdapter.getPageCount(position);
    }

    /**
     * Reads recyclerView and wrapperAdapter, so call it only after onViewInflated. The built
     * loader is kept in pageHelper, which subclass callbacks such as the favourites removal check
     * use. Auto refresh is turned off both on the builder and in ListPagingOptions.
     */
    public PageLoader createPageHelper(PageLoader.PageLoaderCallback callback) {
        PageLoader.PageLoaderBuilder builder = new PageLoader.PageLoaderBuilder();
        builder.setCallback(callback);
        builder.setRefresher(new PageableRecyclerBinder(recyclerView));
        builder.setAdapter(wrapperAdapter);
        builder.setDecorator(new PageableFooterDecorator(AppContext.getContext(), wrapperAdapter, createPagingOptions()));
        builder.setOptions(new ListPagingOptions());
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

    public void clearArticles() {
        listAdapter.pauseVideos();
    }

    public void markLoadComplete() {
        listAdapter.resumeVideos();
    }

    public void replaceArticles(List<ArticleNews> newListData) {
        // Replaces the adapter's items through replaceData, whereas appendArticles adds to them
        // through addAll.
        listAdapter.replaceData(newListData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because the view can be destroyed before onViewInflated has created the adapter.
        if (listAdapter != null) listAdapter.unregisterEventBus();
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setFooterText(CharSequence text) {
        footerText.setText(text);
        // LinkMovementMethod lets ClickableSpan ranges in the text react to taps; without it the
        // push history tab's link would not respond.
        footerText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void appendArticles(List<ArticleNews> articles) {
        listAdapter.addAll(articles);
    }

    public void showEmptyView() {
        if (emptyView != null) {
            // The retry button is looked up and wired on each show, so the latest listener from
            // setRetryListener is used, and a null listener clears the click handler.
            View retryView = emptyView.findViewById(R.id.btn_retry);
            if (retryView != null) {
                retryView.setOnClickListener(retryListener);
            }
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void showErrorView() {
        if (errorView != null) {
            View retryView = errorView.findViewById(R.id.btn_retry);
            if (retryView != null) {
                retryView.setOnClickListener(retryListener);
            }
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns on load-more and pull-to-refresh while keeping automatic refresh off.
     */
    private class ListPagingOptions extends PageableController.PageableOptions {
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
}
