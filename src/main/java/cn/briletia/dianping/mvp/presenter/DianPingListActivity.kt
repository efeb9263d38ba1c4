/*
 * Shows a shop's reviews as a paged list that can be filtered by tag, and opens a review's detail
 * screen when one is clicked. onCreate reads the shop id, tag list and selected tag from the
 * intent, then starts an automatic refresh. If no shop id is given, it finishes the screen
 * instead. The view's callbacks share the page and currentTag fields and build every request
 * through requestDianPingList. Results either replace or extend the view's data. EventBus is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.briletia.dianping.mvp.presenter

import cn.briletia.common.widget.DialogHelper
import android.content.Intent
import android.os.Bundle

import cn.briletia.common.net.api.ApiJob
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.model.event.ValueHolder
import cn.briletia.dianping.mvp.view.DianPingListView
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter

import app.dianping.api.DianPingApi

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 店铺点评列表
 */
class DianPingListActivity : BaseActivityPresenter<DianPingListView>(),
    DianPingListView.DianPingListListener {

    /**
     * -1 marks no shop. onCreate finishes the screen before any request when the intent carries no
     * shop id.
     */
    private var shopId = -1
    /**
     * Page of the most recent request, starting at 1. Refresh and tag changes reset it to 1.
     */
    private var page = 1
    /**
     * Tag id sent with every refresh and load-more. 0 is used when no tag is chosen.
     */
    private var currentTag = 0
    private val loadingView = DialogHelper(this@DianPingListActivity)

    override fun getViewIns(): DianPingListView = DianPingListView(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
        val shopId = intent.getIntExtra(EXTRA_SHOP_ID, -1)
        val tags = intent.getSerializableExtra(EXTRA_COMMENT_TAGS)
        this.currentTag = intent.getIntExtra(EXTRA_CURRENT_TAG, 0)
        if (shopId != -1) {
            this.shopId = shopId
            mViewIns.listener = this
            mViewIns.mRefreshLayout.autoRefresh()
            // Tags are applied only when the extra is an ArrayList, and the cast to
            // ArrayList<DianPingTag> is unchecked.
            if (null != tags && tags is java.util.ArrayList<*>) {
                mViewIns.setTags(tags as ArrayList<DianPingTag>, this.currentTag)
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onRefresh() {
        page = 1
        requestDianPingList(shopId, currentTag, page, false,false).execute()
    }

    override fun onLoadMore() {
        // The page advances before the request and is rolled back on error, so a failed
        // load-more asks for the same page on the next attempt.
        page++
        requestDianPingList(shopId, currentTag, page, true,false).execute()
    }

    override fun onDianPingTagClicked(tag: DianPingTag?) {
        page = 1
        // A null tag maps to id 0. Storing it in currentTag keeps later refreshes and load-mores
        // on the same filter.
        val id = if (null == tag) 0 else tag.tag_id
        currentTag = id
        // A tag switch replaces the list and shows a loading dialog, unlike a pull refresh or
        // load-more.
        requestDianPingList(shopId, id, page, false,true).execute()
    }

    override fun onDianPingClick(info: DianPingInfo) {
        val intent = Intent(this@DianPingListActivity, DianPingDetailActivity::class.java)
        intent.putExtra("extra_dianping_id", info.id)
        startActivity(intent)
    }


    @Subscribe
    fun onDianPingDelete(event: ValueHolder) {
        // Passes the event's value to the view as the tag to select.
        mViewIns.selectTag(event.value)
    }

    //loadMore 是否是加载更多操作
    private fun requestDianPingList(
        shopId: Int,
        selectTag: Int?,
        page: Int,
        loadMore: Boolean,
        showLoading: Boolean
    ): ApiJob<DianPingShopDianPingList> {
        val dianPingListJob = ApiJob<DianPingShopDianPingList>(
            DianPingApi.loadShopDianPings(shopId, selectTag ?: 0, page)
        )
        dianPingListJob.setErrorToastEnabled(true)
        dianPingListJob.setOnNext { data ->
            if (loadMore) {
                mViewIns.appendData(data)
            } else {
                mViewIns.bindData(data)
            }
        }.setOnError { e ->
            if (loadMore) {
                // Rolls back only if no newer request has changed page. For example, if a
                // load-more of page 3 fails after a refresh reset page to 1, page stays 1.
                if (this@DianPingListActivity.page == page) this@DianPingListActivity.page--
                mViewIns.mRefreshLayout.finishLoadMore(false)
            } else {
                mViewIns.mRefreshLayout.finishRefresh(false)
            }
        }
        // Only tag switches pass showLoading, so only they attach the loading dialog and the
        // DialogHelper callback.
        if (showLoading) {
            dianPingListJob.addCallback(loadingView)
            dianPingListJob.setLoadingEnabled(true)
            dianPingListJob.statusConfig.setLoadingDialog(LoadingDialog(this))
        }
        return dianPingListJob
    }

    companion object {

        const val EXTRA_COMMENT_TAGS = "extra_comment_tags"
        const val EXTRA_SHOP_ID = "extra_shop_id"
        const val EXTRA_CURRENT_TAG = "extra_current_tag"
    }
}
