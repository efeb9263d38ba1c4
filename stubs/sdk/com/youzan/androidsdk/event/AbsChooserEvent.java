/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdk.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/** A shop page asks for a file; the result goes back through the browser's receiveFile. */
public abstract class AbsChooserEvent {
    public abstract void call(Context context, Intent chooserIntent, int requestCode) throws ActivityNotFoundException;
}
