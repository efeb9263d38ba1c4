package cn.briletia.dianping.graphic.imagelib.model;

import android.content.Context;
import android.database.Cursor;

/**
 * One album (a media bucket) read from a row of the album cursor. The "all" album has the id
 * {@link #ALBUM_ID_ALL} and counts every image.
 */
public class AlbumItem {
    public static final String ALBUM_ID_ALL = String.valueOf(-1);
    public static final String COLUMN_ID = "bucket_id";
    public static final String COLUMN_NAME = "bucket_display_name";
    public static final String COLUMN_COVER = "cover_path";
    public static final String COLUMN_COUNT = "count";

    private final String id;
    private final String coverPath;
    private final String displayName;
    private long count;
    private boolean loaded;

    public AlbumItem(String id, String coverPath, String displayName, long count) {
        this.id = id;
        this.coverPath = coverPath;
        this.displayName = displayName;
        this.count = count;
    }

    /**
     * Reads the album at the cursor's current row; the row has been loaded, so the album counts as
     * loaded.
     */
    public static AlbumItem fromCursor(Cursor cursor) {
        AlbumItem album = new AlbumItem(
                cursor.getString(cursor.getColumnIndex(COLUMN_ID)),
                cursor.getString(cursor.getColumnIndex(COLUMN_COVER)),
                cursor.getString(cursor.getColumnIndex(COLUMN_NAME)),
                cursor.getLong(cursor.getColumnIndex(COLUMN_COUNT)));
        album.loaded = true;
        return album;
    }

    public static AlbumItem valueOf(Cursor cursor) {
        return fromCursor(cursor);
    }

    public String getId() {
        return id;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getCount() {
        return count;
    }

    /**
     * 拍照入口也占一格
     */
    public void addCaptureCount() {
        count++;
    }

    public String getDisplayName(Context context) {
        if (isAll()) {
            return "所有照片";
        }
        return displayName;
    }

    public boolean isAll() {
        return ALBUM_ID_ALL.equals(id);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
