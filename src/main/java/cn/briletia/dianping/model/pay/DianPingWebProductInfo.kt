/*
 * Carries a product's plain and activity ids and SKU ids, a sponsor id and a JSON text field.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class DianPingWebProductInfo(var product_id: Int = 0,
                                  var product_sku_id: Int = 0,
                                  var act_product_id: Int = 0,
                                  var act_product_sku_id: Int = 0,
                                  var is_activity: Int = 0,
                                  var sponsor_id: Int = 0,
                                  var json_data: String = "")
    : Serializable
