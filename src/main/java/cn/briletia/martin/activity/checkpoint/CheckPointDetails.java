package cn.briletia.martin.activity.checkpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.widget.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseMapActivity;
import cn.briletia.martin.activity.ShareDialogActivity;
import cn.briletia.martin.storage.CheckPointStore;
import cn.briletia.martin.data.DetailItem;
import cn.briletia.martin.data.ShareDialogData;
import cn.briletia.martin.model.CheckPointInfo;
import cn.briletia.martin.model.ShareScene;
import cn.briletia.martin.widget.StarRatingBar;

/**
 * Detail screen for one violation point, taken from the intent or loaded by id when only
 * extra_check_point_id is given.
 */
public class CheckPointDetails extends BaseMapActivity implements
		View.OnClickListener {
	CheckPointInfo checkPoint;
	private StarRatingBar ratingBar;

	private TextView nameView;

	private TextView countView;

	private TextView addressView;

	private TextView speedView;

	private CheckPointStore store;

	private int checkPointId;

	private void loadCheckPoint() {
		CheckPointQueryTask checkPointService = new CheckPointQueryTask(this,
				this, checkPointId);
		checkPointService.setCallback(new CheckPointQueryCallback(
				this, checkPointService));
		checkPointService.execute();
	}

	private void recordView() {
		store.setViewed(checkPoint.getId(), true);
	}

	/**
	 * Needs checkPoint to be set: it is called from onCreate with the intent value, or later once
	 * the query by id returns a result.
	 */
	final void showDetails() {// 加载检测点的信息
		// Marks the point as viewed in the store each time the details are shown.
		recordView();
		loadMap();
		nameView.setText(checkPoint.getName());
		countView.setText(checkPoint.getReportCount() + "\u6b21");
		addressView.setText(checkPoint.getAddress());
		if (ratingBar != null) {
			// The danger index is scaled by 10 for the rating bar, e.g. an index of 3.5 gives a
			// progress of 35.
			float progress = (float) (checkPoint.getDangerIndex() * 10);
			ratingBar.setProgress(progress);
		}
		int speed = checkPoint.getSpeedLimit();
		// A limit of zero or less is shown as unknown instead of as a speed.
		if (speed > 0) { // 显示限制的最高速度
			speedView.setText(speed + "km/h");
		} else { // 未知限速
			speedView.setText("\u672a\u77e5");
		}
	}

	private void loadMap() { // 加载地图
		mapView.setCallback(new CheckPointMapCallback(this));
		mapView.loadMarkers();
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
		setRightButton(R.id.share, R.drawable.btn_share_normal);
		ratingBar = (StarRatingBar) findViewById(R.id.star);// 星星评级
		nameView = (TextView) findViewById(R.id.name);//标题
		countView = (TextView) findViewById(R.id.count);//举报次数
		addressView = (TextView) findViewById(R.id.address);//地址
		speedView = (TextView) findViewById(R.id.speed);//限速
		mapView = (AMapView) findViewById(R.id.view_map);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the share button is handled here.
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
		store = new CheckPointStore(this);
		checkPoint = (CheckPointInfo) getIntent().getSerializableExtra(
				"extra_check_point");
		if (checkPoint == null) {
			// An id of 0 counts as missing, so the activity closes instead of starting a query.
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

	/**
	 * Only works once checkPoint is loaded, since every item reads from it. A speed limit of zero
	 * or less is still shared as a number with km/h, unlike the detail view.
	 */
	private void shareCheckPoint() {
		ShareDialogData data = ShareDialogData.create(
				ShareScene.HOT_CHECK_POINT_DETAIL);

		DetailItem address = new DetailItem("\u8fdd\u7ae0\u5730\u70b9", checkPoint.getAddress(),
				0xE6008DBC);
		DetailItem description = new DetailItem("\u8fdd\u7ae0\u5185\u5bb9", checkPoint.getName(),
				0xFF545454);
		DetailItem speed = new DetailItem("\u9650\u5236\u901f\u5ea6", checkPoint.getSpeedLimit() + "km/h",
				0xFF545454);
		DetailItem rank = new DetailItem("\u5371\u9669\u6307\u6570", (float) checkPoint.getDangerIndex());
		data.setSource(checkPoint).setTitle("\u8fdd\u7ae0\u70b9\u8be6\u60c5")
				.setIcon(R.drawable.ic_rank).setLayoutStyle(3).setShareType(1).addItem(address)
				.addItem(description).addItem(speed).addItem(rank);

		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra("EXTRA_SHAREDIALOG_DATA", data);
		// SINGLE_TOP together with CLEAR_TOP reuses an existing share dialog on the stack instead
		// of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
