/*
 * Base holder for an order-list row. bind stores the order, sets the status label through
 * updateState, lets the subclass add its action buttons through inflateContent, then fills in the
 * shop, product, image, count, amount and time. Subclasses read the stored order in their click
 * handlers, so bind must run before any of their buttons can act on an order. View lookups are
 * lazy and cached after first use.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingOrderState
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop
import org.android.agoo.huawei.R

abstract class BaseDianPingOrderListView(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * Each lookup runs once, on first access, and the result is reused on every later bind of the
     * recycled row.
     */
    private val mTvState: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_state) }
    private val mTvShopName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_shop_name) }
    private val mTvGoodsName: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_goods_name) }
    private val mIvGoodsImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.iv_goods_image) }
    private val mTvGoodsCount: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_goods_count) }
    private val mTvTotalMoney: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_total_money) }
    private val mTvOrderTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tv_order_time) }
    private val mButtonContainer: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.button_container) }

    /**
     * Null until the first bind. Only this class sets it; subclasses read it.
     */
    protected var orderInfo: DianPingOrderInfo? = null
        private set

    fun bind(orderInfo: DianPingOrderInfo) {
        this.orderInfo = orderInfo
        val state = DianPingOrderState.fromValue(orderInfo.order_status)
        updateState(state)
        val inflater = LayoutInflater.from(itemView.context)
        // Runs on every bind and passes the button container as the parent that subclasses inflate
        // into. PlainOrderView and SimpleOrderView add nothing.
        inflateContent(inflater, mButtonContainer)
        mTvShopName.text = orderInfo.shop_name
        mTvGoodsName.text = orderInfo.order_product_name
        // Crops to a rounded centre with radius 5. The same error image serves as the placeholder
        // while loading and as the fallback on failure.
        ImageLoader.loadUrl(itemView.context, orderInfo.order_product_pic)
            .transform(RoundedCenterCrop(5f))
            .placeholder(R.drawable.ic_common_error_image)
            .error(R.drawable.ic_common_error_image)
            .into(mIvGoodsImage)
        mTvGoodsCount.text = "数量： " + orderInfo.count
        // Prepends the yuan sign before formatting; for example, an order_amount of 12.5 gives
        // "¥12.5", which is then passed to yuanSpannable.
        val totalMoney = "¥" + orderInfo.order_amount
        mTvTotalMoney.text = MartinStringUtils.yuanSpannable(totalMoney)
        mTvOrderTime.text = orderInfo.created_at
    }

    /**
     * Acts only when show is false: it clears the row background and makes the divider view
     * visible. With true nothing changes, so a reused row keeps its earlier state.
     */
    fun updateDivider(show: Boolean) {
        if (!show) {
            itemView.setBackground(null)
            itemView.findViewById<View>(org.android.agoo.huawei.R.id.divider).visibility = View.VISIBLE
        }
    }

    /**
     * Public, so it can also be called on its own to change only the status label without
     * rebinding the whole row.
     */
    fun updateState(state: DianPingOrderState) {
        val resources = AppContext.getContext().getResources()
        when (state) {
            DianPingOrderState.STATE_DAIZHIFU -> {
                // 待支付
                mTvState.text = "待支付"
                mTvState.setTextColor(resources.getColor(R.color.text_color_hint))
            }
            DianPingOrderState.STATE_DAISHIYONG -> {
                // 待使用
                mTvState.text = "待使用"
                mTvState.setTextColor(resources.getColor(R.color.text_color_first))
            }
            DianPingOrderState.STATE_YIWANCHENG -> {
                // "已完成"
                mTvState.text = "已完成"
                mTvState.setTextColor(resources.getColor(R.color.text_color_additional))
            }
            DianPingOrderState.STATE_YITUIKUAN -> {
                // 已退款
                mTvState.text = "已退款"
                mTvState.setTextColor(resources.getColor(R.color.text_color_hint))
            }
            DianPingOrderState.STATE_YIGUANBI -> {
                // 已关闭
                mTvState.text = "已关闭"
                mTvState.setTextColor(resources.getColor(R.color.text_color_additional))
            }
            DianPingOrderState.STATE_TUIKUANZHONG -> {
                // 退款中
                mTvState.text = "退款中"
                mTvState.setTextColor(resources.getColor(R.color.text_color_first))
            }
            DianPingOrderState.STATE_PINTUANZHONG -> {
                // 拼团中
                mTvState.text = "拼团中"
                mTvState.setTextColor(resources.getColor(R.color.text_color_hint))
            }
            // Clears the text but leaves the colour from whichever state was shown before.
            DianPingOrderState.STATE_IGNORE -> {
                mTvState.text = ""
            }
        }
    }

    /**
     * Called from bind with the row's button container. Implementations add their action layout to
     * it and wire clicks that read orderInfo.
     */
    abstract fun inflateContent(inflater: LayoutInflater, container: ViewGroup)
}
