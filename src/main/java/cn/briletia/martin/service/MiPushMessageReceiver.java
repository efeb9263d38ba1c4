/*
 * Handles Xiaomi push callbacks. A register command result with exactly one argument yields a reg
 * id, which is cached and uploaded only when it differs from the cached one. A notification
 * arrival is acknowledged with AckPushMsgTask using the push_id extra. A notification click
 * resolves a target intent from the extras, starts it, and clears a WalletFragment flag picked by
 * substrings of push_id. A pass-through message posts a notification built locally and is then
 * acknowledged. The click and pass-through paths share getIntentByUrl, which for an alert URI
 * opens the page itself and returns null.
 */
package cn.briletia.martin.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.activity.wallet.WalletFragment;
import cn.briletia.martin.api.request.push.PushRegIdUploader;
import cn.briletia.martin.task.AckPushMsgTask;
import cn.briletia.martin.util.AppLogger;
import cn.briletia.martin.util.PushRegIdCache;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 小米推送消息接收：处理通知、透传消息及注册结果。
 */
public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Sends the receipt under the id from the push_id extra. A message with no push_id passes null
     * as the id.
     */
    private void ackPushMsgReceived(Context context, MiPushMessage message) {
        if (message != null) {
            String impression_id = (String) message.getExtra().get("push_id");
            new AckPushMsgTask(context, impression_id).execute();
        }
    }

    /**
     * Posts a notification only when getIntentByUrl returns an intent. For an alert URI the page
     * has already been opened and nothing is posted.
     */
    private void buildNotification(Context context, MiPushMessage message, Map<String, String> extras) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent intent = null;
        intent = getIntentByUrl(context, message, extras);

        if (intent != null) {
            String title = message.getTitle();
            String content = message.getDescription();

            // PendingIntent的behavior一定要写对
            int id = message.getNotifyId();
            // The notify id serves as both the PendingIntent request code and the notification id.
            // A later message with the same id replaces the shown notification, and
            // FLAG_UPDATE_CURRENT refreshes the matching pending intent's extras instead of
            // keeping stale ones.
            PendingIntent pi = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            builder.c(title)
                    .setWhen(System.currentTimeMillis()).a(title) // 主标题
                    .b(content) // 副标题
                    .b(0xffffffff).a(pi) // 内容intent
                    .a(false).b(true);
            // Picks the drawable by API level: R.drawable.app_icon below 21, and from 21 on
            // R.drawable.ic_notification_cube plus the main_color_high color.
            if (Build.VERSION.SDK_INT < 21) {
                builder.a(R.drawable.app_icon);
            } else {
                builder.a(R.drawable.ic_notification_cube).c(context.getResources().getColor(R.color.main_color_high));
            }

            Notification notification = builder.a();
            nm.notify(id, notification);
        }
    }

    /**
     * Checks in order of precedence. A web_uri wins only if it is an http or https URL. Otherwise
     * an intent_uri starting with bd-martin is used. Otherwise the intent falls back to
     * SplashActivity.
     */
    private Intent getIntentByUrl(Context context, MiPushMessage message, Map<String, String> extras) {
        String webUri = extras.get("web_uri");
        String intentUri = extras.get("intent_uri");
        String title = message.getTitle();

        Intent intent = new Intent();
        if (StringUtils.isNotEmpty(webUri) && URLUtil.isNetworkUrl(webUri)) {// 网页类操作
            try {
                // Both values are URL-encoded so that characters like & and = inside them cannot
                // split the query. String.valueOf turns a null title into the text "null" rather
                // than passing null to URLEncoder.encode.
                String realUrl = "bd-martin://web?title=" + URLEncoder.encode(String.valueOf(title), "UTF-8") + "&url=" + URLEncoder.encode(webUri, "UTF-8");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realUrl));
            } catch (UnsupportedEncodingException e) {
            }
        } else if (StringUtils.isNotEmpty(intentUri) && intentUri.startsWith("bd-martin")) {// 应用页面
            // The app URI is used exactly as sent. Only its prefix was checked.
            Uri uri = Uri.parse(intentUri);
            intent = new Intent(Intent.ACTION_VIEW, uri);

            // An alert page is started right away. NEW_TASK is needed because the context is not
            // an Activity. Returning null stops the callers from posting a notification or
            // starting the page a second time.
            if ("alert".equals(uri.getHost())) {// alert 页面在这里直接打开
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                intent = null;//不返回intent,返回空
            }
        } else {
            // Also reached when web_uri is present but not a network URL and intent_uri does not
            // qualify, so every message has a target.
            intent.setClass(context, SplashActivity.class);
        }
        return intent;
    }

    /** 处理用户点击通知后的跳转 */
    private void jumpToOtherPage(Context context, Map<String, String> extras, MiPushMessage message) {
        // The intent is null only for an alert page, which getIntentByUrl has already opened.
        // NEW_TASK is required to start an activity from this non-Activity context.
        Intent intent = getIntentByUrl(context, message, extras);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /** 订单更新的存储 */
    private void saveOrderUpdateTime(Context context, Map<String, String> extras) {
        // A static call, so no fragment instance has to exist when the push is handled.
        WalletFragment.setOrderUpdated(false);
    }

    /** 优惠券更新的存储 */
    private void saveWalletUpdateTime(Context context, Map<String, String> extras) {
        WalletFragment.setWalletUpdated(false);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        AppLogger.log("on command result = " + message);

        // Only the register command is processed. Any other command returns right after logging.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String regId = null;

        if ("register".equals(command)) {
            // A reg id is taken only when there is exactly one argument. For example, two
            // arguments leave regId null, so nothing is cached or uploaded.
            if (arguments != null && arguments.size() == 1) {
                regId = cmdArg1;
            }
        } else {
            return;
        }

        if (regId != null) {
            PushRegIdCache cache = PushRegIdCache.getInstance(context);
            String cacheRegId = cache.getRegId();

            AppLogger.log("receive regId = " + regId + " cacheId = " + cacheRegId);

            // A null cached id compares unequal, so the first registration always uploads. The
            // cache is written before the upload, so a repeated callback with the same id does not
            // upload again.
            if (!regId.equals(cacheRegId)) {// 只在手机rigId改变时候才上传
                cache.setRegId(regId);
                PushRegIdUploader.upload(context, true, null);
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // On arrival the message is only acknowledged. Nothing is opened or posted here.
        if (message != null) {
            ackPushMsgReceived(context, message);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (message == null) {
            return;
        }
        Map<String, String> extras = message.getExtra();
        if (extras == null) {
            return;
        }
        // The jump below runs whether or not push_id is present. Only the flag update depends on
        // it.
        String pushId = extras.get("push_id");
        jumpToOtherPage(context, extras, message);

        if (pushId == null) {
            return;
        }
        // Matching is by substring and checked in order. For example, an id containing both
        // order_change and new_coupon updates only the order flag.
        if (pushId.contains("order_change")) {
            saveOrderUpdateTime(context, extras);
        } else if (pushId.contains("new_coupon") || pushId.contains("coupon_expiring")) {
            saveWalletUpdateTime(context, extras);
        }
    }

    /**
     * 透传消息：自行构建通知并回执。
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        if (message == null) {
            return;
        }
        Map<String, String> extras = message.getExtra();
        if (extras == null) {
            return;
        }
        // The notification is built before the acknowledgement. For an alert URI the page opens
        // here and no notification is posted, but the acknowledgement is still sent.
        buildNotification(context, message, extras);
        ackPushMsgReceived(context, message);
    }
}
