/*
 * Holds one ad's data, its tracking URL lists and report flags as a serializable data class whose
 * every constructor parameter has a default. The four touch Points are transient and are carried
 * through Java serialization by a custom writeObject/readObject pair. writeObject writes them as
 * eight ints after the default fields, and readObject rebuilds them in the same order. setPoint
 * fills those same Point objects in place, and getImageUrl picks one image URL from the
 * single-image and multi-image fields.
 */
package cn.briletia.core.nebulae.model.bean

import android.graphics.Point
import cn.briletia.core.utils.StringUtils
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

data class NebulaeAd(
        var bid_id: String = "",
        var ad_type: Int = 1, //1:图片广告 2:开屏视频广告
        var ad_style: String = "", //home_banner,category_fixed_banner,topic_fixed_banner
        var thumb_image_url: String = "", //广告缩略图
        var image_url: String = "", //图片广告地址
        var image_urls: List<String> = emptyList(), //图片广告地址（多图）
        var url: String = "", //落地页地址
        var h5_src: String = "", //h5页地址（跟url一样）
        var title: String = "",
        var desc: String = "",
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
        var applet_id: String = "", //小程序id
        var applet_path: String = "", //小程序路径
        var width: Int = 0,
        var height: Int = 0,
        var is_video_ad: Int = 0, //1 是视频广告 0 不是视频广告
        var video_url: String = "",//视频广告地址
        var video_end_card_url: String = "", //视频尾帧链接
        var video_end_card_html: String = "",
        var video_prefetch: Int = 0, //1 开启预加载 0 不需要
        var video_duration: Float = 0f, //秒 float eg.10.5
        var video_size: Long = 0,
        var video_type: String = "",
        var video_skip: Int = 0, //0 不可跳过，不显示跳过按钮
        var video_orientation: Int = 0, // 0 横,1 竖
        var video_skip_min_time: Int = 0, //秒 int
        var show_urls: List<String> = emptyList(),
        var click_urls: List<String> = emptyList(),
        var deeplink_url: String = "", //点击调用app内打开deep link
        var deeplink_report: List<String> = emptyList(),
        var deeplink_fail_urls: List<String> = emptyList(),
        var start_download_urls: List<String> = emptyList(), //开始下载
        var finish_download_urls: List<String> = emptyList(), //下载完毕
        var start_install_urls: List<String> = emptyList(), //开始安装
        var finish_install_urls: List<String> = emptyList(), //安装完毕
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
        @Transient val downPoint: Point = Point(-999, -999),
        @Transient val upPoint: Point = Point(-999, -999),
        @Transient val downAdPoint: Point = Point(-999, -999),
        @Transient val upAdPoint: Point = Point(-999, -999),

        var play_ms: Int = 0, //视频播放时长 毫秒
        var play_begin_time: Int = 0, //播放时间戳 unix 秒
        var play_end_time: Int = 0, //播放结束时间戳 unix 秒
        var play_first_frame: Int = 0, //毫秒时间戳
        var play_last_frame: Int = 0, //毫秒时间戳
        var play_scene: Int = 0, //封面[video_duration>播放时长， 播放时长/video_duration<75%]:1; 尾帧[video_duration<=播放时长,播放时长/video_duration>=75%]:2;封面和尾帧以外其它情况 二者任又:0
        var play_type: Int = 1, //视频播放类型 1夜间播放 2静音播放 3wifi播放
        var play_behavior: Int = 1, //视频中控制条行为 1暂停 2拖动 3警告理由
        var play_status: Int = 0, //播放状态 1正常播放完成 2跳过广告

        var isShowed: Boolean = false,
        var isClicked: Boolean = false,
        var isDpReported: Boolean = false,
        var isDpFailedReported: Boolean = false) : Serializable {
    // Picks image_url first, then the first multi-image entry, else an empty string. For example,
    // image_url "" with image_urls [a, b] yields a, assuming StringUtils.isNotEmpty rejects "".
    fun getImageUrl(): String {
        if (StringUtils.isNotEmpty(image_url)) {
            return image_url
        } else if (!image_urls.isEmpty()) {
            // Indexing is safe here because the list was just checked to be non-empty.
            return image_urls[0]
        } else {
            return ""
        }
    }

    // The check is an exact, case-sensitive match against ad_source_mark.
    fun isNebulaeAd(): Boolean {
        return "Nebulae" == ad_source_mark
    }

    // The Points are val, so their coordinates are copied into the existing objects rather than
    // replaced. The caller's Point objects are not kept, so changing them later does not affect
    // this ad.
    fun setPoint(down: Point, up: Point, adDown: Point, adUp: Point) {
        this.downPoint.set(down.x, down.y)
        this.upPoint.set(up.x, up.y)
        this.downAdPoint.set(adDown.x, adDown.y)
        this.upAdPoint.set(adUp.x, adUp.y)
    }

    // The four points are written as plain coordinates because Point itself is not Serializable.
    @Throws(IOException::class)
    private fun writeObject(out: ObjectOutputStream) {
        // defaultWriteObject writes every non-transient field first, so the point ints must come
        // after it, where readObject expects them.
        out.defaultWriteObject()
        // The order down, up, adDown, adUp must match the name order in readObject, or the
        // coordinates land in the wrong fields.
        for (point in arrayOf(downPoint, upPoint, downAdPoint, upAdPoint)) {
            out.writeInt(point.x)
            out.writeInt(point.y)
        }
    }

    @Throws(IOException::class, ClassNotFoundException::class)
    private fun readObject(input: ObjectInputStream) {
        // Deserialization does not run the constructor, so without the loop below the transient
        // Points would be left null and setPoint would fail.
        input.defaultReadObject()
        for (name in arrayOf("downPoint", "upPoint", "downAdPoint", "upAdPoint")) {
            // Reflection is used because the fields are final (val) and cannot be assigned
            // directly. The backing field names are the property names.
            val field = NebulaeAd::class.java.getDeclaredField(name)
            field.isAccessible = true
            // Kotlin evaluates the arguments left to right, so x is read before y, mirroring the
            // write order.
            field.set(this, Point(input.readInt(), input.readInt()))
        }
    }
}
