/*
 * Order row with cancel and pay buttons; each button forwards the row's current order to the
 * listener.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import org.android.agoo.huawei.R

class PendingPaymentOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    interface UnpaidOrderListener {
        fun onCancelOrder(orderInfo: DianPingOrderInfo)
        fun onToPay(orderInfo: DianPingOrderInfo)
    }

    /**
     * Optional; clicks do nothing while it is null.
     */
    var listener: UnpaidOrderListener? = null

    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // With a non-null root, inflate attaches the layout to container and returns container
        // itself, so the lookups below search the whole button area.
        val contentView = inflater.inflate(R.layout.view_dianping_order_action_pending_payment, container)
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            // The order is read at click time, so a click acts on the order bound most recently.
            if (orderInfo != null) {
                listener?.onCancelOrder(orderInfo!!);
            }
        }
        contentView.findViewById<TextView>(R.id.tv_to_pay).setOnClickListener {
            if (orderInfo != null) {
                listener?.onToPay(orderInfo!!);
            }
        }
    }
}
