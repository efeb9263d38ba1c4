package cn.briletia.dianping.graphic.imagelib.fragment;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.dianping.graphic.imagelib.adapter.MediaSelectionAdapter;
import cn.briletia.dianping.graphic.imagelib.model.AlbumItem;

/**
 * Grid of the images of one album; the images are queried off the main thread each time an album
 * is loaded, and taps select them through MediaSelectionAdapter.
 */
public class MediaScanFragment extends Fragment {
    private static final int SPAN_COUNT = 4;

    private AlbumItem album;
    private int maxSelectable;
    private RecyclerView recyclerView;
    private MediaSelectionAdapter adapter;
    private MediaSelectionAdapter.SelectionListener selectionListener;
    private Cursor cursor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static MediaScanFragment newInstance(AlbumItem album, int maxSelectable) {
        MediaScanFragment fragment = new MediaScanFragment();
        fragment.album = album;
        fragment.maxSelectable = maxSelectable;
        return fragment;
    }

    public void setSelectionListener(MediaSelectionAdapter.SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
        if (adapter != null) {
            adapter.setSelectionListener(selectionListener);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        recyclerView.setLayoutManager(new GridLayoutManager(inflater.getContext(), SPAN_COUNT));
        adapter = new MediaSelectionAdapter(inflater.getContext(), recyclerView, maxSelectable);
        adapter.setSelectionListener(selectionListener);
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (album != null) {
            loadAlbum(album);
        }
    }

    /**
     * Shows the images of the album; the "all" album shows every image.
     */
    public void loadAlbum(final AlbumItem album) {
        this.album = album;
        final Context context = getContext();
        if (context == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Cursor result = queryImages(context, album);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter == null || !isAdded() || album != MediaScanFragment.this.album) {
                            if (result != null) result.close();
                            return;
                        }
                        Cursor old = cursor;
                        cursor = result;
                        adapter.changeCursor(result);
                        if (old != null) old.close();
                    }
                });
            }
        }).start();
    }

    private static Cursor queryImages(Context context, AlbumItem album) {
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.SIZE, "duration", MediaStore.MediaColumns.DATA};
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0";
        String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)};
        if (!album.isAll()) {
            selection += " AND bucket_id=?";
            args = new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE), album.getId()};
        }
        try {
            return context.getContentResolver().query(uri, projection, selection, args,
                    MediaStore.MediaColumns.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.changeCursor(null);
        }
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        adapter = null;
    }
}
