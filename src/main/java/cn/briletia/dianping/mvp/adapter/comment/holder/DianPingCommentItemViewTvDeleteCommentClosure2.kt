package cn.briletia.dianping.mvp.adapter.comment.holder

import android.view.View
import android.widget.TextView

import cn.briletia.martin.R

/**
 * Looks up the delete-comment [TextView].
 *
 * @property itemView the [View] that contains the view with id `tv_delete_comment`.
 */
internal class DianPingCommentItemViewTvDeleteCommentClosure2(private val itemView: View) : Function0<TextView> {

    /** Locate and return the delete-comment TextView inside the supplied view. */
    override fun invoke(): TextView =
        itemView.findViewById(R.id.tv_delete_comment)
}
