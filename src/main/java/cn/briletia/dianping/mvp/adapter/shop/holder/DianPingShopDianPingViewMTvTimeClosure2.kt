package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import android.widget.TextView
import cn.briletia.martin.R

/**
 * Each call searches itemView for tv_time; results are not stored here.
 */
internal class DianPingShopDianPingViewMTvTimeClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_time)
}
