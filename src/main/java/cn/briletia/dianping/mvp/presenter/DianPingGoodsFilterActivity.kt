/*
 * Lists goods filtered by six panel selections, paging through DianPingApi.loadItems. onCreate
 * needs the main-page items config and finishes without it. It first tries to restore a top
 * category and item named in intent extras, and otherwise applies the default config. It then
 * copies the panel selection to the filter bar, installs the panel listener and starts a refresh.
 * A refresh always asks for page 1 and replaces the list, while load-more asks for the view's page
 * plus one and appends; both read the selections at the moment of the call.
 */
package cn.briletia.dianping.mvp.presenter

import android.os.Bundle
import android.view.View
import app.dianping.api.DianPingApi
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.DianPingGoodsItemList
import cn.briletia.dianping.model.GoodsItem
import cn.briletia.dianping.model.SortItem
import cn.briletia.dianping.mvp.view.DianPingGoodsFilterView
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterBarView
import cn.briletia.dianping.mvp.view.mainpage.DianPingFilterPanelView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.RedirectUtils

class DianPingGoodsFilterActivity : BaseActivityPresenter<DianPingGoodsFilterView>(),
    DianPingGoodsFilterView.GoodsFilterListener {
    override fun getViewIns(): DianPingGoodsFilterView {
        return DianPingGoodsFilterView(this)
    }

    /**
     * Hiding the panel resets the bar colours and turns load-more back on. Choosing a sort item
     * copies the panel selection to the bar and refreshes the list.
     */
    private fun setupPanelListener() {
        mViewIns.filterPanelView.setListener(object : DianPingFilterPanelView.PanelListener {
            override fun onPanelHidden() {
                mViewIns.filterBarView.resetColors()
                mViewIns.mRefreshLayout.setEnableLoadMore(true)
            }

            override fun onSortItemSelected(type: DianPingFilterBarView.FilterType, item: SortItem?) {
                mViewIns.filterBarView.setFilters(mViewIns.filterPanelView.getSelectedItems())
                mViewIns.mRefreshLayout.autoRefresh()
                mViewIns.mRefreshLayout.setEnableLoadMore(true)
                // A previous filter may have reached the last page, so the no-more-data state is
                // cleared for the new query.
                mViewIns.mRefreshLayout.setNoMoreData(false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewIns.listener = this
        val mainPageConfig = DianPingConfigManager.mainPageConfig
        val items_conf = mainPageConfig?.items_conf
        if (items_conf != null) {
            val extraTopCategoryItem = intent.getStringExtra(EXTRA_TOP_CATEGORY_ITEM)
            val extraCategoryItem = intent.getStringExtra(EXTRA_CATEGORY_ITEM)
            var restored = false
            // Restoring needs a non-blank item extra and a match at both levels. For example, a
            // top category that exists but has no item with that value leaves restored false, and
            // the default config is applied.
            if (StringUtils.isNotBlank(extraCategoryItem)) { // try to restore selections
                val targetCategory =
                    items_conf.category.firstOrNull { e -> e.value == extraTopCategoryItem }
                if (targetCategory != null) {
                    val targetItem =
                        targetCategory.item.firstOrNull { e -> e.value == extraCategoryItem }
                    if (targetItem != null) {
                        restored = true
                        mViewIns.filterPanelView.restoreSelection(
                            items_conf,
                            targetCategory,
                            targetItem
                        )
                    }
                }
            }
            if (!restored) {
                mViewIns.filterPanelView.setShopListConf(items_conf)
            }
            // Runs after either path, so the bar always reflects the panel's starting selection.
            mViewIns.filterBarView.setFilters(mViewIns.filterPanelView.getSelectedItems())
            setupPanelListener()
            mViewIns.mRefreshLayout.autoRefresh()
        } else {
            finish()
        }
    }

    override fun onItemClick(item: GoodsItem) {
        RedirectUtils.openUrl(this, item.target)
    }

    override fun onLoadMore() {
        // mViewIns.page is taken as the last loaded page, so after page 2 this asks for page 3.
        loadMoreGoods(mViewIns.filterPanelView.getSelectedItems(), mViewIns.page + 1).execute()
    }

    override fun onRefresh() {
        refreshGoods(mViewIns.filterPanelView.getSelectedItems(), 1).execute()
    }

    override fun onShopClick(shopTarget: String) {
        RedirectUtils.openUrl(this, shopTarget)
    }

    /**
     * The array needs at least six entries, and a null entry sends a null value for that slot.
     * Success appends the results; an error ends load-more with a failed state.
     */
    private fun loadMoreGoods(items: Array<SortItem?>, page: Int): ApiJob<DianPingGoodsItemList> {
        val request: ApiJob<DianPingGoodsItemList> = ApiJob(
            DianPingApi.loadItems(
                items[0]?.value,
                items[1]?.value, items[2]?.value,
                items[3]?.value,
                items[4]?.value, items[5]?.value,
                page
            )
        )
        request.setOnNext { r ->
            mViewIns.mRefreshLayout.finishLoadMore()
            if (r != null) {
                mViewIns.updateGoods(r, false)
            }
        }
        request.setOnError { e ->
            mViewIns.mRefreshLayout.finishLoadMore(false)
        }
        return request
    }

    /**
     * Success replaces the list. The empty view is hidden first and shown again if the result is
     * null or empty; an error also shows it.
     */
    private fun refreshGoods(items: Array<SortItem?>, page: Int): ApiJob<DianPingGoodsItemList> {
        val request: ApiJob<DianPingGoodsItemList> = ApiJob(
            DianPingApi.loadItems(
                items[0]?.value,
                items[1]?.value, items[2]?.value,
                items[3]?.value,
                items[4]?.value, items[5]?.value,
                page
            )
        )
        request.setOnNext { r ->
            mViewIns.mRefreshLayout.finishRefresh()
            if (r != null) {
                mViewIns.updateGoods(r, true)
                mViewIns.mShopEmptyView.visibility = View.GONE
            }
            if (r == null || r.isEmpty()) {
                mViewIns.mShopEmptyView.visibility = View.VISIBLE
            }
        }
        request.setOnError { e ->
            mViewIns.mRefreshLayout.finishRefresh()
            mViewIns.mShopEmptyView.visibility = View.VISIBLE
        }
        return request
    }

    companion object {
        /**
         * Both extras are compared to the value fields of the config's categories and items.
         */
        const val EXTRA_CATEGORY_ITEM = "extra_category_item"
        const val EXTRA_TOP_CATEGORY_ITEM = "extra_top_category_item"
    }
}
