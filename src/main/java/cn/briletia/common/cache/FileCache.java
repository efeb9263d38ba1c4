package cn.briletia.common.cache;

import android.content.Context;

import cn.briletia.common.AppContext;
import cn.briletia.common.concurrent.AppExecutors;
import cn.briletia.common.net.client.ClientFactory;
import cn.briletia.common.util.CodecUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 按 url 缓存下载的文件（网页注入的 js、消息里的图片等），文件名为 url 的 md5。
 */
public class FileCache {
    private static final String CACHE_DIR_NAME = "files";

    private static volatile FileCache instance;

    private final File dir;

    /**
     * 下载结果在主线程回调
     */
    public interface DownloadListener {
        void onDownloaded(String url, File file);

        void onFailed(String url, Exception e);
    }

    public FileCache(File dir) {
        this.dir = dir;
    }

    public static FileCache getInstance() {
        return getInstance(AppContext.getContext());
    }

    public static FileCache getInstance(Context context) {
        if (instance == null) {
            synchronized (FileCache.class) {
                if (instance == null) {
                    instance = new FileCache(CacheDirs.getCacheFile(context, CACHE_DIR_NAME));
                }
            }
        }
        return instance;
    }

    /**
     * url 对应的缓存文件；还没有下载过时返回 null
     */
    public File getFile(String url) {
        File file = getCacheFile(url);
        return file != null && file.exists() ? file : null;
    }

    /**
     * url 对应的缓存位置，文件不一定存在
     */
    public File getCacheFile(String url) {
        if (url == null || url.length() == 0) return null;
        return new File(dir, CodecUtils2.md5String(url));
    }

    /**
     * 把流写入 url 对应的缓存文件：先写临时文件，写完再改名，读的一方不会看到写了一半的文件
     */
    public File save(String url, InputStream in) throws IOException {
        File file = getCacheFile(url);
        if (file == null) throw new IOException("no url");
        if (!dir.exists() && !dir.mkdirs() && !dir.exists()) throw new IOException("can't create " + dir);
        File tmp = new File(dir, file.getName() + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new IOException("can't write " + file);
        }
        return file;
    }

    /**
     * 在后台下载 url 到缓存，listener 可以为 null
     */
    public void download(final String url, final DownloadListener listener) {
        AppExecutors.io().execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Exception error = null;
                try {
                    file = downloadNow(url);
                } catch (Exception e) {
                    error = e;
                }
                notifyListener(listener, url, file, error);
            }
        });
    }

    /**
     * 在当前线程下载 url 到缓存
     */
    protected File downloadNow(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = ClientFactory.getPlainClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return save(url, response.body().byteStream());
        }
    }

    private static void notifyListener(final DownloadListener listener, final String url, final File file, final Exception error) {
        if (listener == null) return;
        AppContext.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onDownloaded(url, file);
                } else {
                    listener.onFailed(url, error);
                }
            }
        });
    }
}
