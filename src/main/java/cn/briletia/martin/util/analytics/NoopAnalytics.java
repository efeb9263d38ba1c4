/*
 * Provider whose only override is empty, so every call through it does nothing.
 */
package cn.briletia.martin.util.analytics;

import android.content.Context;

public class NoopAnalytics extends AnalyticsProvider {

    public NoopAnalytics() {
    }

    @Override
    public void onApplicationCreated(Context context) {

    }

}
