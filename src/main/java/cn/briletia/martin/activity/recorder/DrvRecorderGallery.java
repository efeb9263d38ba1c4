/*
 * Shows saved recordings in a scrollable list with an image tab and a video tab. reloadRecords
 * scans the record directory, keeps file names that RecordFileManager resolves to a known record,
 * sorts the ids with RecordTimeComparator and splits them by the .mp4 suffix. currentList returns
 * the list for the selected tab, and GalleryAdapter and GalleryScrollListener are both built with
 * a reference to this activity. The selected tab is saved under IMAGE_PAGE_KEY, and switching tabs
 * restyles them and refreshes the adapter. Record changes reach the gallery only while it is
 * resumed.
 */
package cn.briletia.martin.activity.recorder;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.model.Record;
import cn.briletia.martin.model.RecordChangeListener;
import cn.briletia.martin.model.RecordFileManager;
import cn.briletia.martin.widget.RoundedViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrvRecorderGallery extends BaseActivity2 implements View.OnClickListener,
		RecordChangeListener {

	BaseActivity2 hostActivity;
	ListView listView;
	private ViewGroup imageTab;
	private ViewGroup videoTab;

	private TextView imageTabText;
	private TextView videoTabText;
	private TextView countText;
	private int currentMode;

	RecordFileManager recordManager;
	GalleryAdapter adapter;

	/**
	 * Every resolvable record id, deduplicated and sorted; imageRecords and videoRecords are its
	 * subsets in the same order.
	 */
	private List<Long> allRecords = new ArrayList<Long>();
	private List<Long> imageRecords = new ArrayList<Long>();
	private List<Long> videoRecords = new ArrayList<Long>();
	ViewGroup emptyView;

	/**
	 * Set only when the adapter exists, and decides whether onRecordChanged or reloadIfEmpty
	 * triggers a reload.
	 */
	private boolean hasRecords = false;
	final float scaleFactor = (float)1.637;

	// Frame sizes keep a width/height ratio of scaleFactor
	private int clampSize(int dim, int other) {
		// A frame narrower than scaleFactor times its height gets a height of dim / scaleFactor; a
		// wider one keeps its height. With dim 1000, other 700 gives 610 and other 500 stays 500.
		return (other > dim / scaleFactor) ? (int) (dim / scaleFactor)
				: other;
	}

	/**
	 * Width of the largest box with ratio scaleFactor that fits in dim by other: dim 1000 and
	 * other 700 give 1000, other 500 gives (int)(500*1.637) = 818.
	 */
	private int otherDimension(int dim, int other) {
		return (other > dim / scaleFactor) ? dim
				: (int) (other * scaleFactor);
	}

	/**
	 * Combined with clampSize, a 1000x500 area yields an 818x500 SizedContainer, so the wrapped
	 * view keeps the scaleFactor ratio inside the given area.
	 */
	private View wrapInFrame(View v, int width, int height) {
		final int w = otherDimension(width, height);
		final int h = clampSize(width, height);
		SizedContainer f = new SizedContainer(hostActivity, w, h);
		f.addView(v);
		return f;
	}

	/**
	 * Paints the selected tab black with white text and the other white with black text. Errors
	 * from the casts or missing children are only logged, so the adapter refresh below still runs.
	 */
	private void updateTabStyles() {
		try {
			boolean isImageMode = (currentMode == R.id.gallery_tab_images);

			imageTab.setBackgroundResource(isImageMode ? R.drawable.part_black
					: R.drawable.part_white);
			imageTab.getChildAt(0).setBackgroundResource(
					isImageMode ? R.drawable.part_black : R.drawable.part_white);
			imageTabText
					.setTextColor(isImageMode ? Color.WHITE : Color.BLACK);

			videoTab.setBackgroundResource(isImageMode ? R.drawable.part_white
					: R.drawable.part_black);
			videoTab.getChildAt(0).setBackgroundResource(
					isImageMode ? R.drawable.part_white : R.drawable.part_black);
			videoTabText
					.setTextColor(isImageMode ? Color.BLACK : Color.WHITE);

			((RoundedViewGroup) imageTab).refreshRoundedCorners();

			((RoundedViewGroup) videoTab).refreshRoundedCorners();
			
		} catch (Exception e) {
			Log.e("DrvRecorderGallery", "message:", e);
		}
		// Forces the list to redraw from currentList after a tab switch.
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
		listView.invalidate();
	}

	/**
	 * Shows "position/total" for the current tab, reading positions straight from the ListView.
	 * With 10 items, first visible 2 and last visible 6, it shows 4/10; the special case shows m/m
	 * when the last visible position equals m and the first is m-1.
	 */
	final void updateCountText() {
		countText.setText("0/0");
		if (listView != null && currentList().size() != 0) {
			int m = currentList().size();
			int x = listView.getFirstVisiblePosition();
			int y = listView.getLastVisiblePosition();
			int z = (m == y && x == m - 1) ? m : (x + y) / 2;
			countText.setText(z + "/" + m);
		}
	}

	/**
	 * Synchronized because record-change callbacks and the activity both call it and all three
	 * lists are cleared and refilled in place.
	 */
	private synchronized void reloadRecords() {
		allRecords.clear();
		imageRecords.clear();
		videoRecords.clear();

		File dir = new File(RecordFileManager.RECORD_DIR);
		// A missing directory is created and the lists stay empty, so hasRecords becomes false.
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception e) {
				Log.e("DrvRecorderGallery", "message:", e);
			}
			if (adapter != null) {
				hasRecords = false;
				adapter.notifyDataSetChanged();
			}
		} else {
			File[] files = dir.listFiles();
			// listFiles returns null when the path is not a readable directory, which is treated
			// as no files.
			for (File f : files != null ? files : new File[0]) {
				long id = recordManager.parseRecordId(f.getName());
				Record rec = recordManager.findRecord(id);
				if (id >= 0 && rec != null) {
					// Several files can resolve to the same id; contains keeps each id once.
					if (!allRecords.contains(id)) {
						allRecords.add(id);
					}
				}
			}
			Collections.sort(allRecords, new RecordTimeComparator(this));

			for (Long id : allRecords) {
				Record rec = recordManager.findRecord(id);
				if (rec != null) {
					// Anything not ending in .mp4 counts as an image.
					if (rec.filePath.endsWith(".mp4")) {
						videoRecords.add(id);
					} else {
						imageRecords.add(id);
					}
				}
			}

			if (adapter != null) {
				hasRecords = allRecords.size() > 0;
				adapter.notifyDataSetChanged();
				adapter.notifyDataSetInvalidated();
			}
		}
	}

	/**
	 * Falls back to allRecords when currentMode matches neither tab id.
	 */
	final List<Long> currentList() {
		List<Long> list = allRecords;

		if (currentMode == R.id.gallery_tab_images) {
			list = imageRecords;
		} else if (currentMode == R.id.gallery_tab_videos) {
			list = videoRecords;
		}
		return list;
	}

	/**
	 * Decodes a file into the view with center cropping and returns the bitmap, or null when
	 * decoding fails or throws.
	 */
	Bitmap loadThumbnail(ImageView imageView, String filePath) {
		Bitmap bitmap = null;

		if (imageView != null) {
			try {
				imageView.setScaleType(ScaleType.CENTER_CROP);
				BitmapFactory.Options bfOptions = new BitmapFactory.Options();

				final int W = 512;
				final int H = 384;

				int vWidth = imageView.getWidth();
				int vHeigth = imageView.getHeight();

				// Downsamples relative to a 512x384 reference: a 256x192 view gives min(2, 2) = 2.
				// Views larger than the reference give 0, which BitmapFactory treats as 1, and
				// unmeasured views get 1.
				bfOptions.inSampleSize = vWidth > 0 && vHeigth > 0 ? Math.min(
						W / vWidth, H / vHeigth) : 1;

				Bitmap decoded = BitmapFactory.decodeFile(filePath, bfOptions);
				imageView.setImageDrawable(new BitmapDrawable(decoded));
				bitmap = decoded;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		return bitmap;
	}

	@Override
	public void onRecordChanged(Record rec) {
		// An empty gallery ignores change events; reloadIfEmpty covers that case.
		if (hasRecords) {
			reloadRecords();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_drv_recorder_gallery;
	}

	/**
	 * True selects the image tab at start, false the video tab.
	 */
	public static final String IMAGE_PAGE_KEY = PrefKeys
			.get("gallery_image_page");

	@Override
	protected void initViews() {
		super.initViews();

		// Landscape is forced only below API level 9.
		if (android.os.Build.VERSION.SDK_INT < 9) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		hostActivity = this;
		recordManager = RecordFileManager.getInstance(this);

		listView = (ListView) findViewById(R.id.gallery_list);

		imageTab = ((ViewGroup) findViewById(R.id.gallery_tab_images));
		videoTab = ((ViewGroup) findViewById(R.id.gallery_tab_videos));
		imageTabText = ((TextView) findViewById(R.id.gallery_tab_images_text));
		videoTabText = ((TextView) findViewById(R.id.gallery_tab_videos_text));

		countText = (TextView) findViewById(R.id.gallery_count_text);
		countText.setMinWidth(ScreenUtils.dipToPx(this, 45.0F));
		currentMode = PreferenceUtils.getBoolean(IMAGE_PAGE_KEY) ? R.id.gallery_tab_images
				: R.id.gallery_tab_videos;

		imageTab.setOnClickListener(this);
		videoTab.setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);

		// Header and footer are inflated from the item layout and then emptied, so they add blank
		// space before and after the items.
		ViewGroup header = ((ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.item_recorder_gallery, null));
		header.removeAllViews();
		header.setId(R.id.gallery_list_header);
		listView.addHeaderView(header);

		final ViewGroup footer = ((ViewGroup) LayoutInflater.from(this)
				.inflate(R.layout.item_recorder_gallery, null));
		footer.removeAllViews();
		footer.setId(R.id.gallery_list_footer);
		listView.addFooterView(footer);

		// The adapter has to exist before reloadRecords and updateTabStyles: reloadRecords sets
		// hasRecords only when an adapter is present, and updateTabStyles dereferences it
		// unconditionally.
		adapter = new GalleryAdapter(this, this);

		listView.setAdapter(adapter);
		listView.setOnScrollListener(new GalleryScrollListener(this));

		reloadRecords();
		updateTabStyles();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.gallery_tab_images:
		case R.id.gallery_tab_videos:
			// Tapping the already selected tab does nothing; a change is saved as the image-page
			// preference before the restyle.
			if (currentMode != id) {
				currentMode = id;
				PreferenceUtils.putBoolean(IMAGE_PAGE_KEY,
						currentMode == R.id.gallery_tab_images);
				updateTabStyles();
			}
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume, so change callbacks arrive only while the activity is in the
		// foreground.
		recordManager.removeRecordChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		recordManager.addRecordChangeListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(isFinishing()) {
			System.gc();
		}
	}

	@Override
	public void reloadIfEmpty() {
		if (adapter != null && !hasRecords) {
			reloadRecords();
		}
	}

	/**
	 * Builds the empty-state view once and caches it; later calls only update the message for the
	 * current tab. It returns null until the list has been measured, so callers must cope with
	 * null and ask again.
	 */
	View createEmptyView() {
		final int themeColor = Color.WHITE;

		boolean isImagePage = currentMode == R.id.gallery_tab_images;

		final String msg = isImagePage ? "暂无存档图片" : "暂无存档视频";

		if (emptyView != null) {
			try {
				TextView tv = (TextView) emptyView
						.findViewById(R.id.gallery_empty_text);
				tv.setText(msg);
			} catch (Exception e) {
				Log.e("DrvRecorderGallery", "message:", e);
			}
			return emptyView;
		} else {
			if (listView == null || listView.getHeight() == 0
					|| listView.getWidth() == 0) {
				return null;
			}

			emptyView = ((ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.item_recorder_gallery_button, null));
			emptyView.removeAllViews();

			TextView tv = new TextView(hostActivity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setText(msg);
			tv.setId(R.id.gallery_empty_text);
			tv.setGravity(Gravity.CENTER);
			tv.setBackgroundColor(themeColor);

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView.addView(tv, params);
			// The cached view becomes the SizedContainer wrapper; findViewById above still finds
			// the text view inside it.
			emptyView = (ViewGroup) wrapInFrame(emptyView, listView.getWidth(),
					listView.getHeight());
			return emptyView;
		}
	}
}
