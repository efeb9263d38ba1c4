package cn.briletia.common.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.util.CodecUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络图片的文件缓存：每个 URL 存为缓存目录 images 下以 URL 的 MD5 命名的文件。
 * preload/load 在后台下载并存盘；getCachedFile、getBitmap 只读已存的文件，没有时为 null。
 */
public class ImageLoader {

    /**
     * 加载的进度与结果，在主线程回调
     */
    public interface ImageLoadListener {
        void onProgressChange(String path, int percent);

        void onLoadFinish(String path, Bitmap bitmap);

        void onLoadFailed(String path, Exception e);
    }

    private static ImageLoader instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static ImageLoader getLoader() {
        return getInstance();
    }

    private File cacheDir() {
        File dir = CacheDirs.getCacheFile(AppContext.getContext(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private File fileOf(String url) {
        return new File(cacheDir(), CodecUtils2.md5String(url));
    }

    /**
     * 已缓存的文件；未下载过时为 null
     */
    public File getCachedFile(String url) {
        if (url == null || url.length() == 0) {
            return null;
        }
        File file = fileOf(url);
        return file.isFile() && file.length() > 0 ? file : null;
    }

    public File getCached(String url) {
        return getCachedFile(url);
    }

    public File getFromCache(String url) {
        return getCachedFile(url);
    }

    /**
     * 已缓存的图片解码成的 Bitmap；未缓存或无法解码时为 null
     */
    public Bitmap getBitmap(String url) {
        File file = getCachedFile(url);
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    public Bitmap getCachedBitmap(String url) {
        return getBitmap(url);
    }

    /**
     * 把数据流存为 url 的缓存文件（先写临时文件，写完再改名，读的一方不会读到半个文件）
     */
    public File saveToDisk(String url, InputStream in) throws IOException {
        File file = fileOf(url);
        File tmp = new File(file.getPath() + ".tmp");
        OutputStream out = new FileOutputStream(tmp);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } finally {
            out.close();
            in.close();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("cannot save " + file);
        }
        return file;
    }

    /**
     * 后台下载到缓存；已缓存的不再下载。listener 可为 null
     */
    public void preload(final String url, final ImageLoadListener listener) {
        BackgroundExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = getCachedFile(url);
                    if (file == null) {
                        file = download(url);
                    }
                    notifyFinish(url, BitmapFactory.decodeFile(file.getAbsolutePath()), listener);
                } catch (Exception e) {
                    notifyFailed(url, e, listener);
                }
            }
        });
    }

    public void load(String url, ImageLoadListener listener) {
        preload(url, listener);
    }

    /**
     * 加载本地文件或网络图片（网络图片先存入缓存）
     */
    public void loadImage(final String path, final ImageLoadListener listener) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            preload(path, listener);
            return;
        }
        BackgroundExecutor.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    notifyFailed(path, new IOException("cannot decode " + path), listener);
                } else {
                    notifyFinish(path, bitmap, listener);
                }
            }
        });
    }

    private File download(String url) throws IOException {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return saveToDisk(url, response.body().byteStream());
        } finally {
            response.close();
        }
    }

    private void notifyFinish(final String path, final Bitmap bitmap, final ImageLoadListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgressChange(path, 100);
                listener.onLoadFinish(path, bitmap);
            }
        });
    }

    private void notifyFailed(final String path, final Exception e, final ImageLoadListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadFailed(path, e);
            }
        });
    }
}
