package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import android.widget.TextView
import cn.briletia.martin.R

/**
 * Each call repeats the lookup under itemView; the caller decides whether to cache the result.
 */
internal class DianPingShopDianPingViewMTvRatingClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_rating)
}
