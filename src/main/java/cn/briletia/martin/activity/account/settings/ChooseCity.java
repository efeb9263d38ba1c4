/*
 * Picks one or more cities from four sources: provinces, a search over all cities, a row of hot
 * cities, or the located city. onCreate reads the mode, title, tips flag and preselected ids.
 * setupAdapters then loads every city, draws the selected and hot rows, and puts the list into
 * province mode. Choosing a province opens ChooseBoroughActivity, and onActivityResult merges the
 * ids it sends back. onSearchChanged switches the shared CityAdapter between provinces and
 * filtered cities through showingProvinces. The chosen ids, kept sorted in a TreeSet, go back
 * through returnSelection under "extra_result_city".
 */
package cn.briletia.martin.activity.account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.briletia.common.util.SpellConverter;
import cn.briletia.common.widget.AppToast;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.location.CityData;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.location.LocatedCityEvent;
import cn.briletia.martin.location.LocationManager;
import cn.briletia.martin.location.WeicheCity;
import cn.briletia.martin.model.beans.City;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class ChooseCity extends BaseActivity implements
    android.widget.AdapterView.OnItemClickListener {
  /**
   * Request code checked in onActivityResult to recognize the borough screen's reply.
   */
  private static final int REQ_CODE_CHOOSE_BOROUGH = 10;


  public static final String EXTRA_TITLE = "extra_title";
  public static final String EXTRA_SHOW_TIPS = "extra_show_tips";
  public static final String EXTRA_CHOOSE_MULTIPLE_CITY = "extra_choose_multiple_city";
  public static final String EXTRA_SELECTED_CITY_IDS = "extra_selected_city_ids";
  /**
   * Both keys are shared with ChooseBoroughActivity: the province to show, and the ids it sends
   * back. KEY_CITY also carries the preselected ids into this screen.
   */
  final static String KEY_PROVINCE_NAME = "extra_province_name";
  final static String KEY_CITY = "extra_cityids";

  private List<String> provinceNames = new ArrayList<String>();

  /**
   * All cities from the provider, in provider order; the first getMaxHotCount entries feed the hot
   * row.
   */
  protected List<CitySpell> allCities;
  /**
   * A single reused list: filterCities clears and refills it in place, and the same object is
   * handed to the adapter.
   */
  private List<CitySpell> filteredCities;
  private CityAdapter adapter;
  ListView listView;
  protected LocationManager cityManager;
  EditText searchEdit;
  LinearLayout selectedContainer;
  private LinearLayout hotCityContainer;
  private TextView tipLabel, locatedCityView;
  private View upContainer;
  /**
   * Decides whether the list shows province names or filtered cities. It must be set before the
   * adapter is notified.
   */
  private boolean showingProvinces;
  private ScrollView scrollView;
  private boolean showTips;
  boolean multipleChoice;
  Context context;
  /**
   * Chosen ids in ascending order, so ChooseSelectedCity's returnSelection sees the smallest id
   * first.
   */
  protected TreeSet<Integer> selectedCityIds = new TreeSet<Integer>();

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.tv_located_city:
        selectLocatedCity();
        break;
      default:
        super.onClick(view);
    }
  }

  /**
   * Nothing happens until a city has been located. In single mode the located city replaces any
   * choice and the screen returns. In multiple mode it is added once with a selected row, and a
   * repeat tap is ignored.
   */
  private void selectLocatedCity() {
    ICity located = cityManager.getLocatedCity();
    if (located != null) {
      if (!multipleChoice) {
        selectedCityIds.clear();
        selectedCityIds.add(located.getId());
        returnSelection();
      } else {
        if (!selectedCityIds.contains(located.getId())) {
          selectedCityIds.add(located.getId());
          addCityView(selectedContainer, located.getId(), true);
        }
      }
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
    // In province mode a row opens the borough screen for that province, passing the mode and the
    // current choice; the reply comes back to onActivityResult.
    if (showingProvinces) {
      String provinceName = provinceNames.get(position);
      Intent intent = new Intent(context, ChooseBoroughActivity.class);
      intent.putExtra(KEY_PROVINCE_NAME, provinceName);
      intent.putExtra(EXTRA_CHOOSE_MULTIPLE_CITY, multipleChoice);
      intent.putExtra(EXTRA_SELECTED_CITY_IDS, selectedCityIds);
      startActivityForResult(intent, REQ_CODE_CHOOSE_BOROUGH);
    } else {
      CitySpell city = filteredCities.get(position);
      if (city != null) {
        // In multiple mode a city that is already chosen only raises a toast, and nothing is
        // added.
        if (multipleChoice && selectedCityIds.contains(city.getId())) {
          AppToast.makeText(context, "该城市已经添加过了").show();
        } else {
          ((CheckBox) itemView.findViewById(R.id.cb_city)).setChecked(true);
          // Single mode keeps one id: the old choice is dropped before the new one is added and
          // returned.
          if (!multipleChoice) selectedCityIds.clear();
          selectedCityIds.add(city.getId());
          if (multipleChoice) {
            addCityView(selectedContainer, city.getId(), true);
          } else {
            returnSelection();
          }
        }
      }
    }
  }

  /**
   * Fills the province list from the keys of the province map, in the map's own order, and
   * switches the adapter to province mode.
   */
  private void loadProvinces() {
    Map<String, List<WeicheCity>> allBoroughs = CityData.getInstance().getProvinceCityMap();
    provinceNames.addAll(allBoroughs.keySet());
    showingProvinces = true;
    adapter.setProvinceNames(provinceNames);
  }

  /**
   * The order matters: allCities must exist before showHotCities reads it, and the adapter must
   * exist before loadProvinces hands it the names.
   */
  private void setupAdapters() {
    filteredCities = new ArrayList<CitySpell>();
    loadCities();
    showSelectedCities();
    showHotCities();
    adapter = new CityAdapter(ChooseCity.this);
    adapter.registerDataSetObserver(new CityAdapterObserver(this));
    listView.setAdapter(adapter);
    loadProvinces();
  }

  private void showSelectedCities() {
    addCityViews(selectedContainer, selectedCityIds, true);
  }

  /**
   * Only the first getMaxHotCount cities are examined, and unselectable ones are skipped rather
   * than replaced. For example, if 3 of the first 10 are unsupported, 7 hot cities show. The
   * TreeSet then lists them by ascending id, not by provider order.
   */
  private void showHotCities() {
    TreeSet<Integer> hotCityIds = new TreeSet<Integer>();
    for (int i = 0; i < getMaxHotCount() && i < allCities.size(); i++) {
      CitySpell city = allCities.get(i);
      int id = city.getId();
      City wecheCity = LocationManager.getInstance().getCity(id);
      if (isCitySelectable(wecheCity)) {
        hotCityIds.add(id);
      }
    }
    addCityViews(hotCityContainer, hotCityIds, false);
  }

  /**
   * The container is cleared and refilled only for a non-empty set; a null or empty set leaves the
   * existing rows in place.
   */
  private void addCityViews(ViewGroup parent, TreeSet<Integer> cityIds, boolean isSelectedCity) {
    if (parent != null && cityIds != null && !cityIds.isEmpty()) {
      parent.removeAllViews();
      for (int id : cityIds) {
        addCityView(parent, id, isSelectedCity);
      }
    }
  }

  /**
   * 将ListView的高度设为所有条目高度之和，以便完整显示所有数据
   */
  public static void adjustListViewHeight(ListView listView) {
    // Without an adapter there is nothing to measure, and the height stays as it is.
    ListAdapter listAdapter = listView.getAdapter();
    if (listAdapter == null) {
      return;
    }
    int count = listAdapter.getCount();
    int height = 0;
    for (int i = 0; i < count; i++) {
      // Each row is built fresh, with no recycled view. It gets default list layout params if it
      // has none, so that measure can read them.
      View temp = listAdapter.getView(i, null, listView);
      AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) temp.getLayoutParams();
      if (layoutParams == null) {
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0);
        temp.setLayoutParams(params);
      }
      // Both specs are 0, which is an unspecified measure spec, so each row reports its natural
      // height.
      temp.measure(0, 0);
      height += temp.getMeasuredHeight();
    }
    ViewGroup.LayoutParams params = listView.getLayoutParams();
    // Adds a divider between each pair of rows. For example 5 rows of 100 px with 2 px
    // dividers give 500 + 8 plus padding.
    params.height = height + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1) + listView.getPaddingBottom() + listView.getPaddingTop();
    listView.setLayoutParams(params);
  }


  /**
   * Adds one check-and-text row for cityId to the container. Selected rows show a checked box; hot
   * rows hide the box but keep its space. The label reads name(spell) only when the provider
   * returns a WeicheCity; otherwise it keeps the layout's text.
   */
  protected View addCityView(ViewGroup container, int cityId, boolean isSelected) {
    View view = getLayoutInflater().inflate(R.layout.row_check_text, null);
    CheckBox box = (CheckBox) view.findViewById(R.id.cb_city);
    if (isSelected) {
      box.setChecked(true);
    } else {
      box.setVisibility(View.INVISIBLE);
    }
    TextView textView = (TextView) view.findViewById(R.id.tv_name);
    ICity wecheCity = cityManager.getCityProvider().getCity(cityId);
    if (wecheCity instanceof WeicheCity) {
      textView.setText(wecheCity.getName() + "(" + ((WeicheCity) wecheCity).getSpell() + ")");
    }
    textView.setOnClickListener(new HotCityClickListener(this, isSelected, container, view, cityId));
    container.addView(view);
    return view;
  }

  /**
   * Shows the located city's name, or a locating message while no city is known yet.
   */
  final void updateLocatedCity() {
    ICity located = cityManager.getLocatedCity();
    if (located != null) {
      locatedCityView.setText(located.getName());
    } else {
      locatedCityView.setText("正在定位...");
    }
  }

  /**
   * An empty query restores province mode and the upper area. Any other text hides that area,
   * filters the cities, and labels the list with either a not-found or a results message.
   */
  protected void onSearchChanged(Editable s) {
    if (s.length() == 0) {
      upContainer.setVisibility(View.VISIBLE);
      tipLabel.setText("按省级行政区选择城市");
      // showingProvinces is set before notifying, because getCount and getView read it to choose
      // which list to draw.
      showingProvinces = true;
      adapter.notifyDataSetChanged();
      listView.setSelection(0);
      listView.invalidate();
    } else {
      upContainer.setVisibility(View.GONE);
      filterCities(s.toString());
      tipLabel.setText(filteredCities.size() == 0 ? "没有该城市" : "搜索结果");
      // Set before setSpells, because its notifyDataSetChanged must already see city mode.
      showingProvinces = false;
      adapter.setSpells(filteredCities);
      listView.setSelection(0);
      listView.invalidate();
    }
  }

  /**
   * Keeps the cities whose full spell, first spell or name starts with the lowercased query, then
   * sorts them. A null query leaves the list as it was.
   */
  private void filterCities(String s) {
    if (s != null) {
      s = s.toLowerCase();
      filteredCities.clear();

      for (CitySpell city : allCities) {
        String fullSpell = city.getSpell2().getFullSpell();
        String firstSpell = city.getSpell2().getFirstSpell();
        String name = city.getName();

        if (fullSpell.startsWith(s) || firstSpell.startsWith(s) || name.startsWith(s)) {
          filteredCities.add(city);
        }
      }

      Collections.sort(filteredCities, new CityComparator(this));
    }
  }

  @Override
  protected void initViews() {
    super.initViews();
    searchEdit = (EditText) findViewById(R.id.et_search);
    tipLabel = (TextView) findViewById(R.id.tv_label);
    locatedCityView = (TextView) findViewById(R.id.tv_located_city);
    locatedCityView.setOnClickListener(this);
    listView = (ListView) findViewById(R.id.listview);
    selectedContainer = (LinearLayout) findViewById(R.id.selected_city_container);

    hotCityContainer = (LinearLayout) findViewById(R.id.hot_city_container);
    upContainer = findViewById(R.id.up_container);
    listView.setOnItemClickListener(this);
    searchEdit.addTextChangedListener(new CitySearchWatcher(this));
    searchEdit.setOnKeyListener(new CityKeyListener(this));
    scrollView = (ScrollView) findViewById(R.id.scrollview);
  }

  /**
   * One adapter serves both modes: getCount, getItem and getView pick province names or cities by
   * the outer showingProvinces flag.
   */
  public class CityAdapter extends BaseAdapter {
    private List<CitySpell> spells = new ArrayList<CitySpell>();
    private List<String> provinceNames = new ArrayList<String>();
    private Activity activity;

    public CityAdapter(Activity activity) {
      this.activity = activity;
    }

    /**
     * Setting a list notifies at once, so callers must set showingProvinces first.
     */
    public void setSpells(List<CitySpell> cities) {
      spells = cities;
      notifyDataSetChanged();
    }

    private View getProvinceView(View view, final int position) {
      if (view == null) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.list_item_city, null);
      }

      TextView cityNameView = (TextView) view.findViewById(R.id.tv_name);
      CheckBox boroughBox = (CheckBox) view.findViewById(R.id.cb_city);
      TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);
      // Province rows hide the checkbox and the tip but keep their space.
      boroughBox.setVisibility(View.INVISIBLE);
      tipsView.setVisibility(View.INVISIBLE);

      String provinceName = provinceNames.get(position);
      cityNameView.setText(provinceName);
      return view;
    }

    private View getCityView(View view, final int position) {
      if (view == null) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.list_item_city, null);
      }

      TextView cityNameView = (TextView) view.findViewById(R.id.tv_name);
      CheckBox boroughBox = (CheckBox) view.findViewById(R.id.cb_city);
      TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);

      CitySpell city = spells.get(position);

      if (multipleChoice) {
        boroughBox.setVisibility(View.VISIBLE);
        // The id is read from filteredCities, which is the same object passed to setSpells, so it
        // matches spells at this position.
        int boroughId = filteredCities.get(position).getId();

        if (selectedCityIds.contains(boroughId)) {
          boroughBox.setChecked(true);
        } else {
          boroughBox.setChecked(false);
        }
      }

      cityNameView.setText(city.getName() + "(" + city.getSpell() + ")");

      City selectedCity = LocationManager.getInstance().getCity(city.getId());
      // Here the tip depends on showTips, not on the mode. A city unknown to LocationManager
      // leaves the tip view as it was.
      if (showTips && tipsView != null && selectedCity != null) {
        if (!selectedCity.isIs_support()) {
          tipsView.setVisibility(View.VISIBLE);
          tipsView.setText("暂不支持");
        } else {
          tipsView.setVisibility(View.GONE);
        }
      }

      return view;
    }

    public void setProvinceNames(List<String> provinceNames) {
      this.provinceNames = provinceNames;
      notifyDataSetChanged();
    }

    @Override
    public int getCount() {
      int count;
      if (showingProvinces) {
        count = provinceNames == null ? 0 : provinceNames.size();
      } else {
        count = spells == null ? 0 : spells.size();
      }
      return count;
    }

    @Override
    public Object getItem(int location) {
      if (location < 0) return null;
      if (showingProvinces) {
        return (location >= provinceNames.size()) ? null : provinceNames.get(location);
      } else {
        return (location >= spells.size()) ? null : spells.get(location);
      }
    }

    @Override
    public long getItemId(int location) {
      // The row id is simply the position.
      return location;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return showingProvinces ? getProvinceView(convertView, position) : getCityView(
          convertView, position);
    }
  }

  /**
   * Hook for subclasses: how many leading cities the hot row may examine.
   */
  protected int getMaxHotCount() {
    return 10;
  }

  /**
   * Hook for subclasses. By default a hot city must be known and supported.
   */
  protected boolean isCitySelectable(City city) {
    return city != null && city.isIs_support();
  }

  @Override
  protected boolean isSwipeBackEnabled() {
    return false;
  }

  @Override
  protected int getExitAnim() {
    return R.anim.slide_out_to_right;
  }

  /**
   * Every provider city is cast to WeicheCity, so a provider that returns another ICity type
   * throws a ClassCastException here.
   */
  protected void loadCities() {
    allCities = new ArrayList<CitySpell>();
    for (ICity city : cityManager.getCityProvider().getAllCities()) {
      allCities.add(new CitySpell((WeicheCity) city));
    }
  }

  /**
   * Returns the chosen ids under "extra_result_city" with RESULT_OK and closes the screen.
   */
  protected void returnSelection() {
    Intent intent = new Intent();
    intent.putExtra("extra_result_city", selectedCityIds);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected int getEnterAnim() {
    return R.anim.slide_in_from_right;
  }

  final void scrollToTop() {
    scrollView.scrollTo(0, 0);
  }

  /**
   * EventBus delivers on the posting thread by default, so the label update is moved to the UI
   * thread.
   */
  @Subscribe
  public void onLocatedCityChanged(LocatedCityEvent event) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateLocatedCity();
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Ids from the borough screen are merged without duplicates. Each new id gets a selected row,
    // and the scroll view jumps to the top.
    if (requestCode == REQ_CODE_CHOOSE_BOROUGH && resultCode == RESULT_OK) {

      Serializable extra = data.getSerializableExtra(KEY_CITY);

      if (extra instanceof HashSet<?>) {
        for (int boroughId : (HashSet<Integer>) extra) {
          if (!selectedCityIds.contains(boroughId)) {
            selectedCityIds.add(boroughId);
            addCityView(selectedContainer, boroughId, true);
            scrollToTop();
          }
        }

        // In single mode the merged choice is returned at once.
        if (!multipleChoice) returnSelection();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate, so anything the base class runs during creation already sees the
    // mode.
    multipleChoice = getIntent().getBooleanExtra(EXTRA_CHOOSE_MULTIPLE_CITY, false);
    context = this;
    super.onCreate(savedInstanceState);
    cn.briletia.common.location.LocationService.getInstance().requestLocation();
    String title = getIntent().getStringExtra(EXTRA_TITLE);
    showTips = getIntent().getBooleanExtra(EXTRA_SHOW_TIPS, false);
    // Preselected ids are accepted only as a HashSet.
    Serializable extra = getIntent().getSerializableExtra(KEY_CITY);

    if (extra instanceof HashSet<?>) {
      selectedCityIds.addAll((HashSet<Integer>) extra);
    }

    if (title != null) {
      setTitle(title);
    } else {
      setTitle("选择城市");
    }
    cityManager = LocationManager.getInstance();
    // Runs after cityManager is set, because loadCities and the selected and hot rows read it.
    setupAdapters();
  }

  @Override
  protected void onResume() {
    // The subscriber is registered only while the screen is resumed. Updating here catches a
    // location that changed while the screen was paused.
    EventBus.getDefault().register(this);
    updateLocatedCity();
    super.onResume();
  }

  @Override
  protected void onPause() {
    EventBus.getDefault().unregister(this);
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Hides the soft keyboard tied to the search box as the screen goes away.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0); //强制隐藏键盘
    super.onDestroy();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_choose_city;
  }

  @Override
  public void onBackPressed() {
    // Back first clears a non-empty query. With an empty query, multiple mode returns the
    // selection, while single mode leaves with the default canceled result.
    if (searchEdit.getText().length() != 0) {
      searchEdit.setText("");
    } else {
      if (multipleChoice) {
        returnSelection();
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * City wrapper with a cached spelling for search: spell2 is computed from the name on first use
   * and reused afterwards.
   */
  public static class CitySpell extends WeicheCity {

    public CitySpell(WeicheCity city) {
      super(city);
    }

    private SpellConverter.Spell spell2;

    public SpellConverter.Spell getSpell2() {
      if (spell2 == null) {
        spell2 = SpellConverter.toSpell(getName());
      }
      return spell2;
    }
  }

}
