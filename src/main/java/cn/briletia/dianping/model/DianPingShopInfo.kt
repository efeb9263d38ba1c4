/*
 * Holds one shop's details for the point-of-interest listings: identity, location, contact,
 * rating, categories, services and nested lists of traits, tags and items. Every field has a zero,
 * empty-string, empty-list or null default, so an instance can be built with no arguments and
 * filled in field by field. Java serialization of an instance succeeds only if the objects held in
 * its lists, share and shop_level are serializable too.
 */
package cn.briletia.dianping.model

import java.io.Serializable

/**
 * 大众点评店铺信息实体类
 */
data class DianPingShopInfo(
    var id: Int = 0,
    var name: String = "",
    var pic_url: String = "",
    var content: String = "",
    var address: String = "",
    var telephone: List<String> = listOf(),
    var open_time: String = "",
    var dp_num: Int = 0,
    var source: Int = 0,
    var score: Float = 0f,
    var lat: String = "",
    var lon: String = "",
    var distance: String = "",
    var operation_text: String = "",
    var operation_index: String = "",
    var icon_url: String = "",
    var type_name: String = "", //类型
    var area_name: String = "", //商圈
    var shopTraits: List<ShopTrait> = listOf(),     //服务特色
    var operationTags: List<String> = listOf(),     //专题标签
    var operationTabs: List<OperateTab> = listOf(), //icon聚合标签
    var items: List<ShopItemGroup> = listOf(),     //美业服务
    var typeItems: List<TypeItem> = listOf(),     //店铺评论显示的服务
    var open_status: Int = 0,
    var is_collect: Int = 0, //是否收藏，0未收藏1收藏过
    var view_num: Int = 0,
    var subCategorys: List<SubCategory> = listOf(), //子分类
    var parentCategorys: List<ParentCategory> = listOf(),  //父级分类
    var open_time_detail: String = "",
    var characteristicServices: List<CharacteristicService> = listOf(),  //玩法亮点
    var glories: List<Glories> = listOf(),  //资质荣耀
    var equipments: List<Equipments> = listOf(),
    var shopBrands: List<ShopBrands> = listOf(),
    var technicians: List<Technicians> = listOf(),
    var itemCase: List<ItemCase> = listOf(),

    var base_info: List<BaseInfo> = listOf(),
    var share: DianPingShareContent? = null,         //分享
    var recommend_items: List<ShopItem> = listOf(),  //店长推荐
    var shop_level: DianPingShopLevelIcon? = null     //等级

) : Serializable {

    // Built afresh on every read from the current id, name and typeItems, so later changes to
    // those fields show up. Being declared in the body, it is left out of equals, hashCode and
    // copy.
    val simpleInfo: DianPingShopCommentInfo
        get() = DianPingShopCommentInfo(id, name, typeItems)
}
