package com.lorvatec.monitor.info;

import android.content.Context;

/**
 * Stand-in for the monitor SDK's uploader (vendor SDK, not served). The vendor's collection server
 * can't be had, so nothing is sent: the records stay in the local store.
 */
public class AppInfoUploader {
    private static AppInfoUploader instance;

    private AppInfoUploader() {
    }

    public static synchronized AppInfoUploader getInstance(Context context, String channel) {
        if (instance == null) {
            instance = new AppInfoUploader();
        }
        return instance;
    }

    /**
     * Returns false: there is no server to upload to.
     */
    public boolean upload(boolean force) {
        return false;
    }
}
