/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

/** A shop page asks for the user; needLogin tells whether it needs a signed-in one. */
public abstract class AbsAuthEvent {
    public abstract void call(Context context, boolean needLogin);
}
