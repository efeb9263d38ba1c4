/*
 * Shows one illegal parking spot received as "extra_illegal_parking"; without it the screen
 * closes. showDetails fills the text views and installs ParkingMapCallback, which draws a single
 * marker from a fixed drawable. The share button builds ShareDialogData from the address,
 * violation type and last time and opens ShareDialogActivity. The parkingInfo field is shared with
 * the nested map callback.
 */
package cn.briletia.martin.activity.checkpoint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.map.model.MarkerAnchor;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.model.beans.ShareDialogData;
import cn.briletia.martin.model.beans.ShareDialogData.PairContent;
import cn.briletia.martin.model.beans.ShareDialogData.SharePageType;
import cn.briletia.martin.model.json.IllegalParkingAddress;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.violation.activity.vio.ShareDialogActivity;

import java.util.ArrayList;
import java.util.List;

public class IllegalParkingDetails extends BaseMapActivity implements
		View.OnClickListener {
	/**
	 * Package-private so ParkingMapCallback can read it. It is set once in onCreate.
	 */
	IllegalParkingAddress parkingInfo;
	private TextView addressView;

	private TextView recentCountView;
	private TextView lastTimeView;
	private TextView fineView;
	private TextView pointsView;
	private TextView providerView;
	private void shareRecord() {
		ShareDialogData data = ShareDialogData.newIns(
				SharePageType.HOT_TICKET_DETAIL);

		PairContent address = new PairContent("\u8fdd\u7ae0\u5730\u70b9",
				parkingInfo.getAddress(), 0xE6008DBC);
		PairContent description = new PairContent("\u8fdd\u7ae0\u5185\u5bb9",
				parkingInfo.getViolation_type(), 0xFF545454);
		PairContent time = new PairContent(
				"\u6700\u8fd1\u8d34\u6761\u65f6\u95f4",
				TimeUtils3.formatDateTime(parkingInfo.getLast_violation_time() * 1000L),
				0xFF545454);
		// mapCenter(1) and mapZoom(3) are the same values that ParkingMapCallback returns for the
		// screen's own map.
		data.addMapData(parkingInfo).title("\u8d34\u6761\u70b9\u8be6\u60c5")
				.titleIcon(R.drawable.ic_rank).mapCenter(1).mapZoom(3).addPairContent(address)
				.addPairContent(description).addPairContent(time);
		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra(ShareDialogActivity.EXTRA_SHAREDIALOG_DATA, data);
		// As in CheckPointDetails, an existing ShareDialogActivity is brought to the top and given
		// this intent instead of a second one being started.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	private void showDetails() {
		// The views are filled only when there is data. The map is also loaded inside this branch,
		// so no marker is drawn without a spot.
		if (parkingInfo != null) {
			addressView.setText(parkingInfo.getAddress());
			recentCountView.setText(parkingInfo.getRecent_violation_count() + "\u4eba");
			// Seconds are converted to milliseconds, as in shareRecord.
			lastTimeView.setText(TimeUtils3.formatDateTime(parkingInfo.getLast_violation_time() * 1000L));
			fineView.setText(parkingInfo.getViolation_fine() + "\u5143");
			// Penalty points greater than 0 show the number. Zero or fewer show fixed text
			// instead.
			if (parkingInfo.getViolation_points() > 0) {
				pointsView.setText(parkingInfo.getViolation_points() + "\u5206");
			} else {
				pointsView.setText("\u6ca1\u6709\u6263\u5206");
			}
			// The source line is chosen by isProvided_by_user.
			providerView.setText(parkingInfo.isProvided_by_user() ? "\u6b64\u4fe1\u606f\u7531\u5fae\u8f66\u7528\u6237\u63d0\u4f9b"
					: "\u6b64\u4fe1\u606f\u7531\u5fae\u8f66\u63d0\u4f9b");
			loadMap();
		}
	}

	private void loadMap() {
		// The data source is installed before the refresh, so the first redraw reads this spot.
		mapView.setRefreshMapCallBack(new ParkingMapCallback(this));
		mapView.refreshMarkers(true);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_illegal_parking_details;
	}

	@Override
	protected void initViews() {
		super.initViews();

		setTitleWithIcon("\u8d34\u6761\u70b9\u8be6\u60c5", R.drawable.ic_rank);
		addIconButton(R.id.share, R.drawable.btn_share_normal).setOnClickListener(this);
		addressView = findViewById(R.id.address);
		recentCountView = findViewById(R.id.recent_count);
		lastTimeView = findViewById(R.id.last_time);
		fineView = findViewById(R.id.fine);
		providerView = findViewById(R.id.provider);
		pointsView = findViewById(R.id.points);
		mapView = findViewById(R.id.view_map);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs for every click before the share case is checked.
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
		parkingInfo = (IllegalParkingAddress) getIntent()
				.getSerializableExtra(
						"extra_illegal_parking");
		// Nothing can be shown or shared without the spot, so the screen closes.
		if (parkingInfo == null) {
			finish();
		} else {
			showDetails();
		}
	}

	/** The map shows the one parking spot, centred on it at street level. */
	static class ParkingMapCallback implements AMapView.MapDataSource {
		private final IllegalParkingDetails activity;

		ParkingMapCallback(IllegalParkingDetails activity) {
			this.activity = activity;
		}

		@Override
		public List<MarkerInfo> getMarkerData() {
			List<MarkerInfo> markers = new ArrayList<MarkerInfo>();
			// Unlike the check point screen, the marker uses a fixed drawable rather than a
			// generated bitmap, and carries no count.
			markers.add(DistanceFormatter.createIllegalParkingMarker(activity.parkingInfo,
					R.drawable.marker_parking_spot, null, new MarkerAnchor(0.5f, 0.952f, 0, 0),
					false, false, null));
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
