/*
 * Declares DianPingSimpleOrderListView as an empty subclass of BaseView, plus private
 * zero-argument function objects, each built on kotlin.jvm.internal.Lambda and holding a
 * DianPingSimpleOrderListView owner; their invoke methods are typed to return a View, a
 * RecyclerView or a TextView.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.martin.mvp.view.base.BaseView
import kotlin.jvm.internal.Lambda

class DianPingSimpleOrderListView: BaseView()

/**
 * The arity 0 passed to Lambda matches the Function0 interface the class also implements.
 */
private class DianPingSimpleOrderListViewMEntryContainerClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<View>(0), Function0<View> {
    override fun invoke(): View {
        throw NullPointerException()
    }
}

private class DianPingSimpleOrderListViewMRecyclerViewClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<RecyclerView>(0), Function0<RecyclerView> {
    override fun invoke(): RecyclerView {
        throw NullPointerException()
    }
}

private class DianPingSimpleOrderListViewMTvDaiFuKuanCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}

private class DianPingSimpleOrderListViewMTvDaiPingJiaCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}

private class DianPingSimpleOrderListViewMTvDaiShiYongCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}

private class DianPingSimpleOrderListViewMTvTuiKuanZhongCountClosure2(private val owner: DianPingSimpleOrderListView) : Lambda<TextView>(0), Function0<TextView> {
    override fun invoke(): TextView {
        throw NullPointerException()
    }
}
