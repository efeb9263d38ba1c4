/*
 * Function object that returns the ImageView with id item_goods_image_view, looked up in the
 * wrapped view on every call.
 */
package cn.briletia.martin.mvp.adapter

import android.view.View
import android.widget.ImageView

internal class NewMainPageDianPingGroupAdapterMainPageDianPingSpecialItemViewHolderMIvGoodsImageClosure2(
    private val itemView: View
) : () -> ImageView {

    override fun invoke(): ImageView {
        return itemView.findViewById<ImageView>(R.id.item_goods_image_view)
    }

}
