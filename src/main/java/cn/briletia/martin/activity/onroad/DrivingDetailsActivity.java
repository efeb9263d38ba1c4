/*
 * Shows the statistics of one recorded driving segment and lets the user rename its start or end
 * point, share a screenshot, open help, send feedback or ask to delete the segment. initContent
 * reads the segment and a date from the launching Intent, binds the views, fills them through
 * fillData and wires the click handlers; if either extra is missing it backs out at once. Point
 * edits go out through openEditAddress and come back in onActivityResult, and the editStartPoint
 * flag they share decides which label is refreshed. returnToTimeLine hands the current segment and
 * the isDataChanged and isSegmentDeleted flags back to the caller with result code 31.
 */
package cn.briletia.martin.activity.onroad;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.widget.BaseScrollView;
import cn.briletia.common.widget.OnScrollChangedListener;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.model.ShareContent;
import cn.briletia.martin.model.json.Segment;
import cn.briletia.martin.model.json.SharePage;
import cn.briletia.martin.task.restful.SegmentRequestTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.ShareHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.util.screenshot.ScreenShotBuilder;
import cn.briletia.martin.util.screenshot.ScreenShotPath;
import cn.briletia.martin.widget.MenuDialogBuilder;
import cn.briletia.martin.widget.RingView;

import java.io.Serializable;

public class DrivingDetailsActivity extends BaseActivity implements OnScrollChangedListener {
	// constants
	public static int editRequestCode = 101;
	public static int requestCodeDetail = 41;

	// parameters
	private Segment segment;
	/**
	 * -1 stands for no date. initContent needs a positive value, and shareDetails formats it into
	 * the screenshot file name.
	 */
	private long detailsDate = -1;
	/**
	 * Set by the start and end point click listeners before the editor opens, then read again in
	 * onActivityResult so the result refreshes the label that was tapped.
	 */
	boolean editStartPoint;

	// UI components
	private RingView ringView;
	private TextView scoreView;
	private TextView avgSpeedView;
	private TextView maxSpeedView;
	private TextView oilWearView;
	private TextView oilRankView;
	private TextView startPointView;
	private TextView endPointView;
	private TextView distanceView;
	private TextView durationView;
	private TextView dateView;
	private ImageView oilHelpView;

	// states
	boolean isDataChanged = false;
	/**
	 * Returned to the caller as "EXTRA_DELETE_SEG"; this class itself only reads it.
	 */
	boolean isSegmentDeleted = false;

	@Override
	protected int getLayoutResId() {
		return R.layout.driving_details_activity;
	}

	@Override
	protected void initContent() {
		super.initContent();

		addTitleButton(R.id.stv_settings, R.drawable.ic_slide_menu);
		// The share button is added only when isShareEnabled() reports true, so the stv_share case
		// in onClick can fire only then.
		if (isShareEnabled()) {
			addExtraTitleButton(R.id.stv_share, R.drawable.icon_share_context);
		}

		Intent intent = getIntent();
		if (intent != null) {
			detailsDate = intent.getLongExtra("EXTRA_DETAILS_DATE", -1);
			Serializable obj = intent.getSerializableExtra("segment");
			// The instanceof check guards the cast. An extra of any other type leaves segment
			// null, which sends the activity back below.
			if (obj != null && obj instanceof Segment) {
				segment = (Segment) obj;
			}
		}

		// Both a positive date and a segment are required. Otherwise onBackPressed either returns
		// to the timeline or closes, so the screen is never shown without data.
		if (detailsDate > 0 && segment != null) {
			setTitle("行车数据统计");

			initViews();

			setPointText(startPointView, segment.getStart_point().getAddress(), segment.getStart_point().getRemark());

			setPointText(endPointView, segment.getEnd_point().getAddress(), segment.getEnd_point().getRemark());

			fillData();

			startPointView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The flag is stored before the editor opens because onActivityResult arrives
					// later and has no other record of which point was edited.
					editStartPoint = true;
					openEditAddress(editStartPoint);
				}
			});

			endPointView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editStartPoint = false;
					openEditAddress(editStartPoint);
				}
			});

			BaseScrollView details = (BaseScrollView) findViewById(R.id.scroll_view_details);
			// Every scroll is forwarded through onScrollChanged to the base class's
			// onContentScrolled.
			details.setOnScrollChangedListener(this);
		} else {
			onBackPressed();
		}
	}

	private void initViews() {
		ringView = (RingView) findViewById(R.id.ring_view);
		scoreView = (TextView) findViewById(R.id.top_driving_score);
		avgSpeedView = (TextView) findViewById(R.id.top_avg_speed);
		maxSpeedView = (TextView) findViewById(R.id.top_max_speed);
		oilWearView = (TextView) findViewById(R.id.top_oil_wear);
		oilRankView = (TextView) findViewById(R.id.top_oil_rank);
		startPointView = (TextView) findViewById(R.id.driving_start_point);
		endPointView = (TextView) findViewById(R.id.driving_end_point);
		distanceView = (TextView) findViewById(R.id.driving_distance);
		durationView = (TextView) findViewById(R.id.driving_duration);
		dateView = (TextView) findViewById(R.id.activity_details_date);
		oilHelpView = (ImageView) findViewById(R.id.details_edit);
		// Taps on the oil help icon reach this activity's onClick under the details_edit case.
		oilHelpView.setOnClickListener(this);
	}

	private void fillData() {
		if (segment == null) {
			return;
		}

		// The whole fill is wrapped in one try, so a failing getter or formatter only logs the
		// error and leaves the views that were already set.
		try {
			setPointText(startPointView, segment.getStart_point().getAddress(), segment.getStart_point().getRemark());
			setPointText(endPointView, segment.getEnd_point().getAddress(), segment.getEnd_point().getRemark());

			distanceView.setText(StringUtils2.formatDecimal(segment.getDistance(), 1) + "km");
			// Segment times are in seconds. The long literal 1000l makes the product long, so an
			// int value such as 1,500,000,000 s becomes 1,500,000,000,000 ms without overflowing.
			long start_time = segment.getStart_time() * 1000l;
			long end_time = segment.getEnd_time() * 1000l;

			String duration = TimeUtils.formatDuration(end_time, start_time);
			durationView.setText(duration);

			// The int casts truncate toward zero, so a score of 87.9 shows as 87.
			scoreView.setText((int) segment.getDriving_score() + "");
			avgSpeedView.setText((int) segment.getAvg_speed() + "");
			maxSpeedView.setText((int) segment.getMax_speed() + "");
			// Oil wear is capped at 99 for the ring: a wear of 49 gives 49/99 ≈ 0.49, and a wear
			// of 120 clamps to 99 and gives 1.0.
			float progress = calcProgress(99, (int) segment.getOil_wear());
			ringView.setProgress(progress);
			oilWearView.setText((int) segment.getOil_wear() + "");
			// The rank is truncated to a whole percent and placed inside the fixed sentence.
			oilRankView.setText("超越" + (int) segment.getOil_wear_rank() + "%的车主");

			String date = TimeUtils.formatDate(start_time);
			String startTime = TimeUtils.formatTime(start_time);
			String endTime = TimeUtils.formatTime(end_time);
			// The date is followed by two spaces and then the start and end clock times, both
			// derived from the millisecond values above.
			dateView.setText(date + "  " + startTime + " - " + endTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A remark that UpdateAddrDialog.isEmpty does not treat as empty takes precedence over the raw
	 * address. For example, the remark "Home" is shown instead of the street address.
	 */
	private void setPointText(TextView view, String addr, String remark) {
		String point;
		if (!UpdateAddrDialog.isEmpty(remark)) {
			point = remark;
		} else {
			point = addr;
		}
		view.setText(point);
	}

	private float calcProgress(int max, int value) {
		// The value is clamped to max and divided as a float, which gives 0.0 to 1.0 for values
		// from 0 to max.
		return (value > max ? max : value) * 1.0f / max;
	}

	/**
	 * Reads from the segment that onActivityResult has just replaced, so the label shows the
	 * edited copy.
	 */
	private void refreshPointAddress(boolean start) {
		if (start) {
			String addr = segment.getStart_point().getAddress();
			String remark = segment.getStart_point().getRemark();
			setPointText(startPointView, addr, remark);
		} else {
			String addr = segment.getEnd_point().getAddress();
			String remark = segment.getEnd_point().getRemark();
			setPointText(endPointView, addr, remark);
		}
	}


	/**
	 * Fetches the segment again by its id with a progress indicator; SegmentTaskListener receives
	 * the result.
	 */
	final void loadSegment() {
		SegmentRequestTask task = new SegmentRequestTask(this, segment.getSegment_id());
		task.setListener(new SegmentTaskListener(this));
		task.setShowProgress(true);
		task.execute();
	}

	private void shareDetails() {
		View view = findViewById(R.id.drivers_data_statistics);

		// The screenshot file is named after the segment's day, as formatDay(detailsDate) followed
		// by "_details.jpg".
		String fileName = ScreenShotPath.getFilePath(TimeUtils.formatDay(detailsDate) + "_details.jpg");
		ScreenShotBuilder builder = new ScreenShotBuilder(view, fileName).setTitle("行驶数据统计")
				.setBackgroundColor(-14275537);
		String shareUrl = ShareHelper.getShareUrl();
		// The shared content is tied to this segment's id, and its trailing text is empty.
		ShareContent content = new ShareContent(SharePage.ONROAD_EVENT, segment.getSegment_id(), shareUrl, "");
		DialogUtils.showShareDialog(this, content, builder);
		Analytics.onEvent(this, "ONROAD_SHARE_DETAIL");
	}

	/** Settings Cog menu action */
	@Override
	public void onMenuItemClick(int itemId) {
		switch (itemId) {
			case R.id.menu_onroad_feedback:
				startActivity(new Intent(this, OnRoadFeedbackActivity.class));
				break;

			case R.id.menu_onroad_help:
				Analytics.onEvent(this, "ONROAD_DETAIL_OIL_HELP");
				RedirectUtils
						.openUrl(this, "http://short.example/7i",
								"help_title",
								1);
				break;

			case R.id.menu_onroad_delete:
				// Deletion happens only after confirmation. DeleteSegmentDialogListener handles
				// the positive button, and the negative button has no listener, so it only
				// dismisses the dialog.
				Dialog dlg = new AlertDialog.Builder(this).setTitle("删除本段数据")
						.setMessage("您确定要删除吗")
						.setPositiveButton("确定", new DeleteSegmentDialogListener(this))
						.setNegativeButton("取消", null)
						.create();
				DialogUtils.setupDialog(dlg);
				dlg.show();
				break;

			default:
				break;
		}
	}

	@Override
	protected int getThemeType() {
		return 1;
	}

	@Override
	protected boolean isTitleBarFloating() {
		return false;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.stv_settings:
				// The ids, icons and labels are parallel arrays, so their orders must match for
				// each menu row to get its own id and icon.
				MenuDialogBuilder
						.newInstance(
								true,
								new int[] {R.id.menu_onroad_help, R.id.menu_onroad_delete,
										R.id.menu_onroad_feedback},
								new int[] {R.drawable.ic_onroad_help,
										R.drawable.ic_onroad_delete,
										R.drawable.ic_onroad_feedback},
								new String[] {"帮助", "删除本段", "反馈报错"}).show(getSupportFragmentManager(),
								"fragment_setting");
				break;

			case R.id.details_edit:
				Analytics.onEvent(DrivingDetailsActivity.this, "ONROAD_DETAIL_OIL_HELP");
				RedirectUtils
						.openUrl(DrivingDetailsActivity.this,
								"http://m.app.example/oil.html",
								"help_title",
								1);
				break;

			case R.id.stv_share:
				shareDetails();
				break;

			case R.id.icon_back:
				// The back icon goes through returnToTimeLine so the caller receives the result
				// extras instead of a plain finish.
				returnToTimeLine();
				break;
			default:
				break;
		}
	}

	public void openEditAddress(boolean isStartPoint) {
		Intent intent = new Intent(this, UpdateAddrDialog.class);
		intent.putExtra("from", "DrivingDetailsActivity");
		intent.putExtra("is_start_point", isStartPoint);
		// The segment travels as a Serializable extra, and the editor returns its edited copy
		// under the same key.
		intent.putExtra("segment", segment);
		// CLEAR_TOP with SINGLE_TOP reuses an editor instance that is already in the task instead
		// of stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		startActivityForResult(intent, editRequestCode);
		Analytics.onEvent(this, "ONROAD_DETAIL_EDIT_ADDRESS");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// Only result code 31 from the address editor is accepted, which is the same code this
			// activity returns to its own caller.
			if (requestCode == editRequestCode && resultCode == 31) {
				// The segment is replaced even when no change is flagged, so later returns carry
				// the editor's copy.
				segment = (Segment) data.getSerializableExtra("segment");

				boolean changed = data.getBooleanExtra("is_data_changed", false);
				if (changed) {
					isDataChanged = true;
					refreshPointAddress(editStartPoint);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// shouldReturnToParent comes from the base class. When it holds, back also delivers the
		// result extras.
		if (shouldReturnToParent()) {
			returnToTimeLine();
		} else {
			super.onBackPressed();
		}
	}

	public void returnToTimeLine() {
		Intent intent = new Intent(DrivingDetailsActivity.this, TimeLineActivity.class);
		intent.putExtra("segment", segment);
		intent.putExtra("is_data_changed", isDataChanged);
		intent.putExtra("EXTRA_DELETE_SEG", isSegmentDeleted);
		// Result code 31, together with the segment and both flags, is what the caller sees after
		// this activity finishes.
		setResult(31, intent);
		DrivingDetailsActivity.this.finish();
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		onContentScrolled();
	}

	@Override
	protected Class getParentActivityClass() {
		return TimeLineActivity.class;
	}
}
