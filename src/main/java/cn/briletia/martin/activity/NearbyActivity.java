package cn.briletia.martin.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.briletia.common.util.MapCallback;
import cn.briletia.common.util.PoiClickListener;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.widget.AMapView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.adapter.PoiInfoWindowAdapter;
import cn.briletia.martin.data.NearbyDataManager;
import cn.briletia.martin.data.NearbyFilters;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.model.NearbyPoiType;
import cn.briletia.martin.task.NearbyQueryTask;
import cn.briletia.martin.util.FeatureFlags;
import cn.briletia.martin.util.PoiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen listing nearby POIs of one selected type; the type and whether the filter panel is
 * open are kept in FeatureFlags so they survive a restart.
 */
public class NearbyActivity extends BaseMapActivity implements
		AdapterView.OnItemClickListener, MapCallback, PoiClickListener {

	NearbyDataManager dataManager;

	private NearbyPoiType poiType = NearbyPoiType.CAMERA;

	/**
	 * Stores the new type and updates the filter buttons, but loads nothing; callers must call
	 * loadPois themselves.
	 */
	private void setPoiType(NearbyPoiType type) {
		this.poiType = type;
		// save
		FeatureFlags.putInt(this, "nearby_poi_type", type.getValue());
		updateFilterButtons();
	}

	private boolean filterOpened = true;
	private ViewGroup filterView;
	private View filterButton;

	/**
	 * The filter panel and its open button are never visible together: the button turns INVISIBLE,
	 * not GONE, so it keeps its space in the layout.
	 */
	private void showFilter(boolean show) {
		filterView.setVisibility(show ? View.VISIBLE : View.GONE);
		filterButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		// The flag is written only when the state changes, so repeated calls with the same value
		// skip the write.
		if (show != this.filterOpened) {
			FeatureFlags.putBoolean(this, "nearby_filter_opened", show);
		}
		this.filterOpened = show;
		updateFilterButtons();
	}

	/**
	 * Uses the cached POIs when the data manager has some near the last known location, and only
	 * otherwise starts a server query; with no location yet it shows a toast and loads nothing.
	 */
	private void loadPois(boolean checkModify) {
		Location location = LocationProvider.getInstance(this).getLastLocation();
		if (location == null) {
			ToastUtils.makeText(this, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5").show();
			return;
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		List<NearbyCheckPoint> checkPoints = dataManager.getPoisNear(poiType, latitude,
				longitude);
		// A null list and an empty list are both treated as a cache miss.
		if (checkPoints != null && checkPoints.size() > 0) {
			/**
			 * 该处直接更新地图
			 */
			refreshMap();
		} else {
			// retrieve from sever
			NearbyQueryTask task = new NearbyQueryTask(this, latitude,
					longitude, poiType);
			task.setCheckModify(checkModify);
			task.setCallback(new NearbyQueryCallback(this, task));
			task.execute();
		}
	}
	/**
	 * Highlights the button of the current type and resets the others; a type with no filter index
	 * leaves all buttons as they are.
	 */
	private void updateFilterButtons() {
		if (filterOpened) {
			int index = NearbyFilters.indexOf("type",
					poiType);
			if (index < 0) {
				// invalid poi type found
				return;
			}
			int selectedId = NearbyFilters.buttonIdForIndex(index);
			int length = NearbyFilters.filterIds.length;
			for (int i = 0; i < length; ++i) {
				// Buttons missing from the current layout are skipped rather than failing the cast
				// below.
				if (findViewById(NearbyFilters.filterIds[i]) != null) {
					int color = getResources().getColor(R.color.gray_dark);
					int drawable = NearbyFilters.normalIcons[i];
					if (NearbyFilters.filterIds[i] == selectedId) {
						color = getResources().getColor(R.color.white);
						drawable = NearbyFilters.selectedIcons[i];
					}
					TextView textView = (TextView) findViewById(NearbyFilters.filterIds[i]);
					textView.setTextColor(color);
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							drawable, 0, 0);
				}
			}
		} else {
			// With the panel closed the lookup result is not used and no button is changed.
			int index = NearbyFilters.indexOf("type",
					poiType);
			if (index < 0) {
				// invalid poi type found
				return;
			}
		}
	}

	@Override
	public int getMapMode() {
		return 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.simple_map;
	}

	@Override
	protected void initViews() {
		mapView = (AMapView) findViewById(R.id.view_map);
		mapView.setCallback(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

	}

	/**
	 * Filter buttons are matched by view id before the fixed ids, so a filter id equal to one of
	 * them would take that click.
	 */
	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		final int filterIndex = NearbyFilters.indexOf("filter_id",
				viewId);
		if (filterIndex >= 0) {
			final NearbyPoiType poiType = NearbyFilters
					.poiTypeAt(filterIndex);
			// Choosing the type already shown does nothing, so no reload is started.
			if (poiType != this.poiType) {
				setPoiType(poiType);
				loadPois(true);
			}
		} else if (viewId == R.id.hide) {
			showFilter(false);
		} else if (viewId == R.id.nearby_btn) {
			showFilter(true);
		} else if (viewId == R.id.locate) {
			if (mapView != null) {
				mapView.hasLocation();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleWithIcon("\u9644\u8fd1", R.drawable.ic_nearby);

		initTitleBar();

		addTitleButton(R.id.locate, R.drawable.btn_location);

		this.dataManager = NearbyDataManager.getInstance();
		int poiTypeValue = FeatureFlags.getInt(this,
				"nearby_poi_type");
		// A missing or unknown stored value falls back to CAMERA, so fromValue below always
		// returns a type.
		if (poiTypeValue < 0 || NearbyPoiType.fromValue(poiTypeValue) == null) {
			poiTypeValue = NearbyPoiType.CAMERA.getValue();
		}
		this.poiType = NearbyPoiType.fromValue(poiTypeValue);
		this.filterOpened = FeatureFlags.getBoolean(this,
				"nearby_filter_opened", true);
		this.filterView = (ViewGroup) findViewById(R.id.nearby_filter);
		this.filterButton = findViewById(R.id.nearby_btn);
		// Passing the loaded type here also redraws the filter buttons; showFilter at the end
		// redraws them again for the stored panel state.
		setPoiType(this.poiType);
		loadPois(true);
		mapView.loadMarkers();
		showFilter(filterOpened);
	}

	/**
	 * Returns null only before dataManager is set, and an empty list when it has nothing for the
	 * type.
	 */
	protected List<NearbyCheckPoint> queryPois() {
		if (dataManager == null) {
			return null;
		}
		List<NearbyCheckPoint> result = dataManager.getPois(poiType);
		if (result == null) {
			result = new ArrayList<NearbyCheckPoint>();
		}
		return result;
	}
	final void refreshMap() {
		if (mapView != null) {
			mapView.loadMarkers();
		}
	}

	@Override
	public List getMarkers() {
		List<Object> markerItems = new ArrayList<Object>();
		List<NearbyCheckPoint> checkPoints = queryPois();
		if (checkPoints != null && !checkPoints.isEmpty()) {
			for (NearbyCheckPoint checkPoint : checkPoints) {
				markerItems.add(PoiUtils.toMarkerItem(checkPoint, this));
			}
		}
		return markerItems;
	}

	@Override
	public void onMapReady() {
		if (mapView != null) {
			mapView.setInfoWindowAdapter(new PoiInfoWindowAdapter(this,
					mapView));
			mapView.setLocateIcon(R.drawable.ic_locate);
		}
	}

	@Override
	public boolean isShowMyLocation() {
		return true;
	}

	@Override
	public int getLocateButtonMode() {
		return 0;
	}

	@Override
	public void onMarkerClick(Object object) {
		if (object instanceof NearbyCheckPoint) {
			NearbyCheckPoint checkPoint = (NearbyCheckPoint) object;
			Intent intent = new Intent(this, NearbyDetails.class);
			intent.putExtra("extra_check_point", checkPoint);
			// The visible map bounds are passed on with the chosen point under the key
			// extra_top_left_bottom_right.
			intent.putExtra("extra_top_left_bottom_right", getVisibleBounds());
			startActivity(intent);
		}
	}

}
