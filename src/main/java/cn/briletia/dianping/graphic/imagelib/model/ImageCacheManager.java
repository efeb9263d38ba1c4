package cn.briletia.dianping.graphic.imagelib.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.AppContext;
import cn.briletia.dianping.graphic.imagelib.model.data.EmptyModel;
import cn.briletia.dianping.graphic.imagelib.model.data.FilterModel;

import app.dianping.core.media.image.util.ImagePathUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The images picked for the page being edited (a review, a head image), shared by the picker, the
 * editor and the page. A finished load posts {@link EmptyModel}; every change of the list posts
 * {@link FilterModel}.
 */
public class ImageCacheManager {
    /**
     * 预览图的最长边
     */
    private static final int PREVIEW_MAX_SIZE = 1080;

    private static final ImageCacheManager INSTANCE = new ImageCacheManager();

    private final ArrayList<ImageItem> cache = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static ImageCacheManager getInstance() {
        return INSTANCE;
    }

    public ArrayList<ImageItem> getCache() {
        return cache;
    }

    public ArrayList<ImageItem> getImageItems() {
        return cache;
    }

    public List<ImageItem> getImages() {
        return cache;
    }

    /**
     * A position outside the list gives null.
     */
    public ImageItem getItem(int position) {
        if (position < 0 || position >= cache.size()) {
            return null;
        }
        return cache.get(position);
    }

    public ImageItem getImageItem(int position) {
        return getItem(position);
    }

    /**
     * Decodes the images off the main thread and appends them; a null list adds nothing.
     */
    public void loadImages(final List<Uri> uris) {
        final Context context = AppContext.getContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageItem> items = new ArrayList<>();
                if (uris != null) {
                    for (Uri uri : uris) {
                        Bitmap preview = decodePreview(context, uri);
                        // An image that can't be read is left out.
                        if (preview != null) {
                            items.add(new ImageItem(uri, ImagePathUtils.getPath(context, uri), preview));
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cache.addAll(items);
                        EventBus.getDefault().post(new EmptyModel());
                        EventBus.getDefault().post(new FilterModel());
                    }
                });
            }
        }).start();
    }

    /**
     * 编辑完成，通知页面刷新
     */
    public void saveAll() {
        EventBus.getDefault().post(new FilterModel());
    }

    public void saveImageItem(ImageItem item) {
        if (item != null && !cache.contains(item)) {
            cache.add(item);
        }
        EventBus.getDefault().post(new FilterModel());
    }

    public void clear() {
        cache.clear();
    }

    private static Bitmap decodePreview(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // The largest power of two that keeps the longer side at PREVIEW_MAX_SIZE or more.
            int sample = 1;
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (longer / (sample * 2) >= PREVIEW_MAX_SIZE) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) return null;
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
