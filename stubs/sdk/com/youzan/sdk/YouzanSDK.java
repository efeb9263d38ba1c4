/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk;

import android.content.Context;

public class YouzanSDK {

    /** No shop session here: nothing to sign out of. */
    public static void userLogout(Context context) {
    }
}
