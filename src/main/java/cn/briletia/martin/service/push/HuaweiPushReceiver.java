/*
 * Receives Huawei push SDK callbacks. onToken saves a new device token to preferences when it
 * differs from the one PushTokenManager reports. onPushMsg parses the payload into a
 * HuaweiPushBean and either sends an AskPushAgainMessage to the server when push-again applies, or
 * shows a local notification and acknowledges the push through PushAckTask. onEvent handles taps
 * on notifications: it reads the first entry of the pushMsg array as an ExtraBean and broadcasts
 * it to PushClickReceiver. Each overridden method still calls its super implementation.
 */
package cn.briletia.martin.service.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.at;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.PushAckTask;
import cn.briletia.martin.util.DebugLog;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;

import com.google.gson.JsonSyntaxException;
import com.huawei.hms.support.api.push.PushReceiver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuaweiPushReceiver extends PushReceiver {

    /**
     * Computed once at class load through PrefKeys; the same key is used for writing in saveToken.
     */
    public static final String HUAWEI_TOKEN_KEY = PrefKeys.getKey("push_reg_id_huawei");

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        // Calls the two-argument super overload, not the three-argument one being overridden.
        super.onToken(context, token);
        String deviceToken;
        // The token argument is used first, and the "deviceToken" extra only when the argument is
        // empty.
        if (StringUtils2.isNotEmpty(token)) {
            deviceToken = token;
        } else {
            deviceToken = extras.getString("deviceToken");
        }

        if (StringUtils2.isNotEmpty(deviceToken)) {
            DebugLog.log("Huawei push token = " + deviceToken);

            // A token equal to the one PushTokenManager already reports is not written again.
            if (!deviceToken.equals(PushTokenManager.getInstance().getToken())) {
                saveToken(deviceToken);
            }
        }
    }

    private void saveToken(String token){
        if(!StringUtils2.isEmpty(token)){
            PreferenceUtils.putString(HUAWEI_TOKEN_KEY,token);
        }
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        DebugLog.log("Huawei onNotifyMsg\n" + extras.toString());

        // Other events skip straight to the super call at the end.
        if (event == Event.NOTIFICATION_OPENED) {
// 点击推送消息事件
            Intent pushClickIntent = new Intent(context, PushClickReceiver.class);

            // pushMsg is read as a JSON array of which only the first element is used; for an
            // empty array isNull(0) is true and nothing is broadcast.
            String pushMsg = extras.getString("pushMsg");
            try {
                JSONArray data = new JSONArray(pushMsg);
                if (!data.isNull(0)) {
                    HuaweiPushBean.ExtraBean extra = JsonUtils2.fromJson(data.get(0).toString(), HuaweiPushBean.ExtraBean.class);
                    // This bundle holds only the extra's fields, without the description and
                    // payload that showNotification's bundle carries.
                    pushClickIntent.putExtra("extra_push_data", extra.getBundle());
                    pushClickIntent.putExtra("extra_push_title", extra.getTitle());
                    context.sendBroadcast(pushClickIntent);
                }
            } catch (JSONException e) {
                // A malformed pushMsg is only logged; no broadcast is sent, but super.onEvent
                // still runs.
                e.printStackTrace();
            }
        }
        super.onEvent(context, event, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] data, Bundle extras) {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        String payload = new String(data);
        DebugLog.log("Huawei onPushMsg\n" + payload);
        try {
            HuaweiPushBean bean = JsonUtils2.fromJson(payload, HuaweiPushBean.class);
            // When parsing yields null, nothing is shown or acknowledged.
            if (bean != null) {
                // On the push-again path the message is neither shown nor acknowledged here; it is
                // only sent back to the server.
                if (shouldPushAgain(bean.getExtra())) {
                    askPushAgain(context, bean);
                    return super.onPushMsg(context, data, extras);
                }

                showNotification(context, bean);
                // Acknowledged as a first delivery (isAgain false) right after the notification is
                // posted.
                reportPushAgain(context, bean, false);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON is only logged, and super.onPushMsg still decides the return value.
            DebugLog.log("Huawei onPushMsg JSON error");
            e.printStackTrace();
        }

        return super.onPushMsg(context, data, extras);
    }

    private void reportPushAgain(Context context, HuaweiPushBean bean, boolean isAgain) {
        if (bean == null) return;

        HuaweiPushBean.ExtraBean extra = bean.getExtra();
        // Without an extra or a non-empty push id there is nothing to acknowledge.
        if (extra == null || !StringUtils2.isNotEmpty(extra.getPush_id())) {
            return;
        }
        String pushId = extra.getPush_id();
        new PushAckTask(context, pushId, isAgain).execute();
    }

    private void showNotification(Context context, HuaweiPushBean bean) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        at.d builder = new at.d(context);

        Intent pushClickIntent = new Intent(context,
                PushClickReceiver.class);
        pushClickIntent.putExtra("extra_push_data", bean.getBundle());
        pushClickIntent.putExtra("extra_push_title",
                bean.getTitle());

        String soundUri = null;
        // The extra's sound URI is used when present and non-empty, otherwise the app's bundled
        // raw "push" resource.
        if ((bean.getExtra() != null)
                && StringUtils2.isNotEmpty(bean.getExtra().getSound_uri())) {
            soundUri = bean.getExtra().getSound_uri();
        } else {
            soundUri = "android.resource://cn.briletia.martin/raw/push";
        }
        // A fixed id means each new notification replaces the previous one. Used as the
        // PendingIntent request code with FLAG_UPDATE_CURRENT, it also gives the existing
        // PendingIntent the newest extras, so a tap carries the latest message's data.
        final int notificationId = 666;
        PendingIntent contentIntent = PendingIntent.getBroadcast(context,
                notificationId, pushClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.c(bean.getTitle()).a(System.currentTimeMillis())
                .a(bean.getTitle())
                .b(bean.getDescription()).a(contentIntent).a(false).b(true)
                .a(Uri.parse(soundUri));

        // Resources are chosen by API level: before LOLLIPOP the logo drawable plus a bitmap from
        // loadLargeIcon, otherwise the text drawable and the green colour resource.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.a(R.drawable.ic_notification_logo);
            builder.a(loadLargeIcon(context,R.drawable.ic_notification_logo));
        } else {
            builder.a(R.drawable.ic_notification_text);
            builder.c(context.getResources().getColor(R.color.background_color_green));
        }

        android.app.Notification n = builder.a();
        notificationManager.notify(notificationId, n);
    }

    /**
     * Returns null when decoding fails or throws, and otherwise the image scaled to the system's
     * large notification icon size.
     */
    private Bitmap loadLargeIcon(Context context, int resId) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), resId);
            if (bm != null) {
                bm = Bitmap.createScaledBitmap(bm, (int) context.getResources().getDimension(
                        android.R.dimen.notification_large_icon_width), (int) context.getResources()
                        .getDimension(android.R.dimen.notification_large_icon_height), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            bm = null;
        }

        return bm;
    }

    private boolean shouldPushAgain(HuaweiPushBean.ExtraBean extra) {
        // All three must hold; for example, push_again = 1 while TimeUtils.isWithinPushTime
        // returns false falls through to a normal notification.
        return extra != null && extra.getPush_again() != 0 && TimeUtils.isWithinPushTime();
    }

    private void askPushAgain(Context context, HuaweiPushBean bean) {
        AskPushAgainMessage msg = new AskPushAgainMessage();
        msg.setTitle(bean.getTitle());
        msg.setDescription(bean.getDescription());
        // getExtra is non-null here because this is only reached after shouldPushAgain, which
        // requires a non-null extra.
        msg.setNotify_effect(bean.getExtra().getNotify_effect());
        msg.setIntent_uri(bean.getExtra().getIntent_uri());
        msg.setWeb_uri(bean.getExtra().getWeb_uri());
        msg.setPush_id(bean.getExtra().getPush_id());
        msg.setSound_uri(bean.getExtra().getSound_uri());
        // String concatenation turns a null brand into the text "null" rather than leaving the
        // field null.
        msg.setPhone_brand("" + Build.BRAND);
        msg.setApp_name(AppInfoUtils.getAppName(context));
        // One token is read from each of the three caches, reusing regId for each.
        String regId = RegIdCache.getInstance(context).getToken();
        msg.setXiaomi_device_token(regId);
        regId = UmengTokenCache.getInstance(context).getToken();
        msg.setUmeng_device_token(regId);
        regId = PushTokenManager.getInstance().getToken();
        msg.setHuawei_device_token(regId);

        JSONObject json = msg.toJsonObj();
        // If toJsonObj fails and returns null, no request is sent.
        if (json != null) {
            new ApiJob<>(ApiRequests.askPushAgain(json)).execute();
        }
    }
}
