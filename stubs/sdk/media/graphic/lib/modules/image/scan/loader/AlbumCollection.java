package media.graphic.lib.modules.image.scan.loader;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the picker library's album loader (the vendor camera/picker library is served by
 * no registry): reads the device's images, groups them by folder (bucket) off the main thread, and
 * hands a cursor of albums, the "all" album first, to the callbacks.
 * Columns: _id, bucket_id, bucket_display_name, cover_path, count.
 */
public class AlbumCollection {
    public static final String ALBUM_ID_ALL = "-1";

    private Activity activity;
    private AlbumCallbacks callbacks;
    private int currentSelection;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AlbumCollection(Activity activity, AlbumCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public void loadAlbums() {
        final Activity host = activity;
        if (host == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor albums = queryAlbums(host);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks != null) {
                            callbacks.onAlbumLoad(albums);
                        } else {
                            albums.close();
                        }
                    }
                });
            }
        }).start();
    }

    private static Cursor queryAlbums(Activity host) {
        MatrixCursor result = new MatrixCursor(new String[]{"_id", "bucket_id", "bucket_display_name", "cover_path", "count"});
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String firstPath = null;
        int total = 0;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {"bucket_id", "bucket_display_name", MediaStore.MediaColumns.DATA};
        Cursor images = null;
        try {
            images = host.getContentResolver().query(uri, projection, MediaStore.MediaColumns.SIZE + ">0", null,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (images != null && images.moveToNext()) {
                String bucketId = images.getString(0);
                String path = images.getString(2);
                Object[] row = buckets.get(bucketId);
                if (row == null) {
                    row = new Object[]{bucketId, images.getString(1), path, 0L};
                    buckets.put(bucketId, row);
                }
                row[3] = (Long) row[3] + 1;
                if (firstPath == null) firstPath = path;
                total++;
            }
        } catch (RuntimeException ignored) {
            // no access to the media: only the empty "all" album is listed
        } finally {
            if (images != null) images.close();
        }
        long id = 0;
        result.addRow(new Object[]{id++, ALBUM_ID_ALL, "All", firstPath, (long) total});
        for (Object[] row : buckets.values()) {
            result.addRow(new Object[]{id++, row[0], row[1], row[2], row[3]});
        }
        return result;
    }

    public int getCurrentSelection() {
        return currentSelection;
    }

    public void setCurrentSelection(int currentSelection) {
        this.currentSelection = currentSelection;
    }

    /**
     * The callbacks drop the album cursor; nothing is reported afterwards.
     */
    public void onDestroy() {
        if (callbacks != null) {
            callbacks.onAlbumReset();
        }
        callbacks = null;
        activity = null;
    }

    public interface AlbumCallbacks {
        void onAlbumLoad(Cursor cursor);

        void onAlbumReset();
    }
}
