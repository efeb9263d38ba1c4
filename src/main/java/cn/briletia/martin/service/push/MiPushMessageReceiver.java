package cn.briletia.martin.service.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import cn.briletia.common.net.request.push.PushRegistrationUploader;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.activity.account.AccountRefreshHelper;
import cn.briletia.martin.task.PushAckTask;
import cn.briletia.martin.util.DebugLog;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {
    /**
     * The click is acknowledged first with isClicked true, then the target page opens, and then an
     * account flag may be cleared. A message without an extra map gets no ack and no navigation.
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        if (message != null) {
            Map<String, String> extra = message.getExtra();
            if (extra != null) {
                String push_id = extra.get("push_id");
                ackPushMsg(context, message, true);
                jumpToOtherPage(context, message);

                if (StringUtils.isNotEmpty(push_id)) {
                    // Matching is by substring, so a push_id such as "order_change_7" clears the
                    // order flag. Because order_change is tested first, an id that contains both
                    // an order word and a coupon word clears only the order flag.
                    if (push_id.contains("order_change")) {
                        AccountRefreshHelper.updateOrderFlag(false);
                    } else if (push_id.contains("new_coupon") || push_id.contains("coupon_expiring")) {
                        AccountRefreshHelper.updateCouponFlag(false);
                    }
                }
            }
        }
    }

    private void jumpToOtherPage(Context context, MiPushMessage message) {
        Intent intent = getIntentByUrl(context, message);
        if (intent != null) {
            // A receiver's context is not an Activity, and starting an activity from such a
            // context needs this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * When both web_uri and intent_uri are present, web_uri wins. The intent_uri is used only when
     * web_uri is empty or is not an http or https URL.
     */
    private Intent getIntentByUrl(Context context, MiPushMessage message){
        Map<String, String> extra = message.getExtra();
        String wishUrl = extra.get("web_uri");
        String wishIntent = extra.get("intent_uri");
        String title = message.getTitle();
        Intent intent = new Intent();
        // URLUtil.isNetworkUrl accepts only http and https URLs, so a web_uri with any other
        // scheme falls through to the intent_uri test.
        if(StringUtils.isNotEmpty(wishUrl) && URLUtil.isNetworkUrl(wishUrl)){
            // String.valueOf turns a null title into the text "null", which is then sent as the
            // title parameter. A title "A&B" is sent as title=A%26B.
            try {
                // Both the title and the target URL are encoded, so their own '&' and '=' stay
                // inside their parameters.
                String url = "bd-martin://web?title=" + URLEncoder.encode(String.valueOf(title), "UTF-8") + "&url=" + URLEncoder.encode(wishUrl, "UTF-8");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } catch (UnsupportedEncodingException e) {
            }
        }else if(StringUtils.isNotEmpty(wishIntent) && wishIntent.startsWith("bd-martin")){
            Uri uri = Uri.parse(wishIntent);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }else{
            //go to main activity
            intent.setClass(context, SplashActivity.class);
        }
        return intent;
    }

    /**
     * Builds the notification for a pass-through message and posts it under the message's notify
     * id. Tapping it sends a broadcast instead of opening a page directly.
     */
    private void buildNotification(Context context, MiPushMessage message) {
        Map<String, String> extra = message.getExtra();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Intent clickIntent = new Intent(context, PushClickReceiver.class);
        Bundle bundle = new Bundle();
        // Every extra is copied as a string, so PushClickReceiver later finds web_uri, intent_uri
        // and push_id under the same keys.
        for (String key : extra.keySet()) {
            bundle.putString(key, extra.get(key));
        }
        int notifyEffect;
        // Integer.parseInt throws NumberFormatException for null as well as for non-numeric text,
        // so a missing notify_effect also falls back to 1. PushClickReceiver opens a link only for
        // 2 or 3, so 1 leads to SplashActivity.
        try{
            String effect = extra.get("notify_effect");
            notifyEffect = Integer.parseInt(effect);
        } catch (NumberFormatException e){
            DebugLog.log("notify_effect format error");
            notifyEffect = 1;
        }
        bundle.putInt("notify_effect", notifyEffect);

        clickIntent.putExtra("extra_push_data", bundle);

        String title = message.getTitle();
        clickIntent.putExtra("extra_push_title", title);
        String desc = message.getDescription();
        int notificationId = message.getNotifyId();

        // The notify id serves as the request code with FLAG_UPDATE_CURRENT. Messages with
        // different ids keep separate pending intents, and a repeated id overwrites the extras of
        // the earlier one.
        PendingIntent clickPendingIntent = PendingIntent.getBroadcast(context, notificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.c(title).a(System.currentTimeMillis()).a(title).b(desc).b(-1).a(clickPendingIntent).a(false).b(true);
        // Below API 21 only the logo drawable is set. From 21 on, a different drawable is set and
        // the green color resource is also passed to the builder.
        if (Build.VERSION.SDK_INT < 21) {
            builder.a(R.drawable.ic_notification_logo);
        } else {
            builder.a(R.drawable.ic_notification_text);
            builder.c(context.getResources().getColor(R.color.background_color_green));
        }
        // Posting under an id that is already shown replaces that notification rather than adding
        // a second one.
        notificationManager.notify(notificationId, builder.a());
    }

    /**
     * An arrived message is only acknowledged as not clicked. Unlike a pass-through message, no
     * notification is built here.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        if (message != null) {
            ackPushMsg(context, message, false);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // The notification is posted before the ack. A message without extras produces neither.
        if (message != null && message.getExtra() != null) {
            buildNotification(context, message);
            ackPushMsg(context, message, false);
        }
    }

    /**
     * The ack is sent only when push_id is non-empty. Messages without it are dropped without any
     * log.
     */
    private void ackPushMsg(Context context, MiPushMessage message, boolean isClicked) {
        if (message != null) {
            Map<String, String> extra = message.getExtra();
            if (extra != null && StringUtils.isNotEmpty(extra.get("push_id"))) {
                String pushId = extra.get("push_id");
                new PushAckTask(context, pushId, isClicked).execute();
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        DebugLog.log("on command result = " + message);
        // Only a register result with exactly one argument yields a regId. Any other command, or a
        // register result with more arguments, is only logged.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String regId = null;
        if ("register".equals(command)&&arguments!=null&&arguments.size()==1) {
            regId = cmdArg1;
        }
        if (regId != null) {
            RegIdCache regIdCache = RegIdCache.getInstance(context);
            String cacheRegId = regIdCache.getRegId();
            DebugLog.log("receive regId = " + regId + " cacheId = " + cacheRegId);
            // 获取regid 不相同则需重新传给服务器
            if (!regId.equals(cacheRegId)) {
                // The cache is written before the upload, so a later callback with the same id
                // finds it equal and does not upload again.
                regIdCache.setRegId(regId);
                PushRegistrationUploader.upload(true, null);
            }
        }
    }
}
