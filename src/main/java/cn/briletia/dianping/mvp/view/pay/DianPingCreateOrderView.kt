/*
 * Renders the order-confirmation screen for one product: shop and goods details, a quantity picker
 * bounded by stock, merchant and platform coupon rows, payment-method toggles and a pay button
 * labelled with the total. bindProduction fills the view and stock limits from a
 * DianPingOrderProductionInfo, and may mark the item unavailable. setCoupon and setPlatformCoupon
 * then record each coupon result and call refreshPrice, which recomputes the discount and total.
 * preOrderInfo is the shared state that gathers product id, sku, count and coupon ids for the
 * caller, while every user action goes out through DianPingOrderActionListener.
 */
package cn.briletia.dianping.mvp.view.pay

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import cn.briletia.dianping.model.DianPingConfigManager
import cn.briletia.dianping.model.pay.DianPingCoupon
import cn.briletia.dianping.model.pay.DianPingOrderProduction
import cn.briletia.dianping.model.pay.DianPingOrderProductionInfo
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo
import cn.briletia.dianping.widget.DianPingAmountView
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseFrameView
import cn.briletia.martin.util.ImageLoader
import cn.briletia.martin.util.glide.transform.RoundedCenterCrop
import cn.briletia.martin.widget.taglayout.TagLayout
import java.math.RoundingMode
import java.text.NumberFormat

class DianPingCreateOrderView(context: Context) : BaseFrameView(context) {

    /**
     * Stays null until bindProduction runs; refreshPrice shows the empty state while it is null.
     */
    private var productionInfo: DianPingOrderProductionInfo? = null

    /**
     * 选中的优惠券信息
     */
    private var coupon: DianPingCoupon? = null
    /**
     * Platform coupon, applied next to coupon; refreshPrice works out each discount against the
     * full goods price and adds the two together.
     */
    private var platformCoupon: DianPingCoupon? = null

    /**
     * 为 true 时商品不可购买，不再处理优惠券加载结果。
     */
    private var unavailable = false

    /**
     * Receives every click and amount change; while it is null those actions are dropped.
     */
    var listener: DianPingOrderActionListener? = null

    /**
     * Written by bindProduction, the amount listener and both coupon setters; the caller reads it
     * when submitting the order.
     */
    val preOrderInfo = DianPingPreOrderInfo()

    /**
     * Lazy lookups resolve on first access, so these views must not be touched before the layout
     * from getLayoutId2 has been inflated.
     */
    private val tvShopName: TextView by lazy { findViewById<TextView>(R.id.tv_shop_name) }
    private val tvGoodsName: TextView by lazy { findViewById<TextView>(R.id.tv_goods_name) }
    private val ivGoodsImage: ImageView by lazy { findViewById<ImageView>(R.id.iv_goods_image) }
    private val ivSmallBanner: ImageView by lazy { findViewById<ImageView>(R.id.iv_small_banner) }

    private val ivCouponLoading: ImageView by lazy { findViewById<ImageView>(R.id.iv_coupon_loading) }
    private val ivPlCouponLoading: ImageView by lazy { findViewById<ImageView>(R.id.iv_pl_coupon_loading) }

    private val tvNewPrice: TextView by lazy { findViewById<TextView>(R.id.tv_new_price) }
    private val tvOldPrice: TextView by lazy { findViewById<TextView>(R.id.tv_old_price) }
    private val tvCoupon: TextView by lazy { findViewById<TextView>(R.id.tv_coupon) }
    private val tvPlCoupon: TextView by lazy { findViewById<TextView>(R.id.tv_pl_coupon) }
    private val tvDiscountAmount: TextView by lazy { findViewById<TextView>(R.id.tv_discount_amount) }
    private val tvDiscountTip: TextView by lazy { findViewById<TextView>(R.id.tv_discount_tip) }
    private val tvTotalPrice: TextView by lazy { findViewById<TextView>(R.id.tv_total_price) }
    private val cbWeixinPay: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_weixin_pay) }
    private val cbAliPay: CheckBox by lazy { findViewById<CheckBox>(R.id.cb_ali_pay) }
    private val tvToPay: TextView by lazy { findViewById<TextView>(R.id.tv_to_pay) }
    private val tlTags: TagLayout by lazy { findViewById<TagLayout>(R.id.tl_tags) }
    private val amountView: DianPingAmountView by lazy { findViewById<DianPingAmountView>(R.id.amount_view) }

    /**
     * Settings come from configurePriceFormat: at least two fraction digits, half-up rounding and
     * no grouping, so 12.5 prints as "12.50".
     */
    private val priceFormat: NumberFormat = NumberFormat.getNumberInstance()
    /**
     * A single Animation runs on both spinners, so the one cancel in resetLoadingState stops both.
     */
    private val loadingAnimation = AnimationUtils.loadAnimation(this.context, R.anim.rotation)

    /**
     * 当前选中的支付方法
     */
    private val paymentWay: DianPingPreOrderInfo.PaymentWay
        get() = when {
            // Alipay is checked first. The listeners keep the boxes exclusive, so UNDEFINED is
            // returned only while neither is checked, as before bindProduction picks a default.
            cbAliPay.isChecked -> DianPingPreOrderInfo.PaymentWay.ALI_PAY
            cbWeixinPay.isChecked -> DianPingPreOrderInfo.PaymentWay.WX_PAY
            else -> DianPingPreOrderInfo.PaymentWay.UNDEFINED
        }

    /**
     * Runs after each coupon result and turns the pay button back on, even if disablePay was
     * called earlier.
     */
    private fun resetLoadingState() {
        loadingAnimation.cancel()
        ivCouponLoading.visibility = View.GONE
        ivPlCouponLoading.visibility = View.GONE
        tvToPay.isEnabled = true
    }

    /**
     * 在 tv 上显示优惠金额，返回使用优惠券后的价格
     */
    private fun computeCouponPrice(coupon: DianPingCoupon, goodsPrice: Double, tv: TextView): Double {
        // Types 1 and 2 subtract a fixed amount and can go below zero; refreshPrice clamps the
        // final total. Type 3 multiplies the price by discount/10 and shows the amount taken off.
        // Any other type returns the price unchanged and leaves the label as it was.
        return when (coupon.coupon_type) {
            1 -> {
                tv.text = "- ¥${coupon.amount}"
                goodsPrice - coupon.amount
            }
            2 -> {
                tv.text = "- ¥${coupon.amount}"
                goodsPrice - coupon.amount
            }
            3 -> {
                tv.text = "- ¥${goodsPrice - goodsPrice * (coupon.discount / 10)}"
                goodsPrice * (coupon.discount / 10)
            }
            else -> goodsPrice
        }
    }

    /**
     * Checking one box unchecks the other, and unchecking one checks the other. The chain stops
     * because a CheckBox only calls back when its state actually changes.
     */
    private fun bindListeners() {
        cbAliPay.setOnCheckedChangeListener { _, isChecked ->
            cbWeixinPay.isChecked = !isChecked
        }
        cbWeixinPay.setOnCheckedChangeListener { _, isChecked ->
            cbAliPay.isChecked = !isChecked
        }
        tvToPay.setOnClickListener { listener?.onToPay(paymentWay) }
        tvCoupon.setOnClickListener { listener?.onSelectCoupon(coupon) }
        tvPlCoupon.setOnClickListener { listener?.onSelectPlatformCoupon(platformCoupon) }
    }

    private fun configurePriceFormat() {
        priceFormat.minimumFractionDigits = 2
        priceFormat.roundingMode = RoundingMode.HALF_UP
        priceFormat.isGroupingUsed = false
    }

    private fun updateStock(production: DianPingOrderProduction) {
        // The remaining per-user quota is computed only when a limit exists. For example, a limit
        // of 3 with 1 bought leaves 2, and with 5 bought it gives -2, which is clamped to 0.
        val restUserStock = if (production.user_limit > 0) production.user_limit - production.user_buy_count else 0
        val userDefinedStock = if (restUserStock < 0) 0 else restUserStock
        // The per-user limit is checked before stock. Once unavailable is set it is never cleared,
        // and both coupon setters stop applying results.
        if (production.user_limit > 0 && userDefinedStock <= 0) {
            tvToPay.isEnabled = false
            tvToPay.text = "已达到购买上限"
            unavailable = true
        } else if (production.stock <= 0) {
            tvToPay.isEnabled = false
            tvToPay.text = "商品库存不足"
            unavailable = true
        }
        // With a limit of 3, 1 bought and stock 10, the picker is capped at min(2, 10) = 2.
        val stock = if (production.user_limit > 0) Math.min(userDefinedStock, production.stock) else production.stock

        amountView.setGoodsStorage(stock)
        // Stores the picker's current amount and notifies the listener; the price is not
        // recomputed here.
        amountView.setOnAmountChangeListener { _, amount ->
            preOrderInfo.product_count = productCount
            listener?.onBuyAmountChanged(amount)
        }
    }

    private fun refreshPrice() {
        val count = productCount
        when (productionInfo) {
            null -> {
                tvTotalPrice.text = ""
                tvDiscountAmount.text = ""
                tvDiscountTip.visibility = View.GONE
                tvToPay.text = "确认支付"
            }
            else -> {
                // This is the unit price times the quantity. A missing product counts as 0.
                val goodsPrice = (productionInfo?.product?.price ?: 0.0) * count
                when {
                    coupon == null && platformCoupon == null -> {
                        val totalText = "¥${priceFormat.format(goodsPrice)}"
                        tvDiscountAmount.text = ""
                        tvDiscountTip.visibility = View.GONE
                        tvTotalPrice.text = totalText
                        tvToPay.text = "确认支付 $totalText"
                    }
                    else -> {
                        var couponPrice = if (coupon == null) goodsPrice else computeCouponPrice(coupon!!, goodsPrice, tvCoupon)
                        var plCouponPrice = if (platformCoupon == null) goodsPrice else computeCouponPrice(platformCoupon!!, goodsPrice, tvPlCoupon)
                        // This sums the two reductions. For example, a price of 30 times 2 is 60;
                        // a fixed 10 merchant coupon gives 50 and a fixed 5 platform coupon gives
                        // 55, so the discount is 15 and the total is 45.
                        var discountAmount = goodsPrice * 2 - couponPrice - plCouponPrice

                        if (discountAmount > 0) {
                            tvDiscountTip.visibility = View.VISIBLE
                            tvDiscountAmount.text = "¥${priceFormat.format(discountAmount)}"
                        }

                        // Clamped at zero for when the coupons add up to more than the goods
                        // price.
                        val totalText = "¥${priceFormat.format((goodsPrice - discountAmount).coerceAtLeast(0.0))}"
                        tvTotalPrice.text = totalText
                        tvToPay.text = "确认支付 $totalText"
                    }
                }
            }
        }
    }

    /**
     * 当前选中的商品数量
     */
    val productCount: Int
        get() = amountView.currentAmount

    override fun getLayoutId2(): Int = R.layout.dianping_activity_create_order

    /**
     * Configures the formatter and wires the listeners once the layout exists, which the lazy view
     * lookups rely on.
     */
    override fun onViewInflated() {
        super.onViewInflated()

        setTitle("支付详情")

        configurePriceFormat()
        bindListeners()
    }

    /**
     * While the item is unavailable, only this row's spinner is hidden; coupon state and the pay
     * button are left unchanged. Otherwise the coupon id (0 for none) goes into preOrderInfo. For
     * a chosen coupon, its label is written by computeCouponPrice inside refreshPrice.
     */
    fun setCoupon(coupon: DianPingCoupon?, isAvailable: Boolean) {
        if (unavailable) {
            ivCouponLoading.visibility = View.GONE
            return
        }
        if (coupon != null) {
            this.coupon = coupon
            preOrderInfo.coupon_id = coupon.id
            tvCoupon.setTextColor(context.resources.getColor(R.color.yxj_dianping_theme))
        } else {
            this.coupon = null
            preOrderInfo.coupon_id = 0
            // isAvailable tells apart "the user chose no coupon" and "no coupon exists".
            tvCoupon.text = if (isAvailable) "不使用优惠券" else "暂无可用优惠券"
            tvCoupon.setTextColor(context.resources.getColor(cn.briletia.core.R.color.text_color_additional))
        }
        refreshPrice()
        preOrderInfo.is_available = true
        resetLoadingState()
    }

    /**
     * Works like setCoupon but for the platform row. For a null coupon, the label shows the
     * availableAmount count only when it is positive.
     */
    fun setPlatformCoupon(coupon: DianPingCoupon?, isAvailable: Boolean, availableAmount: Int) {
        if (unavailable) {
            ivPlCouponLoading.visibility = View.GONE
            return
        }
        if (coupon != null) {
            this.platformCoupon = coupon
            preOrderInfo.pl_coupon_id = coupon.id
            tvPlCoupon.setTextColor(context.resources.getColor(R.color.yxj_dianping_theme))
        } else {
            this.platformCoupon = null
            preOrderInfo.pl_coupon_id = 0
            tvPlCoupon.text = if (isAvailable && availableAmount > 0) "${availableAmount}张可用" else "暂无可用优惠券"
            tvPlCoupon.setTextColor(context.resources.getColor(cn.briletia.core.R.color.text_color_additional))
        }
        refreshPrice()
        preOrderInfo.is_available = true
        resetLoadingState()
    }

    fun bindProduction(info: DianPingOrderProductionInfo) {
        // Stored before the null-product check, so refreshPrice treats the info as present and
        // uses a zero price.
        this.productionInfo = info
        val production = info.product
        val shop = info.shop
        val selectionBanner = info.selection_banner

        if (production == null) {
            return
        }

        // Runs before the coupon results arrive, so unavailable is already set when the setters
        // check it.
        updateStock(production)

        if (selectionBanner != null) {
            ivSmallBanner.visibility = View.VISIBLE
            ImageLoader.loadUrl(rootView.context, selectionBanner.pic_url)
                    .placeholder(0)
                    .error(0)
                    .into(ivSmallBanner)
            ivSmallBanner.setOnClickListener { listener?.onSmallBannerClick(selectionBanner.target) }
        } else {
            ivSmallBanner.visibility = View.GONE
        }

        tvShopName.text = shop?.name ?: ""
        tvGoodsName.text = production.title
        ImageLoader.loadUrl(context, production.url)
                .transform(RoundedCenterCrop(5f))
                .placeholder(R.drawable.general_place_holder)
                .error(R.drawable.general_place_holder)
                .into(ivGoodsImage)
        tvNewPrice.text = production.price_str
        // ORs in the strike-through flag so the original price is crossed out and the other paint
        // flags are kept.
        tvOldPrice.paint.flags = tvOldPrice.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        tvOldPrice.text = production.del_price_str

        preOrderInfo.product_id = production.id
        preOrderInfo.product_sku_id = production.product_sku?.id ?: 0
        preOrderInfo.product_count = productCount

        if (production.product_traits.isNotEmpty()) {
            for (trait in production.product_traits) {
                // Tags are appended to whatever the layout already holds.
                tlTags.addTagWithTag(trait, R.layout.dianping_tag_item, -1, trait)
            }
            tlTags.visibility = View.VISIBLE
        } else {
            tlTags.visibility = View.GONE
        }

        // Channel 1 picks Alipay; any other value, including 2, picks WeChat Pay. Checking the box
        // fires the exclusivity listener.
        when (DianPingConfigManager.instance.getLastPayChannel()) {
            1 -> cbAliPay.isChecked = true
            2 -> cbWeixinPay.isChecked = true
            else -> cbWeixinPay.isChecked = true
        }
    }

    /**
     * reset restarts the shared animation from the start on both rows; the pay button is left
     * unchanged.
     */
    fun startLoading() {
        with(loadingAnimation) {
            reset()
            ivCouponLoading.visibility = View.VISIBLE
            ivPlCouponLoading.visibility = View.VISIBLE
            ivCouponLoading.startAnimation(this)
            ivPlCouponLoading.startAnimation(this)
        }
    }

    /**
     * Stays in effect until the next coupon result calls resetLoadingState.
     */
    fun disablePay() {
        tvToPay.isEnabled = false
    }

    /**
     * Implemented by the owner of this view, which does the actual work for each user action.
     */
    interface DianPingOrderActionListener {
        fun onBuyAmountChanged(amount: Int)

        fun onSelectCoupon(coupon: DianPingCoupon?)

        fun onSelectPlatformCoupon(coupon: DianPingCoupon?)

        fun onSmallBannerClick(target: String?)

        fun onToPay(paymentWay: DianPingPreOrderInfo.PaymentWay)
    }
}
