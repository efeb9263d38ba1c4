/*
 * Stand-in for the Youzan shop SDK (com.youzan.androidsdk / androidsdkx5, not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screens open empty.
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;

/** The shop's browser view: it keeps the address it is given and shows no page. */
public class YouzanBrowser extends WebView {
    private String url;

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
    }

    @Override
    public void reload() {
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void sharePage() {
    }

    public void subscribe(AbsShareEvent event) {
    }

    public void subscribe(AbsChooserEvent event) {
    }

    public void subscribe(AbsAuthEvent event) {
    }

    public void sync(YouzanToken token) {
    }

    /** No page history. */
    public boolean pageCanGoBack() {
        return false;
    }

    public boolean pageGoBack() {
        return false;
    }

    public void receiveFile(int requestCode, Intent data) {
    }
}
