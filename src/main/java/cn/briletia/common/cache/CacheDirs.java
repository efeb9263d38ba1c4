/*
 * Maps a cache name to a directory File, preferring a path under DeviceInfo.baseDir and falling
 * back to the app's internal cache directory; the directory is not created here.
 */
package cn.briletia.common.cache;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import cn.briletia.common.device.DeviceInfo;

import java.io.File;

/**
 * 不同类型数据的缓存文件目录定义，统一指定目录的位置，便于管理
 */
public abstract class CacheDirs {
    public static File getCacheFile(Context ctx, String cacheDirName) {
        String cachePath;
        // The external path is used when storage is mounted or not removable, e.g. name "api"
        // gives baseDir/<package>/cache/api.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !isExternalStorageRemovable()) {
            cachePath = DeviceInfo.baseDir + "/" + ctx.getPackageName() + "/cache/" + cacheDirName;
        } else {
            cachePath = ctx.getCacheDir().getPath() + "/cache/" + cacheDirName;
        }
        return new File(cachePath);
    }

    private static boolean isExternalStorageRemovable() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return Environment.isExternalStorageRemovable();
        }
        return true;
    }

}
