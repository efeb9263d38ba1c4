/*
 * Image loader factory that gives the SDK a new `PicassoImageLoaderProvider` on each `newInstance`
 * call. Its `toString` returns the fixed tag "picasso".
 */
package com.youzan.sdk.loader.image.adapter.picasso;

import com.youzan.sdk.hybrid.internal.PicassoImageLoaderProvider;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderProvider;

public class PicassoFactory implements ImageLoaderFactory {

	public static final String TAG = "picasso";

	@Override
	public ImageLoaderProvider newInstance() {
		return new PicassoImageLoaderProvider();
	}

	@Override
	public String toString() {
		return TAG;
	}

}
