/*
 * Static logging calls forward to android.util.Log only while the public debugEnabled flag is
 * true, which it is not by default; tags and messages are concatenated with an empty string, so
 * null prints as null. writeLogToFile builds a timestamped, tab-separated row with formatValue and
 * appends it through appendToFile. Instances, built only through the protected constructor, keep
 * the application context and a main-thread Handler and offer file copy and move helpers.
 */
package cn.briletia.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 一个普通的日志工具，作用跟Log类似，也是使用Android的Log系统。<br/>
 */
public class Logger {
    /**
     * Read at each call, so a change takes effect at once for every static log method and for file
     * logging.
     */
    public static boolean debugEnabled = false;

    /**
     * Synchronized on the class so appends from different threads don't interleave; returns false
     * if opening, writing or closing fails.
     */
    protected synchronized static boolean appendToFile(File file, String content) {
        if (file == null || content == null) return false;

        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.write(content);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                writer.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return true;
    }

    public static void debug(String message) {
        debugWithTag("Briletia", message);
    }

    public static void debugWithTag(String tag, String message) {
        if (!debugEnabled) {
            return;
        }

        Log.d("" + tag, "" + message);
    }

    public static void error(String message) {
        errorWithTag("Briletia", message);
    }

    public static void errorWithTag(String tag, String message) {
        // Passes no throwable.
        errorWithThrowable("" + tag, "" + message, null);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (!debugEnabled) {
            return;
        }
        Log.e("" + tag, "" + message, throwable);
    }

    /**
     * Pads values into columns: an Integer is left-aligned in 9 characters, a Float or Double in
     * 15 with six decimals, and anything else uses its string form. Each value ends with a tab, so
     * 42 becomes 42, seven spaces, then a tab.
     */
    private static String formatValue(Object object) {
        String formatStr = new String();
        if (object instanceof Integer){
            formatStr = String.format("%-9d\t",((Integer) object).intValue());
            return formatStr;
        }
        if (object instanceof Float) {
            formatStr = String.format("%-15f\t",
                    ((Float) object).floatValue());
            return formatStr;
        }
        if (object instanceof Double){
            formatStr = String.format("%-15f\t",
                    ((Double) object).doubleValue());
            return formatStr;
        }
        formatStr = object+"\t";
        return formatStr;
    }

    public static String getCurrentTimeString() {
        return formatTime(System.currentTimeMillis());
    }

    public static String formatTime(long timestamp) {
        return TimeUtils3.formatDateTimeSeconds(timestamp);
    }

    public static void infoWithTag(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.i("" + tag, "" + message);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * A CharSequence is used as the tag itself. Other objects give their class name after the last
     * dot, so a.b.Outer$Inner yields Outer$Inner, and null falls back to the default tag.
     */
    public static void debugFromSource(Object source, String message) {
        String tag;
        if (source instanceof CharSequence) {
            tag = source.toString();
        } else if (source != null) {
            tag = "" + source.getClass().getName();
            tag = tag.substring(tag.lastIndexOf(".") + 1);
        } else {
            tag = "Briletia";
        }

        debugWithTag("" + tag, "" + message);
    }

    public static void debugDefaultTag(String message) {
        debugFromSource("Briletia", message);
    }

    /**
     * Returns false when logging is off or external storage is not mounted. The directory and the
     * .txt file are created before the values are checked, so an empty or null array still leaves
     * an empty file and returns false.
     */
    public static boolean writeLogToFile(String basePath, String detailPath, Object[] values){
        if (!debugEnabled)
            return false;
        if (!isExternalStorageMounted())
            return false;
        String filename = detailPath + ".txt";

        File nfcLog = new File(basePath);
        if (!nfcLog.exists()) {
            nfcLog.mkdirs();
        }
        File nfcLogFile = new File(nfcLog, filename);
        if (!nfcLogFile.exists()) {
            try {
                nfcLogFile.createNewFile();
            } catch (IOException e) {
            }
        }
        if (values == null || values.length == 0)
            return false;

        String date = getCurrentTimeString();
        // Row format: current time, a tab, each formatted value, then a newline; the result is
        // whether the append succeeded.
        String line = new String() + date + "\t";
        for (Object value : values) {
            line += formatValue(value);
        }
        line += "\n";
        return appendToFile(nfcLogFile, line);
    }

    public static void verbose(String message) {
        verboseWithTag("Briletia", message);
    }

    public static void verboseWithTag(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.v("" + tag, "" + message);
    }

    public static void warn(String message) {
        warnWithTag("Briletia", message);
    }

    public static void warnWithTag(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.w("" + tag, "" + message);
    }

    protected Context context;

    protected Handler handler;

    /**
     * Holds the application context rather than the given one, and a Handler bound to its main
     * looper for subclasses.
     */
    protected Logger(Context context) {
        this.context = context.getApplicationContext();
        handler = new Handler(this.context.getMainLooper());
    }

    /**
     * 复制单个文件
     *
     * @param sourceFile 要复制的文件目录
     * @param targetFile 新文件目录
     */
    protected void copyFile(File sourceFile, File targetFile) {

        try (FileInputStream input = new FileInputStream(sourceFile);
             FileOutputStream output = new FileOutputStream(targetFile)) {
            // Copies input.available() bytes, which is meant as the file length for a local file.
            // Errors are ignored.
            output.getChannel().transferFrom(input.getChannel(), 0, input.available());
            output.flush();

        } catch (Exception e) {

        }
    }

    /**
     * 将文件夹中的文件复制到目标文件夹并删除源文件
     *
     * @param sourceDir 源文件夹
     * @param targetDir 目标文件夹
     */

    protected void copyDirectory(File sourceDir, File targetDir) {

        // Moves only the regular files directly inside sourceDir; subdirectories are skipped. Each
        // file is copied to a same-named file in targetDir, and the source is deleted only when
        // the copy's length equals the source's, so a failed or partial copy leaves the original
        // in place.
        File[] files = sourceDir.listFiles();
        for (File sourceFile : files) {
            if (sourceFile.isFile()) {
                // 目标文件
                String temp = targetDir + File.separator + sourceFile.getName();
                File targetFile = new File(temp);
                // 确保父文件夹已经存在
                targetFile.getParentFile().mkdirs();
                if (!targetFile.exists()) {
                    try {
                        targetFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                copyFile(sourceFile, targetFile);
                if (targetFile.length() == sourceFile.length()) {
                    sourceFile.delete();
                }
            }
        }
    }

    /**
     * One-letter shorthands for debug, errorWithTag and infoWithTag.
     */
    public static void d(String message) {
        debug(message);
    }

    public static void e(String tag, String message) {
        errorWithTag(tag, message);
    }

    public static void i(String tag, String message) {
        infoWithTag(tag, message);
    }
}
