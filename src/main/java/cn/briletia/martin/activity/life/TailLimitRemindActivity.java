/*
 * Shows tail-number restriction reminders for the user's vehicles, grouped by city. loadData first
 * draws from TailLimitVehicleCache and TailLimitCache, then runs TailLimitLoadTask with a progress
 * indicator to update them. refreshList rebuilds a city-to-vehicles map and keeps only cities in
 * the restriction city list. When nothing is left, it shows one of two empty views depending on
 * whether the located city is restricted. An ActivityTracker listener keyed by this class name is
 * added in onCreate and removed in onDestroy.
 */
package cn.briletia.martin.activity.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.briletia.location.city.model.ICity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.activity.life.taillimit.AddTailLimitVehicleActivity;
import cn.briletia.martin.cache.TailLimitCache;
import cn.briletia.martin.cache.TailLimitVehicleCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.util.ActivityTracker;
import cn.briletia.martin.util.analytics.AnalyticsHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 车辆限行提醒
 * 
 * */
public class TailLimitRemindActivity extends BaseFrameActivity implements View.OnClickListener {

	List<TailLimitCity> cities;
	List<TailLimitVehicle> vehicles;
	private TailLimitVehicleCache vehicleStore;
	TailLimitCache cityStore;
	private View addButton;
	ListView listView;
	View noVehicleInCityView;
	View cityUnsupportedView;

	/**
	 * Rebuilt by each refreshList; a vehicle with several city ids appears under each of them.
	 */
	private Map<Integer, List<TailLimitVehicle>> vehiclesByCity = new HashMap<>();
	/**
	 * Entries of vehiclesByCity whose city id is in cities, refilled before each new adapter is
	 * created.
	 */
	List<Map.Entry<Integer, List<TailLimitVehicle>>> cityEntries = new ArrayList<>();

	private TailLimitListAdapter listAdapter;

	/**
	 * The cached data is drawn right away, so the screen is not blank while the task loads; the
	 * callback receives the task as well.
	 */
	private void loadData() {
		vehicles = vehicleStore.getVehicles();
		cities = cityStore.getCities();
		refreshList();
		TailLimitLoadTask task = new TailLimitLoadTask(this);
		task.setShowProgress(true);
		task.setCallback(new TailLimitLoadCallback(this, task));
		task.execute();
	}

	/**
	 * False when there is no located city or no city list; otherwise a linear scan of cities for
	 * the located id.
	 */
	private boolean isCurrentCityLimited() {
		ICity localCity = LocationManager2.getInstance().getCurrentCity();
		if (localCity == null) {
			return false;
		}
		int currentCityId = localCity.getId();
		if (cities == null) {
			return false;
		}
		for (TailLimitCity city : cities) {
			if (currentCityId == city.getCity_id()) {
				return true;
			}
		}
		return false;
	}

	final void refreshList() {
		vehiclesByCity.clear();
		if (vehicles != null) {
			for (TailLimitVehicle vehicle : vehicles) {
				Set<Integer> cityIds = vehicle.getCity_ids();
				if (cityIds != null) {
					for (Integer cityId : cityIds) {
						List<TailLimitVehicle> vehicleList = vehiclesByCity.get(cityId);
						if (vehicleList == null) {
							vehicleList = new ArrayList<TailLimitVehicle>();
							vehiclesByCity.put(cityId, vehicleList);
						}
						vehicleList.add(vehicle);
					}
				}
			}
		}
		// Without a city list the method returns after rebuilding the map, leaving view visibility
		// unchanged.
		if (isEmpty(cities)) {
			return;
		}
		// With no vehicles, or none carrying a city id, the list is hidden. The no-vehicle view
		// shows when the located city is restricted, the unsupported-city view otherwise.
		if (isEmpty(vehicles) || vehiclesByCity.size() == 0) {
			listView.setVisibility(View.GONE);
			if (isCurrentCityLimited()) {
				noVehicleInCityView.setVisibility(View.VISIBLE);
				cityUnsupportedView.setVisibility(View.GONE);
			} else {
				noVehicleInCityView.setVisibility(View.GONE);
				cityUnsupportedView.setVisibility(View.VISIBLE);
			}
		} else {
			listView.setVisibility(View.VISIBLE);
			noVehicleInCityView.setVisibility(View.GONE);
			cityUnsupportedView.setVisibility(View.GONE);
            cityEntries.clear();
            // Entry order follows HashMap iteration, not the order of cities. A city id listed
            // twice in cities adds its entry twice.
            for (Map.Entry<Integer, List<TailLimitVehicle>> entry : vehiclesByCity.entrySet()) {
                for (TailLimitCity city : cities) {
                    if (entry.getKey().intValue() == city.getCity_id()) {
                        cityEntries.add(entry);
                    }
                }
            }
			// A fresh adapter is built and set on every refresh that reaches this branch.
			listAdapter = new TailLimitListAdapter(this, this);
			listView.setAdapter(listAdapter);
		}
	}

	private void initTitleBar() {
		titleArea.setVisibility(View.VISIBLE);
		setTitle("限行提醒");
		addButton = addIconButton(R.id.add_button, R.drawable.icon_chart_add);
		addButton.setOnClickListener(TailLimitRemindActivity.this);
	}

	private void registerRefreshReceiver() {
		// Keyed by this class name; onDestroy removes the listener with the same key.
		ActivityTracker.addListener(getComponentName().getClassName(), new ActivityChangeListener(
				TailLimitRemindActivity.this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerRefreshReceiver();
		vehicleStore = TailLimitVehicleCache.getInstance();
		cityStore = TailLimitCache.getInstance();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityTracker.removeListener(getComponentName().getClassName());
	}

	/**
	 * A null list is ignored; otherwise the whole stored vehicle list is replaced.
	 */
	private void saveVehicles(List<TailLimitVehicle> vehicles) {
		if (vehicles != null) {
			vehicleStore.replaceVehicles(vehicles);
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		initTitleBar();
		noVehicleInCityView = findViewById(R.id.no_vehicle_in_city_linear);
		cityUnsupportedView = findViewById(R.id.tail_limit_uncover_warmtip);
		listView = findViewById(R.id.tail_listview);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_tailnumber_main;
	}

	// a screen setting the base screens do not read
	protected boolean isTitleBarHidden() {
		return false;
	}

	@Override
	protected Class getBackPage() {
		return MainActivity.class;
	}

	private <T> boolean isEmpty(Collection<T> c) {
		return c == null || c.size() == 0;
	}

	/**
	 * 1 到 7 分别对应周一到周日
	 */
	final String weekdayName(int weekday) {
		if (weekday < 0 || weekday > 7) {
			return "";
		}
		switch (weekday) {
		case 1:
			return "周一";
		case 2:
			return "周二";
		case 3:
			return "周三";
		case 4:
			return "周四";
		case 5:
			return "周五";
		case 6:
			return "周六";
		case 7:
			return "周日";
		default:
			return "";
		}
    }

    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_button:
			Intent intent = new Intent();
			intent.setClass(TailLimitRemindActivity.this, AddTailLimitVehicleActivity.class);
			startActivity(intent);
			// The analytics event is logged after the add-vehicle screen is started.
			AnalyticsHelper.addEvent(TailLimitRemindActivity.this, "LIFE_TAIL_LIMIT_ADD_VEHICLE");
			break;
		default:
			super.onClick(v);
		}
	}

}
