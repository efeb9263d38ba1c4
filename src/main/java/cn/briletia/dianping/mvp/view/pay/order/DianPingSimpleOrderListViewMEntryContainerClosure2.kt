package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import kotlin.jvm.internal.Lambda

/**
 * Calling this always throws NullPointerException; it never returns a View.
 */
private class DianPingSimpleOrderListViewMEntryContainerClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View {
        throw NullPointerException()
    }
}
