package app.imageloader;

import android.view.View;

import cn.briletia.ad.model.SatelLinkAd;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 广告位的曝光与点击：绑定时记下视图上的广告并上报曝光，点击时上报点击并按广告类型打开。
 */
public class AdTracker {

    private static final Map<View, SatelLinkAd> boundAds = new WeakHashMap<>();

    /**
     * 绑定广告并上报曝光；ad 为空时只清除视图上原有的广告
     */
    public static void trackExposure(View view, SatelLinkAd ad) {
        if (view == null) {
            return;
        }
        if (ad == null) {
            boundAds.remove(view);
            return;
        }
        boundAds.put(view, ad);
        AdReportHelper.reportShow(ad);
    }

    public static void bindView(View view, SatelLinkAd ad) {
        trackExposure(view, ad);
    }

    public static void bindAd(View view, SatelLinkAd ad) {
        trackExposure(view, ad);
    }

    public static void track(View view, SatelLinkAd ad) {
        trackExposure(view, ad);
    }

    /**
     * 上报视图上所绑广告的点击，再打开它（下载、deeplink、图片链接）；没有绑定广告时什么也不做
     */
    public static void trackClick(View view) {
        SatelLinkAd ad = view == null ? null : boundAds.get(view);
        if (ad == null) {
            return;
        }
        AdReportHelper.reportClick(ad);
        AdClickHandler.handleAdClick(view.getContext(), ad, null);
    }

    public static void handleClick(View view) {
        trackClick(view);
    }

    public static void onAdClick(View view) {
        trackClick(view);
    }

    public static void click(View view) {
        trackClick(view);
    }
}
