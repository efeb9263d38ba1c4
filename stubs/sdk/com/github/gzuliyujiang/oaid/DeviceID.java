package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

/**
 * Stand-in for Android_CN_OAID's DeviceID (JitPack only, not served). OAID needs the phone maker's
 * identifier service, which is absent here: the OAID is always unavailable (getter gets an error,
 * getOAID() gives ""). The Android id is read from the system settings as usual.
 */
public final class DeviceID {

    private DeviceID() {
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }

    public static String getOAID() {
        return "";
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
