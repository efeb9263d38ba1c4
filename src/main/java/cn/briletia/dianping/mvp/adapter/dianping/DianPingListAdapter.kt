/*
 * Shows a growing list of review details, binding each row's review info and shop info through
 * UserAllDianPingViewHolder. Taps on the whole row or on the nested shop view go to an optional
 * listener, but only when that part of the detail is non-null. Each holder is registered with the
 * default EventBus while it is attached to the window and unregistered on detach, so it gets
 * events only while on screen. addDetails appends and redraws every row, while removeDetail
 * removes one row by review id.
 */
package cn.briletia.dianping.mvp.adapter.dianping

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.dianping.model.DianPingDetail
import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.dianping.mvp.view.user.UserAllDianPingViewHolder
import org.greenrobot.eventbus.EventBus

class DianPingListAdapter : RecyclerView.Adapter<UserAllDianPingViewHolder>() {

    val details = arrayListOf<DianPingDetail>()
    var listener: DianPingClickListener? = null

    fun addDetails(data: ArrayList<DianPingDetail>) {
        details.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return details.size
    }

    override fun onBindViewHolder(holder: UserAllDianPingViewHolder, position: Int) {
        // Skips binding when the position is past the list, so a stale bind after a removal does
        // nothing.
        if (position >= details.size) {
            return
        }
        val detail = details[position]
        holder.bind(detail.info)
        holder.bindShopInfo(detail.shop)
        // Both click listeners are replaced on every bind, so a recycled holder reports the detail
        // it now shows rather than an earlier one.
        holder.itemView.setOnClickListener {
            detail.info?.let {
                listener?.onDianPingClick(it)
            }
        }
        holder.mShopInfoView.itemView.setOnClickListener {
            detail.shop?.let {
                listener?.onShopClick(it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserAllDianPingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_all_dian_ping, parent, false)
        return UserAllDianPingViewHolder(view)
    }

    override fun onViewAttachedToWindow(holder: UserAllDianPingViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Paired with the unregister in onViewDetachedFromWindow; every attached holder must be
        // unregistered on detach.
        EventBus.getDefault().register(holder)
    }

    override fun onViewDetachedFromWindow(holder: UserAllDianPingViewHolder) {
        super.onViewDetachedFromWindow(holder)
        EventBus.getDefault().unregister(holder)
    }

    interface DianPingClickListener {
        fun onDianPingClick(info: DianPingInfo)
        fun onShopClick(shop: DianPingShopInfo)
    }

    fun removeDetail(id: Int) {
        // The elvis binds tighter than ==, so a detail without info counts as id -1; for id 7 and
        // details [no info, info 7], index is 1.
        val index = details.indexOfFirst { it.info?.id ?: -1 == id }
        if (index >= 0) {
            details.removeAt(index)
            notifyItemRemoved(index)
        }
    }
}
