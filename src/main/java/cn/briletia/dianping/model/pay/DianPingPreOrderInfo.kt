/*
 * Holds the inputs for a pre-order: product, SKU, sponsor, count, coupon ids defaulting to -1,
 * payment way, and availability and activity flags.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

data class DianPingPreOrderInfo(
    var product_id: Int = 0,
    var product_sku_id: Int = 0,
    var sponsor_id: Int = 0,
    var product_count: Int = 0,
    var coupon_id: Int = -1,
    var pl_coupon_id: Int = -1,
    var payment_way: String = "",

    //是否可用
    var is_available: Boolean = false,

    //该商品是否有活动
    var is_activity: Boolean = false

) : Serializable {
    /**
     * The payment_way field is a plain String, so nothing checks it against these values.
     */
    enum class PaymentWay(val value: String) {
        WX_PAY("wxpay"),
        ALI_PAY("alipay"),
        UNDEFINED("undefined")
    }
}
