/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.web.plugin;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;

/** What the app hands a shop page: its event handlers and its session. */
public interface YouzanClient {
    void subscribe(AbsShareEvent event);

    void subscribe(AbsChooserEvent event);

    void subscribe(AbsAuthEvent event);

    void sync(YouzanToken token);
}
