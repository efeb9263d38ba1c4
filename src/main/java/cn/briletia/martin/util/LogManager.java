/*
 * Writes logs through Logger, but always into a fixed log folder under external storage. While
 * debugEnabled is set, it also copies that folder into a backup subfolder at most once per day,
 * early in the morning. Writes chain writeLogValue → writeLog → this class's writeLogToFile →
 * Logger.writeLogToFile, and each step returns false when debugging is off. The backup is reached
 * through the instance that getInstance returns.
 */
package cn.briletia.martin.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Calendar;

public final class LogManager extends cn.briletia.common.util.Logger {

    private static volatile LogManager instance;
    /**
     * These paths are computed once, at class load, from the external storage directory.
     */
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String appDir = externalRoot + "/cn.briletia.martin";
    private static final String logDir = appDir + "/log";
    private static final String backupDir = logDir + "/backup";

    private LogManager(Context context) {
        super(context);
    }

    /**
     * 写入日志目录，忽略传入的filePath
     */
    public static boolean writeLogToFile(String filePath, String message, Object[] values) {

        if (!debugEnabled) {
            return false;
        }

        // This static method hides Logger's method of the same signature, so the call in writeLog
        // lands here, and whatever path is passed is replaced by logDir.
        return cn.briletia.common.util.Logger.writeLogToFile(logDir, message, values);

    }

    public static LogManager getInstance(Context context) {

        // Double-checked locking over the volatile field. Only the first call's context is kept;
        // the context passed in later calls is ignored.
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager(context);
                }
            }
        }

        return instance;
    }

    public static boolean writeLogValue(String message, Object value) {

        if (!debugEnabled) {
            return false;
        }

        return writeLog(message, new Object[]{value});
    }

    public static boolean writeLog(String message, Object[] values) {

        if (!debugEnabled) {
            return false;
        }

        return writeLogToFile(logDir, message, values);

    }

    private void backupLogs() {
        if (!cn.briletia.common.util.Logger.isExternalStorageMounted()) {
            return;
        }
        File logFolder = new File(logDir);
        if (!logFolder.exists()) {
            return;
        }
        File backupFolder = new File(backupDir);
        if (!backupFolder.exists()) {
            backupFolder.mkdir();
        }
        copyDirectory(logFolder, backupFolder);
    }

    /**
     * 每天备份一次日志
     */
    public void checkAndBackupLogs() {
        if (!debugEnabled) {
            return;
        }
        try {
            long curTime = System.currentTimeMillis();
            long lastCheckTime = PrefUtils.getLong(context, "CHECK_LOG");
            if (cn.briletia.common.util.TimeUtils3.isSameDay(curTime, lastCheckTime)) {
                return;
            }

            Calendar cl = Calendar.getInstance();
            cl.setTimeInMillis(curTime);
            int hour = cl.get(Calendar.HOUR_OF_DAY);
            // Backups run only when the hour is 3, 4 or 5: 02:59 gives hour 2 and returns, 05:59
            // gives 5 and goes on, 06:00 returns.
            if (hour < 3 || hour > 5) {
                return;
            }

            // The check time is saved before copying, so a backup that fails or throws is not
            // retried until another day.
            PrefUtils.putLong(context, "CHECK_LOG", curTime);
            backupLogs();

        } catch (Exception e) {
            return;
        }
    }

}
