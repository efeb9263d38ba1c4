package cn.briletia.martin.model;

import cn.briletia.common.AppContext;

import java.io.File;

/**
 * Files the app writes for itself, such as the photos it takes: each call gives a new file, named
 * by the time, in the app's own files folder; null when the folder can't be made.
 */
public class FileStore {

    public static File createFile(String suffix) {
        File dir = new File(AppContext.getContext().getFilesDir(), "photos");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, System.currentTimeMillis() + suffix);
    }
}
