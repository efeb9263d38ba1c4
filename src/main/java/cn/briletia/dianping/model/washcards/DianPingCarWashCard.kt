/*
 * Holds one car wash card record as a flat set of mutable fields. Each field defaults to zero or
 * an empty string, so an instance can be built with no arguments. Serializable lets instances pass
 * through Java serialization, which works because every property is an Int, Double or String.
 */
package cn.briletia.dianping.model.washcards

import java.io.Serializable

/**
 * As a data class, equals, hashCode and toString cover every field below. Because all fields are
 * var, changing a card after putting it in a hash-based set or map changes its hash code. Nothing
 * here keeps price in step with price_str, or del_price in step with del_price_str.
 */
data class DianPingCarWashCard(// 洗车卡信息
        var id: Int = 0,
        var tag: String = "",                                // 洗车卡提示
        var title: String = "",                              // 洗车卡标题
        var url: String = "",
        var target: String = "",
        var bg_img: String = "",                             // 洗车卡背景图
        var thumb_img: String = "",                          // 洗车卡封面图
        var price: Double = 0.0,                             // 洗车卡价格
        var del_price: Double = 0.0,                         // 洗车卡原价
        var valid_type: String = "",
        var valid_start_at: String = "",                     // 洗车卡有效期开始时间
        var valid_end_at: String = "",                       // 洗车卡有效期结束时间
        var valid_days: String = "",
        var stock_limit: Int = 0,                            // 洗车卡库存限制
        var stock: Int = 0,                                  // 洗车卡库存
        var sale_count: Int = 0,                             // 洗车卡销量
        var user_limit: Int = 0,                             // 洗车卡限制总购买量
        var usable_time_desc: String = "",
        var rule_desc: String = "",
        var detail: String = "",                             // 洗车卡详情文字描述
        var detail_img_distance: Int = 0,
        var sort: Int = 0,
        var online_time: String = "",                        // 洗车卡前端上架时间
        var offline_time: String = "",                       // 洗车卡前端下架时间
        var status: Int = 0,
        var price_str: String = "",                          // 洗车卡价格文案
        var del_price_str: String = "",                      // 洗车卡原价文案
        var discount_tag: String = "",                       // 优惠标签
        var sale_count_str: String = ""
) : Serializable
