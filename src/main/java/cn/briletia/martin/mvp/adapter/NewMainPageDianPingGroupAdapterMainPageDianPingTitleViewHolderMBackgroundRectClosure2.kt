package cn.briletia.martin.mvp.adapter

import android.view.View

/**
 * Looks up the background view in the given item view each time it is invoked.
 */
internal class NewMainPageDianPingGroupAdapterMainPageDianPingTitleViewHolderMBackgroundRectClosure2(
    private val itemView: View
) : () -> View {

    override fun invoke(): View {
        return itemView.findViewById<View>(R.id.background)
    }

}
