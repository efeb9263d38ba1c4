package com.youzan.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.youzan.sdk.hybrid.internal.BaseHybridView;
import com.youzan.sdk.hybrid.internal.ImageLoaderHolder;
import com.youzan.sdk.hybrid.internal.SdkSettings;
import com.youzan.sdk.loader.image.interfaces.ImageLoaderFactory;
import com.youzan.sdk.tool.Preference;

import java.util.Map;

/**
 * Accessor of Hybrid Page.<br>
 * Use {@link #setManifestPackageName(String)} to update the PackageName in the Manifest, if your
 * {@link BuildConfig#APPLICATION_ID} is different from the package name in the <code>manifest</code>"s <code>package</code> attribute.
 * Use {@link #setResourceIDs(Map)} to replace the internal resource.
 * {@link #setImageLoaderFactory(ImageLoaderFactory)} allow you to use your own image loader to embbed in the sdk.
 */
public class YouzanHybrid extends BaseHybridView {
    public YouzanHybrid(Context context) {
        super(context);
        init(context);
    }

    public YouzanHybrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Preference.renew(context);
    }

    /**
     * set your own image loader factory, which will define the loader for youzan sdk.
     *
     * @param imageLoaderFactory your own loader factory.
     */
    public static void setImageLoaderFactory(ImageLoaderFactory imageLoaderFactory) {
        ImageLoaderHolder.getInstance().setFactory(imageLoaderFactory);
    }

    /**
     * the package name in your <code>Manifest.xml</code>.
     *
     * @param name the package name in your <code>Manifest.xml</code>.
     */
    public static void setManifestPackageName(String name) {
        SdkSettings.manifestPackageName = name;
    }

    /**
     * @param idMap resource ids <b>R.class.drawable.*</b>
     */
    public static void setResourceIDs(Map<String, Integer> idMap) {
        SdkSettings.Resources.ids.putAll(idMap);
    }

    private static final String URL_EXTRA = "url";

    private Activity getActivity() {
        Context context = getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    private String getUrlFromIntent(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent != null) {
            return intent.getStringExtra(URL_EXTRA);
        }
        return null;
    }

    @Override
    public void loadUrl(String url) {
        Activity activity =  getActivity();
        if (activity != null) {
            String urlFromIntent = getUrlFromIntent(activity);
            if(TextUtils.isEmpty(url)) {
                url = urlFromIntent;
            }
        }
        super.loadUrl(url);
    }
}
