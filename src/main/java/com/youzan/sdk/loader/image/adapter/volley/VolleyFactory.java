/*
 * Image loader factory that gives the SDK a new `VolleyImageLoaderProvider` on each `newInstance`
 * call. Its `toString` returns the fixed tag "volley".
 */
package com.youzan.sdk.loader.image.adapter.volley;

import com.youzan.sdk.hybrid.internal.VolleyImageLoaderProvider;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderProvider;

public class VolleyFactory implements ImageLoaderFactory {

	public static final String TAG = "volley";

	@Override
	public ImageLoaderProvider newInstance() {
		return new VolleyImageLoaderProvider();
	}

	@Override
	public String toString() {
		return TAG;
	}

}
