package org.android.agoo.oppo;

import android.content.Context;

/**
 * Stand-in for the Umeng/agoo OPPO push channel (vendor aar, not served): registering does nothing.
 */
public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
