/*
 * Shows the device's albums and lets the user pick media from one of them. AlbumCollection loads
 * the album cursor and onAlbumLoad puts it into AlbumListAdapter, then opens the scanner's current
 * album. Tapping an album opens it instead. An opened album is shown in a child MediaScanFragment,
 * which is created once and reused through loadAlbum. Selection changes from that child build two
 * parallel lists, of content Uris and of file paths. The done button hands both lists to
 * ThumbnailConfig's selectionCallback, and picking another album clears them.
 */
package cn.briletia.dianping.graphic.imagelib.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import cn.briletia.common.rx.Result;
import cn.briletia.core.R;
import cn.briletia.dianping.graphic.imagelib.adapter.AlbumListAdapter;
import cn.briletia.dianping.graphic.imagelib.adapter.MediaSelectionAdapter;
import cn.briletia.dianping.graphic.imagelib.model.AlbumItem;
import cn.briletia.dianping.graphic.imagelib.model.MediaItem;
import cn.briletia.dianping.graphic.imagelib.view.AlbumListView;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;

import media.graphic.lib.modules.image.scan.config.ThumbnailConfig;
import media.graphic.lib.modules.image.scan.engine.impl.DefaultImageEngine;
import media.graphic.lib.modules.image.scan.loader.AlbumCollection;
import app.dianping.core.media.image.util.ImagePathUtils;

import java.util.ArrayList;
import java.util.List;

public class ImageStorageFragment extends RewriteLifecycleFragment<AlbumListView> implements
        AlbumCollection.AlbumCallbacks,
        MediaSelectionAdapter.SelectionListener {
    private AlbumCollection mediaScanner;

    private AlbumListAdapter albumAdapter;

    /**
     * The two lists change together, so each Uri sits at the same index as its resolved path.
     */
    private ArrayList<Uri> selectedUris = new ArrayList<>();
    private ArrayList<String> selectedPaths = new ArrayList<>();

    private boolean multiSelect = false;
    private int selectedIndex;

    /**
     * multiSelect decides whether MediaScanFragment gets 1 or 9, and it is kept through the
     * instance state.
     */
    public ImageStorageFragment(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public ImageStorageFragment() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("multiSelect", multiSelect);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            multiSelect = savedInstanceState.getBoolean("multiSelect", multiSelect);
        }
    }

    private void onAlbumSelected(AlbumItem album) {
        mvpView.updateForItem(album);
        // The child is skipped only when the album is both the all-media album and empty. Any
        // other album is shown.
        if (!album.isAll() || !album.isEmpty()) {
            ThumbnailConfig.getInstance().imageEngine = new DefaultImageEngine();
            // An existing child in R.id.container is reused through loadAlbum, so the view isn't
            // replaced on every album change.
            MediaScanFragment fragment = (MediaScanFragment) getChildFragmentManager().findFragmentById(R.id.container);
            if (fragment == null) {
                MediaScanFragment mediaScanFragment
                        = MediaScanFragment.newInstance(album, multiSelect ? 1 : 9);
                mediaScanFragment.setSelectionListener(this);
                getChildFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, mediaScanFragment)
                        .commitAllowingStateLoss();
            } else {
                fragment.loadAlbum(album);
            }
        }
    }

    private void confirmSelection(int returnType) {
        this.selectedIndex = returnType;
        if (ThumbnailConfig.getInstance().selectionCallback != null) {
            ThumbnailConfig.getInstance().selectionCallback.onSelected(selectedUris, selectedPaths, false);
        }
    }

    @Override
    public void onSelectionChanged(AlbumItem selectedAlbum, MediaItem selectedItem, int selectedItemCount) {
        // Selecting appends the Uri and its path. Deselecting removes the first matching entry
        // from each list, with the path resolved again through ImagePathUtils.
        if (selectedItem.isSelected()) {
            selectedUris.add(selectedItem.getContentUri());
            selectedPaths.add(ImagePathUtils.getPath(getActivity(), selectedItem.getContentUri()));
        } else {
            selectedUris.remove(selectedItem.getContentUri());
            selectedPaths.remove(ImagePathUtils.getPath(getActivity(), selectedItem.getContentUri()));
        }
    }

    @Override
    protected void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.close_button) {
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.done_button) {
            // Sends the lists as they stand, even if they are empty.
            confirmSelection(selectedIndex);
        } else {
            super.onViewClick(v);
        }
    }

    @Override
    protected AlbumListView createView() {
        return new AlbumListView(getActivity());
    }


    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);

        // Loading starts before the adapter exists. Results arrive later through onAlbumLoad,
        // which swaps the cursor into the adapter.
        mediaScanner = new AlbumCollection(getActivity(), this);
        mediaScanner.loadAlbums();

        // The adapter starts with no cursor and shows nothing until onAlbumLoad.
        albumAdapter = new AlbumListAdapter(getActivity(), null, false);

        mvpView.setClickListeners(this, R.id.done_button, R.id.close_button);
        mvpView.setAlbumAdapter(albumAdapter);
        mvpView.setOnAlbumClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                /* Set selected album to highlight the item. */
                if (mediaScanner != null) {
                    // Recording the position in the scanner lets onAlbumLoad reopen the same album
                    // after a reload.
                    mediaScanner.setCurrentSelection(position);
                }
                if (albumAdapter != null) {
                    Cursor cursor = albumAdapter.getCursor();
                    // AlbumItem.valueOf reads whatever row the adapter's cursor points at, so the
                    // cursor must be moved to the tapped position first.
                    cursor.moveToPosition(position);
                    AlbumItem album = AlbumItem.valueOf(albumAdapter.getCursor());
                    mvpView.setTitle(album.getDisplayName(getContext()));
                    if (album.isAll() && ThumbnailConfig.getInstance().captureEnabled) {
                        album.addCaptureCount();
                    }
                    /* clear selections */
                    selectedUris.clear();
                    // Selections don't carry over between albums.
                    selectedPaths.clear();

                    onAlbumSelected(album);
                }
            }
        });
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();

        if (mediaScanner != null) {
            mediaScanner.onDestroy();
        }
    }

    @Override
    public void onAlbumReset() {
        if (albumAdapter != null) {
            /* Drop the current cursor. */
            albumAdapter.swapCursor(null);
        }
    }

    @Override
    public void onAlbumLoad(final Cursor cursor) {
        // The new cursor is shown right away. The album is opened in a posted task on the main
        // looper.
        albumAdapter.swapCursor(cursor);

        /* Select the current album on the main thread. */
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                /* Move to the current album. */
                cursor.moveToPosition(mediaScanner.getCurrentSelection());
                // Uses the same steps as a tap: move to the saved selection, read the row, add the
                // capture count for the all-media album, set the title and open the album. Unlike
                // a tap, this path keeps the current selections.
                AlbumItem album = AlbumItem.valueOf(cursor);

                if (album.isAll() && ThumbnailConfig.getInstance().captureEnabled) {
                    album.addCaptureCount();
                }

                mvpView.setTitle(album.getDisplayName(getContext()));
                onAlbumSelected(album);
            }
        });
    }
}
