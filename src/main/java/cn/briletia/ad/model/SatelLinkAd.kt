/*
 * Holds one ad's creative, app, video and tracking data as a Java-serializable Kotlin data class.
 * The two touch points are transient fields, so custom writeObject and readObject append and
 * restore their coordinates around the default serialized form. Both hooks must keep the same
 * order: down x, down y, up x, up y. setPoint updates those points in place, and imageUrl picks
 * one display image from the two image fields.
 */
package cn.briletia.ad.model

import android.graphics.Point
import cn.briletia.common.util.StringUtils
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Every property has a default, so an instance can be built with no arguments, and downPoint and
 * upPoint start at (-999, -999). As constructor properties the points take part in equals and
 * hashCode, and copy hands the same Point objects to the new instance, so setPoint on either copy
 * changes both.
 */
data class SatelLinkAd(
    var bid_id: String = "",
    var ad_type: Int = 1,
    var ad_style: Int = 1,  //广告样式
    var ad_slot_type: Int = 0, //位置类型
    var thumb_image_url: String = "",
    var image_url: String = "",
    var image_urls: List<String> = emptyList(),
    var url: String = "",
    var h5_src: String = "",
    var title: String = "",
    var desc: String = "",
    var feed_position: Int = 1,
    var is_show_icon: Int = 1,
    var ad_source_mark: String = "",
    var app_name: String = "",
    var app_package: String = "",
    var app_developer: String = "",
    var app_privacy_policy: String = "",
    var app_permission: String = "",
    var app_size: Int = 0,
    var icon: String = "",
    var icon_text: String = "",
    var width: Int = 0,// 视频或图片的宽，如果没返回值为0
    var height: Int = 0,//视频或图片的高，如果没返回值为0
    var video_url: String = "",
    var video_end_card_url: String = "",
    var video_end_card_html: String = "",
    var video_prefetch: Int = 0,//是否预加载，没返回默认为0
    var video_duration: Float = 0F,//视频时长，没有返回为0
    var video_size: Long = 0,//文件尺寸
    var video_type: String = "",  //视频文件类型
    var video_skip: Int = 0,  //点击跳过按钮，不返回为0
    var video_orientation: Int = 0,     //视频方向，没有返回为0
    var video_skip_min_time: Int = 0,
    var show_urls: List<String> = emptyList(),
    var click_urls: List<String> = emptyList(),
    var deeplink_url: String = "",
    var deeplink_report: List<String> = emptyList(),
    var deeplink_fail_urls: List<String> = emptyList(),
    var start_download_urls: List<String> = emptyList(),
    var finish_download_urls: List<String> = emptyList(),
    var start_install_urls: List<String> = emptyList(),
    var finish_install_urls: List<String> = emptyList(),
    var video_start_urls: List<String> = emptyList(),
    var video_quarter_urls: List<String> = emptyList(),
    var video_half_urls: List<String> = emptyList(),
    var video_three_quarters_urls: List<String> = emptyList(),
    var video_end_urls: List<String> = emptyList(),
    var video_mute_urls: List<String> = emptyList(),
    var video_unmute_urls: List<String> = emptyList(),
    var video_skip_urls: List<String> = emptyList(),
    var video_pause_urls: List<String> = emptyList(),
    var video_resume_urls: List<String> = emptyList(),
    var video_replay_urls: List<String> = emptyList(),
    @Transient val downPoint: Point = Point(-999, -999),
    @Transient val upPoint: Point = Point(-999, -999),
    var is_start_urls: Boolean = false,
    var is_quarter_urls: Boolean = false,
    var is_half_urls: Boolean = false,
    var is_three_quarters_urls: Boolean = false,
    var is_end_urls: Boolean = false,
    var is_mute_urls: Boolean = false,
    var is_unmute_urls: Boolean = false,
    var is_skip_urls: Boolean = false,
    var is_pause_urls: Boolean = false,
    var is_resume_urls: Boolean = false,
    var is_replay_urls: Boolean = false,
    var is_replay: Boolean = false,
    var is_finish_download_urls: Boolean = false,
    var is_start_install_urls: Boolean = false,
    var is_start_download_urls: Boolean = false,
    var is_finish_install_urls: Boolean = false,
    var isShowed: Boolean = false,
    var isClicked: Boolean = false,
    //是否已上报deepLink成功
    var isDpReported: Boolean = false,
    //是否已上报deepLink失败
    var isDpFailedReported: Boolean = false,
) : Serializable {
    val imageUrl: String
        get() = when {
            // A non-empty image_url wins; otherwise the first entry of image_urls is used. For
            // example, image_url "" with image_urls ["a", "b"] gives "a", and both empty give "".
            StringUtils.isNotEmpty(image_url) -> image_url
            image_urls.isNotEmpty() -> image_urls[0]
            else -> ""
        }

    // Copies the coordinates into the existing Point objects rather than storing the arguments,
    // since both fields are val. Later changes to the caller's down or up points therefore do not
    // reach this ad.
    fun setPoint(down: Point, up: Point) {
        downPoint.set(down.x, down.y)
        upPoint.set(up.x, up.y)
    }

    // The two points are written as plain coordinates because Point itself is not Serializable.
    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // Writes all non-transient properties first, so the four coordinate ints follow the
        // default field data in the stream.
        out.defaultWriteObject()
        for (point in arrayOf(downPoint, upPoint)) {
            out.writeInt(point.x)
            out.writeInt(point.y)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        // Deserialization does not run this class's constructor, so the transient points are left
        // null until they are rebuilt here from the ints written by writeObject.
        input.defaultReadObject()
        for (name in arrayOf("downPoint", "upPoint")) {
            // Reflection is needed because downPoint and upPoint are val, so their backing fields
            // are final and have no setter. Kotlin evaluates the two readInt arguments left to
            // right, giving x then y in the order they were written.
            val field = SatelLinkAd::class.java.getDeclaredField(name)
            field.isAccessible = true
            field.set(this, Point(input.readInt(), input.readInt()))
        }
    }

}
