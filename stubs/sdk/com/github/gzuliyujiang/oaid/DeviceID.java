package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for Android_CN_OAID's DeviceID (the library is not served). The OAID comes from the
 * phone maker's device-id service, which this host has none of: every request reports an error
 * and no OAID (getOAID() gives ""). The Android id is read from the system settings as usual.
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter != null) {
            getter.onOAIDGetError(new UnsupportedOperationException("no OAID service on this device"));
        }
    }

    public static String getOAID() {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
