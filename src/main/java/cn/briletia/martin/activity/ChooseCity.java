/*
 * Lets the user pick one or several cities from a province list, a spelling or name search, the
 * located city, or the recent cities, and returns the chosen ids. onCreate reads the extras
 * (multiple-choice flag, title, preselected ids) and gets the CityManager; initViews then builds
 * the city list, fills the selected and recent rows, attaches the adapter and enters province
 * mode. The showingProvinces flag decides whether a tapped row indexes provinceNames or
 * searchResults. Every pick lands in selectedCityIds, which finishWithResult returns. A province
 * tap opens ChooseBoroughActivity with request code 10, and onActivityResult merges the ids it
 * sends back.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.location.CityLocator;
import cn.briletia.location.cache.CityManager;
import cn.briletia.common.location.LocationClient;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.common.location.LocationRequest;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChooseCity extends BaseActivity
		implements AdapterView.OnItemClickListener {

	boolean showTips;
	/**
	 * When false, any single pick (located city, search row or borough result) finishes the screen
	 * at once.
	 */
	boolean multipleChoice;
	Context context;

	/**
	 * onItemClick reads row i from this list, so its order has to match the province rows the
	 * adapter shows.
	 */
	private List<String> provinceNames = new ArrayList<String>();
	/**
	 * True while the list shows provinces; false while it shows searchResults.
	 */
	boolean showingProvinces;

	EditText searchEdit;
	LinearLayout selectedContainer;
	ListView cityListView;
	private TextView tipText;
	private View searchHintView;
	private LinearLayout recentContainer;
	private ScrollView scrollView;

	private CityAdapter cityAdapter;
	/**
	 * Holds no duplicates; the same set object is sent to the borough screen and returned as the
	 * result extra.
	 */
	protected HashSet<Integer> selectedCityIds = new HashSet<Integer>();

	/**
	 * Created in initViews, before the adapter, and refilled in place by filterCities.
	 */
	List<ChooseCity$CitySpell> searchResults;
	private TextView locationText;
	/**
	 * Assigned in onCreate before initViews runs; every method that reads it depends on that
	 * order.
	 */
	protected CityManager cityLocator;

	protected List<ChooseCity$CitySpell> cityList;

	/**
	 * Asks for a forced fix that times out after 10000 ms (10 s); no listener is passed here.
	 */
	private void requestLocation() {
		LocationRequest request = new LocationRequest();
		request.setForceRequest(true);
		request.setTimeout(10000L);
		LocationClient.getInstance(this).requestLocation(request, null);
	}

	/**
	 * Added in onResume and removed in onPause, so it gets callbacks only between those two calls.
	 */
	private LocationListener locationListener = new ChooseCityLocationListener(this);
	
	/**
	 * addAll does not clear the list first, so a second call would list every province twice;
	 * initViews calls it once.
	 */
	private void loadProvinces() {
		Map<String, List<City>> map = CityLocator.getInstance(this).getProvinceCityMap();
		provinceNames.addAll(map.keySet());
		showingProvinces = true;
		cityAdapter.setProvinces(provinceNames);
	}

	/**
	 * loadCities has to run before addRecentCities, which reads cityList, and cityAdapter has to
	 * exist before loadProvinces hands it the names.
	 */
	private void initViews() {
		searchResults = new ArrayList<ChooseCity$CitySpell>();
		loadCities();
		addSelectedCities(); // Add selected items first
		addRecentCities();

		cityAdapter = new CityAdapter(this, this);
		cityAdapter.registerDataSetObserver(new SpellAdapterObserver(this));
		cityListView.setAdapter(cityAdapter);

		loadProvinces();
	}


	private void addSelectedCities() {
		addCityViews(selectedContainer, selectedCityIds, true);
	}

	/**
	 * Takes at most getMaxRecentCount() entries from the front of cityList (ten unless
	 * overridden); with only 3 cities the loop stops after 3. A city is kept when
	 * CitySupportManager does not know it or marks it supported.
	 */
	private void addRecentCities() {
		Set<Integer> recentCityIds = new HashSet<Integer>();
		for (int i = 0; i < getMaxRecentCount() && i < cityList.size(); i++) {
			int id = cityList.get(i).getId();
			cn.briletia.martin.model.json.City c = cn.briletia.martin.util.CitySupportManager.getInstance(this).getCity(id);
			if (c == null || c.isIs_support()) {
				recentCityIds.add(id);
			}
		}
		addCityViews(recentContainer, recentCityIds, false);
	}

	final void updateLocationText() {
		ICity city = cityLocator.getLocatedCity();
		if (city != null) {
			locationText.setText(city.getName());
		} else {
			locationText.setText("正在定位...");
		}
	}

	final void scrollToTop() {
		scrollView.scrollTo(0, 0);
	}

	/**
	 * Does nothing until a city is located. In single choice the located city replaces the
	 * selection and the screen closes; in multiple choice it is added once, with a removable row.
	 */
	private void onLocationClick() {
		ICity city = cityLocator.getLocatedCity();
		if (city != null) {
			if (!multipleChoice) {
				selectedCityIds.clear();
				selectedCityIds.add(city.getId());
				finishWithResult();
			} else if (!selectedCityIds.contains(city.getId())) {
				selectedCityIds.add(city.getId());
				createCityView(selectedContainer, city.getId(), true);
			}
		}
	}

	/**
	 * A null or empty set leaves the container's current views in place. Rows follow HashSet
	 * iteration order, not the order the ids were added.
	 */
	private void addCityViews(ViewGroup containers, Set<Integer> cityIds, boolean canDelete) {
		if (containers != null && cityIds != null && !cityIds.isEmpty()) {
			containers.removeAllViews();
			for (Integer i : cityIds) {
				createCityView(containers, i, canDelete);
			}
		}
	}

	/**
	 * Sums the measured height of every row plus one divider between each pair of rows and the
	 * vertical padding. For example, 3 rows of 40 px, a 1 px divider and 5 px padding top and
	 * bottom give 120 + 2 + 10 = 132 px.
	 */
	public static void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			int count = listAdapter.getCount();
			for (int i = 0; i < count; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// Rows without layout params get match-parent width and wrap-content height so
				// that measure has params to read.
				if ((AbsListView.LayoutParams) listItem.getLayoutParams() == null) {
					listItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 0));
				}
				// A spec of 0 means UNSPECIFIED, so each row reports its natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// Math.max keeps an empty adapter from producing a negative divider count.
			params.height = totalHeight
					+ listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1)
					+ listView.getPaddingBottom() + listView.getPaddingTop();
			listView.setLayoutParams(params);
		}
	}

	/**
	 * The keyword is lowercased and compared as a prefix of the full spelling, the initials
	 * spelling and the name; for example "Ab" becomes "ab" and matches a city whose full spelling
	 * starts with "ab". A null keyword leaves the previous results unchanged. Matches are then
	 * ordered with SpellComparator.
	 */
	private void filterCities(String keyword) {
		if (keyword != null) {
			String lKeyword = keyword.toLowerCase();
			searchResults.clear();
			for (ChooseCity$CitySpell citySpell : cityList) {
				String firstSpell = citySpell.getSpell().getFullSpell();
				String headSpell = citySpell.getSpell().getFirstSpell();
				String cityName = citySpell.getName();
				if (firstSpell.startsWith(lKeyword) || headSpell.startsWith(lKeyword) || cityName.startsWith(lKeyword)) {
					searchResults.add(citySpell);
				}
			}
			Collections.sort(searchResults, new SpellComparator(this));
		}
	}

	// 输入框文字改变后调用的方法
	protected void onSearchTextChanged(Editable s) {
		// Empty text returns to province mode; the adapter is only notified, since it is given no
		// new data here.
		if (s.length() == 0) {
			// 如果显示的是搜索的结果，切换回省市行政按区选择
			searchHintView.setVisibility(View.VISIBLE);
			tipText.setText("按省级行政区选择城市");
			showingProvinces = true;
			cityAdapter.notifyDataSetChanged();
			cityListView.setSelection(0);
			cityListView.invalidate();
		} else {
			// 搜索
			searchHintView.setVisibility(View.GONE);
			filterCities(s.toString());
			// The tip tells the user when the search matched nothing.
			tipText.setText(searchResults.size() == 0 ? "没有该城市" : "搜索结果");
			showingProvinces = false;
			cityAdapter.setSearchResults(searchResults);
			cityListView.setSelection(0);
			cityListView.invalidate();
		}
	}

	/**
	 * Each ICity is cast to City, so the database has to return City instances or a
	 * ClassCastException follows.
	 */
	protected void loadCities() {
		cityList = new ArrayList<ChooseCity$CitySpell>();
		List<ICity> l = cityLocator.getCityDatabase().getAllCities();
		for (ICity city : l) {
			cityList.add(new ChooseCity$CitySpell((City) city));
		}
	}

	/**
	 * Subclasses can override this to change how many recent cities are shown.
	 */
	protected int getMaxRecentCount() {
		return 10;
	}

	/**
	 * The id set travels as a Serializable extra under "extra_result_city"; ChooseSelectedCity
	 * overrides this method.
	 */
	protected void finishWithResult() {
		Intent data = new Intent();
		data.putExtra("extra_result_city", selectedCityIds);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * Removable rows show a checked box. Recent rows hide the box with INVISIBLE, so it still
	 * takes up space. The label reads "name(detail)", and an id the database does not know leaves
	 * the inflated label unchanged. CityItemClickListener gets the container, the row and the id
	 * to handle taps.
	 */
	protected View createCityView(ViewGroup container, int cityId, boolean canDelete) {
		View view = getLayoutInflater().inflate(2130903285, null);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.city_checkbox);
		if (canDelete) {
			checkBox.setChecked(true);
		} else {
			checkBox.setVisibility(View.INVISIBLE);
		}
		TextView textView = (TextView) view.findViewById(R.id.city_name);
		City city = (City) cityLocator.getCityDatabase().getCity(cityId);
		if (city != null) {
			textView.setText(city.getName() + "(" + city.getDetail() + ")");
		}
		textView.setOnClickListener(new CityItemClickListener(this, canDelete, container, view, cityId));
		container.addView(view);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (showingProvinces) {
			String provinceName = provinceNames.get(i);
			Intent intent = new Intent(context, ChooseBoroughActivity.class);
			intent.putExtra("extra_province_name", provinceName);
			intent.putExtra("extra_choose_multiple_city", multipleChoice);
			intent.putExtra("extra_selected_city_ids", selectedCityIds);
			// The borough screen's answer comes back through onActivityResult with this same code
			// 10.
			startActivityForResult(intent, 10);
		} else {
			// Row i is taken as index i into searchResults, which the adapter was given in
			// onSearchTextChanged.
			City city = searchResults.get(i);
			if (city != null) {
				// In multiple choice a city already chosen only shows a message and is never added
				// twice; in single choice the tapped city replaces the selection.
				if (multipleChoice && selectedCityIds.contains(city.getId())) {
					ToastUtils.makeText(context, "该城市已经添加过了").show();
				} else {
					// Ticks the checkbox in the tapped row itself.
					CheckBox checkBox = (CheckBox) view.findViewById(R.id.city_checkbox);
					checkBox.setChecked(true);
					if (!multipleChoice) selectedCityIds.clear();
					selectedCityIds.add(city.getId());
					if (multipleChoice) {
						createCityView(selectedContainer, city.getId(), true);
					} else {
						finishWithResult();
					}
				}
			}
		}
	}
	
	@Override
	protected int getEnterAnimation() {
		return 2130968613;
	}

	@Override
	protected int getExitAnimation() {
		return 2130968609;
	}

	@Override
	protected int getContentLayout() {
		return 2130903061;
	}


	@Override
	protected boolean isFeatureEnabled() {
		return false;
	}

	@Override
	protected void initContentViews() {
		super.initContentViews();
		searchEdit = (EditText) findViewById(R.id.search_edit);
		tipText = (TextView) findViewById(R.id.tip_text);
		locationText = (TextView) findViewById(R.id.location_text);
		locationText.setOnClickListener(this);
		cityListView = (ListView) findViewById(R.id.city_list_view);
		selectedContainer = (LinearLayout) findViewById(R.id.selected_container);
		recentContainer = (LinearLayout) findViewById(R.id.recent_container);
		searchHintView = findViewById(R.id.search_hint_view);

		cityListView.setOnItemClickListener(this);
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));
		searchEdit.setOnKeyListener(new SearchKeyListener(this));

		scrollView = (ScrollView) findViewById(R.id.scroll_view);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Adds a row only for ids not already selected. In single choice the screen closes even
		// when every returned id was already present.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			Serializable s = data.getSerializableExtra("extra_cityids");
			if (s instanceof HashSet<?>) {
				for (Integer i : (HashSet<Integer>) s) {
					int cityId = i.intValue();
					if (!selectedCityIds.contains(cityId)) {
						selectedCityIds.add(cityId);
						createCityView(selectedContainer, cityId, true);
						scrollToTop();
					}
				}
				if (!multipleChoice) {
					finishWithResult();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The first back press clears the search; after that, multiple choice returns the
		// selection, while single choice leaves through the default back handling.
		if (this.searchEdit.getText().length() != 0) {
			this.searchEdit.setText("");
		} else if (this.multipleChoice) {
			this.finishWithResult();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_text:
			onLocationClick();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set for anything the base onCreate
		// calls.
		multipleChoice = getIntent().getBooleanExtra("extra_choose_multiple_city", false);
		this.context = this;

		super.onCreate(savedInstanceState);
		requestLocation();
		String title = getIntent().getStringExtra("extra_title");

		showTips = getIntent().getBooleanExtra("extra_show_tips", false);

		Serializable ids = getIntent().getSerializableExtra("extra_cityids");
		if (ids instanceof HashSet<?>) {
			selectedCityIds.addAll((HashSet<Integer>) ids);
		}

		if (title != null) {
			setTitle(title);
		} else {
			setTitle("选择城市");
		}

		cityLocator = CityManager.getInstance(this);

		initViews();
	}

	@Override
	protected void onDestroy() {
		// Hides the soft keyboard that the search field may have opened.
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		LocationProvider.getInstance(this).removeListener(locationListener);
		super.onPause();
	}

	@Override
	protected void onResume() {
		LocationProvider.getInstance(this).addListener(locationListener);
		// Refreshes the label so a city located while the screen was paused is shown.
		updateLocationText();
		super.onResume();
	}
	
}
