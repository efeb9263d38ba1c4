/*
 * Resolves a Uri to a filesystem path string, or null when it cannot. getFilePath tells apart
 * document Uris from the external-storage, downloads and media providers, plain content Uris and
 * file Uris. It uses getDataColumn to read the _data column of the first row that the content
 * resolver returns.
 */
package cn.briletia.martin.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import cn.briletia.common.util.ImageUtils;

public class UriUtils extends ImageUtils {
    /**
     * The four authority checks compare exactly and are false for a Uri with no authority.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static String getFilePath(Context context, Uri uri) {
        Uri contentUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                // A document id such as "primary:DCIM/a.jpg" splits into volume and relative path;
                // only the primary volume is mapped, and other volumes fall through to null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)) {
                String id = DocumentsContract.getDocumentId(uri);
                // A non-numeric document id yields no path.
                try {
                    // The numeric id is appended to the public downloads content Uri, and that
                    // row's _data is queried.
                    return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id)), null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(uri)) {
                // Media ids take the form "type:rowId"; the type selects the MediaStore table and
                // the row id is matched against _id.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            if (isGooglePhotosUri(uri)) {
                // For this provider the last path segment is returned as the path, without a
                // query.
                return uri.getLastPathSegment();
            }
            return getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. A null or empty
     * cursor gives null, a missing column throws IllegalArgumentException, and the cursor is
     * closed in every case.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
