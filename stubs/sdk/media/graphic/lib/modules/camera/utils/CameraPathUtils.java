package media.graphic.lib.modules.camera.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Stand-in for the camera library's path helper (see
 * media.graphic.lib.modules.camera.engine.render.PreviewRenderer): where a new picture is saved.
 */
public final class CameraPathUtils {
    private CameraPathUtils() {
    }

    /**
     * A new file in the app's pictures folder, named by the time.
     */
    public static String getImagePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "CainCamera_" + System.currentTimeMillis() + ".jpeg").getAbsolutePath();
    }
}
