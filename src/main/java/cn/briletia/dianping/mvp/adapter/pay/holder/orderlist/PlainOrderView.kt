/*
 * Order row without action buttons: inflateContent adds nothing, so only the base row fields are
 * shown.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class PlainOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // do nothing
    }
}
