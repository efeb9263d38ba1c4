/*
 * Order row with one generic action button from view_dianping_order_action_first, reported to
 * OnActionListener along with the bound order.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import org.android.agoo.huawei.R

class SingleActionOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    interface OnActionListener {
        fun onAction(orderInfo: DianPingOrderInfo)
    }

    var listener: OnActionListener? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // Inflates into container, which is returned and then searched for tv_action.
        val contentView = inflater.inflate(R.layout.view_dianping_order_action_first, container)
        contentView.findViewById<TextView>(R.id.tv_action).setOnClickListener {
            // Clicks before any bind, or while no listener is set, do nothing.
            if (orderInfo != null) {
                listener?.onAction(orderInfo!!);
            }
        }
    }
}
