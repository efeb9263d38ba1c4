package cn.briletia.host;

import android.content.Context;

import cn.briletia.common.BaseAppInitializer;

/**
 * Test side: gives the app's own code its context the way the application's initializer does
 * (BaseAppInitializer.initContext), without the per-process work that the tests don't start.
 */
public final class HostApp {

    private HostApp() {
    }

    public static void initContext(Context context) {
        new BaseAppInitializer() {
            @Override
            protected void onUpgrade(int oldVersionCode, int newVersionCode) {
            }

            @Override
            protected void initNonMainProcess(String processName) {
            }

            @Override
            protected void initUnknownProcess(String processName) {
            }
        }.initContext(context);
    }
}
