/*
 * A dropdown panel with two vertical lists: top-level filter items on the left and the children of
 * the selected item on the right. It keeps six adapters, one per FilterType, and attaches only one
 * top/sub pair at a time to the two RecyclerViews. Selecting a top-level item, either by default
 * in setItems or by a click, loads that item's children into the matching sub adapter. Clicking an
 * item without children reports it to PanelListener and hides the panel. getSelectedItems returns
 * selections in the same six-slot order that DianPingFilterBarView.setFilters reads.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.ShopListConf
import cn.briletia.dianping.model.SortItem
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingFilterPanelView : BaseView() {
    private val mRvPanel: RecyclerView by lazy { findViewById(R.id.panel_recycler_view) }
    private val mRvSubPanel: RecyclerView by lazy { findViewById(R.id.sub_panel_recycler_view) }

    override public fun getLayoutId2(): Int {
        return R.layout.layout_diangping_filter_panel
    }

    interface PanelListener {
        fun onPanelHidden()
        fun onSortItemSelected(type: DianPingFilterBarView.FilterType, item: SortItem?)
    }

    private var listener: PanelListener? = null

    /**
     * Each adapter keeps its items and selection while detached, so switching between tabs
     * preserves what was chosen in each.
     */
    private val categoryAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.CATEGORY)
    private val sortAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.SORT)
    private val areaAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.AREA)
    private val subCategoryAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.SUB_CATEGORY)
    private val subSortAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.SUB_SORT)
    private val subAreaAdapter = FilterAdapter2(DianPingFilterBarView.FilterType.SUB_AREA)

    /**
     * This holds the type whose lists are currently shown, or null while the panel is hidden.
     * onFilterTypeSelected compares against it to toggle the panel closed.
     */
    private var currentFilterType: DianPingFilterBarView.FilterType? = null

    override fun onViewInflated() {
        mRvPanel.layoutManager = LinearLayoutManager(mRvPanel.context, LinearLayoutManager.VERTICAL, false)
        mRvSubPanel.layoutManager = LinearLayoutManager(mRvSubPanel.context, LinearLayoutManager.VERTICAL, false)

        // A tap on the root area outside the lists closes the panel, which also notifies
        // onPanelHidden.
        rootView.setOnClickListener {
            hidePanel()
        }
    }

    /**
     * The order is category, sort, area, sub-category, sub-sort, sub-area. A slot is null where
     * nothing is selected, for example a sub adapter after reset().
     */
    public fun getSelectedItems(): Array<SortItem?> {
        return arrayOf(categoryAdapter.getSelectedItem(), sortAdapter.getSelectedItem(), areaAdapter.getSelectedItem(),
                subCategoryAdapter.getSelectedItem(), subSortAdapter.getSelectedItem(), subAreaAdapter.getSelectedItem())
    }

    public fun getListener(): PanelListener? {
        return listener
    }

    /**
     * Top-level rows show selection by toggling the selected_back view. Sub-level rows show it
     * through text colour instead.
     */
    class FilterHolder(itemView: View, private val isSubLevel: Boolean) : RecyclerView.ViewHolder(itemView) {
        val mTvFilter: TextView by lazy { itemView.findViewById(R.id.tv_filter) }
        val mSelectedBack: View? by lazy { itemView.findViewById(R.id.selected_back) }


        public fun bindItem(item: SortItem?, selected: Boolean) {
            mTvFilter.text = item?.txt ?: ""
            if (!isSubLevel) {
                mSelectedBack?.visibility = if (selected) View.VISIBLE else View.GONE
            } else {
                mTvFilter.setTextColor(
                    if (selected) AppContext.getContext().resources.getColor(R.color.color_yellowish_blue)
                    else AppContext.getContext().resources.getColor((R.color.color_gray))
                )
            }
        }
        
        /**
         * This only applies the selected look and never clears it. The previously selected row
         * loses its look when notifyItemChanged rebinds it.
         */
        public fun showSelected() {
            if (!isSubLevel) {
                mSelectedBack?.visibility = View.VISIBLE
            } else {
                mTvFilter.setTextColor(AppContext.getContext().resources.getColor(R.color.color_yellowish_blue))
            }
        }
    }

    /**
     * Only the selection fields are cleared. The items, selectedPosition and on-screen rows are
     * left as they are, with no notify call. A later setShopListConf therefore falls back to
     * selecting item 0.
     */
    public fun clearSelections() {
        categoryAdapter.setSelectedItem(null)
        sortAdapter.setSelectedItem(null)
        areaAdapter.setSelectedItem(null)
        subCategoryAdapter.setSelectedItem(null)
        subSortAdapter.setSelectedItem(null)
        subAreaAdapter.setSelectedItem(null)
    }

    /**
     * Each top-level setItems(..., true) already fills its sub adapter. The calls below repeat
     * that with initialize true, so each sub list also defaults to its first child. For example,
     * if the default category's children are [X, Y], sub-category X is selected. mRvSubPanel
     * visibility ends up set by the area call, and showAdapters recomputes it on open.
     */
    public fun setShopListConf(shopListConf: ShopListConf) {
        categoryAdapter.setItems(shopListConf.category, true)
        sortAdapter.setItems(shopListConf.sort, true)
        areaAdapter.setItems(shopListConf.area, true)
        // Each sub adapter is first filled from the children of the top-level selected item,
        // which setItems(..., true) defaults to item 0 when nothing is selected.
        categoryAdapter.getSelectedItem()?.item?.let {
            subCategoryAdapter.setItems(it, true)
        }
        sortAdapter.getSelectedItem()?.item?.let {
            subSortAdapter.setItems(it, true)
        }
        areaAdapter.getSelectedItem()?.item?.let {
            subAreaAdapter.setItems(it, true)
        }
    }

    /**
     * Only a sub-category selection is restored; with subCategory null the panel is left at its
     * defaults. Re-setting the sub items after setShopListConf replaces the children filled there
     * with the parent's children.
     */
    public fun restoreSelection(shopListConf: ShopListConf,
                                parentCategory: SortItem?, subCategory: SortItem?) {
        // setSelectedItem does not notify. The category list shows the restored parent once
        // showAdapters refreshes it, while the sub list is refreshed by setItems(..., false).
        setShopListConf(shopListConf)

        if (subCategory != null) {
            categoryAdapter.setSelectedItem(parentCategory)
            subCategoryAdapter.setSelectedItem(subCategory)
            parentCategory?.item?.let {
                subCategoryAdapter.setItems(it, false)
            }
        }
    }

    public fun setListener(listener: PanelListener?) {
        this.listener = listener
    }

    /**
     * The same type twice in a row closes the panel, for example CATEGORY then CATEGORY. A
     * different type swaps the attached pair without hiding. Sub-level types attach nothing new
     * but still make the panel visible.
     */
    public fun onFilterTypeSelected(type: DianPingFilterBarView.FilterType) {
        if (type == currentFilterType) {
            hidePanel()
            currentFilterType = null
            return
        }

        currentFilterType = type
        when(type) {
            DianPingFilterBarView.FilterType.CATEGORY -> {
                showAdapters(categoryAdapter, subCategoryAdapter)
            }
            DianPingFilterBarView.FilterType.SORT -> {
                showAdapters(sortAdapter, subSortAdapter)
            }
            DianPingFilterBarView.FilterType.AREA -> {
                showAdapters(areaAdapter, subAreaAdapter)
            }
            else -> {}
        }
        showPanel()
    }

    /**
     * The sub list is visible only when that sub adapter holds items. Full notifies rebind every
     * row against the current selection.
     */
    private fun showAdapters(adapter: FilterAdapter2, subAdapter: FilterAdapter2) {
        mRvPanel.adapter = adapter
        mRvSubPanel.adapter = subAdapter
        if (subAdapter.hasItems()) {
            mRvSubPanel.visibility = View.VISIBLE
        } else {
            mRvSubPanel.visibility = View.GONE
        }

        adapter.notifyDataSetChanged()
        subAdapter.notifyDataSetChanged()
    }

    private fun showPanel() {
        rootView.visibility = View.VISIBLE
    }
    
    /**
     * Every call notifies the listener, whether it comes from a leaf pick (after
     * onSortItemSelected), a repeated tab tap or a tap on the root.
     */
    fun hidePanel() {
        rootView.visibility = View.GONE
        listener?.onPanelHidden()
        currentFilterType = null
    }
    
    /**
     * Being an inner class gives each adapter access to the sibling adapters, mRvSubPanel,
     * listener and hidePanel.
     */
    inner class FilterAdapter2(private val type: DianPingFilterBarView.FilterType) : RecyclerView.Adapter<FilterHolder>() {
        private var selectedItem: SortItem? = null
        /**
         * This is the row last bound or clicked as selected, or -1 if none has been seen yet. The
         * click handler uses it to refresh the old row.
         */
        private var selectedPosition: Int = -1
        private var items: List<SortItem> = emptyList()
        /**
         * The value is derived from type in onCreateViewHolder and is the same for every holder of
         * this adapter.
         */
        private var isSubLevel: Boolean = false

        public fun reset() {
            items = emptyList()
            selectedItem = null
            selectedPosition = -1
        }

        public fun getSelectedItem(): SortItem? {
            return selectedItem
        }

        public fun hasItems(): Boolean {
            return items.isNotEmpty()
        }

        override fun onBindViewHolder(holder: FilterHolder, position: Int) {
            val item = items.getOrNull(position)?: return
            // Matching uses == (equals), so an item passed from outside, as in restoreSelection,
            // highlights when it equals a list entry.
            if (selectedItem != null && selectedItem == item) {
                selectedPosition = position
                holder.bindItem(item, true)
            } else {
                holder.bindItem(item, false)
            }
            // A top-level item with children loads them into the sub list and keeps the panel
            // open. Without children, the sub adapter is reset, the item is reported and the panel
            // hides. Sub-level items are always reported and then hide the panel. The existing sub
            // selection is kept when new children are loaded.
            holder.itemView.setOnClickListener {
                selectedItem = item

                when (type) {
                    DianPingFilterBarView.FilterType.CATEGORY -> {
                        if (item.item.isNotEmpty()) {
                            subCategoryAdapter.setItems(item.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subCategoryAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                            listener?.onSortItemSelected(type, item)
                            hidePanel()
                        }
                    }
                    DianPingFilterBarView.FilterType.SORT -> {
                        if (item.item.isNotEmpty()) {
                            subSortAdapter.setItems(item.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subSortAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                            listener?.onSortItemSelected(type, item)
                            hidePanel()
                        }
                    }
                    DianPingFilterBarView.FilterType.AREA -> {
                        if (item.item.isNotEmpty()) {
                            subAreaAdapter.setItems(item.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subAreaAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                            listener?.onSortItemSelected(type, item)
                            hidePanel()
                        }
                    }
                    else -> {
                        listener?.onSortItemSelected(type, item)
                        hidePanel()
                    }
                }
                // Refresh the previously selected row before moving the selection
                notifyItemChanged(selectedPosition)
                selectedPosition = position
                holder.showSelected()
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterHolder {
            // The rows use two layouts: sub-level rows use item_diangping_filter_9 and top-level
            // rows use item_diangping_filter_2.
            isSubLevel = type == DianPingFilterBarView.FilterType.SUB_SORT
                    || type == DianPingFilterBarView.FilterType.SUB_CATEGORY
                    || type == DianPingFilterBarView.FilterType.SUB_AREA
            val layout = if (isSubLevel) R.layout.item_diangping_filter_9  else R.layout.item_diangping_filter_2
            val view: View = LayoutInflater.from(parent.context).inflate(layout, parent, false)
            return FilterHolder(view, isSubLevel)
        }

        /**
         * With initialize true and a non-empty list, item 0 is selected if nothing is, and
         * top-level types fill their sub adapter from that selection. With initialize false, or an
         * empty list, only the list is replaced and any prior selection stays. Both cases notify.
         */
        public fun setItems(items: List<SortItem>, initialize: Boolean) {
            this.items = items
            if (initialize && items.isNotEmpty()) {
                if (selectedItem == null) {
                    selectedItem = this.items[0]
                }
                when(type) {
                    DianPingFilterBarView.FilterType.CATEGORY -> {
                        if (selectedItem?.item?.isNotEmpty() == true) {
                            subCategoryAdapter.setItems(selectedItem!!.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subCategoryAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                        }
                    }
                    DianPingFilterBarView.FilterType.SORT -> {
                        if (selectedItem?.item?.isNotEmpty() == true) {
                            subSortAdapter.setItems(selectedItem!!.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subSortAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                        }
                    }
                    DianPingFilterBarView.FilterType.AREA -> {
                        if (selectedItem?.item?.isNotEmpty() == true) {
                            subAreaAdapter.setItems(selectedItem!!.item, false)
                            mRvSubPanel.visibility = View.VISIBLE
                        } else {
                            subAreaAdapter.reset()
                            mRvSubPanel.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
            }
            notifyDataSetChanged()
        }

        /**
         * This does not notify or update selectedPosition, so rows reflect the change only after
         * the next rebind.
         */
        public fun setSelectedItem(item: SortItem?) {
            this.selectedItem = item
        }
    }

}
