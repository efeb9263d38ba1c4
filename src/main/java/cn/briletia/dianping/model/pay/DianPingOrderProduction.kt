package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * 订单商品模型
 */
data class DianPingOrderProduction(
        var id: Int = 0,
        var shop_id: Int = 0,
        var group_id: Int = 0,
        var recommend: Int = 0,
        var sale_count: Int = 0,
        var begain_date: Long = 0,
        var end_date: Long = 0,

        var shop_name: String = "",//商店名字
        var title: String = "",
        var url: String = "",
        var price: Double = 0.0,
        var price_str: String = "",
        var del_price: Double = 0.0,
        var del_price_str: String = "",
        var discount_tag: String = "",
        var valid_type: Int = 0,
        var valid_days: Int = 0,
        var stock: Int = 0,
        var user_limit: Int = 0,
        var user_buy_count: Int = 0,
        var need_appoint: Int = 0,
        var usable_time_desc: String = "",
        var rule_desc: String = "",
        var extra_desc: String = "",
        var detail: String = "",
        var notes: String = "",
        var tag: String = "",
        var target: String = "",
        var product_traits: List<String> = emptyList(),
        var product_sku: PaymentPlaceholder? = null
) : Serializable
