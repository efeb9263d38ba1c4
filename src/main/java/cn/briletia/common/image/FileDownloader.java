package cn.briletia.common.image;

import android.content.Context;

import cn.briletia.common.net.client.ClientFactory;

import java.io.File;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 在当前线程把一个地址下载进 ImageLoader 的缓存（已缓存的不再下载），结束后回调 onFinish；
 * 下载失败时回调的文件为 null。提交到线程池执行。
 */
public class FileDownloader implements Runnable {
    public interface DownloadListener2 {
        void onProgress(int current, int increment);

        void onFinish(String key, File file);
    }

    private final Context context;
    private final String url;
    private final ImageLoader loader;
    private final DownloadListener2 listener;

    public FileDownloader(Context context, String url, ImageLoader loader, DownloadListener2 listener) {
        this.context = context;
        this.url = url;
        this.loader = loader;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = loader.getCachedFile(url);
        if (file == null) {
            Request request = new Request.Builder().url(url).build();
            try (Response response = ClientFactory.getPlainClient().newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    file = loader.saveToDisk(url, response.body().byteStream());
                }
            } catch (Exception e) {
                file = null;
            }
        }
        if (listener != null) {
            listener.onFinish(url, file);
        }
    }
}
