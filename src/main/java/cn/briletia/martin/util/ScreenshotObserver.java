package cn.briletia.martin.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 监听系统截屏：相册里新增一张文件名或路径含 screenshot 的图片（10 秒内生成）时，通知所有注册的页面。
 * 页面按 key（一般是类名）注册，同一 key 只保留最后一个监听；没有监听时不再观察相册。
 */
public class ScreenshotObserver {
    private static final String TAG = "ScreenshotObserver";
    private static final long MAX_AGE_SECONDS = 10;
    private static final Map<String, ScreenshotListener> listeners = new LinkedHashMap<>();
    private static ContentObserver observer;
    private static String lastShot;

    public interface ScreenshotListener {
        void onScreenshot();
    }

    public static synchronized void registerCallback(String key, ScreenshotListener listener) {
        if (key == null || listener == null) {
            return;
        }
        listeners.put(key, listener);
        if (observer == null) {
            Context context = AppContext.getContext();
            if (context == null) {
                return;
            }
            observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    onMediaChanged(uri);
                }
            };
            try {
                context.getContentResolver().registerContentObserver(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
            } catch (SecurityException e) {
                Logger.errorWithThrowable(TAG, "register failed", e);
                observer = null;
            }
        }
    }

    public static synchronized void unregisterCallback(String key) {
        listeners.remove(key);
        if (listeners.isEmpty() && observer != null) {
            Context context = AppContext.getContext();
            if (context != null) {
                context.getContentResolver().unregisterContentObserver(observer);
            }
            observer = null;
        }
    }

    private static void onMediaChanged(Uri uri) {
        Context context = AppContext.getContext();
        if (context == null) {
            return;
        }
        String path = latestImage(context.getContentResolver());
        if (path == null || path.equals(lastShot)
                || !path.toLowerCase(Locale.US).contains("screenshot")) {
            return;
        }
        lastShot = path;
        ArrayList<ScreenshotListener> current;
        synchronized (ScreenshotObserver.class) {
            current = new ArrayList<>(listeners.values());
        }
        for (ScreenshotListener listener : current) {
            listener.onScreenshot();
        }
    }

    /**
     * 最新一张图片的路径（或文件名），超过 10 秒的不算
     */
    private static String latestImage(ContentResolver resolver) {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.DATE_ADDED};
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            long added = cursor.getLong(2);
            if (Math.abs(System.currentTimeMillis() / 1000 - added) > MAX_AGE_SECONDS) {
                return null;
            }
            String data = cursor.getString(0);
            return data != null ? data : cursor.getString(1);
        } catch (RuntimeException e) {
            Logger.errorWithThrowable(TAG, "query failed", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
