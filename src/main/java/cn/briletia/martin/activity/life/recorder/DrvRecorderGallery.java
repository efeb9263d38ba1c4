/*
 * Shows saved driving records in a full-screen list with one record per row, split into an image
 * tab and a video tab. reloadRecords scans the data directory and keeps each file whose name
 * parses to a timestamp with a known record. It sorts the timestamps newest first and splits them
 * by whether the record path ends in ".mp4". currentList picks the list for the selected tab, and
 * the adapter reads only that list. Rows and the empty placeholder sit in ItemWrapper boxes sized
 * by fitWidth and fitHeight, and adjustPadding pads the header and footer so a box sits centred.
 */
package cn.briletia.martin.activity.life.recorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.driving.DrivingDataManager;
import cn.briletia.martin.driving.DrivingDataManager.DrivingRecord;
import cn.briletia.martin.model.beans.ShareContent;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ShareUtils;
import cn.briletia.martin.widget.RoundedViewGroup;

import com.kwad.sdk.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DrvRecorderGallery extends BaseActivity implements View.OnClickListener, DrivingDataManager.DataListener {
    @Override
    protected void initViews() {
        super.initViews();

        // Only on API levels below 9 is landscape requested here; on newer levels no orientation
        // is set by this code.
        if (Build.VERSION.SDK_INT < 9) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Kept as the context for dialogs, the share dialog and views built later inside the
        // adapter.
        activity = this;

        drivingManager = DrivingDataManager.getInstance(this);

        listView = findViewById(R.id.recorder_list_view);
        imageTab = findViewById(R.id.image_tab);
        videoTab = findViewById(R.id.video_tab);
        imageTabLabel = findViewById(R.id.text_filter_image);
        videoTabLabel = findViewById(R.id.text_filter_video);
        countText = findViewById(R.id.text_page_index);
        countText.setMinWidth(ScreenUtils.dpToPx(this, 45f));

        // the saved preference tells whether the image tab was the last one shown
        currentPage = PreferenceUtils.getBoolean(PREF_KEY_GALLERY_IMAGE_PAGE) ? R.id.image_tab : R.id.video_tab;

        imageTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        // close button
        findViewById(R.id.close_button).setOnClickListener(this);

        // Header and footer reuse the spacer layout with its children removed, so they start
        // empty; the ids let adjustPadding find them and pad them later.
        ViewGroup header = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_drv_recorder_spacer, null);
        header.removeAllViews();
        header.setId(R.id.recorder_header);
        listView.addHeaderView(header);

        ViewGroup footer = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_drv_recorder_spacer, null);
        footer.removeAllViews();
        footer.setId(R.id.recorder_footer);
        listView.addFooterView(footer);

        // The adapter must exist before reloadRecords runs, because reloadRecords sets hasData and
        // notifies only when it does.
        galleryAdapter = new GalleryAdapter(this);
        listView.setAdapter(galleryAdapter);
        // Both callbacks refresh the counter, so it follows a fling while it moves as well as when
        // it settles.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                updateCountText();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateCountText();
            }
        });

        // Records are loaded before updateTabs colours the tabs and refreshes the list for the
        // saved page.
        reloadRecords();
        updateTabs();
    }

    @Override
    public void onClick(View v) {

        // Tapping the tab already selected does nothing. A switch stores true for the image tab
        // and false for the video tab, which initViews reads back on the next start; ids not
        // handled here go to the base class.
        int id = v.getId();
        switch (id) {
            case R.id.image_tab: // image tab
            case R.id.video_tab: // video tab
                if (currentPage != id) {
                    currentPage = id;
                    PreferenceUtils.putBoolean(PREF_KEY_GALLERY_IMAGE_PAGE, id == R.id.image_tab);
                    updateTabs();
                }
                return;
            case R.id.close_button: // close button
                onBackPressed();
                return;
        }
        super.onClick(v);
    }

    private void updateTabs() {

        boolean imageMode = currentPage == R.id.image_tab;
        // A failure while recolouring, such as a tab that is not a RoundedViewGroup or has no
        // child, is logged, and the list below is still refreshed.
        try {
            // the selected tab gets the first color resource, the other tab the second
            imageTab.setBackgroundResource(imageMode ? R.color.selected_dark_blue : R.color.plain_white);
            imageTab.getChildAt(0).setBackgroundResource(imageMode ? R.color.selected_dark_blue : R.color.plain_white);
            imageTabLabel.setTextColor(imageMode ? Color.WHITE : Color.BLACK);
            videoTab.setBackgroundResource(imageMode ? R.color.plain_white : R.color.selected_dark_blue);
            videoTab.getChildAt(0).setBackgroundResource(imageMode ? R.color.plain_white : R.color.selected_dark_blue);
            videoTabLabel.setTextColor(imageMode ? Color.BLACK : Color.WHITE);
            ((RoundedViewGroup) imageTab).resetBorderPaint();
            ((RoundedViewGroup) videoTab).resetBorderPaint();
        } catch (Exception e) {
            Log.e(TAG, "message:", e);
        }

        // The adapter calls currentList on every call, so notifying it is enough to show the other
        // tab's records.
        galleryAdapter.notifyDataSetInvalidated();
        galleryAdapter.notifyDataSetChanged();
        listView.invalidate();
    }

    private void updateCountText() {

        // Reset first, so the counter stays 0/0 while the current list is empty.
        countText.setText("0/0");
        if (listView == null || currentList().size() == 0) {
            return;
        }

        final int count = currentList().size();
        // The header takes list position 0, so records sit at positions 1 to count and the footer
        // at count + 1. The middle visible position therefore reads as a 1-based record number;
        // for example, count 5 with positions 2 and 3 visible gives 2/5.
        final int minPos = listView.getFirstVisiblePosition();
        final int maxPos = listView.getLastVisiblePosition();
        int pos = (minPos + maxPos) / 2;

        // When only the last two records are visible, e.g. count 5 with positions 4 and 5, the
        // middle would give 4; instead the counter shows 5/5.
        if (maxPos == count && minPos == count - 1) {
            pos = maxPos;
        }
        countText.setText(pos + "/" + count);
    }

    @Override
    public void onDataInserted(DrivingRecord record) {
        // A new record reloads the lists only while hasData is true; when it is false, onDataInit
        // is the callback that reloads.
        if (hasData) reloadRecords();
    }

    @Override
    public void onDataInit() {
        // galleryAdapter is null until initViews has run, so a callback arriving earlier is
        // ignored.
        if (galleryAdapter != null && !hasData) reloadRecords();
    }

    public void onDataRemoved(DrivingRecord record) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed on pause and added again on resume, so the activity is registered as a listener
        // only while it is resumed.
        drivingManager.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        drivingManager.addListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A collection is requested only when the activity is closing, not on every stop.
        if (isFinishing()) System.gc();
    }

    private List<Long> currentList() {
        // Falls back to allRecords only while currentPage matches neither tab, which holds just
        // before initViews sets it.
        List<Long> list = allRecords;
        if (currentPage == R.id.image_tab) list = imageRecords;
        else if (currentPage == R.id.video_tab) list = videoRecords;
        return list;
    }

    /**
     * Adapter over whichever list currentList returns, read afresh on every call, so a tab switch
     * needs only a notify.
     */
    public class GalleryAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public GalleryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            List<Long> list = currentList();
            // An empty list still reports one row, so getView can return the single empty
            // placeholder.
            if (list == null || list.size() == 0) return 1;
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // adjustPadding does work only until the empty placeholder exists, so padding is set
            // once, on the first getView after the list has a size.
            adjustPadding();

            List<Long> list = currentList();
            if (list == null || list.size() == 0) {
                return createEmptyView();
            }

            ViewHolder holder;
            // A recycled view without a tag is the empty placeholder, so it is never reused as a
            // record row. A new row is inflated and wrapped in an ItemWrapper sized from the list.
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_drv_recorder, null);
                convertView = wrapView(convertView, listView.getWidth(), listView.getHeight());
                holder.thumbnail = convertView.findViewById(R.id.recorder_thumbnail);
                holder.dateText = convertView.findViewById(R.id.text_create_date);
                holder.durationText = convertView.findViewById(R.id.text_video_duration);
                holder.sizeText = convertView.findViewById(R.id.text_file_size);
                holder.deleteButton = convertView.findViewById(R.id.delete_button);
                holder.shareButton = convertView.findViewById(R.id.share_button);
                holder.playButton = convertView.findViewById(R.id.play_button);
                holder.videoMask = convertView.findViewById(R.id.video_mask);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final long ts = list.get(position);
            final DrivingRecord record = drivingManager.getRecordSync(ts);

            // The file extension decides the row kind, the same test reloadRecords uses to split
            // the tabs.
            final boolean isVideo = record.videoPath.endsWith(".mp4");

            // Decoded again on each bind; on the first bind the view may not be laid out yet,
            // which loadThumbnail decodes at full size.
            loadThumbnail(holder.thumbnail, record.thumbnailPath);
            holder.dateText.setText(record.getDateText());
            holder.durationText.setText(record.getDurationText());
            holder.sizeText.setText(record.getSizeText());
            // Video rows show the mask, play button and duration, and image rows show the share
            // button instead; GONE keeps the duration from taking space on image rows.
            holder.videoMask.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            holder.playButton.setVisibility(isVideo ? View.VISIBLE : View.INVISIBLE);
            holder.shareButton.setVisibility(isVideo ? View.INVISIBLE : View.VISIBLE);
            holder.durationText.setVisibility(isVideo ? View.VISIBLE : View.GONE);

            // Thumbnail and play button share this listener. It opens the file in another app
            // through a content URI from the FileProvider authority, and the flag grants that app
            // read access to the URI.
            View.OnClickListener openListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same extension test picks the type: .mp4 opens as video, and anything
                    // else as a PNG image.
                    String dataType = isVideo ? "video/mp4" : "image/png";
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(FileProvider.getUriForFile(AppContext.getContext(), "cn.briletia.martin.fileprovider", new File(record.videoPath)), dataType);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                }
            };

            holder.thumbnail.setOnClickListener(openListener);

            holder.playButton.setOnClickListener(openListener);
            // The listener keeps the list object and the position from this bind.
            holder.deleteButton.setOnClickListener(new DeleteClickListener(list, position));

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ShareContent shareContent = new ShareContent();
                    shareContent
                            .setTitle("示例应用分享")
                            .setSummary("查违章，用示例应用 http://app.example")
                            .setImageByLocalRes(record.videoPath);

                    ShareUtils.showShareDialog(activity, false,
                            ShareUtils.buildShareListeners(activity, shareContent, null));
                }
            });


            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are never enabled, so the list gives them no selection or row clicks; only the
            // thumbnail and buttons inside react.
            return false;
        }

        class DeleteClickListener implements View.OnClickListener {
            private final List records;
            private final int position;

            DeleteClickListener(List records, int position) {
                this.records = records;
                this.position = position;
            }

            @Override
            public void onClick(View v) {

                // Nothing happens if the list is already empty.
                if (records.size() <= 0) return;

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, the timestamp at the stored position is removed from the
                        // tab's list and handed to deleteAsync, then the adapter refreshes.
                        drivingManager.deleteAsync((Long) records.remove(position));
                        galleryAdapter.notifyDataSetInvalidated();
                        galleryAdapter.notifyDataSetChanged();
                    }
                };
                Dialog dialog = new AlertDialog.Builder(activity)
                        .setTitle("删除")
                        .setMessage("确认删除此文件吗？")
                        .setPositiveButton("删除", listener)
                        .setNegativeButton("取消", null)
                        .create();
                // Styling is applied before show so the dialog first appears styled.
                Dialogs.applyDialogStyle(dialog);
                dialog.show();
            }
        }

        private void adjustPadding() {
            if (emptyView != null) return;
            // createEmptyView returns null until the list has a size, so padding waits for layout;
            // once it returns a view, the check above stops later runs.
            if (createEmptyView() == null) return;

            try {
                final int listViewHeight = DrvRecorderGallery.this.listView.getHeight();
                final int listViewWidth = DrvRecorderGallery.this.listView.getWidth();
                // The same box height every ItemWrapper uses.
                final int hintHeight = fitHeight(listViewWidth, listViewHeight);
                final View header = DrvRecorderGallery.this.listView.findViewById(R.id.recorder_header);
                final View footer = DrvRecorderGallery.this.listView.findViewById(R.id.recorder_footer);
                final int divideHeight = DrvRecorderGallery.this.listView.getDividerHeight();
                int headerHeight = header.getHeight();

                // center the items vertically by padding the header and footer
                int pH = ((listViewHeight - hintHeight) / 2) - headerHeight - divideHeight;
                pH += ScreenUtils.dpToPx(activity, 4f);

                // The padding goes under the header and footer content. Example: a 1000×700 list
                // gives box height 610, so (700 − 610) / 2 = 45, minus header height and divider
                // height, plus 4 dp.
                header.setPadding(0, 0, 0, pH);
                footer.setPadding(0, 0, 0, pH);
                DrvRecorderGallery.this.listView.invalidate();
            } catch (Exception e) {
                Log.e(TAG, "message:", e);
            }
        }
    }

    /**
     * Reuses the cached placeholder and only updates its message for the current tab. The first
     * one is built only once the list has non-zero width and height, since its wrapper is sized
     * from them; until then null is returned.
     */
    View createEmptyView() {

        boolean isImagePage = currentPage == R.id.image_tab;
        String msg = isImagePage ? "暂无存档图片" : "暂无存档视频";

        if (emptyView != null) {
            try {
                TextView text = emptyView.findViewById(R.id.text);
                text.setText(msg);
            } catch (Exception e) {
                Log.e(TAG, "message:", e);
            }
            return emptyView;
        }

        if (listView == null || listView.getHeight() == 0 || listView.getWidth() == 0) return null;

        // The item layout's root is kept with its children removed, and one centred 20 sp text is
        // added, so the placeholder gets the same wrapper box as a record row.
        emptyView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.item_drv_recorder, null);
        emptyView.removeAllViews();
        TextView text = new TextView(activity);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        text.setText(msg);
        text.setId(R.id.text);
        text.setGravity(Gravity.CENTER);
        text.setBackgroundColor(Color.WHITE);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        emptyView.addView(text, lp);
        // From here emptyView holds the wrapper; the text lookup above still finds the text among
        // its descendants.
        emptyView = (ViewGroup) wrapView(emptyView, listView.getWidth(), listView.getHeight());
        return emptyView;
    }


    /**
     * Child views of one row, looked up once per inflated row and stored as its tag.
     */
    public final class ViewHolder {
        public ImageView thumbnail;
        public TextView dateText;
        public TextView durationText;
        public TextView sizeText;
        public ImageView deleteButton;
        public ImageView shareButton;
        public ImageView playButton;
        public View videoMask;
    }


    private View wrapView(View view, int width, int height) {

        // The box is the largest one with the ratio width to height that fits the given size.
        RelativeLayout wrapper = new ItemWrapper(activity, fitWidth(width, height), fitHeight(width, height));
        wrapper.addView(view);
        return wrapper;
    }

    /**
     * Synchronized on the activity, so two reloads cannot interleave their clears and adds.
     */
    private synchronized void reloadRecords() {

        allRecords.clear();
        imageRecords.clear();
        videoRecords.clear();
        File dir = new File(DrivingDataManager.dataDir);
        // A missing directory is created and the lists stay empty; so do they when listFiles gives
        // null for a directory that can't be read.
        if (!dir.exists()) {
            try {
                dir.mkdirs();
            } catch (Exception e) {
                Log.e(TAG, "message:", e);
            }
        }
        File[] files = dir.listFiles();

        for (File file : files != null ? files : new File[0]) {
            // A file counts only when its name parses to a non-negative timestamp with a record;
            // the contains check drops a second file with the same timestamp.
            long ts = drivingManager.parseTimestamp(file.getName());
            DrivingRecord record = drivingManager.getRecordSync(ts);
            if (ts >= 0 && record != null && !allRecords.contains(ts)) {
                allRecords.add(ts);
            }
        }

        // newest first
        Collections.sort(allRecords, new Comparator<Long>() {
            @Override
            public int compare(Long lhs, Long rhs) {
                return rhs.compareTo(lhs);
            }
        });

        // Both tab lists inherit the newest-first order; a timestamp whose record is now missing
        // goes into neither.
        for (long ts : allRecords) {
            DrivingRecord record = drivingManager.getRecordSync(ts);
            if (record == null) continue;
            if (record.videoPath.endsWith(".mp4")) videoRecords.add(ts);
            else imageRecords.add(ts);
        }
        // hasData is updated only when the adapter exists; initViews creates it before the first
        // reload.
        if (galleryAdapter != null) {
            hasData = allRecords.size() > 0;
            galleryAdapter.notifyDataSetChanged();
            galleryAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * RelativeLayout that forces its first child to the width and height given to the last
     * constructor; the other constructors leave both at zero. onMeasure needs a child at index 0.
     */
    public static class ItemWrapper extends RelativeLayout {
        int height, width;

        public ItemWrapper(Context context) {
            super(context);
        }

        public ItemWrapper(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ItemWrapper(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public ItemWrapper(Context context, int width, int height) {
            super(context);
            this.height = height;
            this.width = width;
            setGravity(Gravity.CENTER_HORIZONTAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With a non-negative size, getChildMeasureSpec returns an EXACTLY spec of that size,
            // so the child is measured at exactly width × height.
            int w = RelativeLayout.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, width);
            int h = RelativeLayout.getChildMeasureSpec(MeasureSpec.EXACTLY, 0, height);
            ViewGroup.LayoutParams lp = getChildAt(0).getLayoutParams();
            lp.width = width;
            lp.height = height;
            getChildAt(0).measure(w, h);
            // keep this inner view square, sized to the smaller side
            View view = getChildAt(0).findViewById(R.id.recorder_item_view);
            if (view != null) {
                lp = view.getLayoutParams();
                // Example: an 818×500 box makes this view 500×500.
                lp.width = lp.height = Math.min(height, width);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int fitHeight(int width, int height) {
        // Example: for a 1000×700 list, 1000 / 1.637 ≈ 610, and 700 is larger, so the height
        // becomes 610. For a 1000×500 list, 500 is not larger, so the full height of 500 is kept.
        return height > width / ratio ? (int) (width / ratio) : height;
    }

    /**
     * This uses the same test as fitHeight, so the two results always form one box. Example:
     * 1000×700 gives width 1000. 1000×500 gives 500 × 1.637 → 818, which is narrower than the
     * list.
     */
    private int fitWidth(int width, int height) {
        return height > width / ratio ? width : (int) (height * ratio);
    }

    Bitmap loadThumbnail(ImageView imageView, String path) {

        if (imageView == null) return null;
        try {
            // Crop scaling fills the view whatever the sample size gives.
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            BitmapFactory.Options option = new BitmapFactory.Options();
            int width = imageView.getWidth();
            int height = imageView.getHeight();
            int size = 512;
            // The sample is min(512 / width, 384 / height) in integer steps, and a view with no
            // size yet gives 1. Example: 200×150 gives min(2, 2) = 2, decoding half size; a view
            // wider than 512 gives 0, which the decoder treats as 1.
            option.inSampleSize = width > 0 && height > 0 ? Math.min(size / width, size * 3 / 4 / height) : 1;
            Bitmap img = BitmapFactory.decodeFile(path, option);
            imageView.setImageDrawable(new BitmapDrawable(img));
            return img;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Timestamps of every kept record, newest first. imageRecords holds those whose path does not
     * end in .mp4 and videoRecords those that do; reloadRecords clears and refills the same
     * objects, so a delete listener's list stays the tab's list.
     */
    private List<Long> allRecords = new ArrayList<Long>();
    private List<Long> imageRecords = new ArrayList<Long>();
    private List<Long> videoRecords = new ArrayList<Long>();

    DrivingDataManager drivingManager;
    BaseActivity activity;
    GalleryAdapter galleryAdapter;

    private TextView countText;

    private TextView imageTabLabel;
    private TextView videoTabLabel;

    private ViewGroup imageTab;
    private ViewGroup videoTab;
    /**
     * Cached placeholder, created once the list has a size; after that adjustPadding no longer
     * runs.
     */
    private ViewGroup emptyView;
    /**
     * Holds the view id of the selected tab.
     */
    private int currentPage;

    private ListView listView;

    /**
     * Width-to-height ratio of every item box, used by fitWidth and fitHeight.
     */
    final float ratio = 1.637f;
    static final public String TAG = "DrvRecorderGallery";
    public static final String PREF_KEY_GALLERY_IMAGE_PAGE = PrefKeys.buildKey("gallery_image_page");
    /**
     * True when the last reload found any record; it decides whether onDataInserted or onDataInit
     * reloads.
     */
    private boolean hasData;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_drv_recorder_gallery;
    }

}
