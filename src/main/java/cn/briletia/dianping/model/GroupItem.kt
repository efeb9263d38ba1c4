package cn.briletia.dianping.model

import java.io.Serializable

/**
 * bg_img 分组背景图片URL
 * txt 分组名称
 * value id
 **/

data class GroupItem(
        var value: String  = "",
        var txt: String = "",
        var bg_img: String = "",
        var bg_color: String = "",
        var font_color: String = "",
		var desc: String = "",
	    var items: List<GoodsItem> = emptyList(),
		var special: SpecialItem? = null
): Serializable{


}
