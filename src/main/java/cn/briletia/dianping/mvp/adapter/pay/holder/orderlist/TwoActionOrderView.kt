/*
 * Order row with two action buttons. The first and second buttons go to separate listener methods,
 * each receiving the order bound at click time.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import org.android.agoo.huawei.R

class TwoActionOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    interface OnOrderActionListener {
        fun onFirstAction(orderInfo: DianPingOrderInfo)
        fun onSecondAction(orderInfo: DianPingOrderInfo)
    }

    var listener: OnOrderActionListener? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // Inflate attaches the layout to container and returns container, so both button lookups
        // search the container.
        val contentView = inflater.inflate(R.layout.view_dianping_order_action_second, container)
        // The second button is wired first; the wiring order has no effect on which callback a
        // click fires.
        contentView.findViewById<TextView>(R.id.tv_second_action).setOnClickListener {
            if (orderInfo != null) {
                listener?.onSecondAction(orderInfo!!);
            }
        }
        contentView.findViewById<TextView>(R.id.tv_first_action).setOnClickListener {
            if (orderInfo != null) {
                listener?.onFirstAction(orderInfo!!);
            }
        }
    }
}
