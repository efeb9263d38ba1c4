/*
 * Lists every filter from GPUImageFilterTools as an item with its name and demo image, and keeps
 * one selected position that gets a green border. A tap on an unselected item moves the selection,
 * refreshes the old and new rows and reports the filter type to the listener. selectFilter moves
 * the selection by type without calling the listener.
 */
package cn.briletia.dianping.graphic.imagelib.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.cyberagent.android.gpuimage.insfilter.GPUImageFilterTools

class FilterAdapter : RecyclerView.Adapter<FilterAdapter.FilterViewHolder>() {

    interface OnFilterSelectedListener {
        fun onFilterSelected(filterType: GPUImageFilterTools.FilterType)
    }

    /**
     * Names and types are read by the same index, so both must have the same length;
     * item count comes from the types.
     */
    private val filterList by lazy {
        GPUImageFilterTools.getFilterList()
    }

    /**
     * Index into filterList; it starts at 0, so the first filter is highlighted before any tap.
     */
    private var selectedPosition = 0

    private var listener: OnFilterSelectedListener? = null

    class FilterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val filterRoot: LinearLayout by lazy { itemView.findViewById<LinearLayout>(R.id.filter_root) }

        val filterPanel: FrameLayout by lazy { itemView.findViewById<FrameLayout>(R.id.filter_panel) }

        val filterName: TextView by lazy { itemView.findViewById<TextView>(R.id.filter_name) }

        val filterImage: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ig_item_filter) }

        /**
         * The when has only an else branch, so every type takes its demo image from
         * getFilterDemoRes.
         */
        fun bind(filter: GPUImageFilterTools.FilterType, name: String) {
            filterName.text = name
            val demoImgRes = when (filter) {
                else -> {
                    GPUImageFilterTools.getFilterDemoRes(filter)
                }
            }
            filterImage.setImageResource(demoImgRes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_filter, parent, false)
        return FilterViewHolder(view)
    }

    override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
        val filter = filterList.filters[position]
        val filterName = filterList.names[position]
        holder.bind(filter, filterName)

        // Background resource 0 clears the border, so a recycled holder does not keep the
        // highlight of an earlier row.
        if (position == selectedPosition) {
            holder.filterPanel.setBackgroundResource(R.drawable.border_green_filter_selected)
        } else {
            holder.filterPanel.setBackgroundResource(0)
        }

        // The click lambda captures the position and filter of this bind; a later bind of the
        // holder replaces it.
        holder.filterRoot.setOnClickListener {
            onItemClick(position, filter, it)
        }
    }

    private fun onItemClick(
        position: Int,
        type: GPUImageFilterTools.FilterType,
        view: View,
    ) {
        // Tapping the already selected item does nothing and does not notify the listener.
        if (selectedPosition == position) return
        setSelectedPosition(position)
        selectedPosition = position
        listener?.onFilterSelected(type)
    }

    override fun getItemCount(): Int {
        return filterList.filters.size
    }

    fun setSelectedPosition(position: Int) {
        val previous = selectedPosition
        selectedPosition = position

        // The payload makes these partial updates; when previous equals the new position, the same
        // row is notified twice.
        notifyItemChanged(previous, 0)
        notifyItemChanged(selectedPosition, 0)
    }

    fun setOnFilterSelectedListener(callback: OnFilterSelectedListener) {
        this.listener = callback
    }

    /**
     * Linear scan by equality: the first match is selected, and a type not in the list leaves the
     * selection unchanged.
     */
    fun selectFilter(filterType: GPUImageFilterTools.FilterType) {
        filterList.filters.forEachIndexed { index, item ->
            if (filterType == item) {
                setSelectedPosition(index)
                return
            }
        }
    }
}
