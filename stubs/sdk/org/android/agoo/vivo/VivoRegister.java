package org.android.agoo.vivo;

import android.content.Context;

/**
 * Stand-in for the Umeng/agoo vivo push channel (vendor aar, not served): registering does nothing.
 */
public class VivoRegister {

    public static void register(Context context) {
    }
}
