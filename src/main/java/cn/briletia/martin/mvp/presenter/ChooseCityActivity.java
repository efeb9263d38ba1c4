/*
 * Lets the user pick one or several cities from a grouped, searchable list, and returns the choice
 * either by setting the current city or by handing the chosen ids back to the caller. onCreate
 * reads the intent flags, then refreshCityList builds the city list, the hot cities, the located
 * city and any preselected cities, and passes them to the CitySelectView. The view calls back
 * through CitySelectListener for selection, removal, search and location requests. selectedCityIds
 * is the shared state that those callbacks change and that the finish button returns.
 */
package cn.briletia.martin.mvp.presenter;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.location.city.event.CityChangeEvent;
import cn.briletia.location.city.event.CityInfoUpdateEvent;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.model.beans.CitySpell;
import cn.briletia.martin.mvp.presenter.base.BaseActivityPresenter;
import cn.briletia.martin.mvp.view.CitySelectView;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.PlainTask;
import cn.briletia.martin.util.PermissionDialog;
import cn.briletia.common.prefs.PreferenceUtils;

import com.blankj.utilcode.util.LogUtils;
import com.kwad.sdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChooseCityActivity extends BaseActivityPresenter<CitySelectView> implements CitySelectView.CitySelectListener {

	/**
	 * Intent extra keys: boolean flags read in onCreate, id lists read while building the list,
	 * and the result key used in returnSelectedCities.
	 */
	public static final String EXTRA_CHECK_CITY_SUPPORT = "EXTRA_CHECK_CITY_SUPPORT";
	public static final String EXTRA_MULTI_SELECT = "EXTRA_MULTI_SELECT";
	public static final String EXTRA_NEED_UPDATE_LOCATED_CITY = "EXTRA_NEED_UPDATE_LOCATED_CITY";
	public static final String EXTRA_RESULT_CITIES = "EXTRA_RESULT_CITIES";
	public static final String EXTRA_SHOW_CITY_UNSUPPORT_TIP = "EXTRA_SHOW_CITY_UNSUPPORT_TIP";
	public static final String EXTRA_SHOW_BOTTOM_TIPS = "EXTRA_SHOW_BOTTOM_TIPS";
	public static final String EXTRA_SELECTED_CITY_IDS = "EXTRA_SELECTED_CITY_IDS";
	public static final String EXTRA_CUSTOM_CITY_IDS = "EXTRA_CUSTOM_CITY_IDS";
	/**
	 * Hot cities appear in this order, but only those that also pass the filter in loadHotCities.
	 */
	private static final List<String> hotCityNames = new ArrayList<>();
	private ArrayList<CitySpell> allCities;
	private DialogHelper tipToast;
	private LocationManager2 locationManager;
	private ArrayList<CitySpell> hotCities;
	private boolean needUpdateLocated, multiSelect, checkSupport;
	private boolean showUnsupportTip;
	private boolean showBottomTips;
	/**
	 * Ids picked in this session; returned as the activity result and capped at 10 in multi-select
	 * mode.
	 */
	private ArrayList<Integer> selectedCityIds = new ArrayList<>();
	private boolean customCityMode;
	/**
	 * Built by groupCitiesByInitial; one group per uppercase initial.
	 */
	private Map<String, List<CitySpell>> citiesByInitial;

	static {
		hotCityNames.add("北京");
		hotCityNames.add("上海");
		hotCityNames.add("广州");
		hotCityNames.add("深圳");
		hotCityNames.add("杭州");
		hotCityNames.add("武汉");
		hotCityNames.add("西安");
		hotCityNames.add("成都");
		hotCityNames.add("天津");
		hotCityNames.add("南京");
		hotCityNames.add("长安");
	}

	/**
	 * Counts taps on the title; five taps trigger a test city reload, then it resets.
	 */
	private int debugClickCount = 0;

	/**
	 * Returns null for a blank keyword, otherwise cities whose full spelling, initials or name
	 * starts with the lowercased keyword, sorted by name. For example, "BJ" becomes "bj" and
	 * matches a city whose initials are "bj".
	 */
	private List<CitySpell> searchCities(String keyword) {
		if (keyword == null || StringUtils.isBlank(keyword)) {
			return null;
		}
		keyword = keyword.toLowerCase();
		List<CitySpell> result = new ArrayList<>();
		for (final CitySpell city : allCities) {
			String fullSpell = city.getSpell().getFullSpell();
			String firstSpell = city.getSpell().getFirstSpell();
			String name = city.getName();
			if (fullSpell.startsWith(keyword) || firstSpell.startsWith(keyword) || name.startsWith(keyword)) {
				result.add(city);
			}
		}
		Collections.sort(result, new Comparator<ICity>() {
			@Override
			public int compare(ICity o1, ICity o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		return result;
	}

	/**
	 * Keys on the uppercased first character of the initials, so initials "bj" go under "B".
	 * Within a group, cities keep the order of the given list.
	 */
	private void groupCitiesByInitial(List<CitySpell> allCities) {
		citiesByInitial = new HashMap<>();
		for (CitySpell city : allCities) {
			String key = String.valueOf(city.getSpell().getFirstSpell().charAt(0)).toUpperCase();
			List<CitySpell> initialCities = citiesByInitial.get(key);
			if (initialCities == null) {
				initialCities = new ArrayList<>();
			}
			initialCities.add(city);
			citiesByInitial.put(key, initialCities);
		}
	}

	/**
	 * When both checkSupport and showUnsupportTip are true, the full list is built without the
	 * support filter (so its section headers can be shown) while hot cities stay filtered. The
	 * alphabetic index is only enabled when neither support checking nor custom-city mode applies.
	 * The first setCityData argument is 1 for multi-select and 0 for single-select.
	 */
	private void refreshCityList() {
		initCities(checkSupport && !showUnsupportTip);
		loadHotCities(checkSupport);
		WeicheCity locatedCity = locationManager.getLocatedCity();
		final CitySpell located = locatedCity == null ? null : new CitySpell(locatedCity);
		List<CitySpell> selected = loadSelectedCities();
		mViewIns.setIndexEnabled(!checkSupport && !customCityMode);
		mViewIns.setSectionHeaders(showUnsupportTip);
		mViewIns.setShowFooter(showBottomTips);
		mViewIns.setCityData(multiSelect ? 1 : 0, selected, citiesByInitial, hotCities, located, this);
	}

	private void loadHotCities(boolean checkSupport) {
		hotCities = new ArrayList<>();
		for (String hotCityName : hotCityNames) {
			CitySpell citySpell = new CitySpell(CityManager.getInstance().getCityByName(hotCityName));
			// contains relies on CitySpell equality, so hot cities missing from the current list
			// are dropped.
			if (!allCities.contains(citySpell))
				continue;
			City city = CityDataManager.getInstance().getCityById(citySpell.getId());
			if (checkSupport && isCitySupported(city)) {
				hotCities.add(citySpell);
			} else if (!checkSupport) {
				hotCities.add(citySpell);
			}
		}
	}

	@NonNull
	private List<CitySpell> loadSelectedCities() {
		List<CitySpell> selected = new ArrayList<>();
		if (multiSelect) {
			final ArrayList<Integer> selectedCityIds = getIntent().getIntegerArrayListExtra(EXTRA_SELECTED_CITY_IDS);
			if (selectedCityIds != null) {
				this.selectedCityIds = new ArrayList<>();
				this.selectedCityIds.addAll(selectedCityIds);
			}
			for (int cityId : this.selectedCityIds) {
				WeicheCity city = CityManager.getInstance().getWeicheCityById(cityId);
				if (city != null) selected.add(new CitySpell(city));
			}
		}
		return selected;
	}

	protected boolean isCitySupported(City city) {
		return city != null && city.isIs_support();
	}

	@Override
	protected CitySelectView getViewIns() {
		return new CitySelectView(this);
	}

	/**
	 * The parameter shadows the field, so callers decide whether support is filtered.
	 */
	protected void initCities(boolean checkSupport) {
		locationManager = LocationManager2.getInstance();
		allCities = new ArrayList<>();
		ArrayList<Integer> customCityIds = getIntent().getIntegerArrayListExtra(EXTRA_CUSTOM_CITY_IDS);
		// With custom ids the list keeps the intent's order, applies no support filter, is not
		// sorted, and sets customCityMode, which disables the index.
		if (customCityIds != null) {
			customCityMode = true;
			for (Integer id : customCityIds) {
				WeicheCity city = CityManager.getInstance().getWeicheCityById(id);
				if (city != null) {
					CitySpell citySpell = new CitySpell(city);
					allCities.add(citySpell);
				}
			}
		} else {
			//筛选用户能查到的城市列表
			for (ICity city : CityManager.getInstance().getWeicheCities()) {
				City fullInfoCity = CityDataManager.getInstance().getCityById(city.getId());
				// Cities without full info are always excluded, even when support is not checked.
				if (fullInfoCity == null) continue;
				if (checkSupport && isCitySupported(fullInfoCity)) {
					ChooseCityActivity.this.allCities.add(new CitySpell((WeicheCity) city));
				} else if (!checkSupport) {
					ChooseCityActivity.this.allCities.add(new CitySpell((WeicheCity) city));
				}
			}
			Collections.sort(ChooseCityActivity.this.allCities);
		}
		groupCitiesByInitial(this.allCities);
	}

	@Override
	public void onBackPressed() {
		// Back first leaves search mode; only a second press closes the screen.
		if (mViewIns.isSearchActive()) {
			mViewIns.exitSearchMode();
		} else {
			super.onBackPressed();
		}
	}

	@Subscribe
	public void onCityInfoUpdate(CityInfoUpdateEvent e) {
		// Only test-flagged updates rebuild the list, which is how the title tap-five reload
		// reaches the screen.
		if (e.isForTest()) {
			refreshCityList();
			tipToast.showMessage("测试城市列表已更新，请在列表中选择测试城市", true);
		}
	}

	@Override
	public void onCityRemoved(CitySpell city) {
		if (city != null) {
			// Cast to Integer so the id is removed by value rather than used as a list index.
			this.selectedCityIds.remove((Integer) city.getId());
		}
	}

	@Override
	public boolean onCitySelected(CitySpell city) {
		// The return value reports whether the view should keep the city as selected. A duplicate
		// still returns true after the message, while the eleventh city is refused with false.
		if (multiSelect) {
			if (selectedCityIds.size() >= 10) {
				tipToast.showMessage("最多可选择10个城市哟", true);
				return false;
			} else {
				if (selectedCityIds.contains(city.getId())) {
					tipToast.showMessage("该城市已选择", true);
				} else {
					selectedCityIds.add(city.getId());
				}
				return true;
			}
		} else {
			// Single-select adds the id and then leaves immediately, either by setting the located
			// city or by returning the id list.
			selectedCityIds.add(city.getId());
			if (needUpdateLocated) {
				returnCity(city.getId());
			} else {
				LogUtils.d("--returnSelectedCities----");
				returnSelectedCities();
			}
			return false;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so event callbacks only run while the
		// activity exists.
		EventBus.getDefault().register(this);
		tipToast = new DialogHelper(this);
		checkSupport = getIntent().getBooleanExtra(EXTRA_CHECK_CITY_SUPPORT, false);
		multiSelect = getIntent().getBooleanExtra(EXTRA_MULTI_SELECT, false);
		needUpdateLocated = getIntent().getBooleanExtra(EXTRA_NEED_UPDATE_LOCATED_CITY, false);
		showUnsupportTip = getIntent().getBooleanExtra(EXTRA_SHOW_CITY_UNSUPPORT_TIP, false);
		showBottomTips = getIntent().getBooleanExtra(EXTRA_SHOW_BOTTOM_TIPS, false);
		// The clicks are routed to _onClick.
		mViewIns.setClickListeners(this, R.id.btn_finish, R.id.title);
		refreshCityList();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		tipToast.release();
		mViewIns.refreshAdapter();
		super.onDestroy();
	}

	@Subscribe
	public void onLocatedCityChanged(final CityChangeEvent event) {
		// The view is updated on the UI thread because the event may be posted from another
		// thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ICity city = event.to;
				LogUtils.d(city);
				if (null != city) {
					// The event's city is cast to WeicheCity, so other ICity types would fail
					// here.
					CitySpell curr = new CitySpell((WeicheCity) city);
					mViewIns.setIndexVisible(false);
					mViewIns.setSelectedCity(curr);
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The grant result is handled by ChooseCityPermissionHelper, which is also used to make
		// the request in openAppSettings.
		ChooseCityPermissionHelper.onLocationPermissionResult(this, requestCode, grantResults);
	}

	@Override
	protected void _onClick(View v) {
		switch (v.getId()) {
			case R.id.title:
				// tapping the title five times loads the test city list
				if (++debugClickCount >= 5) {
					debugClickCount = 0;
					tipToast.showMessage("正在后台请求测试城市列表，请等待提示", true);
					// The true arguments request the test city list; completion is signalled later
					// through onCityInfoUpdate.
					CityDataManager.getInstance().refreshCities(ApiRequests.getCities(true), true);
				}
				break;
			case R.id.btn_finish:
				returnSelectedCities();
				break;
			default:
				super._onClick(v);
		}
	}

	@Override
	public List<CitySpell> onSearching(String keyword) {
		return searchCities(keyword);
	}

	private void openAppSettings(DialogInterface dialog, int which) {
		ChooseCityPermissionHelper.requestLocationPermission(this);
	}

	/**
	 * Sets the current city, then starts PlainTask and finishes at once without waiting for it or
	 * setting a result. The preference is written only if the task succeeds.
	 */
	private void returnCity(final int cityId) {
		final WeicheCity city = CityManager.getInstance().getWeicheCityById(cityId);
		LocationManager2.getInstance().setCurrentCity(city);

		PlainTask downList = new PlainTask(ChooseCityActivity.this, cityId);
		downList.setTaskListener(new BaseTask.TaskListener() {
			@Override
			public void onSuccess(BaseTask task, Object result) {
				PreferenceUtils.putInt("key_selected_city", cityId);
			}

			@Override
			public void onFailure(BaseTask task, Object result) {

			}
		});

		downList.execute();
		finish();
	}

	protected void returnSelectedCities() {
		// With nothing chosen, the user is prompted and the screen stays open.
		if (selectedCityIds == null || selectedCityIds.size() == 0) {
			tipToast.showMessage("请选择城市", true);
			return;
		}
		final Intent data = new Intent();
		data.putIntegerArrayListExtra(EXTRA_RESULT_CITIES, selectedCityIds);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * The lint check is suppressed, so callers must make sure the location permission is already
	 * held.
	 */
	@SuppressLint("MissingPermission")
	void refreshLocation() {
		LocationProvider.INSTANCE.refreshLocation();
	}

	@Override
	public void toLocation() {
		// The positive action leads to a location permission request; dismissing the dialog does
		// nothing.
		PermissionDialog.showPermissionDialog(this, (dialog, which) -> {
			openAppSettings(dialog, which);
		}, (dialog) -> {
		}, Manifest.permission.ACCESS_FINE_LOCATION);
	}
}
