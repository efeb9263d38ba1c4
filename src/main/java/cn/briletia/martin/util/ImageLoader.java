/*
 * Builds Glide image requests for bitmaps, URIs, files and URLs with one shared setup: a loading
 * placeholder and error drawable, a center fit, and for source-based loads disk caching chosen by
 * whether the name ends in .gif. Every request goes through getRequestManager or
 * getFragmentRequestManager. When the given context or fragment is unusable, these report the
 * error to analytics and fall back to the application context. getGifDuration reads per-frame
 * delays out of Glide's GIF internals by reflection.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys.AndroidRuntime;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ImageLoader {
    /**
     * Bitmaps get no GIF check and are always cached with DiskCacheStrategy.ALL.
     */
    public static RequestBuilder<Drawable> loadBitmap(Context context, Bitmap bitmap) {
        return getRequestManager(context)
                .load(bitmap)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_common_img_loading)
                .error(R.drawable.bg_common_img_loading)
                .fitCenter();
    }

    public static RequestBuilder<Drawable> loadUri(Context context, Uri uri) {
        // GIF detection is a case-sensitive suffix check on the path. GIFs use DATA so only the
        // source bytes are cached; other images use ALL, which also keeps transformed results.
        boolean isGif = uri != null && uri.getPath() != null && uri.getPath().endsWith(".gif");
        return getRequestManager(context)
                .load(uri)
                .diskCacheStrategy(isGif ? DiskCacheStrategy.DATA : DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_common_img_loading)
                .error(R.drawable.bg_common_img_loading)
                .fitCenter();
    }

    public static RequestBuilder<Drawable> loadFile(Context context, File file) {
        boolean isGif = file != null && file.getName().endsWith(".gif");
        return getRequestManager(context)
                .load(file)
                .diskCacheStrategy(isGif ? DiskCacheStrategy.DATA : DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_common_img_loading)
                .error(R.drawable.bg_common_img_loading)
                .fitCenter();
    }

    public static RequestBuilder<Drawable> loadUrl(Context context, String url) {
        // The suffix test runs on the whole string, so "a.gif?v=1" is not treated as a GIF and
        // gets ALL; a null url is not a GIF.
        boolean isGif = url != null && url.endsWith(".gif");
        return getRequestManager(context)
                .load(url)
                .diskCacheStrategy(isGif ? DiskCacheStrategy.DATA : DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_common_img_loading)
                .error(R.drawable.bg_common_img_loading)
                .fitCenter();
    }

    public static RequestBuilder<Drawable> loadUrlInFragment(Fragment fragment, String url) {
        boolean isGif = url != null && url.endsWith(".gif");
        // Ties the request to the fragment's lifecycle when the fragment is attached.
        return getFragmentRequestManager(fragment)
                .load(url)
                .diskCacheStrategy(isGif ? DiskCacheStrategy.DATA : DiskCacheStrategy.ALL)
                .placeholder(R.drawable.bg_common_img_loading)
                .error(R.drawable.bg_common_img_loading)
                .fitCenter();
    }

    /**
     * Returns 0 when any reflective lookup fails, for example if a private Glide field is renamed.
     */
    public static int getGifDuration(GifDrawable drawable) {
        try {
            // GifDrawable中获取GifState的字段
            final Class<?> gifDrawableClazz = GifDrawable.class;
            final Field GifDrawableState = gifDrawableClazz.getDeclaredField("state");
            GifDrawableState.setAccessible(true);

            // GifState中获取FrameLoader的字段
            final Class<?> gifStateClazz = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
            final Field wholeFrameLoader = gifStateClazz.getDeclaredField("frameLoader");
            wholeFrameLoader.setAccessible(true);

            // FrameLoader中获取Decoder的字段
            final Class<?> frameLoaderClazz = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
            final Field frameDecoder = frameLoaderClazz.getDeclaredField("gifDecoder");
            frameDecoder.setAccessible(true);

            // 最后一步是调用Decoder的getDelay方法
            final Class<?> decoderClazz = Class.forName("com.bumptech.glide.gifdecoder.GifDecoder");
            // Walks from the drawable to its state, then its frameLoader, then its gifDecoder,
            // using the fields fetched above.
            final Object decoder = frameDecoder.get(wholeFrameLoader.get(GifDrawableState.get(drawable)));
            final Method getDelay = decoderClazz.getDeclaredMethod("getDelay", int.class);
            getDelay.setAccessible(true);

            int duration = 0;
            final int count = 1;
            // Side effect: the passed drawable is set to play once.
            drawable.setLoopCount(count);
            // The duration is the sum of getDelay for every frame index; a drawable with no frames
            // gives 0.
            for(int i = 0; i < drawable.getFrameCount(); i++) {
                final int delay = (Integer)getDelay.invoke(decoder, i);
                duration += delay;
            }
            return duration;
        } catch (Exception e) {
            Logger.error("gif decode error during reflect");
            SensorsTracker.create("appRuntimeReport")
                    .putString(AndroidRuntime.androidMessageType, "异常")
                    .putString(AndroidRuntime.androidMessage, "gif decode error during reflect : " + e.toString())
                    .send();
            return 0;
        }
    }

    /**
     * Returns null for a .gif URL, so callers must check before chaining; static loads set no
     * placeholder or error image.
     */
    public static RequestBuilder<Drawable> loadStaticUrl(Context context, String url) {
        boolean isGif = url != null && url.endsWith(".gif");
        if (isGif) {
            return null;
        }
        return getRequestManager(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .fitCenter();

    }

    /**
     * If the context is null or Glide.with throws, such as for a destroyed activity, the error is
     * reported and the application context is used instead. The load is then no longer bound to
     * the caller's lifecycle.
     */
    private static RequestManager getRequestManager(Context context) {
        try {
            if (context == null) {
                throw new NullPointerException("RequestManager with(Context context): context == null");
            }
            return Glide.with(context);
        } catch (Exception e) {
            MobclickAgent.reportError(AppContext.getContext(), e);
            return Glide.with(AppContext.getContext());
        }
    }

    private static RequestManager getFragmentRequestManager(Fragment fragment) {
        try {
            if (fragment == null) {
                throw new NullPointerException("RequestManager with(Context context): fragment == null");
            }
            // A detached fragment has no activity; that case also falls back to the application
            // context.
            if (fragment.getActivity() == null) {
                throw new NullPointerException("RequestManager with(Context context): fragment.getActivity() == null");
            }
            return Glide.with(fragment);
        } catch (Exception e) {
            MobclickAgent.reportError(AppContext.getContext(), e);
            return Glide.with(AppContext.getContext());
        }
    }
}
