package app.dianping.core.media.image.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the uris and paths the pickers hand over into file paths the uploader can read.
 */
public class ImagePathUtils {

    /**
     * A file uri gives its path, a content uri the file it stands for; anything else gives null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * A plain path stays as it is; a uri written as text is resolved like {@link #getPath}.
     */
    public static String resolvePath(Context context, String path) {
        if (path == null) return null;
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            return path;
        }
        return getPath(context, uri);
    }
}
