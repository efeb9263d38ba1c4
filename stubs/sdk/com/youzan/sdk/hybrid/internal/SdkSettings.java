/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.hybrid.internal;

import java.util.HashMap;
import java.util.Map;

public class SdkSettings {
    public static String manifestPackageName;

    public static class Resources {
        public static final Map<String, Integer> ids = new HashMap<>();
    }
}
