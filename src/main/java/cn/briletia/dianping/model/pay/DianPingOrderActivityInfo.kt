/*
 * Describes the activity tied to a paid order: which activity and product it concerns, the user
 * and their avatar, the reach status and counts, a reach deadline, optional share data and the
 * list of joiners. It is Serializable, so it can be written with Java serialization alongside the
 * order data that holds it.
 */
package cn.briletia.dianping.model.pay

import java.io.Serializable

/**
 * Every property except share has a default, so callers must always pass share, even as null. The
 * reach deadline is kept both as a String and as a Long, and nothing here keeps the two in step.
 */
data class DianPingOrderActivityInfo(var id: Int = 0,
                                     var activity_id: Int = 0,
                                     var activity_product_id: Int = 0,
                                     var product_id: Int = 0,
                                     var user_id: Int = 0,
                                     var user_name: String = "",
                                     var reach_status: Int = 0,
                                     var reach_count: Int = 0,
                                     var join_count: Int = 0,
                                     var head_img_url: String = "",
                                     var reach_valid_end_at: String = "",
                                     var reach_valid_end_time: Long = 0,
                                     var share: PurchaseShareInfo?,
                                     var joiners: List<DianPingActivityJoiner> = emptyList()) : Serializable
