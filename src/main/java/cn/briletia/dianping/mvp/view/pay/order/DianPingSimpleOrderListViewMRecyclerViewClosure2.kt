package cn.briletia.dianping.mvp.view.pay.order

import androidx.recyclerview.widget.RecyclerView
import kotlin.jvm.internal.Lambda

/**
 * Calling this always throws NullPointerException, so no RecyclerView is ever produced.
 */
private class DianPingSimpleOrderListViewMRecyclerViewClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<RecyclerView>(0), Function0<RecyclerView> {
    override fun invoke(): RecyclerView {
        throw NullPointerException()
    }
}
