package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * 分享的信息
 */
data class PurchaseShareInfo(var title: String = "",
                             var desc: String = "",
                             var pic_url: String = "",
                             var share_url: String = "") : Serializable
