/*
 * Backs a RecyclerView of shop reviews in which position 0 is always a tag-selector title row,
 * followed by one row per review, so review index i sits at position i + 1. Reviews arrive through
 * replaceData or addDianPings. Tags come from setTags or, on replace, from the response while no
 * tags are held yet. Review and tag clicks go to the one optional listener. A tag click also
 * records that tag's id, so later binds of the title mark it as selected.
 */
package cn.briletia.dianping.mvp.adapter.shop

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.briletia.dianping.model.DianPingInfo
import cn.briletia.dianping.model.DianPingShopDianPingList
import cn.briletia.dianping.model.DianPingTag
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopDianPingTitleView
import cn.briletia.dianping.mvp.adapter.shop.holder.DianPingShopDianPingView
import cn.briletia.dianping.mvp.adapter.shop.holder.ShopViewHolder

class ShopDianPingAdapter : RecyclerView.Adapter<ShopViewHolder>() {

    private var dianPings: ArrayList<DianPingInfo> = ArrayList()
    private var tags: ArrayList<DianPingTag> = ArrayList()
    /**
     * Holds a tag id, not a list position; onBindViewHolder maps it to a position.
     */
    private var selectedTagId = 0
    private var listener: OnDianPingActionListener? = null

    fun addDianPings(dianPingShopDianPingList: DianPingShopDianPingList?) {
        if (dianPingShopDianPingList != null) {
            dianPings.addAll(dianPingShopDianPingList.dpList)
        }

        notifyDataSetChanged()
    }

    fun getListener(): OnDianPingActionListener? = listener

    fun setListener(listener: OnDianPingActionListener?) {
        this.listener = listener
    }

    fun setTags(tags: ArrayList<DianPingTag>, selectedTagId: Int) {
        this.tags = tags
        this.selectedTagId = selectedTagId

        // Only the title row at position 0 shows tags, so only that row is rebound.
        notifyItemChanged(0)
    }

    /**
     * Adds one for the title row, so an empty review list still gives a count of 1.
     */
    override fun getItemCount() = dianPings.size + 1

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) ShopViewType.COMMENTS_TITLE.value else ShopViewType.COMMENTS.value
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        if (getItemViewType(position) == ShopViewType.COMMENTS_TITLE.value) {
            holder as DianPingShopDianPingTitleView
            holder.reset()
            // Falls back to the first tag when the selected tag id is not in the list
            val selectedPosition = tags.indexOfFirst { it.tag_id == selectedTagId }.let { if (it < 0) 0 else it }
            holder.setTags(tags, selectedPosition)
            holder.setListener(object : DianPingShopDianPingTitleView.OnTagSelectListener {
                override fun onTagClick(dianPingTag: DianPingTag) {
                    // Stored so the next bind of the title row marks this tag; nothing is rebound
                    // or reloaded here.
                    selectedTagId = dianPingTag?.tag_id ?: 0
                    listener?.onDianPingTagClicked(dianPingTag)
                }

                override fun onMoreClick() {
                }
            })
        } else if (getItemViewType(position) == ShopViewType.COMMENTS.value) {
            holder as DianPingShopDianPingView
            // Shifts back by one to skip the title row; for example, position 3 shows
            // dianPings[2].
            val dianPing = dianPings[position - 1]
            holder.bind(dianPing)

            holder.itemView.setOnClickListener {
                onDianPingItemClick(dianPing, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        return if (viewType == ShopViewType.COMMENTS_TITLE.value) {
            DianPingShopDianPingTitleView.create(parent, true)
        } else {
            DianPingShopDianPingView.create(parent)
        }
    }

    private fun onDianPingItemClick(dianPing: DianPingInfo, view: View) {
        listener?.onDianPingClick(dianPing)
    }

    fun removeDianPing(dianPingId: Int) {
        val index = dianPings.indexOfFirst { it.id == dianPingId }
        if (index >= 0) {
            dianPings.removeAt(index)
            // The adapter position is index + 1 because the title row sits in front of the
            // reviews.
            notifyItemRemoved(index + 1)
        }
    }

    fun replaceData(dianPings: DianPingShopDianPingList?) {
        this.dianPings.clear()
        // Tags are taken from the response only when none are held, so a later reload keeps the
        // first tag list.
        if (dianPings != null && tags.size <= 0) {
            tags.addAll(dianPings.tags)
        }
        if (dianPings != null)
            this.dianPings.addAll(dianPings.dpList)
        notifyDataSetChanged()
    }

    interface OnDianPingActionListener {
        fun onDianPingClick(dianPing: DianPingInfo)
        fun onDianPingTagClicked(tag: DianPingTag?);
    }


}
