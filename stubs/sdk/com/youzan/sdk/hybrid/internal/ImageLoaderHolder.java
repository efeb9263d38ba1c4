/*
 * Stand-in for the older Youzan shop SDK (com.youzan.sdk, hybrid generation; not served by any
 * registry). The shop pages and their sign-in need the vendor's service, so this stand-in loads no
 * shop page, sends no event and keeps no session: the app's shop screen opens empty.
 */
package com.youzan.sdk.hybrid.internal;

import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;

/** The image loader that shop pages would use; kept only. */
public class ImageLoaderHolder {
    private static final ImageLoaderHolder instance = new ImageLoaderHolder();
    private ImageLoaderFactory factory;

    public static ImageLoaderHolder getInstance() {
        return instance;
    }

    public void setFactory(ImageLoaderFactory factory) {
        this.factory = factory;
    }
}
