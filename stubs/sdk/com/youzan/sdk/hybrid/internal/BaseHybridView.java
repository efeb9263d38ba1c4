/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.hybrid.internal;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.web.plugin.YouzanClient;

/** The shop page's view: it keeps the address it is given and shows no page. */
public class BaseHybridView extends FrameLayout implements YouzanClient {
    private String url;

    public BaseHybridView(Context context) {
        super(context);
    }

    public BaseHybridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** No page history. */
    public boolean pageGoBack() {
        return false;
    }

    public void receiveFile(int requestCode, Intent data) {
    }

    @Override
    public void subscribe(AbsShareEvent event) {
    }

    @Override
    public void subscribe(AbsChooserEvent event) {
    }

    @Override
    public void subscribe(AbsAuthEvent event) {
    }

    @Override
    public void sync(YouzanToken token) {
    }
}
