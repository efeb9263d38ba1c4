/*
 * Shows one traffic check point. The point is either passed in whole as "extra_check_point" or
 * fetched by "extra_check_point_id" through a CheckPointQueryTask, whose callback stores the
 * result and calls showDetails. With neither extra, or when the fetch fails, the screen closes.
 * showDetails marks the point as viewed in CheckPointStore, installs CheckPointMapCallback to draw
 * a single marker and fills the text views. The share button packs the same fields into
 * ShareDialogData and opens ShareDialogActivity. The nested callbacks hold the activity and read
 * or write its checkPoint field, which is the state they share with it.
 */
package cn.briletia.martin.activity.checkpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.storage.CheckPointStore;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.model.beans.ShareDialogData.PairContent;
import cn.briletia.martin.model.beans.ShareDialogData.SharePageType;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.util.BitmapUtils;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.martin.widget.StarRatingBar;
import cn.briletia.violation.activity.vio.ShareDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPointDetails extends BaseMapActivity implements
		View.OnClickListener {
	/**
	 * Package-private so the nested callbacks can set and read it. It stays null until the extra
	 * or the fetch supplies it.
	 */
	CheckPoint checkPoint;
	private StarRatingBar ratingBar;

	private TextView nameView;

	private TextView countView;

	private TextView addressView;

	private TextView speedView;

	private CheckPointStore store;

	/**
	 * Set only when no whole point was passed. A value of 0 means no id was given.
	 */
	private int checkPointId;

	/**
	 * Asynchronous: the screen stays without data until the callback runs. The callback is given
	 * the task so that it can read the fetched point from it.
	 */
	private void loadCheckPoint() {
		CheckPointQueryTask checkPointService = new CheckPointQueryTask(this,
				checkPointId);
		checkPointService.setCallback(new CheckPointQueryCallback(
				this, checkPointService));
		checkPointService.execute();
	}

	private void recordView() {
		store.setViewed(checkPoint.getCheck_point_id(), true);
	}

	/**
	 * Requires a non-null checkPoint, the views found in initViews and the store created in
	 * onCreate.
	 */
	final void showDetails() {// 加载检测点的信息
		recordView();
		loadMap();
		nameView.setText(checkPoint.getName());
		countView.setText(checkPoint.getTotal_violation_count() + "\u6b21");
		addressView.setText(checkPoint.getAddress());
		if (ratingBar != null) {
			// The rate is scaled by 10 for the bar. For example, a rate of 0.35 sets the progress
			// to 3.5.
			float progress = (float) (checkPoint.getDangerous_rate() * 10);
			ratingBar.setProgress(progress);
		}
		int speed = checkPoint.getSpeed_limit();
		// For example, a limit of 60 shows "60km/h". Zero or a negative limit shows the fixed text
		// instead.
		if (speed > 0) { // 显示限制的最高速度
			speedView.setText(speed + "km/h");
		} else { // 未知限速
			speedView.setText("\u672a\u77e5");
		}
	}

	private void loadMap() { // 加载地图
		// A new data source is built on each call. It reads activity.checkPoint when the map
		// draws.
		mapView.setRefreshMapCallBack(new CheckPointMapCallback(this));
		mapView.refreshMarkers(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_check_point_details;
	}

	// 初始化界面
	@Override
	protected void initViews() {
		super.initViews();
		setTitleWithIcon("\u8fdd\u7ae0\u70b9\u8be6\u60c5", R.drawable.ic_rank);
		addIconButton(R.id.share, R.drawable.btn_share_normal).setOnClickListener(this);
		ratingBar = findViewById(R.id.star);// 星星评级
		nameView = findViewById(R.id.name);//标题
		countView = findViewById(R.id.count);//举报次数
		addressView = findViewById(R.id.address);//地址
		speedView = findViewById(R.id.speed);//限速
		mapView = findViewById(R.id.view_map);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs first for every click, including share.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share:
			shareCheckPoint();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before showDetails can run, because recordView writes through it.
		store = new CheckPointStore(this);
		checkPoint = (CheckPoint) getIntent().getSerializableExtra(
				"extra_check_point");
		if (checkPoint == null) {
			checkPointId = getIntent().getIntExtra(
					"extra_check_point_id", 0);
			if (checkPointId != 0) {
				loadCheckPoint();
			} else {
				finish();
			}
		} else {
			showDetails();
		}
		
	}

	private void shareCheckPoint() {
		// Does nothing while the point is still being fetched.
		if (checkPoint == null) {
			return;
		}
		ShareDialogData data = ShareDialogData.newIns(
				SharePageType.HOT_CHECKPOINT_DETAIL);

		// The third argument is an ARGB colour. The address row uses a different colour from the
		// other text rows.
		PairContent address = new PairContent("\u8fdd\u7ae0\u5730\u70b9", checkPoint.getAddress(),
				0xE6008DBC);
		PairContent description = new PairContent("\u8fdd\u7ae0\u5185\u5bb9", checkPoint.getName(),
				0xFF545454);
		PairContent speed = new PairContent("\u9650\u5236\u901f\u5ea6", checkPoint.getSpeed_limit() + "km/h",
				0xFF545454);
		// The rate is passed unscaled here, while showDetails multiplies it by 10 for the rating
		// bar.
		PairContent rank = new PairContent("\u5371\u9669\u6307\u6570", (float) checkPoint.getDangerous_rate());
		// mapCenter(1) and mapZoom(3) are the same values that CheckPointMapCallback returns for
		// the screen's own map.
		data.addMapData(checkPoint).title("\u8fdd\u7ae0\u70b9\u8be6\u60c5")
				.titleIcon(R.drawable.ic_rank).mapCenter(1).mapZoom(3).addPairContent(address)
				.addPairContent(description).addPairContent(speed).addPairContent(rank);

		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra(ShareDialogActivity.EXTRA_SHAREDIALOG_DATA, data);
		// Together these flags reuse a ShareDialogActivity already in the task: the activities
		// above it are cleared and it receives this intent through onNewIntent instead of a new
		// instance being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/** The point fetched by id is shown like one handed over; a failed fetch closes the screen. */
	static class CheckPointQueryCallback implements BaseTask.TaskListener {
		private final CheckPointDetails activity;
		/**
		 * Kept because the fetched point is read from task.getCheckPoint rather than from the
		 * result argument.
		 */
		private final CheckPointQueryTask task;

		CheckPointQueryCallback(CheckPointDetails activity, CheckPointQueryTask task) {
			this.activity = activity;
			this.task = task;
		}

		@Override
		public void onSuccess(BaseTask t, Object result) {
			activity.checkPoint = task.getCheckPoint();
			activity.showDetails();
		}

		@Override
		public void onFail(BaseTask t, Object result) {
			// A failed fetch leaves nothing to show, so the screen is closed.
			activity.finish();
		}
	}

	/** The map shows the one point with its violation count, centred on it at street level. */
	static class CheckPointMapCallback implements AMapView.MapDataSource {
		private final CheckPointDetails activity;

		CheckPointMapCallback(CheckPointDetails activity) {
			this.activity = activity;
		}

		@Override
		public List<MarkerInfo> getMarkerData() {
			List<MarkerInfo> markers = new ArrayList<MarkerInfo>();
			CheckPoint point = activity.checkPoint;
			// The marker image is generated from the point's total violation count, so it changes
			// with that number.
			markers.add(DistanceFormatter.createCheckPointMarker(point, 0,
					BitmapUtils.createRankBitmap(activity, "\u8fdd\u7ae0\u4eba\u6570", point.getTotal_violation_count()),
					new MarkerAnchor(0.5f, 0.976f, 0.250f, 0), false, false, null));
			return markers;
		}

		@Override
		public int getZoomType() {
			return 3;
		}

		@Override
		public int getCenterMode() {
			return 1;
		}
	}
}
