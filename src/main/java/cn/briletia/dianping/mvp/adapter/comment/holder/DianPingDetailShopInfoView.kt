/*
 * Shows one shop's summary row with its image, name, rating, comment count, address and an
 * optional type label. The adapter builds it through Factory.create, which inflates the layout
 * without attaching it to the parent, and then calls bind once shop data is present. Each view
 * reference is looked up lazily on first access and then kept for the holder's lifetime. Because
 * holders are reused, bind sets every field on each call, including the type label's visibility.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatRatingBar

import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.DianPingShopInfo
import cn.briletia.martin.R
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop

class DianPingDetailShopInfoView(itemView: View) : CommentViewHolder(itemView) {

    val shopInfoContainer by lazy { itemView.findViewById<View>(R.id.id_shop_info_container) }
    val ivImage by lazy { itemView.findViewById<ImageView>(R.id.id_shop_image) }
    val tvTitle by lazy { itemView.findViewById<TextView>(R.id.id_shop_name) }
    val tvRating by lazy { itemView.findViewById<TextView>(R.id.id_shop_rating) }
    val rbRating by lazy { itemView.findViewById<AppCompatRatingBar>(R.id.id_shop_rating_bar) }
    val tvCommentCount by lazy { itemView.findViewById<TextView>(R.id.id_shop_comment_count) }
    val tvAddress by lazy { itemView.findViewById<TextView>(R.id.id_shop_address) }
    val tvShopType by lazy { itemView.findViewById<TextView>(R.id.id_shop_type) }


    override fun getViewType() = CommentViewType.SHOP_INFO

    fun bind(shop: DianPingShopInfo) {
        shopInfoContainer.visibility = View.VISIBLE
        // default_image serves as both placeholder and error image; the picture is center-cropped
        // and then given rounded corners of radius 3f.
        ImageLoader.loadUrl(itemView.context, shop.pic_url).placeholder(R.drawable.default_image).error(R.drawable.default_image).centerCrop()
            .transform(RoundedCenterCrop(3f)).into(ivImage)
        tvTitle.text = shop.name
        rbRating.rating = shop.score


        // The rating bar always takes the raw score, but the numeric text appears only for
        // positive scores: 4.5 shows "4.5", while 0 shows nothing.
        tvRating.text = if (shop.score > 0) "${shop.score}" else ""
        // The count is followed by a fixed suffix, so dp_num 12 gives "12条点评".
        tvCommentCount.text = "${shop.dp_num}条点评"
        tvAddress.text = shop.address
        // A blank type hides the label with GONE, so no stale text from a previously bound shop
        // stays visible.
        if (StringUtils.isNotBlank(shop.type_name)){
            tvShopType.text = shop.type_name
            tvShopType.visibility = View.VISIBLE
        }else{
            tvShopType.visibility = View.GONE
        }
    }


    companion object Factory {
        /**
         * The view is inflated with the parent's layout params but is not attached; RecyclerView
         * adds it itself.
         */
        fun create(parent: ViewGroup): DianPingDetailShopInfoView {
            return DianPingDetailShopInfoView(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.dianping_item_detail_shop, parent, false))
        }
    }


}
