package cn.briletia.dianping.model

import java.io.Serializable

//点评视频,图片等
data class DianPingShopMediaList(
        //图片数量
        var pic_num: Int = 0,
        //视频数量
        var video_num: Int = 0,
        //图片
        var pics: java.util.ArrayList<ShopMedia>,
        //视频
        var videos: java.util.ArrayList<ShopMedia>,
        var shop_media: ShopMedia
) : Serializable
