package cn.briletia.martin.activity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.briletia.common.AppContext;
import cn.briletia.common.cache.CacheDirs;
import cn.briletia.common.net.client.ClientFactory;
import cn.briletia.common.rx.CallbackJob;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.common.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载 tab 图标：图片保存到缓存目录并解码成 Bitmap（GIF 取文件用）。地址为空时结果里两者都为空。
 */
public class ImageDownloadTask extends CallbackJob<ImageDownloadTask.DownloadResult> {
    private final String url;

    public ImageDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected DownloadResult compute() throws Throwable {
        DownloadResult result = new DownloadResult();
        if (StringUtils.isBlank(url)) {
            return result;
        }
        File dir = CacheDirs.getCacheFile(AppContext.getContext(), "tab_icons");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        File file = new File(dir, CodecUtils2.md5String(url));
        // 同一地址只下载一次
        if (!file.exists() || file.length() == 0) {
            Request request = new Request.Builder().url(url).build();
            try (Response response = ClientFactory.getPlainClient().newCall(request).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("download failed: " + response.code());
                }
                byte[] bytes = response.body().bytes();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }
            }
        }
        result.file = file;
        result.bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        return result;
    }

    public static class DownloadResult {
        public Bitmap bitmap;
        public File file;
    }
}
