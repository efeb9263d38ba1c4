package cn.briletia.dianping.graphic.imagelib.model;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * One image or video of an album, read from a row of the media cursor; the selection flag is
 * kept on the item.
 */
public class MediaItem {
    public final long id;
    public final String mimeType;
    public final long size;
    public final long duration;
    private final String path;
    private final Uri contentUri;
    private boolean selected;

    public MediaItem(long id, String mimeType, long size, long duration, String path) {
        this.id = id;
        this.mimeType = mimeType;
        this.size = size;
        this.duration = duration;
        this.path = path;
        Uri contentBase = isVideo() ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        this.contentUri = ContentUris.withAppendedId(contentBase, id);
    }

    public static MediaItem fromCursor(Cursor cursor) {
        return new MediaItem(
                cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID)),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)),
                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE)),
                cursor.getLong(cursor.getColumnIndex("duration")),
                cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getPath() {
        return path;
    }

    public boolean isVideo() {
        return mimeType != null && mimeType.startsWith("video");
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
