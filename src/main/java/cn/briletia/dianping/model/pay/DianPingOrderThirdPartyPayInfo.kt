/*
 * Carries an order's payment way, order number, activity and type codes, plus WeChat and Alipay
 * parameter objects, either of which may be null.
 */
package cn.briletia.dianping.model.pay

import cn.briletia.account.model.beans.payorder.AliPayOrderNew
import cn.briletia.account.model.beans.payorder.WeixinOrder
import java.io.Serializable

data class DianPingOrderThirdPartyPayInfo(
    var payment_way: Int = 0,
    var order_sn: String = "",
    var is_activity: Int = 0,
    var order_type: Int = 0,
    var wx_params: WeixinOrder?,
    var zfb_params: AliPayOrderNew?
) : Serializable
