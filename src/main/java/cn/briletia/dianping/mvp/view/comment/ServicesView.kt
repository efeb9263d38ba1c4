/*
 * Shows a shop's service types as checkable tags, allows at most five to be checked, and exposes
 * the selection as items, names or comma-joined ids. showItems resets both the chips and the
 * selection, and hides the whole root view when the list is empty. The click handler keeps
 * selectedItems in the order the tags were checked.
 */
package cn.briletia.dianping.mvp.view.comment

import android.view.View
import android.widget.CheckBox
import cn.briletia.dianping.model.TypeItem
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.widget.taglayout.TagLayout

class ServicesView : BaseView() {
    lateinit var mTlServices: TagLayout

    private val selectedItems = arrayListOf<TypeItem>()

    override fun getLayoutId() = R.layout.view_shop_services

    override fun onViewInflated() {
        super.onViewInflated()
        mTlServices = findViewById(R.id.tl_services)
        mTlServices.setDefaultTagItemLayout(R.layout.item_selectable_tag)
        mTlServices.setOnTagClickListener {
            // Each chip must carry its TypeItem and be a CheckBox, or the casts throw.
            val typeItem = it.tag as TypeItem
            val check = it.view as CheckBox
            if (check.isChecked) {
                // at most five services can be selected
                if (selectedItems.size < 5) {
                    selectedItems.add(typeItem)
                } else {
                    // Unchecking the sixth box keeps the visible state in step with selectedItems.
                    check.isChecked = false
                }
            } else {
                selectedItems.remove(typeItem)
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller that changes it changes the selection.
     */
    fun getSelectedItems(): ArrayList<TypeItem> = selectedItems

    fun getSelectedNames(): ArrayList<String> {
        val names = arrayListOf<String>()
        selectedItems.forEach { names.add(it.item_name) }
        return names
    }

    /**
     * Ids 2 and 5 give "2,5"; an empty selection gives an empty string.
     */
    fun getSelectedIds(): String {
        val builder = StringBuilder()
        selectedItems.forEachIndexed { index, typeItem ->
            if (index > 0) {
                builder.append(",")
            }
            builder.append(typeItem.id)
        }

        return builder.toString()
    }

    fun showItems(items: List<TypeItem>) {
        mTlServices.clearTags()
        selectedItems.clear()
        if (items.isNotEmpty()) {
            items.forEach {
                // Chips use item_service_tag instead of the default layout, but the click handler
                // still casts each chip's view to CheckBox.
                mTlServices.addTagWithTag(it.item_name, R.layout.item_service_tag, -1, it)
            }
            mTlServices.visibility = View.VISIBLE
            // Both the tag layout and the root view are shown, so a root view hidden by an earlier
            // empty list reappears.
            rootView.visibility = View.VISIBLE
        } else {
            rootView.visibility = View.GONE
        }
    }
}
