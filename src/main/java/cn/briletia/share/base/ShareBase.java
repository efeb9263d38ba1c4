/*
 * Base for share channels. It keeps a weak reference to the launching Activity, a process-wide
 * application Context and a default callback that reports outcomes with toasts. Subclasses call
 * share(callback, token) after a request is sent. That registers the callback with ShareController
 * under the subclass's getChannel(), so a result that arrives later can reach it.
 */
package cn.briletia.share.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import cn.briletia.share.ShareApi;
import cn.briletia.share.ShareCallback;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareController;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class ShareBase implements ShareApi {

    /**
     * Static, so each new instance overwrites it with its own Activity's application context, and
     * every instance then reads that one value.
     */
    private static Context appContext;
    protected Reference<Activity> activityRef;
    /**
     * Used when a caller passes no callback; onOvertime and onStart do nothing.
     */
    protected ShareCallback listener = new ShareCallback() {

        @Override
        public void onSuccess(ShareChannel channel, String token) {
            Toast.makeText(getAppContext(), "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPrepared(ShareChannel channel, String token) {
            Toast.makeText(getAppContext(), "应用不存在或版本低，请下载最新版应用", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onOvertime(ShareChannel channel, String token) {

        }

        @Override
        public void onFailed(ShareChannel channel, String token) {
            Toast.makeText(getAppContext(), "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCanceled(ShareChannel channel, String token) {
            Toast.makeText(getAppContext(), "分享已取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onStart(ShareChannel channel) {

        }
    };

    public ShareBase(Activity activity) {
        // Held weakly, so this object does not keep the Activity from being collected.
        activityRef = new WeakReference<>(activity);
        appContext = activity.getApplicationContext();
    }

    protected static Context getAppContext() {
        return appContext;
    }

    protected void share(ShareCallback callback, String token) {
        if (getChannel() == ShareChannel.FRIEND_CIRCLE) {
            ShareChannel channel = ShareChannel.WEIXIN;
        }
        ShareController.getInstance(getAppContext()).registerCallback(getChannel(), callback, token);
    }

    protected abstract ShareChannel getChannel();
}
