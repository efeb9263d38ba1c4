/*
 * Drives a shop detail screen: it reads a shop id from the launching intent, loads shop info,
 * media, coupons, wash cards and the first page of reviews through a JobSet, and hands each result
 * to DianPingShopDetailView as it arrives. The view reports user actions back through the Callback
 * methods here, which mostly open other activities or URLs and send analytics events. Loaded shop
 * info, reviews and media are kept in fields so that later clicks can pass them on. Both onCreate
 * and a successful return from the review editor start the refresh layout's autoRefresh, and an
 * EventBus subscription keeps the review count current.
 */
package cn.briletia.dianping.mvp.presenter

import android.content.Intent
import android.os.Bundle

import cn.briletia.account.activity.login.LoginActivity
import cn.briletia.account.model.session.AccountManager
import cn.briletia.common.exception.APIException
import cn.briletia.common.net.api.ApiJob
import cn.briletia.common.rx.JobSet
import cn.briletia.common.util.FileUtils
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.widget.dialog.LoadingDialog
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.model.OperateTab
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.model.ShopTrait
import cn.briletia.dianping.model.event.ValueHolder
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.model.washcards.DianPingCarWashCard
import cn.briletia.dianping.model.washcards.DianPingWashCardsResponse
import cn.briletia.dianping.mvp.view.shop.DianPingShopDetailView
import cn.briletia.martin.model.beans.ShareContent
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter
import cn.briletia.martin.util.RedirectUtils
import cn.briletia.martin.util.ShareUtils
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.martin.widget.dialog.InfoDialog
import cn.briletia.common.widget.DialogHelper
import cn.briletia.share.ShareChannel
import cn.briletia.share.ShareEntity

import com.gyf.immersionbar.ImmersionBar
import com.shuyu.gsyvideoplayer.GSYVideoManager

import app.dianping.api.DianPingApi

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class DianPingShopDetailActivity : BaseActivityPresenter<DianPingShopDetailView>(),
    DianPingShopDetailView.Callback {
    /**
     * Stays -1 until onCreate reads the intent; if the intent still yields -1 the activity
     * finishes before any load starts.
     */
    private var shopId = -1
    private val toaster = DialogHelper(this)
    /**
     * Set only by the shop info request's success handler and never cleared, so it is null until
     * the first load succeeds; handlers that read it through ?. either do nothing or send a null
     * name before then.
     */
    private var shopInfo: DianPingShopInfo? = null
    /**
     * Last review page loaded; onCommentTagClicked passes its tags on only when this is non-null.
     */
    private var comments: DianPingShopDianPingList? = null
    /**
     * Passed unchanged to the media gallery and is null if the media request has not succeeded
     * yet.
     */
    private var mediaList: DianPingShopMediaList? = null

    /**
     * Replaced on every loadAll, so onDestroy cancels only the set created last.
     */
    var jobSet: JobSet? = null

    override fun getViewIns(): DianPingShopDetailView {
        return DianPingShopDetailView()
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A RESULT_OK from the review editor started in onWriteComment reloads the page so the new
        // review appears; any other request code goes to the base class.
        if (requestCode == REQUEST_WRITE_DIANPING) {
            if (resultCode == RESULT_OK) {
                mViewIns.mRefreshLayout.autoRefresh()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        // While a video is full screen, the first back press only leaves full screen, and the
        // activity is finished on a later press.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return
        }
        super.onBackPressed()
    }

    override fun onCallPhone(telephone: List<String>, project: Boolean) {
        // With an empty list a message is shown instead of dialing; the click is tracked either
        // way, and project picks which element name is recorded.
        if (telephone.isEmpty()) {
            toaster.showMessage("抱歉，暂时没有商家电话", true)
        } else {
            FileUtils.callPhone(this, telephone.toString())
        }
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
            .putString(
                AnalyticsEventKeys.Common.elementName,
                if (project) "店铺详情页-项目电话" else "店铺详情页-店铺电话"
            )
            .send()
    }

    override fun onCollection(shopInfo: DianPingShopInfo?, add: Boolean): Boolean {
        // Returns false without calling the API when shopInfo is null or no user is logged in;
        // otherwise it fires the add or remove request, shows the message at once without waiting
        // for the response, and returns true.
        if (shopInfo == null) return false
        if (!AccountManager.getInstance().isLoggedIn) {
            // Login is opened with the post-login jump extra set to false, unlike toLogin, which
            // passes no extras.
            startActivity(Intent(this, LoginActivity::class.java).apply {
                putExtra(
                    "EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false
                )
            })
            return false
        }
        if (add) {
            ApiJob<Any>(DianPingApi.addFavorite(shopInfo.id)).execute()
            toaster.showMessage("收藏成功", true)
            SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
                .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-收藏")
                .putString(AnalyticsEventKeys.DianPing.shopName, this.shopInfo?.name)
                .send()
            return true
        } else if (!add) {
            ApiJob<Any>(DianPingApi.removeFavorite(shopInfo.id)).execute()
            toaster.showMessage("已取消收藏", true)
            SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
                .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-取消收藏")
                .putString(AnalyticsEventKeys.DianPing.shopName, this.shopInfo?.name)
                .send()
            return true
        }
        return false
    }

    override fun onCommentClick(dianPingInfo: DianPingInfo?) {
        Intent(this, DianPingDetailActivity::class.java).apply {
            // The id extra is null when dianPingInfo is null.
            putExtra(
                "extra_dianping_id",
                dianPingInfo?.id
            )
        }.let {
            startActivity(it)
        }
    }

    override fun onCommentTagClicked(tag: DianPingTag?) {
        Intent(this, DianPingListActivity::class.java).apply {
            putExtra("extra_shop_id", shopId)
            // Without loaded reviews only the shop id is sent, so the list screen gets no tag list
            // and no preselected tag.
            comments?.let {
                this.putExtra("extra_comment_tags", it.tags)
                this.putExtra("extra_current_tag", tag?.tag_id)
            }
        }.let { startActivity(it) }
    }

    override fun onCommodityClick(commodity: ShopItem, index: Int) {
        // An empty target skips navigation, but the click is still tracked with the shop id.
        if (commodity.target.isNotEmpty()) {
            RedirectUtils.openUrl(this, commodity.target)
        }
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-服务项目")
            .putNumber(AnalyticsEventKeys.DianPing.shopId, shopId)
            .send()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered before the shop id check; onDestroy also runs after finish, so it unregisters
        // in both paths.
        EventBus.getDefault().register(this)
        mViewIns.callback = this
        shopId = intent.getIntExtra(EXTRA_SHOP_ID, -1)
        if (shopId == -1) {
            finish()
            return
        }
        // Starts the first load; the same refresh entry is used again after a review is written.
        mViewIns.mRefreshLayout.autoRefresh()
    }

    override fun onDestroy() {
        // Pending requests are cancelled first so their success handlers do not update a view that
        // is being torn down.
        jobSet?.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        // Videos are released after the base destroy, once the activity is otherwise finished.
        GSYVideoManager.releaseAllVideos()
    }

    /**
     * Receives ValueHolder events posted on the default EventBus and forwards the value to the
     * view's review count.
     */
    @Subscribe
    fun onDianPingDelete(event: ValueHolder) {
        mViewIns.updateCommentCount(event.value)
    }

    override fun onImagesClick() {
        // Opens the same gallery as onVideoClick with the same media list; only EXTRA_IS_VIDEO
        // differs, set to false here.
        val intent = Intent(this, DianPingShopImagesActivity::class.java).apply {
            putExtra("EXTRA_MEDIAS", mediaList)
            putExtra("EXTRA_IS_VIDEO", false)
        }
        startActivity(intent)
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
            .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-图片按钮")
            .send()
    }

    override fun onJumpOut(url: String) {
        RedirectUtils.openUrl(this, url)
    }

    override fun onJumpShopWebPage() {
        // Does nothing until shop info has loaded; the link opened and tracked is operation_index.
        shopInfo?.let {
            val link = it.operation_index
            RedirectUtils.openUrl(this, link)
            SensorsTracker.create("adConfigurationClick")
                .putString(AnalyticsEventKeys.AD.adConfigurationPage, "店铺详情页")
                .putString(AnalyticsEventKeys.AD.adConfigurationChannel, it.name)
                .putString(AnalyticsEventKeys.AD.adConfigurationModular, "店铺详情页-店铺信息详情")
                .putString(AnalyticsEventKeys.AD.adConfigurationLink, link)
                .send()
        }
    }

    override fun onMoreCommentClick() {
        val intent = Intent(this, DianPingListActivity::class.java).apply {
            putExtra("extra_shop_id", shopId)
        }
        startActivity(intent)
    }

    override fun onNavigation(name: String, lat: String, lon: String) {
        // Only records the click; name, lat and lon are not used here.
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
            .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-地址")
            .send()
    }

    override fun onPause() {
        super.onPause()
        // Pauses the shared player so video does not keep playing while the screen is in the
        // background.
        GSYVideoManager.onPause()
    }

    override fun onQualificationPicClick(picUrl: String) {
        val intent = Intent(this, ImageReviewActivity::class.java)
        intent.putExtra("extra_image_url", picUrl)
        startActivity(intent)
    }

    override fun onReceiveCoupon(coupon: DianPingCoupon) {
        // Not logged in opens LoginActivity and sends no request.
        if (!AccountManager.getInstance().isLoggedIn) {
            toLogin()
            return
        }
        val job = ApiJob<Any>(DianPingApi.takeCoupon(coupon.id))
        job.setUi(toaster)
        // A loading dialog blocks the screen while the claim request runs, and toaster is the
        // job's UI for messages.
        job.statusConfig.setLoadingDialog(LoadingDialog(this)).setShowLoading(true)
        job.onSuccess {
            // Marking the coupon as taken and resetting the adapter redraws its state in place
            // without reloading the page.
            coupon.took = 1
            mViewIns.resetAdapter()
        }
            .setOnError {
                // Only APIException codes 1908 and 1910 change the coupon, setting took to 2 and 1
                // respectively; any other error leaves it unchanged.
                if (it is APIException) {
                    when (it.code) {
                        1908 -> {
                            coupon.took = 2
                            mViewIns.resetAdapter()
                        }
                        1910 -> {
                            coupon.took = 1
                            mViewIns.resetAdapter()
                        }
                    }
                }
            }.execute()
    }

    override fun onRefresh() {
        loadAll()
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including returns from screens opened here, so each return counts
        // as a page view.
        SensorsTracker.create("appPageBrowsing")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.subordinateChannel, "点评")
            .send()
    }

    override fun onServiceTabClicked(tab: OperateTab, index: Int) {
        // The index is zero-based, so the first tab is reported as position 1.
        RedirectUtils.openUrl(this, tab.target, tab.title)
        SensorsTracker.create("adConfigurationClick")
            .putString(AnalyticsEventKeys.AD.adConfigurationPage, "店铺详情页")
            .putString(AnalyticsEventKeys.AD.adConfigurationModular, "店铺详情页-热门频道")
            .putNumber(AnalyticsEventKeys.AD.adConfigurationPosition, index + 1)
            .putString(AnalyticsEventKeys.AD.adConfigurationForm, "频道图片")
            .putString(AnalyticsEventKeys.AD.adConfigurationChannel, shopInfo?.name)
            .putString(AnalyticsEventKeys.AD.adConfigurationLink, tab.target)
            .send()
    }

    override fun onShare() {
        // Requires both loaded shop info and its share data; if either is missing, nothing is
        // shown or tracked.
        shopInfo?.let { shopInfo ->
            shopInfo.share?.let { share ->
                trackElementClick("分享按钮")
                val content = ShareContent()
                // A non-empty picurl makes an image share; otherwise a web page share uses imgurl
                // as its thumbnail.
                if (StringUtils.isNotEmpty(share.picurl)) {
                    content.setType(ShareEntity.Type.IMAGE).setShareImageUrl(share.picurl)
                } else {
                    content.setType(ShareEntity.Type.WEBVIEW).setShareImageUrl(share.imgurl)
                }
                content.setTitle(share.title).setSummary(share.summary).setUrl(share.link)
                ShareUtils.showDirectShareDialog(this, content, false,
                    object : ShareUtils.ShareCallbackImpl(this@DianPingShopDetailActivity, null, 0L, false) {
                        // WEIXIN is tracked under one label and every other channel under the
                        // second label, before the base class starts the share.
                        override fun onStart(channel: ShareChannel) {
                            trackElementClick(if (channel == ShareChannel.WEIXIN) "分享微信" else "分享朋友圈")
                            super.onStart(channel)
                        }
                    })
            }
        }
    }

    override fun onTitleImageClick(trait: ShopTrait?) {
        // A null trait shows nothing.
        if (trait != null) {
            InfoDialog(this, trait.trait_name, trait.trait_desc).show()
        }
    }

    override fun onToBuyCards(item: DianPingCarWashCard) {
        RedirectUtils.openUrl(this, item.target)
    }

    override fun onVideoClick() {
        val intent = Intent(this, DianPingShopImagesActivity::class.java).apply {
            putExtra("EXTRA_MEDIAS", mediaList)
            putExtra("EXTRA_IS_VIDEO", true)
        }
        startActivity(intent)
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
            .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-视频按钮")
            .send()
    }

    override fun onWriteComment() {
        Intent(this, DianPingEditActivity::class.java).apply {
            // Before shop info loads, the extra is null.
            putExtra("extra_shop_info", shopInfo?.simpleInfo)
        }.let {
            // The request code lets onActivityResult recognise the editor's result and refresh.
            startActivityForResult(it, REQUEST_WRITE_DIANPING)
            overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold)
            SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
                .putString(AnalyticsEventKeys.Common.reMarks, shopInfo?.name)
                .putString(AnalyticsEventKeys.Common.elementName, "店铺详情页-发布点评按钮")
                .send()
        }
    }

    /**
     * Dereferences shopInfo with !!; its only caller, onShare, runs inside a shopInfo null check,
     * and the field is never reset to null.
     */
    private fun trackElementClick(name: String) {
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "店铺详情页")
            .putString(AnalyticsEventKeys.Common.reMarks, "店铺")
            .putString(AnalyticsEventKeys.Common.elementName, name)
            .putNumber(AnalyticsEventKeys.DianPing.shopId, shopInfo!!.id)
            .putString(AnalyticsEventKeys.DianPing.shopName, shopInfo!!.name)
            .send()
    }

    private fun createCommentsRequest(
        shopId: Int, tagId: Int?, page: Int
    ): ApiJob<DianPingShopDianPingList> {
        // A null tagId is sent as 0; loadAll passes tag 0 and page 1 for the first page.
        val job = ApiJob<DianPingShopDianPingList>(DianPingApi.loadShopDianPings(shopId, tagId ?: 0, page))
        job.onSuccess { comments ->
            this@DianPingShopDetailActivity.comments = comments
            mViewIns.showDianPingList(comments)
        }
        return job
    }

    private fun createCouponsRequest(shopId: Int): ApiJob<DianPingCouponsResponse> {
        val job = ApiJob<DianPingCouponsResponse>(DianPingApi.loadShopCoupons(shopId))
        // The coupons go straight to the view and are not stored. This job is started here by
        // execute() and is also returned for loadAll to add to its JobSet.
        job.onSuccess {
            mViewIns.showCoupons(it)
        }.execute()
        return job
    }

    private fun createShopInfoRequest(): ApiJob<DianPingShopInfo> {
        // Reads the shopId field, while the other request builders take it as a parameter.
        val job = ApiJob<DianPingShopInfo>(DianPingApi.loadShopInfo(shopId))
        job.onSuccess {
            shopInfo = it
            mViewIns.showShopInfo(it)
        }
            .setOnError {
                // load errors are ignored here
            }
        return job
    }

    private fun createMediaRequest(shopId: Int): ApiJob<DianPingShopMediaList> {
        val job = ApiJob<DianPingShopMediaList>(DianPingApi.loadShopMedias(shopId))
        // Kept in mediaList so the image and video buttons can pass it to the gallery.
        job.onSuccess { medias ->
            mediaList = medias
            mViewIns.showMediaList(medias)
        }
        return job
    }

    private fun createWashCardsRequest(shopId: Int): ApiJob<DianPingWashCardsResponse> {
        val job = ApiJob<DianPingWashCardsResponse>(DianPingApi.loadWashCards(shopId))
        // Like the coupons request, it is started here by execute() and also returned to loadAll.
        job.onSuccess {
            mViewIns.showWashCards(it)
        }.execute()
        return job
    }

    private fun loadAll() {
        // Builds a new JobSet with the five requests on every refresh and replaces the previous
        // reference.
        jobSet = JobSet().apply {
            add(createShopInfoRequest())
                .add(createMediaRequest(shopId))
                .add(createCouponsRequest(shopId))
                .add(createWashCardsRequest(shopId))
                .add(createCommentsRequest(shopId, 0, 1))
            // JobSet applies this expression to the jobs added above to decide their run order.
            setOrderExpression("(A|B)>C>D>E")
        }
        jobSet!!.setCallback {
            // When the set completes, the refresh indicator stops first, and then the view binds
            // whatever content has arrived.
            mViewIns.mRefreshLayout.finishRefresh()
            mViewIns.bindContent()
        }.execute()
    }

    private fun toLogin() {
        Intent(this, LoginActivity::class.java).let {
            startActivity(it)
        }
    }

    companion object {
        /**
         * Matches the literal key used when this screen passes the shop id on to the review list.
         */
        const val EXTRA_SHOP_ID = "extra_shop_id"
        /**
         * Request code shared by onWriteComment and onActivityResult.
         */
        const val REQUEST_WRITE_DIANPING = 10012
    }
}
