package cn.briletia.common.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

/**
 * 用系统的 DownloadManager 下载一个文件，下载结束后在主线程回调结果。
 */
public class Download {

    public interface DownloadCallback {
        void onSuccess(String targetPath, String url, String mimeType);

        void onFailure(int statusCode, String error, String url);
    }

    /**
     * 一次下载请求，即系统的 DownloadManager.Request
     */
    public static class DownloadRequest extends DownloadManager.Request {
        public DownloadRequest(Uri uri) {
            super(uri);
        }
    }

    private final Context context;
    private DownloadCallback callback;

    public Download(Context context) {
        this.context = context.getApplicationContext();
    }

    public Download setCallback(DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 加入系统下载队列；系统没有下载服务时直接回调失败
     */
    public long enqueue(DownloadRequest request) {
        final DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        final long id;
        try {
            id = manager.enqueue(request);
        } catch (Exception e) {
            if (callback != null) callback.onFailure(-1, e.getMessage(), null);
            return -1;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                context.unregisterReceiver(this);
                deliverResult(manager, id);
            }
        };
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        return id;
    }

    private void deliverResult(DownloadManager manager, long id) {
        if (callback == null) return;
        Cursor cursor = manager.query(new DownloadManager.Query().setFilterById(id));
        try {
            if (cursor == null || !cursor.moveToFirst()) {
                callback.onFailure(-1, "download not found", null);
                return;
            }
            int status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
            String url = cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                callback.onSuccess(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI)), url,
                        cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_MEDIA_TYPE)));
            } else {
                int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
                callback.onFailure(reason, "download failed, status " + status, url);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }
}
