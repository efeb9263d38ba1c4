package cn.briletia.martin.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.briletia.common.AppContext;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a screen, kept by its class name, each time it comes to the front again, so that it can
 * show what another screen changed meanwhile. One listener a screen; the screen removes it when it
 * goes away.
 */
public class ActivityTracker {

    public interface Listener {
        void onActivityResumed(Activity activity);
    }

    private static final Map<String, Listener> listeners = new HashMap<>();
    private static boolean watching;

    public static void register(String className, Listener listener) {
        watch();
        listeners.put(className, listener);
    }

    public static void unregister(String className) {
        listeners.remove(className);
    }

    public static void addListener(String className, Listener listener) {
        register(className, listener);
    }

    public static void removeListener(String className) {
        unregister(className);
    }

    private static void watch() {
        if (watching || !(AppContext.getContext() instanceof Application)) {
            return;
        }
        watching = true;
        ((Application) AppContext.getContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                Listener listener = listeners.get(activity.getComponentName().getClassName());
                if (listener != null) {
                    listener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
