/*
 * Header row that sits directly above the comments; the adapter shows or hides its empty-state
 * view depending on whether any comments are loaded, and Factory.create inflates it unattached to
 * the parent.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import cn.briletia.martin.R

class DianPingDetailTitleView(itemView: View) : CommentViewHolder(itemView) {

    val emptyView by lazy {
        itemView.findViewById<View>(R.id.empty_view)
    }

    override fun getViewType() = CommentViewType.COMMENT_TITLE

    companion object Factory {

        fun create(parent: ViewGroup): DianPingDetailTitleView {
            return DianPingDetailTitleView(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.dianping_item_detail_title, parent, false)
            )
        }
    }
}
