/*
 * Shows the RECOMMEND information tab as an InformationListView whose footer is a single
 * RecommendStateView. createRefreshHelper creates that footer lazily with the retry callback and
 * returns the same object on later calls. createPageableAdapter hands back that object too, so it
 * returns null unless createRefreshHelper has run first. showEndMessage switches the footer into
 * an end mode where the complete text is red and a tap calls the retry callback. showArticles
 * toggles and fills the adapter's article items.
 */
package cn.briletia.news.mvp.view.tabs;

import android.content.Context;

import cn.briletia.common.AppContext;
import cn.briletia.core.R;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableController;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.oldnews.beans.ArticleItem;

import java.util.List;

public class RecommendTabView extends InformationListView {
    private RecommendStateView stateView;

    public RecommendTabView(Context context) {
        super(context);
    }

    @Override
    public InformationListView.FooterView createPageableAdapter() {
        return stateView;
    }

    @Override
    public ListLoadingHelper createRefreshHelper(RetryCallback callback) {
        // Only the first callback is kept; later calls return the existing footer and ignore their
        // argument.
        if (stateView == null) {
            stateView = new RecommendStateView(context, callback);
        }
        return stateView;
    }

    @Override
    public InformationListAdapter.InformationTab getInformationTab() {
        return InformationListAdapter.InformationTab.RECOMMEND;
    }

    @Override
    public PageableController.PageableOptions createPageableCore() {
        return new PageableController.PageableOptions();
    }

    /**
     * Does nothing before createRefreshHelper has created the footer. The red colour appears at
     * the footer's next setState(COMPLETE), because setReachedEnd only stores the flag.
     */
    public void showEndMessage(String message) {
        if (stateView != null) {
            stateView.setStateText(PageState.COMPLETE, message);
            stateView.setReachedEnd(true);
        }
    }

    private class RecommendStateView extends ListLoadingHelper implements InformationListView.FooterView {
        /**
         * Only showEndMessage sets this, and always to true.
         */
        private boolean reachedEnd;
        private RetryCallback loadMoreListener;

        public RecommendStateView(Context context, RetryCallback callback) {
            super(context);
            loadMoreListener = callback;
            setStateText(PageState.COMPLETE, "我是有底线的~");
            setStateText(PageState.LOADING, "请求数据中...");
        }

        /**
         * Recolours after the base update: red only when the state is COMPLETE and the end flag is
         * set, the additional text colour otherwise.
         */
        @Override
        public void setState(PageState state) {
            super.setState(state);
            switch (state) {
                case COMPLETE:
                    if (reachedEnd) {
                        setTextColor(AppContext.getContext().getResources().getColor(R.color.red));
                    } else {
                        setTextColor(AppContext.getContext().getResources().getColor(R.color.text_color_additional));
                    }
                    break;
                default:
                    setTextColor(AppContext.getContext().getResources().getColor(R.color.text_color_additional));
                    break;
            }
        }

        @Override
        public void onStateClick(PageState state) {
            // Tapping the end footer only reacts once the end message was shown
            if (state == PageState.COMPLETE && reachedEnd && loadMoreListener != null) {
                loadMoreListener.onRetry();
            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.loading_footer;
        }

        public void setReachedEnd(boolean reachedEnd) {
            this.reachedEnd = reachedEnd;
        }
    }

    public void setLoadStatus(int status) {
        adapter.setInsertPosition(status);
    }

    public void showArticles(List<ArticleItem> list) {

        // A null or empty list only hides the article items; items set earlier stay in the
        // adapter.
        if (list == null || list.isEmpty()) {
            adapter.setShowArticleItems(false);
        } else {
            adapter.setShowArticleItems(true);
            adapter.setArticleItems(list);
        }
    }
}
