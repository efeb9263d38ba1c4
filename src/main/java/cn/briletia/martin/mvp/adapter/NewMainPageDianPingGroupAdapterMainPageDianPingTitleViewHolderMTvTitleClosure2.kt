package cn.briletia.martin.mvp.adapter

import android.view.View
import android.widget.TextView

/**
 * Looks up the title view in the given item view each time it is invoked.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMTvTitleClosure2(private val itemView: View) : () -> TextView {
    override fun invoke(): TextView {
        return itemView.findViewById<TextView>(R.id.title)
    }
}
