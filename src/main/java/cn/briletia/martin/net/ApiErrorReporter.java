/*
 * Forwards network failure events from the default EventBus to the analytics tracker, each as an
 * "appAPIRequest" event. A lazily created singleton only receives events after register() has been
 * called. Each @Subscribe handler takes one event type and fills a different subset of the network
 * keys. An SSL handshake failure also switches the app configuration to plain HTTP.
 */
package cn.briletia.martin.net;

import cn.briletia.common.net.result.ApiResult;
import cn.briletia.common.net.result.HttpFailure;
import cn.briletia.common.net.result.RequestUrl;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ApiErrorReporter {

    /*
        ApiUrl 请求地址
        ApiStatus 请求状态
        ApiStatusCode 请求状态码
        ApiErrorCode 接口返回错误码
        ApiErrorDetail 接口返回错误详情说明
    */

    private static volatile ApiErrorReporter instance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the locked second check stops two threads from each creating one.
     */
    public static ApiErrorReporter getInstance() {
        if (instance == null) {
            synchronized (ApiErrorReporter.class) {
                if (instance == null) {
                    instance = new ApiErrorReporter();
                }
            }
        }
        return instance;
    }

    private ApiErrorReporter() {
    }

    /**
     * Greenrobot EventBus throws if the same subscriber is registered twice, so this must run only
     * once for the singleton.
     */
    public void register() {
        EventBus.getDefault().register(this);
    }


    @Subscribe
    public void onAPIErrorEvent(ApiResult event) {
        // Only results that carry an exception and a URL are reported, so the URL null check
        // inside the chain below never takes its empty-string branch.
        if (event.exception == null || event.url == null) {
            return;
        }
        SensorsTracker.create("appAPIRequest")
                .putString(AnalyticsEventKeys.NetWork.ApiUrl, event.url != null ? event.url.toString() : "")
                .putString(AnalyticsEventKeys.NetWork.ApiStatus, event.success ? "成功" : "失败")
                .putNumber(AnalyticsEventKeys.NetWork.ApiStatusCode, event.exception.getCode())
                .putNumber(AnalyticsEventKeys.NetWork.ApiErrorCode, event.code)
                .putString(AnalyticsEventKeys.NetWork.ApiErrorDetail, event.exception.getError().toString())
                .send();

    }

    @Subscribe
    public void onHttpErrorEvent(HttpFailure event) {
        // This event carries no status or error code, so only the URL, a fixed failure status and
        // the throwable's message are sent.
        if (event.error == null || event.url == null) {
            return;
        }
        SensorsTracker.create("appAPIRequest")
                .putString(AnalyticsEventKeys.NetWork.ApiUrl, event.url.toString())
                .putString(AnalyticsEventKeys.NetWork.ApiStatus, "失败")
                .putString(AnalyticsEventKeys.NetWork.ApiErrorDetail, event.error.getMessage())
                .send();
    }

    @Subscribe
    public void onSSLHandshakeErrorEvent(RequestUrl event) {
        // The switch to HTTP happens before the URL check, so it applies even when the event has
        // no URL and nothing is reported.
        AppConfig.setUseHttp(true);
        if (event.url == null) {
            return;
        }
        SensorsTracker.create("appAPIRequest")
                .putString(AnalyticsEventKeys.NetWork.ApiUrl, event.url != null ? event.url.toString() : "")
                .putString(AnalyticsEventKeys.NetWork.ApiStatus, "失败")
                .putString(AnalyticsEventKeys.NetWork.ApiErrorDetail, "SSLHandshakeException")
                .send();
    }

}
