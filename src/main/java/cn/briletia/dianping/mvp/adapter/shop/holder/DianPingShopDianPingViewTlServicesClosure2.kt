package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import cn.briletia.martin.R
import cn.briletia.martin.widget.taglayout.TagLayout

/**
 * The declared TagLayout type must match the widget class used for tl_services in the layout.
 */
internal class DianPingShopDianPingViewTlServicesClosure2(private val itemView: View) :
    () -> TagLayout {
    override fun invoke(): TagLayout = itemView.findViewById(R.id.tl_services)
}
