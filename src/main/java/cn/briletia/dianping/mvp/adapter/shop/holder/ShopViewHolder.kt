/*
 * Base for shop detail rows. Each subclass reports its ShopViewType and fills itself from possibly
 * null shop info, and jumpOutListener is an optional hook for jump URLs.
 */
package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.mvp.adapter.shop.ShopViewType

abstract class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    interface JumpOutListener {
        fun onJumpOut(jumpUrl: String)
    }

    var jumpOutListener: JumpOutListener? = null
    abstract fun getViewType(): ShopViewType
    abstract fun bind(info: DianPingShopInfo?)
}
