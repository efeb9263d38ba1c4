package cn.briletia.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.cache.FileCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片的磁盘缓存：配置里的背景图、分享图、广告图等先下载到本地（文件名为 url 的 md5），用的时候直接读文件。
 */
public class ImageLoader {
    private static final String CACHE_DIR_NAME = "images";

    private static volatile ImageLoader instance;

    private final FileCache cache;

    /**
     * 加载结果在主线程回调
     */
    public interface ImageLoadListener {
        void onProgressChange(String path, int percent);

        void onLoadFinish(String path, Bitmap bitmap);

        void onLoadFailed(String path, Exception e);
    }

    private ImageLoader(FileCache cache) {
        this.cache = cache;
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader(new FileCache(CacheDirs.getCacheFile(AppContext.getContext(), CACHE_DIR_NAME)));
                }
            }
        }
        return instance;
    }

    /**
     * 已缓存的图片文件，没有缓存时返回 null
     */
    public File getCachedFile(String url) {
        return cache.getFile(url);
    }

    public File getCached(String url) {
        return getCachedFile(url);
    }

    public File getFromCache(String url) {
        return getCachedFile(url);
    }

    /**
     * url 的缓存位置，图片还没有下载时文件不存在
     */
    public File getCacheFile(String url) {
        return cache.getCacheFile(url);
    }

    /**
     * 已缓存图片解码出的 Bitmap，没有缓存或解码失败时返回 null
     */
    public Bitmap getCachedBitmap(String url) {
        File file = getCachedFile(url);
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public Bitmap getBitmap(String url) {
        return getCachedBitmap(url);
    }

    /**
     * 把下载好的图片流存入缓存
     */
    public File saveToDisk(String url, InputStream in) throws IOException {
        return cache.save(url, in);
    }

    /**
     * 预先下载到缓存，不解码；listener 可以为 null
     */
    public void preload(String url, final ImageLoadListener listener) {
        cache.download(url, listener == null ? null : new FileCache.DownloadListener() {
            @Override
            public void onDownloaded(String url, File file) {
                listener.onProgressChange(url, 100);
                listener.onLoadFinish(url, null);
            }

            @Override
            public void onFailed(String url, Exception e) {
                listener.onLoadFailed(url, e);
            }
        });
    }

    /**
     * 下载到缓存并解码；已经缓存的不再下载。listener 可以为 null
     */
    public void load(String url, final ImageLoadListener listener) {
        File cached = getCachedFile(url);
        if (cached != null) {
            if (listener != null) {
                listener.onLoadFinish(url, BitmapFactory.decodeFile(cached.getAbsolutePath()));
            }
            return;
        }
        cache.download(url, listener == null ? null : new FileCache.DownloadListener() {
            @Override
            public void onDownloaded(String url, File file) {
                listener.onProgressChange(url, 100);
                listener.onLoadFinish(url, BitmapFactory.decodeFile(file.getAbsolutePath()));
            }

            @Override
            public void onFailed(String url, Exception e) {
                listener.onLoadFailed(url, e);
            }
        });
    }
}
