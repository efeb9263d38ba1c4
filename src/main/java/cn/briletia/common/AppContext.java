/*
 * Holds the application Context and a main-thread Handler in static fields, and each getter
 * returns one of those same two objects. Both stay null until BaseAppInitializer sets them, and
 * only code in this package can call the package-private setters.
 */
package cn.briletia.common;

import android.content.Context;
import android.os.Handler;

public class AppContext {
    private static Context context;
    private static Handler handler;

    public static Context getContext() {
        return context;
    }

    public static Context get() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static Handler getMainHandler() {
        return handler;
    }

    static void setContext(Context context) {
        AppContext.context = context;
    }

    static void setHandler(Handler handler) {
        AppContext.handler = handler;
    }

}
