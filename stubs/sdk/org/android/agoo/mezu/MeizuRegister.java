package org.android.agoo.mezu;

import android.content.Context;

/**
 * Stand-in for the Umeng/agoo Meizu push channel (vendor aar, not served): registering does nothing.
 */
public class MeizuRegister {

    public static void register(Context context, String appId, String appKey) {
    }
}
