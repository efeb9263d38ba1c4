/*
 * Turns a tap on an ad into the action its type selects: a download ad goes to
 * AdReportHelper.downloadAd, a deeplink ad tries to launch another app, and a picture ad opens its
 * landing URL through the app's web redirect. The deeplink path falls back to the landing URL when
 * the deeplink is blank or no activity can handle it. The optional listener is told which branch
 * ran.
 */
package app.imageloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.ad.model.SatelLinkAdType;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.util.RedirectUtils;

public class AdClickHandler {
    public static void handleAdClick(Context context, final SatelLinkAd satellinkAd, AdClickListener listener){
        if (satellinkAd == null){
            return;
        }

        // Ad types other than the three compared here do nothing, and the listener is not called.
        // For download ads the listener fires after the download flow has been started; for the
        // other two it fires before the app or page opens.
        if (satellinkAd.getAd_type() == SatelLinkAdType.DOWNLOAD.getValue()) {
            AdReportHelper.downloadAd(context, satellinkAd.getUrl(), satellinkAd);

            if (listener != null)
                listener.onDownloadAdClicked();
        } else if (satellinkAd.getAd_type() == SatelLinkAdType.DEEPLINK.getValue()) {
            if (listener != null)
                listener.onDeepLinkAdClicked();

            AdClickHandler.openDeeplink(context, satellinkAd);
        } else if (satellinkAd.getAd_type() == SatelLinkAdType.PIC.getValue()) {
            if (listener != null)
                listener.onNormalAdClicked();

            AdClickHandler.openUrl(context, satellinkAd);
        }
    }

    private static void openDeeplink(Context context, SatelLinkAd satellinkAd) {
        // A blank deeplink skips the launch attempt and its success or failure reports entirely,
        // going straight to the landing URL.
        if (StringUtils.isBlank(satellinkAd.getDeeplink_url())) {
            AdClickHandler.openUrl(context, satellinkAd);
            return;
        }

        // Touch coordinates replace their placeholders in the deeplink before it is parsed, the
        // same way as for the landing URL.
        String url = AdReportHelper.injectPositions(satellinkAd.getDeeplink_url(), satellinkAd.getDownPoint(), satellinkAd.getUpPoint());
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Android rejects startActivity from a non-Activity context unless this flag is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            // Reached only when startActivity did not throw, so the success ping means a handler
            // was found, not that the target app finished opening.
            AdReportHelper.reportDeeplink(satellinkAd);
        } catch (ActivityNotFoundException e) {
            // No installed app handles the deeplink: the failure is reported with reason 2, then
            // the landing URL is opened instead.
            AdReportHelper.reportDeeplinkFailed(satellinkAd, 2);
            AdClickHandler.openUrl(context, satellinkAd);
        }
    }

    private static void openUrl(Context context, SatelLinkAd satellinkAd) {
        // With a blank landing URL nothing opens, so a deeplink that failed ends with no visible
        // action.
        if (StringUtils.isBlank(satellinkAd.getUrl())) {
            return;
        }
        //注入坐标
        String url = AdReportHelper.injectPositions(satellinkAd.getUrl(), satellinkAd.getDownPoint(), satellinkAd.getUpPoint());
        // The source mark chooses the mode value passed to the redirect (1 for the compared mark,
        // 3 for any other), and script injection is on only when the launch config's inject_js
        // equals 1.
        if (satellinkAd.getAd_source_mark().equals("SatelLink")) {
            RedirectUtils.openUrlWithAjax(context, url, satellinkAd.getTitle(), 1, LaunchConfigCache.getInstance().getConfig().getInject_js() == 1);
        } else {
            RedirectUtils.openUrlWithAjax(context, url, satellinkAd.getTitle(), 3, LaunchConfigCache.getInstance().getConfig().getInject_js() == 1);
        }
    }


    public interface AdClickListener {
        void onDeepLinkAdClicked();

        void onNormalAdClicked();

        void onDownloadAdClicked();
    }
}
