/*
 * Fills an order info panel from one order. It shows the shop and product names, a rounded product
 * image, count and money lines, and one text row per product description entry. A card section
 * appears only when order_type is 4. Clicks on the shop name, the goods area and the two card
 * entries go to an optional listener. The card callbacks receive target strings read from the
 * order when it was bound. bindOrderInfo is the single entry point and can be called again,
 * because it rebuilds the description rows and sets the card section's visibility in both
 * branches.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

class DianPingOrderInfoView : BaseView() {

    /**
     * toShopPage and toGoodsPage carry no data, so the listener has to know on its own which order
     * is shown.
     */
    interface InfoActionListener {
        fun toShopPage()
        fun toGoodsPage()
        fun toCardShops(shopsTarget: String?)
        fun toUseCardNow(cardsTarget: String?)
    }

    /**
     * The listener is read at click time, and while it is null the clicks do nothing.
     */
    var listener: InfoActionListener? = null

    override fun getLayoutId2(): Int = R.layout.layout_dianping_order_info
    private val mTvShopName: TextView by lazy { findViewById<TextView>(R.id.shop_name_view) }
    private val mTvGoodsName: TextView by lazy { findViewById<TextView>(R.id.goods_name_view) }
    private val mIvGoodsImage: ImageView by lazy { findViewById<ImageView>(R.id.goods_image_view) }
    private val mTvGoodsCount: TextView by lazy { findViewById<TextView>(R.id.goods_count_view) }
    private val mTvGoodsAmount: TextView by lazy { findViewById<TextView>(R.id.goods_amount_view) }
    private val mTvDiscountAmount: TextView by lazy { findViewById<TextView>(R.id.discount_amount_view) }
    private val mTvTotalMoney: TextView by lazy { findViewById<TextView>(R.id.total_money_view) }
    private val mRemindContainer: LinearLayout by lazy { findViewById<LinearLayout>(R.id.remind_container) }
    private val mGoodsInfoContainer: View by lazy { findViewById<View>(R.id.goods_info_container) }
    private val mDividerWashCards: View by lazy { findViewById<View>(R.id.divider_wash_cards) }
    private val mWashCardsContainer: View by lazy { findViewById<View>(R.id.wash_cards_container) }
    private val mTvAvailableShops: View by lazy { findViewById<View>(R.id.available_shops_view) }
    private val mTvUseNow: View by lazy { findViewById<View>(R.id.use_now_view) }

    fun bindOrderInfo(orderInfo: DianPingOrderInfo) {
        mTvShopName.text = orderInfo.shop_name
        mTvGoodsName.text = orderInfo.order_product_name
        // Applies a 5f rounded center crop, and place_holder is shown both while loading and when
        // the load fails.
        ImageLoader.loadUrl(rootView.context, orderInfo.order_product_pic)
                .transform(RoundedCenterCrop(5f))
                .placeholder(R.drawable.place_holder)
                .error(R.drawable.place_holder)
                .into(mIvGoodsImage)
        // Amounts are placed into the text as they are, with no formatting. For example,
        // goods_amount 12.5 shows as "¥12.5" and discount_amount 3 shows as "- ¥3".
        mTvGoodsCount.text = "数量： ${orderInfo.count}"
        mTvGoodsAmount.text = "¥${orderInfo.goods_amount}"
        mTvDiscountAmount.text = "- ¥${orderInfo.discount_amount}"
        // The total goes through MartinStringUtils.yuanSpannable, so this view gets a spannable
        // rather than a plain string.
        mTvTotalMoney.text = MartinStringUtils.yuanSpannable("¥${orderInfo.order_amount}")

        showProductDescriptions(orderInfo)

        mTvShopName.setOnClickListener { listener?.toShopPage() }
        mGoodsInfoContainer.setOnClickListener { listener?.toGoodsPage() }

        // The divider and the card container are switched together. Non-type-4 orders hide both,
        // so a reused view that moves away from type 4 hides the section again.
        if (orderInfo.order_type == 4) {
            mDividerWashCards.visibility = View.VISIBLE
            mWashCardsContainer.visibility = View.VISIBLE

            // These handlers are set only in this branch. For other types, any handlers set
            // earlier stay in place on views that are hidden.
            mTvAvailableShops.setOnClickListener {
                listener?.toCardShops(orderInfo.usable_shops_target)
            }
            mTvUseNow.setOnClickListener {
                listener?.toUseCardNow(orderInfo.carwash_cards_target)
            }
        } else {
            mDividerWashCards.visibility = View.GONE
            mWashCardsContainer.visibility = View.GONE
        }
    }

    /**
     * Clears the old rows first so repeated binds don't stack duplicates. An empty array leaves
     * the container empty.
     */
    private fun showProductDescriptions(orderInfo: DianPingOrderInfo) {
        mRemindContainer.removeAllViews()
        val inflater = LayoutInflater.from(rootView.context)
        for (desc in orderInfo.order_product_desc_arr) {
            // Passing the container with attachToRoot false lets the container supply the layout
            // params while addView does the attaching. The cast requires the item layout's root to
            // be a TextView.
            val view = inflater.inflate(R.layout.item_dianping_order_product_desc, mRemindContainer, false) as TextView
            // Each row reads "txt：value". For example, txt "Valid" with value "30 days" becomes
            // "Valid：30 days".
            view.text = "${desc.txt}：${desc.value}"
            mRemindContainer.addView(view)
        }
    }
}
