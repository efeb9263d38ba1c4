/*
 * Image loader factory that gives the SDK a new `GlideImageLoaderProvider` on each `newInstance`
 * call. Its `toString` returns the fixed tag "glide".
 */
package com.youzan.sdk.loader.image.adapter.glide;

import com.youzan.sdk.hybrid.internal.GlideImageLoaderProvider;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderProvider;

public class GlideFactory implements ImageLoaderFactory {

	public static final String TAG = "glide";

	@Override
	public ImageLoaderProvider newInstance() {
		return new GlideImageLoaderProvider();
	}

	@Override
	public String toString() {
		return TAG;
	}

}
