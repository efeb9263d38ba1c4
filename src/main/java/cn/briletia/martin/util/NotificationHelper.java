/*
 * Builds and posts system notifications, and sends the user to the system notification settings
 * when notifications are switched off. createDefaultChannels registers two channels, "chat" and
 * "other", on Android 8.0 and later. showNotification expects the channelId it is given to be
 * registered already. Before posting, showNotification calls isChannelEnabled. That method checks
 * the app-wide switch, through NotificationManagerCompat on 7.0 and later or by reflection on
 * AppOpsManager below that, and then checks the channel's importance. If either is off, it opens
 * the matching settings screen and the notification is dropped. The two showNotificationWithViews
 * variants fill in defaults and delegate to showNotification.
 */
package cn.briletia.martin.util;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.briletia.martin.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {

    /**
     * 创建渠道
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(Context context, String channelId, String channelName, int importance) {

        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        // 是否在桌面icon右上角展示小圆点
        channel.setShowBadge(false);
        // 开启指示灯
        channel.enableLights(true);
        // 关闭振动
        channel.enableVibration(false);
        // On Android 8.0 and later, the channel's sound and vibration settings take precedence
        // over the builder defaults set in showNotification, so notifications in these channels
        // stay silent.
        channel.setSound(null, null);
        // 锁屏上显示通知内容
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // 设置通知出现时的闪关（如果 android 设备支持的话）
        channel.setLightColor(Color.BLUE);
        // 该渠道中的通知可以绕过勿扰模式
        channel.setBypassDnd(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling this again with an existing id is allowed. The system keeps the user's own
        // choices for that channel, so re-registering at every start does not reset them.
        notificationManager.createNotificationChannel(channel);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean isNotificationEnabled(Context context) {
        // From 7.0 on, the support library's areNotificationsEnabled is used. Older versions fall
        // through to the reflective AppOps check below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            return notificationManagerCompat.areNotificationsEnabled();
        }
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getPackageName();
        int uid = appInfo.uid;

        Class appOpsClass;

        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            // checkOpNoThrow is called with the op code, uid and package, and only MODE_ALLOWED
            // counts as enabled. Any reflection failure is printed and reported as disabled.
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
                    String.class);


            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");
            // OP_POST_NOTIFICATION is static, so the argument to Field.get is ignored.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Boolean isChannelEnabled(Context context, NotificationManager manager, String channelId) {
        // Besides returning false, this opens the app's notification settings as a side effect.
        if (!isNotificationEnabled(context)) {
            openNotificationSettings(context, null);
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The importance is read straight from the returned channel, so channelId must already
            // be registered through createDefaultChannels or createNotificationChannel.
            NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);

            // IMPORTANCE_NONE means the user has blocked this one channel. That channel's own
            // settings page is opened.
            if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                openNotificationSettings(context, notificationChannel.getId());
                return false;
            }
        }

        return true;
    }

    public static void createDefaultChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Both channels use high importance, so on 8.0+ they can pop up as heads-up
            // notifications.
            createNotificationChannel(context, "chat", "新消息通知", NotificationManager.IMPORTANCE_HIGH);
            createNotificationChannel(context, "other", "其他通知", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * 通知推送方法
     * @param notificationId
     *         通知ID
     */
    public static void showNotification(Context context, int largeIcon, int smallIcon, String title, String subText, String msg, int propt
            , String ticker, RemoteViews remoteView, int notificationId, String channelId, PendingIntent pendingIntent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From 4.4 on, posting is gated by isChannelEnabled. Below 4.4, the notification is posted
        // without any check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Android 4.4 版本号
            if (!isChannelEnabled(context, notificationManager, channelId)) {
                return;
            }
        }

        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From 8.0 on, the builder must be bound to a channel id. Older versions use the
            // constructor without a channel.
            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        Resources res = context.getResources();
        builder
                // 设置大图标
                .setLargeIcon(BitmapFactory.decodeResource(res, largeIcon == 0 ? R.mipmap.launcher : largeIcon))
                // 设置小图标
                .setSmallIcon(smallIcon == 0 ? R.mipmap.launcher : smallIcon)
                // 设置内容文本
                .setContentText(TextUtils.isEmpty(msg) ? null : msg)
                // 设置标题
                .setContentTitle(TextUtils.isEmpty(title) ? null : title)
                //设置子title
                .setSubText(TextUtils.isEmpty(subText) ? null : subText)
                //设置优先级
                .setPriority(propt)
                //设置提示文本
                .setTicker(TextUtils.isEmpty(ticker) ? "您有一条新的消息" : ticker)
                // 设置自定义视图
                .setContent(remoteView)
                // 显示通知的时间
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                // 点击后自动取消
                .setAutoCancel(true)
                // 设置默认声音和振动
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setFullScreenIntent(pendingIntent, true);
        // Posting with an id that is already showing replaces that notification.
        // showNotificationWithViewsDefaultId always uses id 0, so each of its calls replaces the
        // previous one.
        notificationManager.notify(notificationId, builder.build());
    }

    public static void showNotificationWithViews(Context context, String title, String content,
                                                 RemoteViews remoteView, int notificationId, String channelId,
                                                 PendingIntent pendingIntent) {
        // Passes 0 for both icons, so the launcher icon is used. Priority 0 is the default
        // priority, and a null ticker gets the default text.
        showNotification(context, 0, 0, title, null, content, 0, null, remoteView, notificationId, channelId, pendingIntent);
    }

    public static void showNotificationWithViewsDefaultId(Context context, String title, String content,
                                                          RemoteViews remoteView, String channelId,
                                                          PendingIntent pendingIntent) {
        showNotificationWithViews(context, title, content, remoteView, 0, channelId, pendingIntent);
    }

    /**
     * 打开系统设置中的通知设置界面
     * @param channelId
     *         Android 8.0系统打开指定的通知渠道的设置界面，传入空值时打开应用的通知设置界面
     */
    public static void openNotificationSettings(Context context, String channelId) {
        // Chooses the settings screen by SDK level. On 8.0+, a non-empty channelId opens that
        // channel's page and an empty one opens the app's page.
        Intent intent = new Intent();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(channelId)) {
                // Android 8.0 使用APP_NOTIFICATION_SETTINGS
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            } else {
                // Android 8.0 使用CHANNEL_NOTIFICATION_SETTINGS
                intent.setAction(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            }

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0-7.1 使用APP_NOTIFICATION_SETTINGS
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            // On 5.0 to 7.1, the settings screen reads the package and uid from these plain extra
            // keys instead of EXTRA_APP_PACKAGE.
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // Android 4.4 使用APPLICATION_DETAILS_SETTINGS
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else {
            //其他版本打开系统设置
            intent.setAction(Settings.ACTION_SETTINGS);
        }
        // This also runs from inside isChannelEnabled, so showing a notification can bring up a
        // settings screen.
        context.startActivity(intent);
    }
}
