package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import android.widget.TextView
import cn.briletia.martin.R

/**
 * Looks up tv_reply_name anew on every call; cache the result if needed often.
 */
internal class DianPingShopDianPingViewMTvReplyNameClosure2(private val itemView: View) :
    () -> TextView {
    override fun invoke(): TextView = itemView.findViewById(R.id.tv_reply_name)
}
