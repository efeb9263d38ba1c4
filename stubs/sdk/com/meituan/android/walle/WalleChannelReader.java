package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for Meituan Walle's channel reader (not served by any registry). Walle reads a channel
 * written into the APK signing block; builds here carry none, so there is never a channel and the
 * caller falls back to its UMENG_CHANNEL meta-data.
 */
public final class WalleChannelReader {

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
