/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

/** A shop page asks to share a goods item. */
public abstract class AbsShareEvent {
    public abstract void call(Context context, GoodsShareModel shareModel);
}
