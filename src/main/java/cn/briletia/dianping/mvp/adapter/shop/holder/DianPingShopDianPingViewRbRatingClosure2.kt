package cn.briletia.dianping.mvp.adapter.shop.holder

import android.view.View
import androidx.appcompat.widget.AppCompatRatingBar
import cn.briletia.martin.R

/**
 * The declared AppCompatRatingBar type must match the widget class used for rb_rating in the
 * layout.
 */
internal class DianPingShopDianPingViewRbRatingClosure2(private val itemView: View) :
    () -> AppCompatRatingBar {
    override fun invoke(): AppCompatRatingBar = itemView.findViewById(R.id.rb_rating)
}
