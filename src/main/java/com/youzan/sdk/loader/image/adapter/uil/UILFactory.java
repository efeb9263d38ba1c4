/*
 * Image loader factory that gives the SDK a new `UilImageLoaderProvider` on each `newInstance`
 * call. Its `toString` returns the fixed tag "uil".
 */
package com.youzan.sdk.loader.image.adapter.uil;

import com.youzan.sdk.hybrid.internal.UilImageLoaderProvider;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderProvider;

public class UILFactory implements ImageLoaderFactory {

	public static final String TAG = "uil";

	@Override
	public ImageLoaderProvider newInstance() {
		return new UilImageLoaderProvider();
	}

	@Override
	public String toString() {
		return TAG;
	}

}
