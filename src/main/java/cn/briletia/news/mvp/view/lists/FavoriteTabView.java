/*
 * Shows the FAVORITE information tab on top of InformationBaseView, with the bottom bar hidden and
 * a loading footer whose end and loading texts are set here. The tab registers as the adapter's
 * item-removed listener. After each removal it uses the base class's recyclerView, listAdapter and
 * pageHelper to decide whether the list should move on to the next page or fall back to the empty
 * view. pageHelper must therefore have been built through createPageHelper before any item is
 * removed.
 */
package cn.briletia.news.mvp.view.lists;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.core.R;
import cn.briletia.martin.widget.pageable.ListLoadingHelper;
import cn.briletia.martin.widget.pageableview.core.IPageableDecorator.PageState;
import cn.briletia.martin.widget.pageableview.core.PageableViewHost;
import cn.briletia.news.adapter.InformationListAdapter;

public class FavoriteTabView extends InformationBaseView implements InformationListAdapter.ItemRemovedListener {
    public FavoriteTabView(Context context) {
        super(context);
    }

    @Override
    public String getTabTitle() {
        return "我的收藏";
    }

    @Override
    protected PageableViewHost createPagingOptions() {
        return new FavoriteStateView(context);
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        setBottomBarVisibility(View.GONE);
        // Registered only after super.onViewInflated(), because listAdapter exists once the base
        // class has built it.
        listAdapter.setItemRemovedListener(this);
    }

    /**
     * Footer that InformationBaseView.createPageHelper places under the list through
     * createPagingOptions, drawn from the loading_footer layout.
     */
    private class FavoriteStateView extends ListLoadingHelper {
        public FavoriteStateView(Context context) {
            super(context);

            setStateText(PageState.COMPLETE, "我是有底线的~");
            setStateText(PageState.LOADING, "请求数据中...");

        }

        @Override
        protected int getLayoutId() {
            return R.layout.loading_footer;
        }
    }

    @Override
    public InformationListAdapter.InformationTab getInformationTab() {
        return InformationListAdapter.InformationTab.FAVORITE;
    }

    @Override
    public void onItemRemoved() {
        RecyclerView.LayoutManager manager =
            recyclerView.getLayoutManager();

        if (!(manager instanceof LinearLayoutManager)) return;

        LinearLayoutManager layoutManager =
            (LinearLayoutManager) manager;
        int lastPos = layoutManager.findLastVisibleItemPosition();
        // Any non-zero count is taken as including the footer row. Example: four favourites plus
        // the footer give a count of 5, so shouldLoad holds when position 3, the last favourite,
        // is the last visible one.
        boolean hasFooter = layoutManager.getItemCount() > 0;
        // The item right before the footer is visible: ask for the next page
        boolean shouldLoad =
            hasFooter && lastPos == layoutManager.getItemCount() - 2;

        if (shouldLoad && pageHelper.hasMoreData()) {
            pageHelper.getPageable().setState(PageState.PENDING);
        }

        // Only the footer is left
        if (!pageHelper.hasMoreData() && layoutManager.getItemCount() == 1) {
            showEmptyView();
        }
    }
}
