/*
 * Inflates a row of order action buttons into the container supplied by the base view and passes
 * clicks, with the current order, to an optional listener. A click does nothing while orderInfo is
 * null or no listener is set.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.briletia.dianping.model.pay.DianPingOrderInfo

class DianPingOrderActionView(itemView: View) : BaseDianPingOrderListView(itemView) {
    var listener: OrderActionListener? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // With a non-null container, inflate attaches the layout and returns the container, so
        // both button lookups search the container.
        inflater.inflate(R.layout.pay_order_action_btns, container).apply {
            findViewById<TextView>(R.id.btn_order_re_order).setOnClickListener {
                if (orderInfo != null) {
                    listener?.onReOrder(orderInfo!!)
                }
            }

            findViewById<TextView>(R.id.btn_cancel_order).setOnClickListener {
                if (orderInfo != null) {
                    listener?.onCancelOrder(orderInfo!!)
                }
            }
        }
    }

    interface OrderActionListener {
        fun onReOrder(orderInfo: DianPingOrderInfo)

        fun onCancelOrder(orderInfo: DianPingOrderInfo)
    }
}
