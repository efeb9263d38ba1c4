package org.android.agoo.xiaomi;

import android.content.Context;

/**
 * Stand-in for the Umeng/agoo Xiaomi push channel (vendor aar, not served). There is no MiPush
 * service here: registering does nothing and no reg id is ever delivered.
 */
public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
