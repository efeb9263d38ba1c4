package cn.briletia.dianping.mvp.view.pay.order

import android.widget.TextView
import kotlin.jvm.internal.Lambda

/**
 * Calling this always throws NullPointerException instead of returning a TextView.
 */
private class DianPingSimpleOrderListViewMTvDaiPingJiaCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}
