package cn.briletia.common.device;

import android.content.Context;
import android.os.Environment;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.AppInfoUtils;

import java.io.File;

/**
 * 设备上的存储位置，以及 WebView User-Agent 后缀（包名/版本名）。
 */
public class DeviceInfo {
    /**
     * 外部存储根目录。
     */
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 应用内部缓存目录；应用未初始化时为系统临时目录。
     */
    public static final File cacheDir = AppContext.getContext() != null
            ? AppContext.getContext().getCacheDir() : new File(System.getProperty("java.io.tmpdir"));

    /**
     * 应用外部缓存目录。
     */
    public static final String externalCacheDir = baseDir + "/Android/data/"
            + (AppContext.getContext() != null ? AppContext.getContext().getPackageName() : "") + "/cache";

    public static String getUserAgentSuffix(Context context) {
        return " " + context.getPackageName() + "/" + AppInfoUtils.getVersionName(context);
    }

    public static String getUaSuffix(Context context) {
        return getUserAgentSuffix(context);
    }
}
