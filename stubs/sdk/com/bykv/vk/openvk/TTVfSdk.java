package com.bykv.vk.openvk;

import android.content.Context;

/**
 * Stand-in for the Pangle (CSJ) SDK entry (vendor aar, not served). The ad SDK is absent, so init
 * always fails and no ad is ever served.
 */
public final class TTVfSdk {

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTVfManager MANAGER = new TTVfManager() {
    };

    private TTVfSdk() {
    }

    public static TTVfManager getVfManager() {
        return MANAGER;
    }

    public static boolean isInitSuccess() {
        return false;
    }

    public static void init(Context context, TTVfConfig config, InitCallback callback) {
        if (callback != null) {
            callback.fail(4000, "Pangle SDK not available");
        }
    }
}
