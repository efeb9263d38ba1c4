package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * The SKU of a product as the production info carries it; only its id is read (the pre-order sends
 * it as product_sku_id).
 */
class PaymentPlaceholder(var id: Int = 0) : Serializable
