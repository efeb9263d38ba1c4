/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.event;

import android.content.Context;

import com.youzan.sdk.model.goods.GoodsShareModel;

/** A shop page asks to share a goods item. */
public abstract class AbsShareEvent {
    public abstract void call(Context context, GoodsShareModel shareModel);
}
