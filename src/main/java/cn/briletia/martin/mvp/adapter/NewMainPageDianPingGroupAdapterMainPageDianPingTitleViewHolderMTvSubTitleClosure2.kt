package cn.briletia.martin.mvp.adapter

import android.view.View
import android.widget.TextView

/**
 * Looks up the subtitle view in the given item view each time it is invoked.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMTvSubTitleClosure2(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById<TextView>(R.id.sub_title)
    }
}
