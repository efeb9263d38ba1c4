/*
 * Creates a coupon row from item_coupon_list_plain with nothing bound; it adds only a factory to
 * CouponViewHolder.
 */
package cn.briletia.dianping.mvp.adapter.pay.coupon

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.android.agoo.huawei.R

class PlainCouponViewHolder(view: View) :
    CouponViewHolder(view) {

    companion object DisableInspectorViewHolderFactory {
        fun create(parent: ViewGroup) = PlainCouponViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_coupon_list_plain, parent, false)
        )
    }
}
