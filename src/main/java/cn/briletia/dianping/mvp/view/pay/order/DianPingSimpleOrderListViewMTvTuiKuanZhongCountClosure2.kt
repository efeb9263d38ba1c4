package cn.briletia.dianping.mvp.view.pay.order

import android.widget.TextView
import kotlin.jvm.internal.Lambda

/**
 * Calling this always throws NullPointerException; no TextView is returned.
 */
private class DianPingSimpleOrderListViewMTvTuiKuanZhongCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}
