package cn.briletia.dianping.model

import java.io.Serializable

/**
 *  详情页、或者列表
 *  @param id 商品ID
 *  @param group_id 分组ID
 *  @param recommend 是否推荐
 *  @param title 名称
 *  @param tag 标签
 *  @param url 图片
 *  @param price 价格
 *  @param del_price 原价
 *  @param stock 库存
 *  @param sale_count 销量
 *  @param user_limit 一个用户买几份
 *  @param status 商品显示状态
 *  @param target 链接
 **/

data class GoodsItem(
        var id: Int = 0,
        var use_type: Int = 0,
        var shop_id: Int = 0,
        var category_id: Int = 0,
        var group_id: Int = 0,
        var recommend: Int = 0,
        var title: String = "",
        var tag: String = "",
        var url: String = "",
        var price: Float = 0.0f,
        var del_price: Float = 0.0f,
        var price_str: String = "",
        var del_price_str: String = "",
        var stock: Int = 0,
        var sale_count: Int = 0,
        var sale_count_str: String = "",
        var user_limit: Int = 0,
        var status: Int = 0,
        var target: String = "",

        var traits_arr: List<String> = emptyList(),
        var shop_name: String = "",
        var distance: String = "",
		var shop_target: String = "",
		var level_icon: String = "",
		var icon_scale: Float = 0.0f // 图标大小比例
): Serializable{
}
