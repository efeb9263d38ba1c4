/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.tool;

import android.content.Context;

/** The SDK's own settings; none are kept here. */
public class Preference {
    public static void renew(Context context) {
    }
}
