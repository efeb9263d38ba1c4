/*
 * Order row with one re-order button that passes the currently bound order to an optional
 * listener.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import org.android.agoo.huawei.R

class ReOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    interface OnReOrderListener {
        fun onReOrder(orderInfo: DianPingOrderInfo)
    }

    /**
     * While null, clicks are ignored.
     */
    var listener: OnReOrderListener? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // Inflate attaches the action layout to container and returns container, where tv_re_order
        // is then looked up.
        val contentView = inflater.inflate(R.layout.view_dianping_order_action_re_order, container)
        contentView.findViewById<TextView>(R.id.tv_re_order).setOnClickListener {
            if (orderInfo != null) {
                listener?.onReOrder(orderInfo!!)
            }
        }
    }
}
