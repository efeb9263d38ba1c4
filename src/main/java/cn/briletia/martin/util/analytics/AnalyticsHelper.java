/*
 * Fans analytics calls out to a fixed set of providers. A static block registers one
 * UmengAnalytics and one NoopAnalytics, keyed by class name, and each forwarding method loops over
 * that map and calls the same-named hook on every provider. A provider acts on addEvent only after
 * enableProviders has set its event flag, so that call has to come before the events that should
 * be sent. Exceptions thrown inside a forwarding loop are logged and not rethrown.
 */
package cn.briletia.martin.util.analytics;

import android.app.Activity;
import android.content.Context;

import cn.briletia.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsHelper {

    /**
     * Map keys are fully qualified class names, so enableProviders only matches when it is given
     * these constants or the same class names.
     */
    public static final String UMENG_PROVIDER_NAME = UmengAnalytics.class.getName();
    public static final String NOOP_PROVIDER_NAME = NoopAnalytics.class.getName();


    /**
     * Static and shared by every caller. HashMap iteration order is not guaranteed to follow
     * insertion, so providers are not necessarily called in the order they were put.
     */
    public static Map<String, AnalyticsProvider> providers = new HashMap<>();

    static {
        AnalyticsProvider umeng = new UmengAnalytics();
        AnalyticsProvider noop = new NoopAnalytics();

        providers.put(UMENG_PROVIDER_NAME, umeng);
        providers.put(NOOP_PROVIDER_NAME, noop);
    }

    /**
     * The try wraps the whole loop, so if one provider throws, the providers after it in the
     * iteration are skipped for this call. Every forwarding method below has the same shape.
     */
    public static void addEvent(Context context, String event) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().addEvent(context, event);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"addEvent()\"");
            e.printStackTrace();
        }
    }

    public static void onActivityPause(Activity activity) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onActivityPause(activity);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onActivityPause()\"");
            e.printStackTrace();
        }
    }

    public static void onActivityResume(Activity activity) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onActivityResume(activity);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onActivityResume()\"");
            e.printStackTrace();
        }

    }

    public static void onApplicationCreated(Context context) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onApplicationCreated(context);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onApplicationCreated()\"");
            e.printStackTrace();
        }

    }

    public static void onFragmentResume(Activity activity) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onFragmentResume(activity);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onFragmentResume()\"");
            e.printStackTrace();
        }

    }

    public static void onPageEnd(String key) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onPageEnd(key);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onPageEnd()\"");
            e.printStackTrace();
        }

    }

    public static void onPageStart(String key) {
        try {
            for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
                entry.getValue().onPageStart(key);
            }
        } catch (Exception e) {
            Logger.error("Catch a Exception in AnalyticsHelper during \"onPageStart()\"");
            e.printStackTrace();
        }

    }


    /**
     * Each name is compared with the map keys. A name with no match does nothing, a repeated name
     * sets the same flag again, and nothing here turns events back off. Example:
     * enableProviders(UMENG_PROVIDER_NAME) makes UmengAnalytics.addEvent start calling
     * MobclickAgent.
     */
    public static void enableProviders(String... names) {
        for (String name : names) {
            enableProvider(name);
        }
    }

    /**
     * This method has no try block, so a null name throws NullPointerException at the equals call
     * straight to the caller.
     */
    private static void enableProvider(String name) {
        for (Map.Entry<String, AnalyticsProvider> entry : providers.entrySet()) {
            String providerName = entry.getKey();
            AnalyticsProvider provider = entry.getValue();

            if (name.equals(providerName))
                provider.enableEvents();
        }
    }
}
