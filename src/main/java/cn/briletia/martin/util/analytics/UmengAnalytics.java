/*
 * Sends analytics to Umeng. addEvent forwards to MobclickAgent only after events have been
 * enabled, and onApplicationCreated sets SDK logging, debug mode and automatic page collection.
 * The page and activity hooks are left empty.
 */
package cn.briletia.martin.util.analytics;

import android.app.Activity;
import android.content.Context;

import cn.briletia.martin.util.AppConfig;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class UmengAnalytics extends AnalyticsProvider {

    public UmengAnalytics() {
    }

    @Override
    public void addEvent(Context context, String eventId) {
        if (isEventEnabled()) {
            MobclickAgent.onEvent(context, eventId);
        }
    }

    @Override
    public void onPageStart(String pageName) {
    }

    @Override
    public void onPageEnd(String pageName) {
    }

    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onApplicationCreated(Context context) {

        // Logging follows the base-class flag, which starts false.
        UMConfigure.setLogEnabled(isLogEnabled());

        // Debug mode is on only when AppConfig reports a test build.
        MobclickAgent.setDebugMode(AppConfig.isTest());

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
