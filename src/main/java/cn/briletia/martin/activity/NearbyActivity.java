/*
 * Shows a map of points of interest around the user's last known location for one selected type,
 * with a panel of filter buttons to switch that type. onCreate restores the type and the panel
 * state from preferences, then loads points. If the shared NearbyDataManager already holds points
 * near the location, the map is redrawn at once; otherwise a NearbyQueryTask is run and the map is
 * redrawn only when the task reports a change. Each redraw asks the map view to call back
 * getMarkerData, which turns the manager's points for the current type into markers through
 * queryPois. When onNavigate receives a NearbyCheckPoint, it opens NearbyDetails with that point
 * and the corners of the visible map.
 */
package cn.briletia.martin.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.map.model.MarkerInfo;
import cn.briletia.map.view.AMapView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseMapActivity;
import cn.briletia.martin.adapter.PoiInfoWindowAdapter;
import cn.briletia.martin.data.NearbyDataManager;
import cn.briletia.martin.data.NearbyFilters;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.task.NearbyQueryTask;
import cn.briletia.martin.util.MapUtils.POIType;
import cn.briletia.martin.util.PoiUtils;
import cn.briletia.martin.util.PrefUtils;

import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Map screen listing nearby POIs of one selected type; the type and whether the filter panel is
 * open are kept in the preferences so they survive a restart.
 */
public class NearbyActivity extends BaseMapActivity implements
		AdapterView.OnItemClickListener, AMapView.MapDataSource, MarkerInfo.Listener {

	/**
	 * Shared singleton assigned in onCreate. queryPois returns null while it is unset.
	 */
	NearbyDataManager dataManager;

	/**
	 * This default is replaced in onCreate by the stored type, or by CAMERA again when nothing
	 * valid is stored.
	 */
	private POIType poiType = POIType.CAMERA;

	/**
	 * Stores the enum ordinal so that onCreate can restore it. Reordering POIType therefore
	 * changes which type an already stored number maps back to.
	 */
	private void setPoiType(POIType type) {
		this.poiType = type;
		// save
		PrefUtils.putInt(this, "nearby_poi_type", type.ordinal());
		updateFilterButtons();
	}

	/**
	 * Mirrors the last value given to showFilter and is also read by updateFilterButtons.
	 */
	private boolean filterOpened = true;
	private ViewGroup filterView;
	private View filterButton;

	/**
	 * The panel and the open button are shown alternately. INVISIBLE keeps the button's layout
	 * space while the panel is up. The preference is written only on a real change, so onCreate's
	 * call with the stored value writes nothing.
	 */
	private void showFilter(boolean show) {
		filterView.setVisibility(show ? View.VISIBLE : View.GONE);
		filterButton.setVisibility(show ? View.INVISIBLE : View.VISIBLE);
		if (show != this.filterOpened) {
			PrefUtils.putBoolean(this, "nearby_filter_opened", show);
		}
		this.filterOpened = show;
		updateFilterButtons();
	}

	/**
	 * checkModify is passed straight to the task, whose isModified result decides whether the map
	 * is redrawn.
	 */
	private void loadPois(boolean checkModify) {
		Location location = LocationProvider.INSTANCE.getLastLocation();
		// Without a fix, nothing is loaded and the map keeps whatever markers it already had.
		if (location == null) {
			ToastUtils.makeText(this, "\u6682\u65f6\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5").show();
			return;
		}
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

		List<NearbyCheckPoint> checkPoints = dataManager.getPoisNear(poiType, latitude,
				longitude);
		// Points already held for this spot are drawn without a server round trip.
		if (checkPoints != null && checkPoints.size() > 0) {
			/**
			 * 该处直接更新地图
			 */
			refreshMap();
		} else {
			// retrieve from sever
			final NearbyQueryTask task = new NearbyQueryTask(this, latitude,
					longitude, poiType);
			task.setCheckModify(checkModify);
			task.setCallback(new BaseTask.TaskListener() {
				@Override
				public void onSuccess(BaseTask baseTask, Object result) {
					// The final task is captured here so its modified flag can be read once it
					// completes.
					if (task.isModified()) {
						refreshMap();
					}
				}
			});
			task.execute();
		}
	}
	/**
	 * When the panel is open, the current type's filter index is mapped to a button id. Every
	 * filter button found in the layout is then repainted: the selected one gets white text and
	 * its selectedIcons entry, and the rest get gray text and their normalIcons entry. filterIds,
	 * normalIcons and selectedIcons are parallel arrays that share index i.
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
				// Filter ids that this layout does not contain are skipped.
				if (findViewById(NearbyFilters.filterIds[i]) != null) {
					int color = getResources().getColor(R.color.gray_dark);
					int drawable = NearbyFilters.normalIcons[i];
					if (NearbyFilters.filterIds[i] == selectedId) {
						color = getResources().getColor(R.color.white);
						drawable = NearbyFilters.selectedIcons[i];
					}
					TextView textView = findViewById(NearbyFilters.filterIds[i]);
					textView.setTextColor(color);
					textView.setCompoundDrawablesWithIntrinsicBounds(0,
							drawable, 0, 0);
				}
			}
		} else {
			int index = NearbyFilters.indexOf("type",
					poiType);
			if (index < 0) {
				// invalid poi type found
				return;
			}
		}
	}

	@Override
	public int getZoomType() {
		return 0;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.simple_map;
	}

	@Override
	protected void initViews() {
		// Registers this activity as the map's data source, so every refreshMarkers call ends in
		// getMarkerData.
		mapView = findViewById(R.id.view_map);
		mapView.setRefreshMapCallBack(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// A filter button is recognised by finding its view id in NearbyFilters, not by a fixed id
		// list. Only a change of type triggers a reload.
		final int filterIndex = NearbyFilters.indexOf("filter_id",
				viewId);
		if (filterIndex >= 0) {
			final POIType poiType = NearbyFilters
					.poiTypeAt(filterIndex);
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
				mapView.centerOnCurrentLocation();
			}
		} else {
			super.onClick(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitleWithIcon("\u9644\u8fd1", R.drawable.ic_nearby);

		addIconButton(R.id.locate, R.drawable.btn_location).setOnClickListener(this);

		// The order below matters. filterOpened is read before setPoiType, because setPoiType
		// repaints the buttons according to it. The panel views are looked up before showFilter
		// uses them. onMapReady runs before the first redraw.
		this.dataManager = NearbyDataManager.getInstance();
		int poiTypeValue = PrefUtils.getInt(this,
				"nearby_poi_type", -1);
		// A missing or unknown stored value falls back to CAMERA, so the lookup below always
		// finds a type.
		if (poiTypeValue < 0 || poiTypeValue >= POIType.values().length) {
			poiTypeValue = POIType.CAMERA.ordinal();
		}
		this.poiType = POIType.values()[poiTypeValue];
		this.filterOpened = PrefUtils.getBoolean(this,
				"nearby_filter_opened", true);
		this.filterView = findViewById(R.id.nearby_filter);
		this.filterButton = findViewById(R.id.nearby_btn);
		setPoiType(this.poiType);
		onMapReady();
		loadPois(true);
		// Draws whatever the manager already holds, even while a started query task is still
		// pending.
		refreshMap();
		showFilter(filterOpened);
	}

	/**
	 * Returns null only when dataManager is unset. When the manager has no list for the type, an
	 * empty list is returned so the caller can iterate.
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
	/**
	 * refreshMarkers(true) makes the map view pull getMarkerData again.
	 */
	final void refreshMap() {
		if (mapView != null) {
			mapView.refreshMarkers(true);
		}
	}

	@Override
	public List<MarkerInfo> getMarkerData() {
		List<MarkerInfo> markerItems = new ArrayList<MarkerInfo>();
		List<NearbyCheckPoint> checkPoints = queryPois();
		if (checkPoints != null && !checkPoints.isEmpty()) {
			for (NearbyCheckPoint checkPoint : checkPoints) {
				markerItems.add(PoiUtils.toMarkerItem(checkPoint, this));
			}
		}
		return markerItems;
	}

	public void onMapReady() {
		if (mapView != null) {
			mapView.setInfoWindowAdapter(new PoiInfoWindowAdapter(this,
					mapView));
			mapView.setZoomToLocation(isShowMyLocation(), R.drawable.ic_locate);
		}
	}

	public boolean isShowMyLocation() {
		return true;
	}

	@Override
	public int getCenterMode() {
		return 0;
	}

	@Override
	public void onNavigate(Object object) {
		if (object instanceof NearbyCheckPoint) {
			NearbyCheckPoint checkPoint = (NearbyCheckPoint) object;
			Intent intent = new Intent(this, NearbyDetails.class);
			intent.putExtra("extra_check_point", checkPoint);
			intent.putExtra("extra_top_left_bottom_right", getVisibleBounds());
			startActivity(intent);
		}
	}

	/**
	 * The corners of the map on screen: top-left latitude and longitude, then bottom-right.
	 */
	private double[] getVisibleBounds() {
		// With no map there are no bounds, and the extra is sent as null.
		if (mapView == null || mapView.getMap() == null) {
			return null;
		}
		LatLngBounds bounds = mapView.getMap().getProjection().getVisibleRegion().latLngBounds;
		// The array is ordered north latitude, west longitude, south latitude, east longitude. For
		// example, southwest (39.9, 116.3) and northeast (40.0, 116.4) give {40.0, 116.3, 39.9,
		// 116.4}.
		return new double[]{bounds.northeast.latitude, bounds.southwest.longitude,
				bounds.southwest.latitude, bounds.northeast.longitude};
	}

}
