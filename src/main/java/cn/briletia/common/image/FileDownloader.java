package cn.briletia.common.image;

import android.content.Context;

import cn.briletia.common.net.client.ClientFactory;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 把一个 url 下载进 ImageLoader 的磁盘缓存，已经缓存的不再下载。run() 在调用的线程里下载并回调，
 * 所以放到后台线程里执行。
 */
public class FileDownloader implements Runnable {

    /**
     * 下载进度与结果；下载失败时 file 为 null
     */
    public interface DownloadListener2 {
        void onProgress(int downloaded, int total);

        void onComplete(String url, File file);
    }

    private final String url;
    private final ImageLoader loader;
    private final DownloadListener2 listener;

    public FileDownloader(Context context, String url, ImageLoader loader, DownloadListener2 listener) {
        this.url = url;
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = loader.getCachedFile(url);
        if (file == null) {
            try {
                file = download();
            } catch (Exception e) {
                file = null;
            }
        }
        if (listener != null) {
            listener.onComplete(url, file);
        }
    }

    private File download() throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = ClientFactory.getPlainClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            final int total = (int) response.body().contentLength();
            InputStream in = new FilterInputStream(response.body().byteStream()) {
                private int downloaded;

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = super.read(b, off, len);
                    if (n > 0 && listener != null) {
                        downloaded += n;
                        listener.onProgress(downloaded, total);
                    }
                    return n;
                }
            };
            return loader.saveToDisk(url, in);
        }
    }
}
