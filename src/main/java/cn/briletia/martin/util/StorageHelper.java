package cn.briletia.martin.util;

import android.content.Context;

import cn.briletia.common.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files the app writes for itself (photos it takes, images it cuts): kept by name in the app's
 * external files folder, or its internal one where there is no external storage.
 */
public class StorageHelper {
    private static StorageHelper instance;

    private final File dir;

    private StorageHelper(Context context) {
        File external = context.getExternalFilesDir(null);
        dir = external != null ? external : context.getFilesDir();
    }

    public static synchronized StorageHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StorageHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Writes the stream to the file of that name, replacing an older one; null when it can't.
     */
    public File saveFile(String name, InputStream in) {
        File file = new File(dir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            Logger.errorWithThrowable("StorageHelper", "can't save " + file, e);
            return null;
        }
    }
}
