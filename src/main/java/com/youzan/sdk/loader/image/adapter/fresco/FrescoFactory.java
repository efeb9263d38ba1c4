/*
 * Image loader factory that gives the SDK a new `FrescoImageLoaderProvider` on each `newInstance`
 * call. Its `toString` returns the fixed tag "fresco".
 */
package com.youzan.sdk.loader.image.adapter.fresco;

import com.youzan.sdk.hybrid.internal.FrescoImageLoaderProvider;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderProvider;

public class FrescoFactory implements ImageLoaderFactory {

	public static final String TAG = "fresco";

	@Override
	public ImageLoaderProvider newInstance() {
		return new FrescoImageLoaderProvider();
	}

	@Override
	public String toString() {
		return TAG;
	}

}
