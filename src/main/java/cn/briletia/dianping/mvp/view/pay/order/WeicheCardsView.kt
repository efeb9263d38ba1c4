/*
 * Binds the wcard part of an order to a card banner: with no wcard the root view is hidden,
 * otherwise it is shown, its background is loaded, and each optional image or text is shown only
 * when its value is non-blank. The five child views are looked up lazily, so bindOrderInfo must
 * run after the layout is inflated. Clicking the root passes the card's target to listener, if one
 * is set.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.common.util.StringUtils
import cn.briletia.dianping.model.pay.DianPingUserOrderInfo
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ColorUtil
import cn.briletia.martin.util.ImageLoader

class WeicheCardsView: BaseView() {
    /**
     * Receives the wcard target string, which may be null.
     */
    interface OnTargetClickListener {
        fun onTargetClick(target: String?)
    }

    override fun getLayoutId2(): Int {
        return R.layout.view_weiche_cards
    }

    /**
     * Read at click time, so it can be set after bindOrderInfo.
     */
    var listener: OnTargetClickListener? = null

    private val mIvBackImage by lazy { findViewById(R.id.weiche_back_image) as ImageView }
    private val mIvLogoImage by lazy { findViewById(R.id.weiche_logo_image) as ImageView }
    private val mIvToBuy by lazy { findViewById(R.id.weiche_to_buy_image) as ImageView }
    private val mTvDescribe by lazy { findViewById(R.id.weiche_describe_text) as TextView }
    private val mTvButton by lazy { findViewById(R.id.weiche_button_text) as TextView }

    fun bindOrderInfo(orderInfo: DianPingUserOrderInfo) {
        val wCard = orderInfo.wcard
        wCard?.let { wcard ->
            showRootView()

            // The background is loaded without a blank check, unlike the other images.
            ImageLoader.loadUrl(rootView.context, wcard.bg_img)
                .placeholder(0)
                .error(0)
                .into(mIvBackImage)

            // The logo's visibility depends on title_img being non-blank, the same image that is
            // loaded; a blank title_img hides the logo view.
            if (StringUtils.isNotBlank(wcard.title_img)) {
                ImageLoader.loadUrl(rootView.context, wcard.title_img)
                    .placeholder(0)
                    .error(0)
                    .into(mIvLogoImage)
                mIvLogoImage.visibility = View.VISIBLE
            } else {
                mIvLogoImage.visibility = View.GONE
            }

            if (StringUtils.isNotBlank(wcard.button_img)) {
                ImageLoader.loadUrl(rootView.context, wcard.button_img)
                    .placeholder(0)
                    .error(0)
                    .into(mIvToBuy)
                mIvToBuy.visibility = View.VISIBLE
            } else {
                mIvToBuy.visibility = View.GONE
            }

            // A hidden text keeps its old text and color; only its visibility changes.
            if (StringUtils.isNotBlank(wcard.desc)) {
                mTvDescribe.text = wcard.desc
                // Text color falls back to opaque 0xFF666666 when desc_color cannot be parsed.
                mTvDescribe.setTextColor(ColorUtil.parseColorOrDefault(wcard.desc_color, 0xFF666666.toInt()))
                mTvDescribe.visibility = View.VISIBLE
            } else {
                mTvDescribe.visibility = View.GONE
            }

            if (StringUtils.isNotBlank(wcard.button_txt)) {
                mTvButton.text = wcard.button_txt
                // Text color falls back to opaque 0xFF666666 when button_txt_color cannot be parsed.
                mTvButton.setTextColor(ColorUtil.parseColorOrDefault(wcard.button_txt_color, 0xFF666666.toInt()))
                mTvButton.visibility = View.VISIBLE
            } else {
                mTvButton.visibility = View.GONE
            }

            // Each bind replaces the previous click listener, so a click reports the latest
            // wcard's target.
            rootView.setOnClickListener {
                listener?.onTargetClick(wcard.target)
            }
        } ?: run {
            hideRootView()
        }
    }

    override fun onViewInflated() {
        super.onViewInflated()
    }
}
