/*
 * Base holder for coupon rows; its create wraps a bare View from the parent's context, with
 * nothing bound.
 */
package cn.briletia.dianping.mvp.adapter.pay.coupon

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

open class CouponViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    companion object {
        fun create(parent: ViewGroup) = CouponViewHolder(View(parent.context))
    }
}
