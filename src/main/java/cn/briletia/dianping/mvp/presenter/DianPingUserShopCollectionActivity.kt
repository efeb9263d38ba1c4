/*
 * Shows the user's favourite shops with pull-to-refresh and load-more, using the view's
 * ShopCollectionListener callbacks. A refresh always requests page 1 and passes true to
 * updateShops, while load-more requests the page the view gives and passes false. Each call builds
 * a fresh ApiJob whose callbacks end the matching refresh or load-more state. Clicking a shop
 * opens its detail screen by id.
 */
package cn.briletia.dianping.mvp.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import cn.briletia.common.net.api.ApiJob
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopResponse
import cn.briletia.dianping.mvp.view.DianPingUserShopCollectionView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter

import app.dianping.api.DianPingApi

class DianPingUserShopCollectionActivity: BaseActivityPresenter<DianPingUserShopCollectionView>(), DianPingUserShopCollectionView.ShopCollectionListener {
    override fun getViewIns() = DianPingUserShopCollectionView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here so the view's refresh, load-more and click callbacks reach this presenter.
        mViewIns.listener = this
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from a shop's detail reloads page 1.
        mViewIns.mRefreshLayout.autoRefresh()
    }

    private fun buildRefreshRequest(page: Int): ApiJob<DianPingShopResponse> {
        val request = ApiJob<DianPingShopResponse>(DianPingApi.loadFavorites(page))
        request.onSuccess {
            mViewIns.updateShops(it, true)
            mViewIns.mRefreshLayout.finishRefresh()
        }.setOnError {
            // A failed refresh shows the empty view and ends the refresh as failed; a failed
            // load-more only ends loading.
            mViewIns.mShopEmptyView.visibility = View.VISIBLE
            mViewIns.mRefreshLayout.finishRefresh(false)
        }
        return request
    }

    private fun buildLoadMoreRequest(page: Int): ApiJob<DianPingShopResponse> {
        val request = ApiJob<DianPingShopResponse>(DianPingApi.loadFavorites(page))
        request.onSuccess {
            mViewIns.updateShops(it, false)
            mViewIns.mRefreshLayout.finishLoadMore()
        }.setOnError { mViewIns.mRefreshLayout.finishLoadMore(false) }
        return request
    }

    override fun onRefresh() {
        buildRefreshRequest(1).execute()
    }

    override fun onLoadMore(page: Int) {
        buildLoadMoreRequest(page).execute()
    }

    override fun onShopClicked(shop: DianPingShopInfo) {
        val intent = Intent(this, DianPingShopDetailActivity::class.java)
        intent.putExtra("extra_shop_id", shop.id)
        startActivity(intent)
    }
}
