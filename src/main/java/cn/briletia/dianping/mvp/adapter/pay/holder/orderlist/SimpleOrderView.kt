/*
 * Order row with no action area; inflateContent is empty, so bind shows only the shared order
 * fields.
 */
package cn.briletia.dianping.mvp.adapter.pay.holder.orderlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

class SimpleOrderView(itemView: View) : BaseDianPingOrderListView(itemView) {
    override fun inflateContent(inflater: LayoutInflater, container: ViewGroup) {
        // do nothing
    }
}
