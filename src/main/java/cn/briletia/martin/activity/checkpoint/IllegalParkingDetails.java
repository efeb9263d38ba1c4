package cn.briletia.martin.activity.checkpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.widget.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseMapActivity;
import cn.briletia.martin.activity.ShareDialogActivity;
import cn.briletia.martin.data.DetailItem;
import cn.briletia.martin.data.ShareDialogData;
import cn.briletia.martin.model.IllegalParkingInfo;
import cn.briletia.martin.model.ShareScene;
import cn.briletia.martin.util.DateFormats;

/**
 * Detail screen for an illegal-parking spot passed in the intent under extra_illegal_parking.
 */
public class IllegalParkingDetails extends BaseMapActivity implements
		View.OnClickListener {
	IllegalParkingInfo parkingInfo;
	private TextView addressView;

	private TextView recentCountView;
	private TextView lastTimeView;
	private TextView fineView;
	private TextView pointsView;
	private TextView providerView;
	/**
	 * Share items are built in display order: address, description, then the last ticket time.
	 */
	private void shareRecord() {
		ShareDialogData data = ShareDialogData.create(
				ShareScene.HOT_ILLEGAL_PARKING_ADDRESS_DETAIL);

		DetailItem address = new DetailItem("\u8fdd\u7ae0\u5730\u70b9",
				parkingInfo.getAddress(), 0xE6008DBC);
		DetailItem description = new DetailItem("\u8fdd\u7ae0\u5185\u5bb9",
				parkingInfo.getDescription(), 0xFF545454);
		DetailItem time = new DetailItem(
				"\u6700\u8fd1\u8d34\u6761\u65f6\u95f4",
				DateFormats.dateTimeFormat.format(parkingInfo.getLastTime()),
				0xFF545454);
		data.setSource(parkingInfo).setTitle("\u8d34\u6761\u70b9\u8be6\u60c5")
				.setIcon(R.drawable.ic_rank).setShareType(1).setLayoutStyle(3).addItem(address)
				.addItem(description).addItem(time);
		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra("EXTRA_SHAREDIALOG_DATA", data);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	/**
	 * Does nothing when parkingInfo is null, so the map is only loaded once there is data.
	 */
	private void showDetails() {
		if (parkingInfo != null) {
			addressView.setText(parkingInfo.getAddress());
			recentCountView.setText(parkingInfo.getRecentCount() + "\u4eba");
			lastTimeView.setText(DateFormats.dateTimeFormat
					.format(parkingInfo.getLastTime()));
			fineView.setText(parkingInfo.getFine() + "\u5143");
			// Zero or negative points are shown as a no-deduction text instead of a number.
			if (parkingInfo.getPoints() > 0) {
				pointsView.setText(parkingInfo.getPoints() + "\u5206");
			} else {
				pointsView.setText("\u6ca1\u6709\u6263\u5206");
			}
			// The provider line depends only on whether a user supplied the record.
			providerView.setText(parkingInfo.isUserProvided() ? "\u6b64\u4fe1\u606f\u7531\u5fae\u8f66\u7528\u6237\u63d0\u4f9b"
					: "\u6b64\u4fe1\u606f\u7531\u5fae\u8f66\u63d0\u4f9b");
			loadMap();
		}
	}

	private void loadMap() {
		mapView.setCallback(new ParkingMapCallback(this));
		mapView.loadMarkers();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_illegal_parking_details;
	}

	@Override
	protected void initViews() {
		super.initViews();

		setTitleWithIcon("\u8d34\u6761\u70b9\u8be6\u60c5", R.drawable.ic_rank);
		setRightButton(R.id.share, R.drawable.btn_share_normal);
		addressView = (TextView) findViewById(R.id.address);
		recentCountView = (TextView) findViewById(R.id.recent_count);
		lastTimeView = (TextView) findViewById(R.id.last_time);
		fineView = (TextView) findViewById(R.id.fine);
		providerView = (TextView) findViewById(R.id.provider);
		pointsView = (TextView) findViewById(R.id.points);
		mapView = (AMapView) findViewById(R.id.view_map);
	}

	@Override
	public void onClick(View v) {
		// The base class handles the click first; only the share button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.share:
			shareRecord();
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parkingInfo = (IllegalParkingInfo) getIntent()
				.getSerializableExtra(
						"extra_illegal_parking");
		// Without the extra the activity closes, so shareRecord never runs with a null
		// parkingInfo.
		if (parkingInfo == null) {
			finish();
		} else {
			showDetails();
		}
	}

}
