/*
 * Drives a shop detail screen as a fixed list of fifteen RecyclerView rows, one per section.
 * getItemViewType maps each position to a ShopViewType, onCreateViewHolder builds the matching
 * holder, and onBindViewHolder dispatches on the holder's own type to a bind helper. Each helper
 * casts the holder, pushes cached data into it and wires the holder's callbacks to one
 * ShopAdapterListener. Setters store data in fields, then refresh either the whole list or one
 * row, using a ShopViewType value as the adapter position. onAttachedToRecyclerView must run
 * before the anchor bar row is bound, because that bind reads the lateinit RecyclerView field.
 */
package cn.briletia.dianping.mvp.adapter.shop

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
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
import cn.briletia.dianping.mvp.adapter.shop.holder.CommentsViewHolder
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopAnchorBarView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopBannerView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopBaseInfoPanelView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopBillboardView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopBrandView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopCaseView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopCharacteristicServicesView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopCommoditiesView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopDianPingView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopInfoView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopInstrumentView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopQualificationView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopReceiveShopCouponView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopTechnicianView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopWashCardsView
import cn.briletia.dianping.mvp.adapter.shop.holder.ShopViewHolder
import org.greenrobot.eventbus.EventBus

class ShopAdapter : RecyclerView.Adapter<ShopViewHolder>() {

    /**
     * Filled only once: setCommentList adds tags only while this list is empty, so tags from later
     * comment lists are ignored.
     */
    private val tags = arrayListOf<DianPingTag>()
    /**
     * Replaced on every setCommentList call and shrunk by removeComment.
     */
    private val comments = arrayListOf<DianPingInfo>()
    /**
     * Read by nearly every section bind, and passed to holders as is, including when null.
     */
    private var shopInfo: DianPingShopInfo? = null
    private var mediaList: DianPingShopMediaList? = null
    private var couponsResponse: DianPingCouponsResponse? = null
    private var washCardsResponse: DianPingWashCardsResponse? = null
    private var listener: ShopAdapterListener? = null
    /**
     * Assigned in onAttachedToRecyclerView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mRecyclerView: RecyclerView

    /**
     * These click handlers take the adapter explicitly; both the thumbnail and the picture count
     * lead to onImagesClick.
     */
    companion object {
        private fun onBillboardImagesClick(adapter: ShopAdapter, view: View) {
            adapter.listener?.onImagesClick()
        }

        private fun onBillboardPhotoClick(adapter: ShopAdapter, view: View) {
            adapter.listener?.onImagesClick()
        }

        private fun onBillboardVideoClick(adapter: ShopAdapter, view: View) {
            adapter.listener?.onVideoClick()
        }
    }

    /**
     * The cast relies on onCreateViewHolder having built this holder for AVAILABLE_COUPONS. A
     * fresh callback object replaces the previous one on each bind. It reads the adapter's
     * listener at click time, so a later setListener takes effect without a rebind.
     */
    private fun bindCoupons(holder: ShopViewHolder) {
        (holder as DianPingShopReceiveShopCouponView).bind(shopInfo)
        holder.bindCoupons(couponsResponse)
        holder.listener = object : DianPingShopReceiveShopCouponView.OnReceiveCouponListener {
            override fun onReceiveCoupon(coupon: DianPingCoupon) {
                listener?.onReceiveCoupon(coupon)
            }
        }
    }

    /**
     * Click listeners are attached before binding. mediaList stays null until setMediaList is
     * called, and is passed to the holder as null until then.
     */
    private fun bindBillboard(holder: ShopViewHolder) {
        (holder as DianPingShopBillboardView).apply {
            mIvThumb.setOnClickListener { onBillboardImagesClick(this@ShopAdapter, it) }
            mTvPicCount.setOnClickListener { onBillboardPhotoClick(this@ShopAdapter, it) }
            mTvVideoCount.setOnClickListener { onBillboardVideoClick(this@ShopAdapter, it) }
            bind(shopInfo)
            bindMedia(mediaList)
        }
    }

    /**
     * Tags, comments and shopInfo are pushed in that order, then each comment callback is
     * forwarded unchanged to the adapter listener.
     */
    private fun bindComments(holder: ShopViewHolder) {
        (holder as CommentsViewHolder).bindTags(tags)
        holder.bindComments(comments)
        holder.bind(shopInfo)
        holder.listener = object : CommentsViewHolder.CommentsListener {
            override fun onCommentClick(info: DianPingInfo) {
                listener?.onCommentClick(info)
            }

            override fun onCommentTagClicked(tag: DianPingTag?) {
                listener?.onCommentTagClicked(tag)
            }

            override fun onMoreCommentClick() {
                listener?.onMoreCommentClick()
            }
        }
    }

    /**
     * onShowMore reports a phone call with fromCommodities = true, and only when shopInfo and its
     * telephone are non-null; otherwise the tap does nothing.
     */
    private fun bindCommodities(holder: ShopViewHolder) {
        (holder as DianPingShopCommoditiesView).setListener(object : DianPingShopCommoditiesView.CommoditiesListener {
            override fun onShowMore() {
                shopInfo?.telephone?.let {
                    listener?.onCallPhone(it, true)
                }
            }

            override fun onCommodityClick(shopItem: ShopItem, index: Int) {
                listener?.onCommodityClick(shopItem, index)
            }
        })
        holder.bind(shopInfo)
    }

    /**
     * bind is called on the base holder type before the cast, which is needed only to set the
     * listener. Phone taps here pass fromCommodities = false. Open-time taps are reported as
     * onInfoPanelClick.
     */
    private fun bindInfo(holder: ShopViewHolder) {
        holder.bind(shopInfo)
        (holder as DianPingShopInfoView).listener = object : DianPingShopInfoView.ShopInfoListener {
            override fun onPhoneClick(telephone: List<String>) {
                listener?.onCallPhone(telephone, false)
            }

            override fun onOpenTimeClick() {
                listener?.onInfoPanelClick()
            }

            override fun onJumpShopWebPage() {
                listener?.onJumpShopWebPage()
            }

            override fun onNavigation(name: String, lat: String, lon: String) {
                listener?.onNavigation(name, lat, lon)
            }

            override fun onTitleImageClick(trait: ShopTrait?) {
                listener?.onTitleImageClick(trait)
            }
        }
    }

    /**
     * A null tab from the banner is dropped rather than forwarded, because onServiceTabClicked
     * takes a non-null OperateTab.
     */
    private fun bindBanner(holder: ShopViewHolder) {
        (holder as DianPingShopBannerView).listener = object : DianPingShopBannerView.OnTabClickListener {
            override fun onTabClick(tab: OperateTab?, index: Int) {
                if (tab != null) listener?.onServiceTabClicked(tab, index)
            }
        }
        holder.bind(shopInfo)
    }

    private fun bindQualifications(holder: ShopViewHolder) {
        (holder as DianPingShopQualificationView).listener = object : DianPingShopQualificationView.QualificationListener {
            override fun onQualificationPicClick(picUrl: String) {
                listener?.onQualificationPicClick(picUrl)
            }

        }
        holder.bind(shopInfo)
    }

    /**
     * updateCards is skipped when either the response or its carwash_cards is null. Inside apply,
     * the bare listener is the holder's field, so the adapter's own listener must be reached
     * through this@ShopAdapter.
     */
    private fun bindWashCards(holder: ShopViewHolder) {
        (holder as DianPingShopWashCardsView).apply {
            bind(shopInfo)
            washCardsResponse?.carwash_cards?.let { updateCards(it) }
            listener = object : DianPingShopWashCardsView.BuyCardsListener {
                override fun onToBuyCards(card: DianPingCarWashCard) {
                    this@ShopAdapter.listener?.onToBuyCards(card)
                }

            }
        }
    }

    /**
     * The bare cast smart-casts holder for the next line. Binding this row before the adapter is
     * attached fails on mRecyclerView.
     */
    private fun bindAnchorBar(holder: ShopViewHolder) {
        holder as DianPingShopAnchorBarView
        holder.setup(mRecyclerView, shopInfo, true)
    }

    /**
     * Rebinds only the anchor bar row, using its ShopViewType value as the position.
     */
    fun refreshAnchorBar() {
        notifyItemChanged(ShopViewType.ANCHOR_BAR.value)
    }

    /**
     * A null list empties the comments but keeps the stored tags. For example, a first list with
     * tags [A, B] stores A and B; a second list with tags [C] leaves them as [A, B]. A full
     * refresh follows, even though only the comments row reads these fields.
     */
    fun setCommentList(list: DianPingShopDianPingList?) {
        comments.clear()
        if (list != null && tags.size <= 0) {
            tags.addAll(list.tags)
        }
        list?.let { comments.addAll(it.dpList) }
        notifyDataSetChanged()
    }

    /**
     * The whole list is refreshed because almost every section binds shopInfo.
     */
    fun setShopInfo(shopInfo: DianPingShopInfo?) {
        this.shopInfo = shopInfo
        notifyDataSetChanged()
    }

    /**
     * Only the billboard row reads mediaList, so only that row is refreshed.
     */
    fun setMediaList(mediaList: DianPingShopMediaList?) {
        this.mediaList = mediaList
        notifyItemChanged(ShopViewType.BILLBOARD.value)
    }

    /**
     * Stores the coupon response and rebinds the coupons row alone.
     */
    fun setCoupons(couponsResponse: DianPingCouponsResponse?) {
        this.couponsResponse = couponsResponse
        notifyItemChanged(ShopViewType.AVAILABLE_COUPONS.value)
    }

    /**
     * Stores the wash card response and rebinds the wash cards row alone.
     */
    fun setWashCards(washCardsResponse: DianPingWashCardsResponse?) {
        this.washCardsResponse = washCardsResponse
        notifyItemChanged(ShopViewType.WASH_CARDS.value)
    }

    /**
     * Rebinds the coupons row with the response already stored, for example after a coupon is
     * received.
     */
    fun refreshCoupons() {
        notifyItemChanged(ShopViewType.AVAILABLE_COUPONS.value)
    }

    fun setListener(listener: ShopAdapterListener?) {
        this.listener = listener
    }

    fun getListener() = listener

    /**
     * Fixes the section order. For example, position 3 is WASH_CARDS and position 4 is
     * AVAILABLE_COUPONS, so wash cards show above coupons. Positions outside 0..14 give -1, which
     * onCreateViewHolder's else branch turns into a DianPingShopDianPingView.
     */
    override fun getItemViewType(position: Int) : Int {
        return when (position) {
            0 -> ShopViewType.BILLBOARD.value
            1 -> ShopViewType.INFO.value
            2 -> ShopViewType.BANNER.value
            3 -> ShopViewType.WASH_CARDS.value
            4 -> ShopViewType.AVAILABLE_COUPONS.value
            5 -> ShopViewType.ANCHOR_BAR.value
            6 -> ShopViewType.COMMODITIES.value
            7 -> ShopViewType.COMMENTS_PANEL.value
            8 -> ShopViewType.BASE_INFO.value
            9 -> ShopViewType.CHARACTERISTIC_SERVICE.value
            10 -> ShopViewType.QUALIFICATIONS_PANEL.value
            11 -> ShopViewType.INSTRUMENT_PANEL.value
            12 -> ShopViewType.CASE_PANEL.value
            13 -> ShopViewType.BRAND.value
            14 -> ShopViewType.TECHNICIAN_PANEL.value
            else -> -1
        }
    }

    /**
     * The count does not depend on the data, so all fifteen rows exist even while shopInfo is
     * null.
     */
    override fun getItemCount() = 15

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.mRecyclerView = recyclerView
    }

    /**
     * Dispatch uses the holder's own view type, not the position. Six section types only need
     * shopInfo and share one branch. Any other type is left unbound.
     */
    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        val type = holder.getViewType()
        when (type) {
            ShopViewType.BILLBOARD -> bindBillboard(holder)
            ShopViewType.INFO -> bindInfo(holder)
            ShopViewType.BANNER -> bindBanner(holder)
            ShopViewType.AVAILABLE_COUPONS -> bindCoupons(holder)
            ShopViewType.WASH_CARDS -> bindWashCards(holder)
            ShopViewType.ANCHOR_BAR -> bindAnchorBar(holder)
            ShopViewType.COMMODITIES -> bindCommodities(holder)
            ShopViewType.COMMENTS_PANEL -> bindComments(holder)
            ShopViewType.QUALIFICATIONS_PANEL -> bindQualifications(holder)
            ShopViewType.CASE_PANEL,
            ShopViewType.TECHNICIAN_PANEL,
            ShopViewType.INSTRUMENT_PANEL,
            ShopViewType.BRAND,
            ShopViewType.BASE_INFO,
            ShopViewType.CHARACTERISTIC_SERVICE
            -> holder.bind(shopInfo)
            else -> {}
        }
    }

    /**
     * jumpOutListener is set once, when the holder is created rather than on each bind. It reads
     * the adapter listener at call time, so it survives later setListener calls.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        val holder = when(viewType) {
            ShopViewType.BILLBOARD.value -> DianPingShopBillboardView.FACTORY.create(parent)
            ShopViewType.INFO.value -> DianPingShopInfoView.create(parent)
            ShopViewType.BANNER.value -> DianPingShopBannerView.create(parent)
            ShopViewType.ANCHOR_BAR.value -> DianPingShopAnchorBarView.create(parent)
            ShopViewType.COMMODITIES.value -> DianPingShopCommoditiesView.create(parent)
            ShopViewType.COMMENTS_PANEL.value -> CommentsViewHolder.create(parent)
            ShopViewType.QUALIFICATIONS_PANEL.value -> DianPingShopQualificationView.create(parent)
            ShopViewType.INSTRUMENT_PANEL.value -> DianPingShopInstrumentView.create(parent)
            ShopViewType.CASE_PANEL.value -> DianPingShopCaseView.create(parent)
            ShopViewType.TECHNICIAN_PANEL.value -> DianPingShopTechnicianView.create(parent)
            ShopViewType.BRAND.value -> DianPingShopBrandView.FACTORY.create(parent)
            ShopViewType.BASE_INFO.value -> DianPingShopBaseInfoPanelView.FACTORY.create(parent)
            ShopViewType.CHARACTERISTIC_SERVICE.value -> DianPingShopCharacteristicServicesView.create(parent)
            ShopViewType.AVAILABLE_COUPONS.value -> DianPingShopReceiveShopCouponView.create(parent)
            ShopViewType.WASH_CARDS.value -> DianPingShopWashCardsView.create(parent)
            else -> DianPingShopDianPingView.create(parent)
        }
        holder.jumpOutListener = object : ShopViewHolder.JumpOutListener {
            override fun onJumpOut(url: String) {
                listener?.onJumpOut(url)
            }

        }
        return holder
    }

    /**
     * Registration follows window attachment, so only DianPingShopDianPingView holders currently
     * on screen receive EventBus events.
     */
    override fun onViewAttachedToWindow(holder: ShopViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is DianPingShopDianPingView) {
            EventBus.getDefault().register(holder)
        }
    }

    /**
     * Paired with the registration in onViewAttachedToWindow, so each attach/detach cycle
     * registers and unregisters the holder exactly once.
     */
    override fun onViewDetachedFromWindow(holder: ShopViewHolder) {
        super.onViewDetachedFromWindow(holder)
        if (holder is DianPingShopDianPingView) {
            EventBus.getDefault().unregister(holder)
        }
    }

    /**
     * Only the first comment with a matching id is removed. An unknown id changes nothing and
     * triggers no refresh. On a match, only the comments row is rebound.
     */
    fun removeComment(id: Int) {
        val index = comments.indexOfFirst { it.id == id }
        if (index != -1) {
            comments.removeAt(index)
            notifyItemChanged(ShopViewType.COMMENTS_PANEL.value)
        }
    }

    /**
     * Receives every user action from the shop sections. onCallPhone's flag tells apart the
     * commodities "show more" path (true) and the info panel phone tap (false).
     */
    interface ShopAdapterListener {
        fun onServiceTabClicked(tab: OperateTab, index: Int)
        fun onMoreCommentClick()
        fun onCommentClick(info: DianPingInfo?)
        fun onCommentTagClicked(tag: DianPingTag?)
        fun onImagesClick()
        fun onVideoClick()
        fun onInfoPanelClick()
        fun onCallPhone(telephone: List<String>, fromCommodities: Boolean)
        fun onReceiveCoupon(coupon: DianPingCoupon)
        fun onCommodityClick(shopItem: ShopItem, index: Int)
        fun onJumpShopWebPage()
        fun onNavigation(name: String, lat: String, lon: String)
        fun onJumpOut(url: String)
        fun onQualificationPicClick(picUrl: String)
        fun onToBuyCards(card: DianPingCarWashCard)
        fun onTitleImageClick(trait: ShopTrait?)
    }
}
