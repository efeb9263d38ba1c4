/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdk;

import android.content.Context;

public class YouzanSDK {

    /** No shop session here: the token is not used. */
    public static void sync(Context context, YouzanToken token) {
    }
}
