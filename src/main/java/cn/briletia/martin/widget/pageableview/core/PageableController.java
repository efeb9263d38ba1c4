package cn.briletia.martin.widget.pageableview.core;

import android.view.View;

import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;

/**
 * Watches a list view for its end and asks the {@link PageableLoader} for the next page; shows the
 * paging state through the {@link PageableDecorator} (footer). A tap on the footer retries after
 * an error, or loads the next page when automatic loading is off.
 *
 * @param <V> the list view watched
 */
public abstract class PageableController<V extends View> implements PageableDecorator.OnFooterClickListener {
    protected final V listView;
    private PageableLoader loader;
    private PageableDecorator decorator;
    private PageableCallbacks callbacks;
    private PageableOptions options = new PageableOptions();
    private PageState state = PageState.IDLE;
    private boolean lastItemVisible;

    protected PageableController(V listView) {
        this.listView = listView;
    }

    public V getListView() {
        return listView;
    }

    public void setLoader(PageableLoader loader) {
        this.loader = loader;
    }

    public void bind(PageableDecorator decorator, PageableCallbacks callbacks) {
        this.decorator = decorator;
        this.callbacks = callbacks;
        if (decorator != null) {
            decorator.setListener(this);
            decorator.setState(state);
        }
    }

    public void setOptions(PageableOptions options) {
        this.options = options == null ? new PageableOptions() : options;
    }

    public PageableOptions getOptions() {
        return options;
    }

    public PageState getState() {
        return state;
    }

    public void setState(PageState state) {
        if (state == null) state = PageState.IDLE;
        this.state = state;
        if (state == PageState.IDLE) onPageReset();
        if (decorator != null) decorator.setState(state);
        if (callbacks != null) callbacks.onPageStateChanged(state);
    }

    /**
     * Called by subclasses when the end of the list comes into view (true) or leaves it.
     */
    protected void setLoadingMore(boolean endVisible) {
        boolean arrived = endVisible && !lastItemVisible;
        lastItemVisible = endVisible;
        if (!arrived) return;
        if (options.autoLoadMore) {
            loadNextPage();
        } else if (state == PageState.IDLE || state == PageState.LOADED) {
            setState(hasMoreData() ? PageState.PENDING : PageState.COMPLETE);
        }
    }

    public void notifyLastItemVisible(boolean visible) {
        setLoadingMore(visible);
    }

    private boolean hasMoreData() {
        return loader != null && loader.hasMoreData();
    }

    /**
     * Asks the loader for the next page unless one is loading or all are loaded.
     */
    public boolean loadNextPage() {
        if (loader == null || state == PageState.LOADING) return false;
        if (!loader.hasMoreData()) {
            setState(PageState.COMPLETE);
            return false;
        }
        setState(PageState.LOADING);
        boolean started = loader.loadNextPage();
        if (!started && state == PageState.LOADING) setState(PageState.IDLE);
        return started;
    }

    @Override
    public void onFooterClick() {
        if (state == PageState.ERROR || state == PageState.PENDING) {
            loadNextPage();
        }
    }

    /**
     * The paging went back to IDLE (a reload started).
     */
    protected abstract void onPageReset();

    /**
     * How the controller pages.
     */
    public static class PageableOptions {
        /** Load the next page as soon as the end of the list shows; otherwise wait for a tap. */
        public boolean autoLoadMore = true;

        public PageableOptions() {
        }

        public PageableOptions(boolean autoLoadMore) {
            this.autoLoadMore = autoLoadMore;
        }
    }
}
