/*
 * Downloads an APK over HTTP into the app's external downloads folder, shows progress in a custom
 * notification, and opens the installer when the finished notification is tapped. downApk checks
 * the install-unknown-apps permission on Android O and later, then downloadAPK runs the transfer
 * in a coroutine on the IO dispatcher and switches to the main thread for each notification
 * change. The singleton holds the current callback, job, file path and notification views, which
 * both broadcast receivers read, so a new download redirects later clicks, cancels and install
 * checks to the new file. After the click, an install receiver is registered and unregisters
 * itself after the first broadcast it accepts.
 */
package cn.briletia.core.nebulae.util.download

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.RemoteViews

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import cn.briletia.core.R
import cn.briletia.core.manager.NebulaeManager
import cn.briletia.core.utils.Dog
import cn.briletia.core.utils.ext.AppScope

import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object DownloadApkUtil {

    /**
     * Callback of the most recent download; the receivers call it, so starting a new download
     * replaces the earlier listener.
     */
    private var mCurrentCallBack: DownloadCallBack? = null
    private var mJob: Job? = null
    /**
     * Path of the most recent APK; the click and cancel receivers act on whatever this holds when
     * the broadcast arrives.
     */
    internal var mLastFilePath: String = ""
    /**
     * Created by sendNotify; updateNotify and finishNotify dereference it with !!, so sendNotify
     * must run first.
     */
    private var mNotifyViews: RemoteViews? = null

    fun downApk(url: String, back: DownloadCallBack?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without the permission, nothing is downloaded and no callback fires; the caller must
            // call downApk again after the user grants it.
            if (NebulaeManager.mContext.packageManager.canRequestPackageInstalls()) {
                downloadAPK(
                    url, back
                )
            } else {
                startInstallPermissionSettingActivity()
            }
        } else {
            downloadAPK(
                url, back
            )
        }
    }

    /**
     * 下载APK文件并在通知栏显示进度
     *
     * @param url 　apk文件的下载地址
     */
    private fun downloadAPK(
        url: String,
        callBack: DownloadCallBack?
    ) {
        mCurrentCallBack = callBack
        // Cancellation is cooperative: the old download stops at its next isActive check in the
        // read loop.
        if (mJob != null && mJob!!.isActive) {
            mJob!!.cancel()
        }
        // A millisecond timestamp gives a fresh name per call, e.g. .../Download/12345.apk.
        mLastFilePath =
            "${NebulaeManager.mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString()}/${System.currentTimeMillis()}.apk"
        Dog.d("download", "$mLastFilePath")
        // Captured locally so the catch block deletes this download's file even if a later call
        // changes mLastFilePath.
        val filePath = mLastFilePath
        mJob =
            AppScope.launch(Dispatchers.IO) {
                // Runs before any progress update, so mNotifyViews exists when updateNotify is
                // called.
                withContext(Dispatchers.Main) { sendNotify() }
                try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    try {
                        // contentLength is -1 when the server sends no length; then the total > 0
                        // check skips every progress update.
                        val total = connection.contentLength
                        var percent = 0
                        connection.inputStream.use { input ->
                            FileOutputStream(mLastFilePath).use { output ->
                                val buffer = ByteArray(8192)
                                var downloaded = 0L
                                // If the job is cancelled the loop ends early; the following
                                // withContext call then throws a cancellation exception, which the
                                // catch handles by deleting the file and clearing notifications.
                                while (isActive) {
                                    val read = input.read(buffer)
                                    if (read == -1) break
                                    output.write(buffer, 0, read)
                                    downloaded += read
                                    if (total > 0) {
                                        // E.g. 512000 of 1024000 bytes gives 50; the notification
                                        // is redrawn only when this integer changes, so at most
                                        // about 100 times.
                                        val current = (downloaded * 100 / total).toInt()
                                        if (current != percent) {
                                            percent = current
                                            withContext(Dispatchers.Main) { updateNotify(percent) }
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        // Runs on success and failure alike, before the finish or failure
                        // handling.
                        connection.disconnect()
                    }
                    withContext(Dispatchers.Main) {
                        finishNotify()
                        callBack?.onDownLoadFinish()
                    }
                } catch (e: Exception) {
                    // On failure no callback method is called; the caller only sees that
                    // onDownLoadFinish never arrives.
                    Dog.d("download", "download failed: ${e.message}")
                    File(filePath).delete()
                    withContext(Dispatchers.Main) { cancelNotify() }
                }
            }
        // Called on the caller's thread right after launch, so it may run before or after the
        // coroutine starts.
        callBack?.onDownLoadStart()
    }

    /**
     * Returns null when the file is missing; otherwise an ACTION_VIEW intent with the APK MIME
     * type.
     */
    fun getInstallAppIntent(filePath: String): Intent? {
        val file = File(filePath)
        if (!file.exists()) {
            return null
        }
        val install = Intent(Intent.ACTION_VIEW)
        val fileUri: Uri = getUriForFile(file)
        install.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // A content URI is unreadable to the installer without these grant flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION);   //对目标应用临时授权该Uri所代表的文件
        }
        install.setDataAndType(fileUri, "application/vnd.android.package-archive")
        return install
    }

    private fun getUriForFile(file: File): Uri {
        val uri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, or FileProvider
            // throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(
                NebulaeManager.mContext,
                NebulaeManager.mContext.packageName + ".NebulaeProvider",
                file
            )
        } else {
            uri = Uri.fromFile(file)
        }
        return uri
    }

    /**
     * 注册应用安装完成的广播接收器
     */
    private fun registerInstallAppBroadcastReceiver() {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.PACKAGE_ADDED")
        filter.addAction("android.intent.action.PACKAGE_REPLACED")
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name,
        // which onReceive compares.
        filter.addDataScheme("package")
        NebulaeManager.mContext.registerReceiver(
            mInstallAppBroadcastReceiver, filter
        )
    }


    private val mInstallAppBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // If the archive cannot be parsed this is null and every package broadcast passes the
            // filter below.
            val apkPackage =
                context.packageManager.getPackageArchiveInfo(mLastFilePath, 0)?.packageName
            if (apkPackage != null && intent.data?.schemeSpecificPart != apkPackage) return
            // Only PACKAGE_ADDED reports completion; a PACKAGE_REPLACED that passes the filter
            // just unregisters the receiver.
            if (TextUtils.equals(
                    "android.intent.action.PACKAGE_ADDED",
                    intent.action
                ) && mCurrentCallBack != null
            ) {
                mCurrentCallBack?.onInstallFinish()
            }
            // One-shot: removed after the first accepted broadcast, so each click registers a
            // fresh listener.
            NebulaeManager.mContext.unregisterReceiver(this)
        }
    }

    /**
     * 发送通知
     */
    private fun sendNotify() {
        mNotifyViews =
            RemoteViews(NebulaeManager.mContext.packageName, R.layout.nebulae_view_custom_notify)
        // The progress bar is shown from the start; finishNotify later swaps it for the finish
        // text.
        mNotifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.VISIBLE)
        AppDownloadNotify.show(
            context = NebulaeManager.mContext,
            title = "",
            contentText = "",
            remoteViews = mNotifyViews,
            chanelId = "chat",
            pendingIntent = null
        )
    }

    private fun updateNotify(progress: Int) {
        // When notifications are disabled, progress is skipped but the download continues.
        if (AppDownloadNotify.isNotificationEnabled(NebulaeManager.mContext)) {
            mNotifyViews!!.setProgressBar(R.id.pb_custom_notify, 100, progress, false)
            AppDownloadNotify.show(
                context = NebulaeManager.mContext,
                title = "",
                contentText = "",
                remoteViews = mNotifyViews,
                chanelId = "chat",
                pendingIntent = null
            )
        }
    }

    /**
     * 下载完成，点击通知进行安装
     */
    private fun finishNotify() {
        val intent = Intent(NebulaeManager.mContext, DownloadApkBroadcastReceiver::class.java)
        intent.action = "notification_clicked"
        // DownloadApkBroadcastReceiver passes this value to NotificationManager.cancel as the
        // notification ID.
        intent.putExtra(DownloadApkBroadcastReceiver.TYPE, 1999)
        val pendingIntent = PendingIntent.getBroadcast(NebulaeManager.mContext, 0, intent, 0)
        mNotifyViews!!.setTextViewText(R.id.tv_custom_notify_finish, "下载完成，请点击进行安装")
        mNotifyViews!!.setViewVisibility(R.id.pb_custom_notify, View.GONE)
        mNotifyViews!!.setViewVisibility(R.id.tv_custom_notify_finish, View.VISIBLE)
        AppDownloadNotify.show(
            context = NebulaeManager.mContext,
            title = "",
            contentText = "",
            remoteViews = mNotifyViews,
            chanelId = "chat",
            pendingIntent = pendingIntent
        )
    }

    /**
     * Clears every notification shown through AppDownloadNotify, not only the download one.
     */
    private fun cancelNotify() {
        AppDownloadNotify.dismissAll(NebulaeManager.mContext)
    }

    /**
     * 跳转到允许安装未知来源应用的设置界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    fun startInstallPermissionSettingActivity() {
        // Opens this app's own "install unknown apps" settings page.
        val uri: Uri = Uri.parse("package:" + NebulaeManager.mContext.packageName)
        val intent =
            Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        NebulaeManager.mContext.startActivity(intent)
    }

    /**
     * 下载与安装的回调
     */
    interface DownloadCallBack {
        fun onDownLoadStart()

        fun onDownLoadFinish()
        /**
         * onInstallStart fires when the finished notification is tapped; onInstallFinish fires
         * when PACKAGE_ADDED arrives for the downloaded package.
         */
        fun onInstallStart()
        fun onInstallFinish()
    }

    /**
     * 通知栏点击与取消的广播接收器
     */
    class DownloadApkBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // -1 means the extra is absent; any other value is treated as a notification ID to
            // cancel.
            val id = intent.getIntExtra(TYPE, -1)
            if (id != -1) {
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(id)
            }
            if ("notification_clicked" == action) {
                //下载完成，构造安装的intent, 进入APK的安装界面
                val stopInstallations = getInstallAppIntent(mLastFilePath)
                if (stopInstallations != null) {
                    context.startActivity(stopInstallations)
                }
                //通知安装开始的回调
                if (mCurrentCallBack != null) {
                    mCurrentCallBack?.onInstallStart()
                    // The install receiver is registered only when a callback exists, since it
                    // only reports to that callback.
                    registerInstallAppBroadcastReceiver()
                }
            }
            //取消下载
            if ("notification_cancelled" == action) {
                // Stops the running download and removes the file at the current path, whether
                // partial or complete.
                mJob?.cancel()
                val file = File(mLastFilePath)
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        companion object {
            const val TYPE = "downloadApk"
        }
    }
}
