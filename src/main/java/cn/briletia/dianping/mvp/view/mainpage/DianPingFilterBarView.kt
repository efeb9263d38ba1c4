/*
 * A three-tab filter bar whose tabs stand for category, sort and area. Clicking a tab grays all
 * three labels, colours the clicked one, and passes its FilterType to the listener. setFilters
 * makes the bar visible and relabels the tabs from a six-slot selection array.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.view.View
import android.widget.TextView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.SortItem
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingFilterBarView : BaseView() {
    private val mTvCategory: TextView by lazy { findViewById(R.id.tv_category) }
    private val mTvSort: TextView by lazy { findViewById(R.id.tv_sort) }
    private val mTvArea: TextView by lazy { findViewById(R.id.tv_area) }

    interface FilterTypeListener {
        fun onFilterTypeSelected(type: FilterType)
    }

    enum class FilterType {
        CATEGORY, SORT, AREA, SUB_AREA, SUB_SORT, SUB_CATEGORY
    }

    private var listener: FilterTypeListener? = null

    /**
     * Both colours are resolved once, when this view object is constructed, through AppContext
     * rather than the inflated view's context.
     */
    private val selectedColor: Int = AppContext.getContext().resources.getColor(R.color.color_yellowish_blue)
    private val defaultColor: Int = AppContext.getContext().resources.getColor(R.color.color_gray)

    override public fun getLayoutId2(): Int {
        return R.layout.layout_diangping_filter_bar
    }

    override fun onViewInflated() {
        mTvCategory.setOnClickListener { v ->
            resetColors()
            mTvCategory.setTextColor(selectedColor)
            listener?.onFilterTypeSelected(FilterType.CATEGORY)
        }
        mTvSort.setOnClickListener { v ->
            resetColors()
            mTvSort.setTextColor(selectedColor)
            listener?.onFilterTypeSelected(FilterType.SORT)
        }
        mTvArea.setOnClickListener { v ->
            resetColors()
            mTvArea.setTextColor(selectedColor)
            listener?.onFilterTypeSelected(FilterType.AREA)
        }
    }

    fun resetColors() {
        mTvCategory.setTextColor(defaultColor)
        mTvSort.setTextColor(defaultColor)
        mTvArea.setTextColor(defaultColor)
    }

    public fun getListener(): FilterTypeListener? {
        return listener
    }
    
    public fun setListener(listener: FilterTypeListener?) {
        this.listener = listener
    }
    
    /**
     * Slots 0..2 are category, sort and area, and slots 3..5 are their sub-levels. For example,
     * [A, B, C, null, S, null] labels the tabs A, S and C. A null slot, or an array shorter than
     * six, leaves the existing label text unchanged.
     */
    public fun setFilters(filters: Array<SortItem?>) {
        rootView.visibility = View.VISIBLE

        // Sub-level selections (3..5) take precedence over the top-level ones (0..2)
        filters.getOrNull(3)?.let {
            // The literal marker text is stripped only from the sub-category label, not from the
            // sort or area labels.
            mTvCategory.text = it.txt.replace("全部", "")
        } ?: run {
            mTvCategory.text = filters.getOrNull(0)?.txt ?: mTvCategory.text
        }
        filters.getOrNull(4)?.let {
            mTvSort.text = it.txt
        } ?: run {
            mTvSort.text = filters.getOrNull(1)?.txt ?: mTvSort.text
        }
        filters.getOrNull(5)?.let {
            mTvArea.text = it.txt
        } ?: run {
            mTvArea.text = filters.getOrNull(2)?.txt ?: mTvArea.text
        }
    }
}
