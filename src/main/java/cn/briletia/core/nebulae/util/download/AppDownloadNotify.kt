package cn.briletia.core.nebulae.util.download

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * 广告 APK 下载进度的通知。
 */
object AppDownloadNotify {
    private const val CHANNEL_ID = "chat"
    private const val NOTIFY_ID = 1999

    @JvmStatic
    fun setNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW)
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    @JvmStatic
    fun isNotificationEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    @JvmStatic
    fun show(
        context: Context,
        title: String,
        contentText: String,
        remoteViews: RemoteViews?,
        chanelId: String = CHANNEL_ID,
        pendingIntent: PendingIntent?
    ) {
        val builder = NotificationCompat.Builder(context, chanelId)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(contentText)
            .setOnlyAlertOnce(true)
            .setAutoCancel(true)
        if (remoteViews != null) builder.setCustomContentView(remoteViews)
        if (pendingIntent != null) builder.setContentIntent(pendingIntent)
        NotificationManagerCompat.from(context).notify(NOTIFY_ID, builder.build())
    }

    @JvmStatic
    fun dismissAll(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFY_ID)
    }
}
