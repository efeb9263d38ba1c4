package com.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for Android_CN_OAID's DeviceID (the library is not served). The OAID comes from the
 * phone maker's device-id service, which this host has none of: every request reports an error
 * and no OAID.
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
        }
    }
}
