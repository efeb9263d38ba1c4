/*
 * Shows one NearbyCheckPoint received as "extra_check_point": a map with that single point and a
 * table of label and value rows. onCreate closes the screen when the extra is missing. Otherwise
 * fillData builds two parallel lists — two fixed labels paired with the point's name and address,
 * then any extra names and values — and buildTable turns the usable pairs into rows and sets the
 * title from the NearbyFilters entry for the point's type. The map pulls its single marker through
 * getMarkerData, and the navigation button hands the point's coordinates and name to
 * MapUtils.navigate.
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.data.NearbyFilters;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.util.MapUtils;
import cn.briletia.martin.util.PoiUtils;

import java.util.ArrayList;
import java.util.List;

public class NearbyDetails extends BaseMapActivity implements AMapView.MapDataSource {
	private TableLayout detailTable;
	/**
	 * Parallel to values: names.get(i) labels values.get(i).
	 */
	private List<String> names = new ArrayList<String>();
	private List<String> values = new ArrayList<String>();

	private NearbyCheckPoint checkPoint;

	/**
	 * The label column has a minimum width of 4 ems so that short labels line up. The value column
	 * wraps onto several lines. The 10dp top padding spaces the rows, and 15dp separates value
	 * from label.
	 */
	private TableRow createRow(String name, String value) {
		TableRow tableRow = new TableRow(this);
		tableRow.setPadding(0, ScreenUtils.dpToPx(this, 10), 0, 0);
		TextView nameText = new TextView(this);
		nameText.setText(name);
		nameText.setTextColor(getResources().getColor(R.color.gray_light));
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		nameText.setMinEms(4);
		tableRow.addView(nameText);
		TextView valueText = new TextView(this);
		valueText.setText(value);
		valueText
				.setPadding(ScreenUtils.dpToPx(this, 15), 0, 0, 0);
		valueText.setTextColor(getResources().getColor(R.color.blue));
		valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		valueText.setSingleLine(false);
		tableRow.addView(valueText);
		return tableRow;
	}

	/**
	 * Appends rather than replaces, so it must run only once per screen. Extra lists are added
	 * only when non-null. If just one of them is null, the lists differ in length and buildTable
	 * stops at the shorter one.
	 */
	private void fillData() {
		names.add("\u540d\u79f0");
		names.add("\u5730\u5740");
		if (checkPoint.getExtraNames() != null) {
			names.addAll(checkPoint.getExtraNames());
		}

		values.add(checkPoint.getName());
		values.add(checkPoint.getAddress());
		if (checkPoint.getExtraValues() != null) {
			values.addAll(checkPoint.getExtraValues());
		}

	}

	/**
	 * If the point's type has no NearbyFilters entry, neither the title nor any row is set. A pair
	 * is skipped when either side is null or the label is blank. For example, labels [A, B, " "]
	 * with values [x, null, z] produce only the row A–x.
	 */
	private void buildTable() {
		int index = NearbyFilters.indexOf("type",
				checkPoint.getType());
		if (index >= 0) {
			String title = NearbyFilters.titles[index];
			int icon = NearbyFilters.icons[index];
			setTitleWithIcon(title + "\u8be6\u60c5", icon);
			int size = Math.min(names.size(), values.size());
			for (int i = 0; i < size; ++i) {
				String name = names.get(i);
				String value = values.get(i);
				if (name != null && value != null && name.trim().length() != 0) {
					detailTable.addView(createRow(name, value));
				}
			}
		}
	}


	@Override
	public int getZoomType() {
		return 1;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_nearby_details;
	}

	@Override
	protected void initViews() {
		super.initViews();
		mapView = findViewById(R.id.view_map);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.navigation) {
			MapUtils.navigate(this,
					checkPoint.getLatitude(), checkPoint.getLongitude(),
					checkPoint.getName());
		} else {
			super.onClick(v);
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read back as Serializable, matching how NearbyActivity.onNavigate puts it.
		checkPoint = (NearbyCheckPoint) getIntent()
				.getSerializableExtra("extra_check_point");
		if (checkPoint == null) {
			finish();
		} else {
			addIconButton(R.id.navigation, R.drawable.btn_navigation).setOnClickListener(this);
			detailTable = findViewById(R.id.table);
			// The data source is set before refreshMarkers, so the first redraw already reads this
			// activity's point.
			mapView.setRefreshMapCallBack(this);
			fillData();
			buildTable();
			mapView.refreshMarkers(true);
		}
	}

	@Override
	public List<MarkerInfo> getMarkerData() {
		// Returns one marker with a null second argument to PoiUtils, or an empty list while there
		// is no point.
		ArrayList<MarkerInfo> markerList = new ArrayList<MarkerInfo>();
		if (checkPoint != null) {
			markerList.add(PoiUtils.toMarkerItem(checkPoint, null));
		}
		return markerList;
	}

	@Override
	public int getCenterMode() {
		return 1;
	}

	
}
