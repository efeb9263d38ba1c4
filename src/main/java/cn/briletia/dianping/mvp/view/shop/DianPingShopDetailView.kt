/*
 * Shows a shop's detail page in a vertical RecyclerView driven by a single ShopAdapter, and passes
 * user actions from the adapter and the title bars to a nullable Callback through ?. calls, so
 * they are dropped while callback is unset. onViewInflated wires the list, the pull-to-refresh,
 * the write-comment button, the sticky anchor bar and the gray title fade. The presenter then
 * pushes data through the show* methods, which hand it to the adapter. showShopInfo and
 * showDianPingList also keep the last non-null value. bindContent must run after showShopInfo,
 * because it builds the anchor bar from the stored shopInfo and only then starts the scroll logic
 * that shows or hides the bar.
 */
package cn.briletia.dianping.mvp.view.shop

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.model.DianPingShopMediaList
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.model.OperateTab
import cn.briletia.dianping.model.ShopItem
import cn.briletia.dianping.model.ShopTrait
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingCouponsResponse
import cn.briletia.dianping.model.washcards.DianPingCarWashCard
import cn.briletia.dianping.model.washcards.DianPingWashCardsResponse
import cn.briletia.dianping.mvp.adapter.shop.ShopAdapter
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopAnchorBarView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.RecyclerScrollHelper
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

class DianPingShopDetailView : BaseView(), ShopAdapter.ShopAdapterListener {

    val mRecyclerView: RecyclerView by lazy {
        findViewById<RecyclerView>(R.id.rv_content)
    }

    val mWhiteTitle: View by lazy {
        findViewById<View>(R.id.rl_title_bar_white)
    }

    val mGrayTitle: View by lazy {
        findViewById<View>(R.id.rl_title_bar_gray)
    }

    val mRefreshLayout: SmartRefreshLayout by lazy {
        findViewById<SmartRefreshLayout>(R.id.refresh_layout)
    }
    private val mTvWriteComment: View by lazy {
        findViewById<View>(R.id.tv_write_comment)
    }

    private val mStickyTabView: View by lazy {
        findViewById<View>(R.id.ll_sticky_tab)
    }
    /**
     * The view registers itself as this adapter's listener in onViewInflated, so adapter events
     * arrive at the override methods below.
     */
    private val adapter = ShopAdapter()

    /**
     * This is assigned in onViewInflated; bindContent and the anchor scroll listener use it, so
     * neither may run before inflation.
     */
    lateinit var mAnchorBarView: DianPingShopAnchorBarView

    /**
     * This helper gets 130dp converted to pixels and is attached to the list in onViewInflated;
     * onInfoPanelClick scrolls through it.
     */
    private val layoutHelper = RecyclerScrollHelper(
        ScreenUtils.dpToPx(
            AppContext.getContext(),
            130f
        )
    )
    /**
     * This holds the last non-null value from showShopInfo, so a null update keeps the previous
     * shop; bindContent passes it to the anchor bar.
     */
    private var shopInfo: DianPingShopInfo? = null
    /**
     * This holds the last non-null list from showDianPingList; a null update leaves the earlier
     * list in place.
     */
    private var dianPingList: DianPingShopDianPingList? = null

    override fun getLayoutId2(): Int {
        return R.layout.layout_dian_ping_shop_detail
    }

    override fun onViewInflated() {
        mRecyclerView.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        mRecyclerView.adapter = adapter

        adapter.setListener(this)
        layoutHelper.attachTo(mRecyclerView)

        mTvWriteComment.setOnClickListener { handleWriteCommentClick(it) }
        // Load-more is off; the handler set next runs onRefresh on the callback.
        mRefreshLayout.setEnableLoadMore(false)
        mRefreshLayout.setOnRefreshListener { handleRefresh(it) }
        mAnchorBarView = DianPingShopAnchorBarView(mStickyTabView, false)

        initTitleBar()
    }


    /**
     * The gray title's alpha follows the absolute scroll offset divided by 180dp, capped at 1. For
     * example, with maxOffset 540px, an offset of 270 gives 0.5 and 900 gives 1. The alpha changes
     * only on scroll events; before the first scroll it keeps the layout's value.
     */
    private fun initTitleBar() = with (mGrayTitle) {
        findViewById<View>(R.id.iv_back).setOnClickListener { handleBackClick(it) }
        val maxOffset = ScreenUtils.dpToPx(this@DianPingShopDetailView.rootView.context,180f)
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // computeVerticalScrollOffset gives the total offset, so the alpha does not drift
                // the way summing dy could.
                val y = mRecyclerView.computeVerticalScrollOffset()
                var alpha = y * 1.0f / maxOffset
                mGrayTitle.alpha = if (alpha > 1) 1f else alpha
            }
        })
    }

    /**
     * The anchor row sits at adapter position 4. If the first visible item is past 4, the bar
     * shows. If 4 is on screen, the bar shows once that row's top reaches 60dp. Otherwise it
     * hides.
     */
    private fun bindAnchorScroll() {

        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val manager = recyclerView.layoutManager as LinearLayoutManager

                val firstIndex = manager.findFirstVisibleItemPosition()
                val lastIndex = manager.findLastVisibleItemPosition()
                val stickyTabHeight = ScreenUtils.dpToPx(AppContext.getContext(), 60f)
                when {
                    4 < firstIndex -> {
                        mAnchorBarView.showContent()
                    }
                    firstIndex <= 4 && 4 <= lastIndex -> {
                        // Children are indexed from the first visible item. With firstIndex 2 and
                        // lastIndex 7, child 2 is position 4; a top of 150px against 60dp at 3x
                        // density (180px) shows the bar.
                        val tabView = recyclerView.getChildAt(4 - firstIndex)
                        if (tabView.top <= stickyTabHeight) {
                            mAnchorBarView.showContent()
                        } else {
                            mAnchorBarView.hideContent()
                        }
                    }
                    else -> {
                        mAnchorBarView.hideContent()
                    }
                }
            }
        })
    }

    private fun handleBackClick(v: View) {
        callback?.onBackClick()
    }

    private fun onShareClick(v: View) {
        callback?.onShare()
    }

    private fun onShareIconClick(v: View) {
        callback?.onShare()
    }

    private fun handleWriteCommentClick(v: View) {
        callback?.onWriteComment()
    }

    /**
     * The refresh layout argument is ignored, so the callback's side must end the refresh state.
     */
    private fun handleRefresh(refreshLayout: RefreshLayout) {
        callback?.onRefresh()
    }

    /**
     * Despite the name, this only passes index to adapter.removeComment.
     */
    fun updateCommentCount(index: Int) {
        adapter.removeComment(index)
    }

    fun showCoupons(coupons: DianPingCouponsResponse?) {
        adapter.setCoupons(coupons)
    }

    /**
     * When the list is null or empty, setNoMoreData is set to true; otherwise it is set to false.
     * The adapter always receives the argument as given, null included.
     */
    fun showDianPingList(dianPingList: DianPingShopDianPingList?) {
        if (dianPingList != null) {
            this.dianPingList = dianPingList
        }
        if (dianPingList?.dpList == null || dianPingList.dpList.isEmpty()) {
            mRefreshLayout.setNoMoreData(true)
        } else {
            mRefreshLayout.setNoMoreData(false)
        }
        adapter.setCommentList(dianPingList)
    }


    /**
     * This may be called repeatedly: the share listeners on both title bars and the collect
     * checkbox listener are rebound on each call, and the adapter gets the raw argument even when
     * it is null.
     */
    fun showShopInfo(shopInfo: DianPingShopInfo?) {
        if (shopInfo != null) {
            this.shopInfo = shopInfo
        }
        adapter.setShopInfo(shopInfo)
        val collectCheckBox = findViewById<AppCompatCheckBox>(R.id.cb_collection)


        var grayShara = mGrayTitle.findViewById<AppCompatImageView>(R.id.iv_share)
        var whiteShare = mWhiteTitle.findViewById<AppCompatImageView>(R.id.iv_share)
        grayShara.setOnClickListener { onShareClick(it) }
        whiteShare.setOnClickListener { onShareIconClick(it) }
        // Set with no listener attached so the initial state does not fire onCollection.
        collectCheckBox.setOnCheckedChangeListener(null)
        // The box is checked only when is_collect equals 1; a null shopInfo leaves it unchecked.
        collectCheckBox.isChecked = shopInfo != null && shopInfo.is_collect == 1
        // The listener captures this call's shopInfo parameter, not the stored field.
        collectCheckBox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(btn: CompoundButton, isCollected: Boolean) {
                // A false result reverts the box. A null result, meaning callback is unset, keeps
                // the user's change.
                val result = callback?.onCollection(shopInfo, isCollected)
                if (result != null && !result) {
                    // The listener is detached during the revert; otherwise setChecked would fire
                    // onCheckedChanged again and call onCollection a second time.
                    collectCheckBox.setOnCheckedChangeListener(null)
                    collectCheckBox.setChecked(!isCollected)
                    collectCheckBox.setOnCheckedChangeListener(this)
                }
            }
        })
    }

    fun showMediaList(mediaList: DianPingShopMediaList?) {
        adapter.setMediaList(mediaList)
    }

    fun showWashCards(cards: DianPingWashCardsResponse?) {
        adapter.setWashCards(cards)
    }

    /**
     * This scrolls to adapter position 6 through layoutHelper rather than calling the RecyclerView
     * directly.
     */
    override fun onInfoPanelClick() {
        layoutHelper.scrollToPosition(6)
    }

    /**
     * This only asks the adapter to refresh its coupons.
     */
    fun resetAdapter() {
        adapter.refreshCoupons()
    }

    override fun onImagesClick() {
        callback?.onImagesClick()
    }

    override fun onVideoClick() {
        callback?.onVideoClick()
    }

    override fun onNavigation(name: String, lat: String, lon: String) {
        callback?.onNavigation(name, lat, lon)
    }

    override fun onReceiveCoupon(coupon: DianPingCoupon) {
        callback?.onReceiveCoupon(coupon)
    }

    override fun onMoreCommentClick() {
        callback?.onMoreCommentClick()
    }

    override fun onJumpShopWebPage() {
        callback?.onJumpShopWebPage()
    }

    override fun onCommodityClick(shopItem: ShopItem, index: Int) {
        callback?.onCommodityClick(shopItem, index)
    }

    override fun onCommentTagClicked(tag: DianPingTag?) {
        callback?.onCommentTagClicked(tag)
    }

    override fun onCommentClick(commentInfo: DianPingInfo?) {
        callback?.onCommentClick(commentInfo)
    }

    override fun onToBuyCards(card: DianPingCarWashCard) {
        callback?.onToBuyCards(card)
    }

    override fun onServiceTabClicked(tab: OperateTab, position: Int) {
        callback?.onServiceTabClicked(tab, position)
    }

    override fun onQualificationPicClick(picUrl :String){
        callback?.onQualificationPicClick(picUrl)
    }

    override fun onJumpOut(url: String){
        callback?.onJumpOut(url)
    }


    override fun onTitleImageClick(shopTrait: ShopTrait?) {
        callback?.onTitleImageClick(shopTrait)
    }

    override fun onCallPhone(telephone: List<String>, show: Boolean) {
        callback?.onCallPhone(telephone, show)
    }


    var callback: Callback? = null

    //此时shop内容已经加载完成，现在要开始绑定一些需要真正内容的方法。
    fun bindContent() {
        //初始化anchorBarView，不显示轮廓
        mAnchorBarView.setup(mRecyclerView, shopInfo, false)
        //更新Adapter的AnchorBar
        adapter.refreshAnchorBar()
        // The anchor scroll listener starts 500 ms later, so the bar is not toggled by scrolling
        // before then. Each call to bindContent adds another listener.
        mRecyclerView.postDelayed({ bindAnchorScroll() },500)
    }

    /**
     * onCollection's return value decides whether the collect checkbox keeps the user's change
     * (true) or is reverted (false).
     */
    interface Callback {
        fun onBackClick()
        fun onVideoClick()
        fun onImagesClick()
        fun onServiceTabClicked(opTab: OperateTab, position: Int)
        fun onNavigation(shopName: String, latitude: String, longitude: String)
        fun onReceiveCoupon(coupon: DianPingCoupon)
        fun onRefresh()
        fun onWriteComment()
        fun onJumpShopWebPage()
        fun onMoreCommentClick()
        fun onCommodityClick(shopItem: ShopItem, index: Int)
        fun onCommentTagClicked(tag: DianPingTag?)
        fun onCommentClick(commentInfo: DianPingInfo?)
        fun onToBuyCards(card: DianPingCarWashCard)
        fun onTitleImageClick(shopTrait: ShopTrait?)
        fun onQualificationPicClick(qualificationImgUrl:String)
        fun onJumpOut(url: String)
        fun onCallPhone(list: List<String>, show: Boolean)
        fun onCollection(shopInfo: DianPingShopInfo?,isCollected:Boolean):Boolean
        fun onShare()
    }
}
