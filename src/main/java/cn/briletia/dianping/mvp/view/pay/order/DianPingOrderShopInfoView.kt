/*
 * Fills the shop card of an order detail screen from a DianPingOrderInfo and turns taps on it into
 * ShopInfoListener callbacks. The host sets listener and calls showShopInfo when order data
 * arrives. That call rewrites every view and reattaches click handlers that capture that same
 * order. Each handler forwards to the listener, or does nothing while the listener is null. Child
 * views are looked up lazily on first use inside the layout returned by getLayoutId2.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRatingBar
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop
import cn.briletia.martin.widget.taglayout.TagLayout

class DianPingOrderShopInfoView : BaseView() {
    /**
     * Callbacks for taps on the card. The view itself only forwards them, so dialing, navigation
     * and address handling are left to the implementer.
     */
    interface ShopInfoListener {
        fun onCallPhone(orderInfo: DianPingOrderInfo)
        fun onShopAddressClick()
        fun toShopPage()
        fun toOrderShops(usableShopsTarget: String)
    }

    /**
     * Read at click time rather than at bind time, so it can be set or replaced after showShopInfo
     * has run.
     */
    var listener: ShopInfoListener? = null

    private val tvShopName: TextView by lazy { findViewById(R.id.tv_shop_name) }
    private val tvAvailableShopCount: TextView by lazy { findViewById(R.id.tv_available_shop_count) }
    private val ivShopImage: ImageView by lazy { findViewById(R.id.iv_shop_image) }
    private val multiShopContainer: View by lazy { findViewById(R.id.multi_shop_container) }
    private val shopContainer: View by lazy { findViewById(R.id.shop_container) }
    private val tvRating: TextView by lazy { findViewById(R.id.tv_rating) }
    private val rbRating: AppCompatRatingBar by lazy { findViewById(R.id.rb_rating) }
    private val tlTags: TagLayout by lazy { findViewById(R.id.tl_tags) }
    private val tvAddress: TextView by lazy { findViewById(R.id.tv_address) }
    private val tvDistance: TextView by lazy { findViewById(R.id.tv_distance) }
    private val tvCommentCount: TextView by lazy { findViewById(R.id.tv_comment_count) }
    private val ivCallPhone: View by lazy { findViewById(R.id.iv_call_phone) }

    override fun getLayoutId2(): Int = R.layout.dianping_view_order_shop_info

    /**
     * A null shop hides the whole card. Otherwise every field is rewritten, so a second call with
     * a newer order replaces the old content rather than merging with it.
     */
    fun showShopInfo(orderInfo: DianPingOrderInfo) {
        val shopInfo = orderInfo.shop
        if (shopInfo == null) {
            rootView.visibility = View.GONE
        } else {
            rootView.visibility = View.VISIBLE
            tvShopName.text = shopInfo.name
            ImageLoader.loadUrl(rootView.context, shopInfo.pic_url)
                .placeholder(R.drawable.dianping_ic_shop_default)
                .error(R.drawable.dianping_ic_shop_default)
                .transform(RoundedCenterCrop(5f))
                .into(ivShopImage)
            rbRating.rating = shopInfo.score
            // The bar always gets the raw score, but the number is left blank unless the score is
            // positive. For example, 4.5 shows "4.5", while 0.0 shows an empty text next to an
            // empty bar.
            tvRating.text = if (shopInfo.score > 0f) shopInfo.score.toString() else ""
            tvCommentCount.text = "${shopInfo.dp_num}条点评"
            tvAddress.text = shopInfo.address
            tvDistance.text = shopInfo.distance
            // Tags are cleared and hidden first, so a repeated call never keeps tags from the
            // previous order. Subcategories take precedence over parent categories. When both
            // lists are empty, the row stays hidden.
            tlTags.clearTags()
            tlTags.visibility = View.GONE
            if (shopInfo.subCategorys.isNotEmpty()) {
                shopInfo.subCategorys.forEach {
                    tlTags.addTagWithTag(it.txt, R.layout.dianping_item_shop_tag, -1, it)
                }
                tlTags.visibility = View.VISIBLE
            } else if (shopInfo.parentCategorys.isNotEmpty()) {
                shopInfo.parentCategorys.forEach {
                    tlTags.addTagWithTag(it.txt, R.layout.dianping_item_shop_tag, -1, it)
                }
                tlTags.visibility = View.VISIBLE
            }
            // The multi-shop entry appears only when more than one shop is usable. A count of 3
            // shows "(3)", while 1 or 0 hides the entry.
            if (orderInfo.usable_shops_count > 1) {
                multiShopContainer.visibility = View.VISIBLE
                tvAvailableShopCount.text = "(${orderInfo.usable_shops_count})"
                multiShopContainer.setOnClickListener { onMultiShopClick(this, orderInfo, it) }
            } else {
                multiShopContainer.visibility = View.GONE
            }
            shopContainer.setOnClickListener { onShopClick(this, it) }
            tvAddress.setOnClickListener { onShopAddressClick(this, it) }
            ivCallPhone.setOnClickListener { onCallPhoneClick(this, orderInfo, it) }
        }
    }

    /**
     * The click handlers receive this view explicitly and ignore the clicked view. Each one is a
     * single forward to the listener.
     */
    private fun onShopClick(shopInfoView: DianPingOrderShopInfoView, clickedView: View) {
        shopInfoView.listener?.toShopPage()
    }

    private fun onShopAddressClick(shopInfoView: DianPingOrderShopInfoView, clickedView: View) {
        shopInfoView.listener?.onShopAddressClick()
    }

    private fun onMultiShopClick(shopInfoView: DianPingOrderShopInfoView, orderInfo: DianPingOrderInfo, view: View) {
        shopInfoView.listener?.toOrderShops(orderInfo.usable_shops_target)
    }

    /**
     * Hands over the order captured by the most recent showShopInfo call.
     */
    private fun onCallPhoneClick(shopInfoView: DianPingOrderShopInfoView, orderInfo: DianPingOrderInfo, clickedView: View) {
        shopInfoView.listener?.onCallPhone(orderInfo)
    }
}
