/*
 * Serializable home-screen data: articles, weather, tail-limit rules, banners, icons and several
 * ad lists, all with empty or zero defaults. Helpers pick out today's tail-limit text and today's
 * weather, and markAdTimeOut empties the event lists and flags the button and big-banner ads.
 */
package cn.briletia.martin.model.beans.main

import cn.briletia.ad.model.SatelLinkAd
import cn.briletia.common.util.TimeUtils3
import cn.briletia.martin.model.beans.life.Weather
import cn.briletia.martin.model.json.ArticleLite
import cn.briletia.martin.model.json.TailLimitNum
import java.io.Serializable

data class HomeLatestInfo(
  var articles: List<ArticleLite> = listOf(),
  var weathers: List<Weather> = listOf(),
  var tail_limit_num: TailLimitNum? = null,
  var oil_payment_available: Boolean = false,
  var oil_prepay_card_available: Boolean = false,
  var top_icon_url: String = "",
  var first_vehicle_type: Int = 0,
  var recommend_services: List<HomeHotRecommendService>? = listOf(),
  var func_window: HomeFunctionWindow? = null,
  var theme_banners: List<HomeThemeBanner> = listOf(),
  var home_icons: List<HomeIcon> = listOf(),
  var background_pic_url: String = "",
  var home_top_background_image_url: String = "",
  var hot_recommend_service_title: String = "",
  var activity_banner_title: String = "",
  var upgrade_home: Int = 0,
  var satellink_home_banners: List<SatelLinkAd> = listOf(),
  var satellink_button_ads: List<SatelLinkAd> = listOf(),
  var satellink_big_banners: List<SatelLinkAd> = listOf(),
  var satellink_ad_events: List<SatelLinkAd> = listOf(),
  var satellink_dsp_events: List<SatelLinkAd> = listOf()

) : Serializable {

  /**
   * Returns null if tail_limit_num is missing, invalid, or its lookup for the current time gives
   * null or "unset".
   */
  fun getTailLimitInfo(): String? {
    return tail_limit_num?.takeIf { it.isValid }?.getLimitByDate(System.currentTimeMillis())?.takeIf { it != "unset" }
  }

  val todayWeather: Weather?
    get() {
      val currentTime = System.currentTimeMillis()
      // weather_time is in seconds
      return weathers.find { TimeUtils3.isSameDay(currentTime, 1000 * it.weather_time.toLong()) }
    }



  /**
   * Replaces both event lists with new empty lists, then sets the flags on the ads in each list
   * passed to loopToMarkAd.
   */
  fun markAdTimeOut() {
    satellink_ad_events = listOf()
    satellink_dsp_events = listOf()
    loopToMarkAd(satellink_ad_events)
    loopToMarkAd(satellink_button_ads)
    loopToMarkAd(satellink_big_banners)
  }

  /**
   * Changes the ad objects in place, so every holder of them sees the flags.
   */
  private fun loopToMarkAd(list: List<SatelLinkAd>) {
    for (satelLinkAd in list) {
      satelLinkAd.isShowed = true
      satelLinkAd.isClicked = true
      satelLinkAd.isDpReported = true
    }
  }
}
