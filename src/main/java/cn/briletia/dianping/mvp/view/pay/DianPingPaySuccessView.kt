/*
 * Shows the result screen after payment in one of two modes, chosen by the order type. The default
 * mode lists each ticket as a QR code with its formatted number. The group-buying mode shows the
 * sponsor and joiner avatars, plus either a missing-member count with a countdown or a success
 * state. updateOrderView must run first, because it sets isPinTuan, which setBanners and
 * bindPayStatus read to pick their branch. Banners use one shared adapter that reads the outer
 * banners list, and taps are passed to the PaySuccessListener if one is set.
 */
package cn.briletia.dianping.mvp.view.pay

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import app.common.tools.qrcode.util.QRCodeUtil
import cn.briletia.common.AppContext
import cn.briletia.common.util.ScreenUtils
import cn.briletia.dianping.model.RollingBanner
import cn.briletia.dianping.model.pay.DianPingOrderActivityInfo
import cn.briletia.dianping.model.pay.DianPingOrderPayStatus
import cn.briletia.dianping.model.pay.DianPingOrderProductTicket
import cn.briletia.dianping.model.pay.DianPingOrderType
import cn.briletia.dianping.widget.DianPingOrderCountDownTimerView
import cn.briletia.dianping.widget.DianPingOrderCountDownTimerView2
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.MartinStringUtils
import cn.briletia.martin.util.RedirectUtils
import com.bumptech.glide.load.resource.bitmap.CircleCrop

class DianPingPaySuccessView : BaseView(), DianPingOrderCountDownTimerView.TickFinishListener {

    private val defaultContent by lazy { findViewById2<View>(R.id._div_pay_content_default) }
    private val activityContent by lazy { findViewById2<View>(R.id._div_pay_content_activity) }

    private val rvAd by lazy { findViewById2<RecyclerView>(R.id.recycler_ad) }
    private val rvAd2 by lazy { findViewById2<RecyclerView>(R.id.recycler_ad2) }
    private val codeContainer by lazy { findViewById2<LinearLayout>(R.id.code_container) }
    private val loadingProgressBar by lazy { findViewById2<androidx.core.widget.ContentLoadingProgressBar>(R.id.progress) }
    private val tvShowOrderDetail by lazy { findViewById2<TextView>(R.id.tv_show_order_detail) }
    private val countDownTimerView by lazy { findViewById2<DianPingOrderCountDownTimerView2>(R.id._div_count_down_timer_view) }
    private val tvShowPinTuanOrder by lazy { findViewById2<TextView>(R.id._tv_show_pin_tuan_order) }
    private val tvPinTuanRemindInfo by lazy { findViewById2<TextView>(R.id._tv_pin_tuan_remind_info) }
    private val tvPinTuanSuccess by lazy { findViewById2<TextView>(R.id._tv_pin_tuan_success) }
    private val ivMasterHead by lazy { findViewById2<ImageView>(R.id._iv_master_head) }
    private val ivJoinerHead by lazy { findViewById2<ImageView>(R.id._iv_joiner_head) }
    private val tvInviteFriends by lazy { findViewById2<View>(R.id._tv_invite_friends) }

    /**
     * Defaults to false, so calls made before updateOrderView take the default-mode branch.
     */
    private var isPinTuan = false
    private var productTickets: List<DianPingOrderProductTicket> = listOf()
    private var banners: List<RollingBanner> = listOf()
    private val adapter = BannerAdapter()
    /**
     * Nullable; while unset, taps on order detail and invite friends do nothing.
     */
    var listener: PaySuccessListener? = null

    /**
     * Does nothing for a null info. The first joiner with is_sponsor 1 fills the sponsor avatar
     * and the first with is_sponsor 0 fills the joiner avatar; if either is absent, that image
     * view keeps what it had. A reach_status of 2 switches to the success state, and any other
     * value shows the countdown and the invite button.
     */
    private fun updateActivityInfo(info: DianPingOrderActivityInfo?) {
        if (info == null) return
        val isReached = info.reach_status == 2

        val sponsor = info.joiners.firstOrNull { it.is_sponsor == 1 }
        val joiner = info.joiners.firstOrNull { it.is_sponsor == 0 }

        sponsor?.apply {
            ImageLoader.loadUrl(rootView.context, head_img_url).transform(CircleCrop()).into(ivMasterHead)
        }
        joiner?.apply {
            ImageLoader.loadUrl(rootView.context, head_img_url).transform(CircleCrop()).into(ivJoinerHead)
        }
        if (isReached) {
            tvPinTuanSuccess.visibility = View.VISIBLE
            tvShowPinTuanOrder.visibility = View.VISIBLE
            countDownTimerView.visibility = View.GONE
            tvInviteFriends.visibility = View.GONE
            tvPinTuanRemindInfo.text = "拼团已经成功啦～"

        } else {
            tvPinTuanSuccess.visibility = View.GONE
            tvShowPinTuanOrder.visibility = View.GONE
            countDownTimerView.visibility = View.VISIBLE
            tvInviteFriends.visibility = View.VISIBLE

            // Example: reach_count 3 and join_count 1 give "2"; if join_count exceeds reach_count
            // the text carries a minus sign.
            val needCount = (info.reach_count - info.join_count).toString()
            val colorInt = AppContext.getContext().resources.getColor(R.color.orange_main)
            val spanString = SpannableStringBuilder("还差${needCount}人，赶快邀请好友来拼团吧")
            // highlight the missing count; the text after it is 12 characters long
            spanString.setSpan(ForegroundColorSpan(colorInt), spanString.length - needCount.length - 12, spanString.length - 12, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            tvPinTuanRemindInfo.text = spanString
            // The lambda captures this info, so a later call replaces the listener with one bound
            // to the newer data.
            tvInviteFriends.setOnClickListener {
                listener?.onInviteFriends(info)
            }

            countDownTimerView.mListener = this
            // reach_valid_end_time is read as seconds and turned into milliseconds. A value of 0
            // or 1 gives at most 1000, so the countdown is cancelled instead of started; for
            // example 0 gives 0 and cancels.
            val endMills = info.reach_valid_end_time * 1000L
            if (endMills > 1000L) {
                countDownTimerView.startCountDown(endMills)
            } else {
                countDownTimerView.cancelCountDown()
            }
        }
    }

    /**
     * Only the list for the current mode gets the shared adapter. A PagerSnapHelper is added to
     * it only if it has no fling listener yet.
     */
    fun setBanners(banner: List<RollingBanner>) {
        if (isPinTuan) {
            rvAd.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
            rvAd.adapter = adapter
            // PagerSnapHelper.attachToRecyclerView throws if the list already has a different
            // fling listener, so this check keeps repeated setBanners calls from failing or
            // attaching a second helper.
            if (rvAd.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(rvAd)
        } else {
            rvAd2.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.HORIZONTAL, false)
            rvAd2.adapter = adapter
            if (rvAd2.onFlingListener == null) PagerSnapHelper().attachToRecyclerView(rvAd2)
        }
        // The list is replaced before the notify so that the adapter counts and binds the new
        // banners.
        this.banners = banner
        adapter.notifyDataSetChanged()
    }

    /**
     * Routes on isPinTuan, so the mode set by updateOrderView decides whether activity_info or
     * order_product_tickets is used; the other field is ignored.
     */
    fun bindPayStatus(payStatus: DianPingOrderPayStatus) {
        if (isPinTuan) {
            updateActivityInfo(payStatus.activity_info)
        } else {
            showTickets(payStatus.order_product_tickets)
        }
    }

    override fun getLayoutId() = R.layout.dianping_view_pay_success

    override fun onViewInflated() {
        super.onViewInflated()
    }

    /**
     * TYPE_NORMAL and TYPE_TEJIA show the default content. TYPE_TUANGOU and TYPE_YAOXIN show the
     * activity content and turn on group-buying mode. Both order-detail buttons get a listener
     * bound to this orderSn, whichever mode is shown.
     */
    fun updateOrderView(orderSn: String, orderType: DianPingOrderType) {
        when (orderType) {
            DianPingOrderType.TYPE_NORMAL -> {
                defaultContent.visibility = View.VISIBLE
                activityContent.visibility = View.GONE
                isPinTuan = false
            }
            DianPingOrderType.TYPE_TEJIA -> {
                defaultContent.visibility = View.VISIBLE
                activityContent.visibility = View.GONE
                isPinTuan = false
            }
            DianPingOrderType.TYPE_TUANGOU -> {
                defaultContent.visibility = View.GONE
                activityContent.visibility = View.VISIBLE
                isPinTuan = true
            }
            DianPingOrderType.TYPE_YAOXIN -> {
                defaultContent.visibility = View.GONE
                activityContent.visibility = View.VISIBLE
                isPinTuan = true
            }
        }
        tvShowOrderDetail.setOnClickListener {
            listener?.onOrderDetail(orderSn)
        }
        tvShowPinTuanOrder.setOnClickListener {
            listener?.onOrderDetail(orderSn)
        }
    }

    fun showLoading() {
        loadingProgressBar.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loadingProgressBar.visibility = View.GONE
    }

    /**
     * Hides the loading bar, then inflates one row per ticket, with a 160 dp QR bitmap of
     * ticket_qr_code and the ticket_num formatted by MartinStringUtils. Rows are appended to
     * whatever codeContainer already holds; an empty list adds nothing but still hides the loading
     * bar.
     */
    private fun showTickets(tickets: List<DianPingOrderProductTicket>) {
        hideLoading()
        this.productTickets = tickets
        tickets.forEach {
            val view = LayoutInflater.from(codeContainer.context).inflate(R.layout.dianping_item_ticket_code, codeContainer, false)
            val ivQRCode = view.findViewById<ImageView>(R.id.iv_qr_code)
            val tvTicketCode = view.findViewById<TextView>(R.id.tv_code)
            val size = ScreenUtils.dpToPx(AppContext.getContext(), 160f)
            val bitmap = QRCodeUtil.createQRCodeBitmap(it.ticket_qr_code, size, size, "UTF-8", "", "0", Color.BLACK, Color.WHITE)
            ivQRCode.setImageBitmap(bitmap)
            tvTicketCode.text = MartinStringUtils.formatCardNumber(it.ticket_num)
            codeContainer.addView(view)
        }
        adapter.notifyDataSetChanged()
    }

    interface PaySuccessListener {
        fun onOrderDetail(orderSn: String)

        fun onInviteFriends(activity: DianPingOrderActivityInfo)
    }

    override fun onTickFinish() {
    }

    /**
     * Reads the outer banners field directly, so its count and items change only when setBanners
     * swaps the list and notifies.
     */
    inner class BannerAdapter : RecyclerView.Adapter<AdViewHolder>() {
        override fun onBindViewHolder(holder: AdViewHolder, position: Int) {
            holder.bindBanner(banners[position])
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdViewHolder {
            return AdViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.dianping_item_list_ad, parent, false))
        }

        /**
         * An empty banners list gives zero items, so the carousel shows nothing.
         */
        override fun getItemCount() = banners.size

    }

    /**
     * ivAd is looked up once per holder and then cached. The click listener is set again on every
     * bind, so a recycled holder opens the target of the banner it now shows, using the outer
     * view's context.
     */
    inner class AdViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivAd by lazy { itemView.findViewById<ImageView>(R.id.iv_ad) }

        fun bindBanner(banner: RollingBanner) {
            ImageLoader
                    .loadUrl(AppContext.getContext(), banner.img_url)
                    .placeholder(R.drawable.default_category_banner)
                    .error(R.drawable.default_category_banner)
                    .into(ivAd)
            ivAd.setOnClickListener {
                RedirectUtils.openUrl(rootView.context, banner.target)
            }
        }
    }
}
