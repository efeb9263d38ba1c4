package com.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Android_CN_OAID's DeviceIdentifier (JitPack only, not served): OAID is unavailable
 * (""), the Android id comes from the system settings.
 */
public final class DeviceIdentifier {

    private DeviceIdentifier() {
    }

    public static void register(Application application) {
    }

    public static String getOAID(Context context) {
        return DeviceID.getOAID();
    }

    public static String getAndroidID(Context context) {
        return DeviceID.getAndroidID(context);
    }
}
