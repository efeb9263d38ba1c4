/*
 * Base for comment list rows, each reporting its own CommentViewType for binding.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun getViewType(): CommentViewType
}
