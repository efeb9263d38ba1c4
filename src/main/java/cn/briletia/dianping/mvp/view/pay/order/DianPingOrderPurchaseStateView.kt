/*
 * Shows the group-buying progress of an order: a title, an optional subtitle, and the avatars of
 * the sponsor and one other joiner. bind picks the title and avatars from the purchase state in
 * activity_info. Only while the group is still forming does it make the joiner avatar a button
 * that passes activityInfo to listener.
 */
package cn.briletia.dianping.mvp.view.pay.order

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.common.AppContext
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderInfo
import cn.briletia.dianping.model.pay.DianPingPurchaseState
import cn.briletia.dianping.model.pay.DianPingPurchaseState.STATE_CHENGTUANSHIBAI
import cn.briletia.dianping.model.pay.DianPingPurchaseState.STATE_PINTUANZHONG
import cn.briletia.dianping.model.pay.DianPingPurchaseState.STATE_YICHENGTUAN
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class DianPingOrderPurchaseStateView : BaseView() {
    /**
     * Receives invite requests from the joiner avatar; while null, those clicks do nothing.
     */
    var listener: OnInviteListener? = null

    override fun getLayoutId() = R.layout.dianping_order_detail_purchase_state

    private val titleView: TextView by lazy { findViewById(R.id.title) }
    private val subTitleView: TextView by lazy { findViewById(R.id.sub_title) }

    private val masterHeadView: ImageView by lazy { findViewById(R.id.master_head) }
    private val joinerHeadView: ImageView by lazy { findViewById(R.id.joiner_head) }

    private fun onInviteClick(activityInfo: DianPingOrderActivityInfo, view: View) {
        listener?.onInviteFriends(activityInfo)
    }

    override fun hideRootView() {
        rootView.visibility = View.GONE
    }

    override fun showRootView() {
        rootView.visibility = View.VISIBLE
    }

    fun bind(orderInfo: DianPingOrderInfo) {
        // Without activity_info the method returns before touching any view, so the views keep
        // whatever an earlier bind set.
        val activityInfo = orderInfo.activity_info ?: return
        val state = activityInfo.reach_status
        val joiners = activityInfo.joiners
        // The sponsor is the first joiner with is_sponsor 1 and the shown associate is the first
        // with 0; if none matches, that avatar is not loaded.
        val master = joiners.firstOrNull { it.is_sponsor == 1 }
        val associates = joiners.firstOrNull { it.is_sponsor == 0 }
        // 仅拼团中状态下可点击头像邀请好友
        joinerHeadView.setOnClickListener(null)
        // The click listener was cleared just above, so a view rebound to a finished or failed
        // group keeps no invite click from an earlier bind; only the first branch sets it again.
        when (DianPingPurchaseState.fromValue(state)) {
            STATE_PINTUANZHONG -> {
                // Number of people still needed, as text; for example, reach_count 5 and
                // join_count 2 give "3".
                val diff = (activityInfo.reach_count - activityInfo.join_count).toString()
                val normalColor = AppContext.get().resources.getColor(R.color.minsi_red)
                val text = SpannableStringBuilder("还差$diff" + "人")
                // Colors just the number: for "还差3人", of length 4, the span runs from 4 - 1 - 1 =
                // 2 to 3, which covers the digit and leaves the last character plain.
                text.setSpan(ForegroundColorSpan(normalColor),
                    text.length - diff.length - 1, text.length - 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                titleView.text = text
                subTitleView.visibility = View.VISIBLE
                master?.let {
                    // Only this state crops avatars into circles; the success and failure branches
                    // load them uncropped.
                    ImageLoader.loadUrl(rootView.context, it.head_img_url)
                        .transform(CircleCrop())
                        .into(masterHeadView)
                }
                associates?.let {
                    ImageLoader.loadUrl(rootView.context, it.head_img_url)
                        .transform(CircleCrop())
                        .into(joinerHeadView)
                }
                joinerHeadView.setOnClickListener { view ->
                    onInviteClick(activityInfo, view)
                }
            }
            STATE_YICHENGTUAN -> {
                titleView.text = "拼团成功"
                subTitleView.visibility = View.GONE
                master?.let {
                    ImageLoader.loadUrl(rootView.context, it.head_img_url).into(masterHeadView)
                }
                associates?.let {
                    ImageLoader.loadUrl(rootView.context, it.head_img_url)
                        .into(joinerHeadView)
                }
            }
            STATE_CHENGTUANSHIBAI -> {
                titleView.text = "拼团失败"
                subTitleView.visibility = View.GONE
                master?.let {
                    ImageLoader.loadUrl(rootView.context, it.head_img_url).into(masterHeadView)
                }
                associates?.let {
                    ImageLoader.loadUrl(rootView.context, it.head_img_url)
                        .into(joinerHeadView)
                }
            }
            else -> {}
        }
    }

    interface OnInviteListener {
        fun onInviteFriends(activityInfo: DianPingOrderActivityInfo)
    }
}
