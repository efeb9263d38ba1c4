/*
 * Builds and posts push notifications, and holds helper checks used by the push registers.
 * showNotification posts on the channel that createNotificationChannel sets up. Its click intent
 * goes to PushClickReceiver and carries the push extras and the title. The icon, color, main
 * process name, activity list and callback all come from the shared PushConfig singleton, so it
 * must be filled in before any of these methods run. getProcessName backs both isMainProcess here
 * and the process check in the Umeng register. The lifecycle callbacks start the Umeng agent when
 * a configured activity is created.
 */
package cn.briletia.push.notify;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cn.briletia.common.AppContext;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.receiver.PushClickReceiver;
import cn.briletia.push.register.UmengPushRegister;

import java.util.List;

public class PushNotifier {
    /**
     * 推送消息处理
     */
    public static void showNotification(Context context, Bundle bundle, String title, String message, int notificationId, boolean bigIcon, boolean needVibrate, String soundUri) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        // The channel id must match the one createNotificationChannel creates, or on Android O
        // and later the notification is not shown.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "MartinNotify");
        // A click is delivered to PushClickReceiver as a broadcast, with the push bundle under
        // extra_push_data and the title under extra_push_title.
        Intent intent = new Intent(context, PushClickReceiver.class);
        intent.putExtra("extra_push_data", bundle);
        intent.putExtra("extra_push_title", title);
        // notificationId is also the request code, and FLAG_UPDATE_CURRENT makes a later push with
        // the same id overwrite the extras of the earlier pending intent. Because notify below
        // uses the same id, two pushes with id 666 leave one notification, and it opens the second
        // push.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setOngoing(false)
                .setAutoCancel(true);
        // A null or empty soundUri leaves the sound to the defaults set above.
        if (!TextUtils.isEmpty(soundUri)) {
            builder.setSound(Uri.parse(soundUri));
        }
        // Below API 21 the large icon depends on bigIcon. From API 21 it depends on bigIcon
        // too, and a color is set as well.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(PushConfig.getInstance().smallIconRes);
            if (bigIcon) {
                builder.setLargeIcon(loadLargeIcon(context, PushConfig.getInstance().smallIconRes));
            }
        } else {
            builder.setSmallIcon(PushConfig.getInstance().smallIconRes);
            // colorRes must name a color resource, or this lookup throws
            // Resources.NotFoundException.
            builder.setColor(context.getResources().getColor(PushConfig.getInstance().colorRes));
            if (bigIcon) {
                // The large icon is the small icon resource scaled up, and it may be null when
                // loadLargeIcon fails.
                builder.setLargeIcon(loadLargeIcon(context, PushConfig.getInstance().smallIconRes));
            }
        }
        notificationManagerCompat.notify(notificationId, builder.build());
    }

    /**
     * Does nothing below API 26, where channels do not exist. The channel uses the same string for
     * its id and name, has high importance, plays a fixed raw sound resource and shows a green
     * light.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri soundUri = Uri.parse("android.resource://cn.briletia.martin/raw/push");
            NotificationChannel channel = new NotificationChannel("MartinNotify", "MartinNotify",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("martin push channel");
            channel.setSound(soundUri, null);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * The returned callbacks act only on activity creation. When the created activity is one of
     * PushConfig's activityClasses, or a subclass of one, the Umeng agent is started.
     */
    public static Application.ActivityLifecycleCallbacks createLifecycleCallbacks(Context context) {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                boolean isActivityMatch = isActivityMatch(activity, PushConfig.getInstance().activityClasses);
                if (isActivityMatch) {
                    // startPushAgent returns early by itself when the Umeng keys are missing.
                    UmengPushRegister.getInstance(AppContext.getContext()).startPushAgent();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    /**
     * Decodes the resource and scales it to the platform's notification large-icon width and
     * height. Returns null when decoding yields nothing or when any exception is thrown, which is
     * only printed.
     */
    private static Bitmap loadLargeIcon(Context context, int imageResId) {
        Bitmap largeIcon = null;
        try {
            Resources res = context.getResources();
            Bitmap bmp = BitmapFactory.decodeResource(res, imageResId);
            if (bmp != null) {
                largeIcon = Bitmap.createScaledBitmap(bmp, (int) res.getDimension(android.R.dimen.notification_large_icon_width), (int) res.getDimension(android.R.dimen.notification_large_icon_height), true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return largeIcon;
    }

    /**
     * 根据Pid获取当前进程名
     */
    public static String getProcessName(int pid, Context context) {
        // Scans the running app processes for the given pid and returns that process's name, or
        // null when no entry matches.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    private static boolean isActivityMatch(Activity activity, List<Class> matchList) {
        // A null activity, a null list and an empty list all mean no match.
        if (activity == null || matchList == null || matchList.size() == 0) {
            return false;
        }
        for (int i = 0; i < matchList.size(); i++) {
            Class currentMatch = matchList.get(i);
            // isAssignableFrom makes subclasses of a listed class match too, so listing a base
            // activity covers every activity derived from it.
            if (currentMatch.isAssignableFrom(activity.getClass())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMainProcess(Context context) {
        // An unknown process name counts as the main process, so this returns false only when a
        // name is found and differs from mainProcessName.
        String processName = PushNotifier.getProcessName(Process.myPid(), context);
        if (TextUtils.isEmpty(processName)) {
            return true;
        }
        return processName.equals(PushConfig.getInstance().mainProcessName);
    }

    public static void reportPushClick(Context context, String pushId, String title) {
        // Without a callback nothing is reported. The bundle carries push_id and title, with
        // isClick always false.
        if (PushConfig.getInstance().pushCallback != null) {
            Bundle extras = new Bundle();
            extras.putString("push_id", pushId);
            extras.putBoolean("isClick", false);
            extras.putString("title", title);
            PushConfig.getInstance().pushCallback.onReportPushClick(context, extras);
        }
    }
}
