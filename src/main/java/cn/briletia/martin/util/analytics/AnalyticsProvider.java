/*
 * Base for analytics backends. It holds two flags, both starting false, and declares empty
 * lifecycle and event hooks that subclasses override only where they need behaviour.
 */
package cn.briletia.martin.util.analytics;

import android.app.Activity;
import android.content.Context;

public abstract class AnalyticsProvider {
    private boolean eventEnabled = false;
    private boolean logEnabled = false;


    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isEventEnabled() {
        return eventEnabled;
    }

    /**
     * One-way switch: AnalyticsHelper.enableProviders calls it, and UmengAnalytics.addEvent checks
     * it before sending.
     */
    public void enableEvents() {
        this.eventEnabled = true;
    }

    /***************************         Template Method Area     **************************************** */
    public void onApplicationCreated(Context context) {
    }

    public void addEvent(Context context, String eventId) {
    }
    public void onPageStart(String pageName) {
    }
    public void onPageEnd(String pageName) {
    }
    public void onActivityResume(Activity activity) {
    }
    public void onActivityPause(Activity activity) {
    }
    public void onFragmentResume(Activity activity) {
    }
}
