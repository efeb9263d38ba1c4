/*
 * Shows the cities of one province, taken from the province-to-city map in CityData, and lets the
 * user pick one or several of them. The province name, the multiple-choice flag and any ids
 * already chosen arrive as intent extras. initViews wires the search box and list, and
 * loadBoroughs fills the list. applySearch and filterBoroughs narrow the list by the query, while
 * selectedCityIds keeps the chosen ids across every filter. The ids go back to the caller as a
 * HashSet under ChooseCity.KEY_CITY with RESULT_OK, either at once on a single-choice click or
 * when the user backs out with an empty query.
 */
package cn.briletia.martin.activity.account.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.settings.ChooseCity.CitySpell;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.location.CityData;
import cn.briletia.martin.location.LocationManager;
import cn.briletia.martin.location.WeicheCity;
import cn.briletia.martin.model.beans.City;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ChooseBoroughActivity extends BaseActivity implements
        android.widget.AdapterView.OnItemClickListener {
  private ListView listView;
  private BoroughAdapter adapter;
  private TextView labelView;
  EditText searchEdit;
  private String provinceName;
  private Context context;
  private LocationManager locationManager;
  /**
   * Every borough of the province, wrapped as CitySpell. filterBoroughs only reads it, and
   * applySearch hands it back to the adapter when the query is emptied.
   */
  private List<CitySpell> cities = new ArrayList<CitySpell>();
  private boolean multipleChoice;
  /**
   * Ids chosen so far, seeded from the caller's extra. Because it is keyed by id rather than by
   * list position, a choice survives any filtering, and getView redraws each checkbox from it.
   */
  protected HashSet<Integer> selectedCityIds = new HashSet<Integer>();

  @Override
  public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
    // The checkbox is flipped on the clicked row's own view, so the new state shows at once
    // without a data-set refresh.
    CheckBox boroughBox = (CheckBox) itemView.findViewById(R.id.cb_city);
    // 搜索时列表显示的是过滤后的数据，需从适配器中取
    CitySpell city = (CitySpell) adapter.getItem(position);
    int boroughId = city.getId();

    // In multiple mode each click flips the row. An unchecked row becomes checked and its id is
    // added; a checked row is cleared and its id removed. The screen stays open.
    if (multipleChoice) {
      if (!boroughBox.isChecked()) {
        boroughBox.setChecked(true);
        selectedCityIds.add(boroughId);
      } else {
        boroughBox.setChecked(false);
        selectedCityIds.remove(boroughId);
      }
    } else {
      // In single choice only the clicked city is returned.
      selectedCityIds.clear();
      selectedCityIds.add(boroughId);
      // returnResult ends the screen straight away, so a single-choice click never goes through
      // the back handling.
      returnResult();
    }
  }

  /**
   * Builds the borough list for provinceName. It relies on initViews having already set
   * provinceName and listView, since both are read here.
   */
  private void loadBoroughs() {
    Map<String, List<WeicheCity>> allBoroughs = CityData.getInstance().getProvinceCityMap();
    // finish() does not return, so loading stops here for a missing province.
    if (provinceName == null) {
      finish();
      return;
    }
    List<WeicheCity> boroughs = allBoroughs.get(provinceName);

    // The province name must be a key of the province map; an unknown name gives a null list and
    // the screen is closed.
    if (boroughs == null) {
      finish();
      return;
    }
    // Each WeicheCity is wrapped once here; the CitySpell wrapper computes its spelling only when
    // a search first asks for it.
    for (WeicheCity borough : boroughs) {
      cities.add(new CitySpell(borough));
    }

    // Ids the caller already holds are merged in so they show as checked. An extra of any other
    // type, or no extra, is ignored and the set stays as it was.
    Serializable extra = getIntent().getSerializableExtra(ChooseCity.EXTRA_SELECTED_CITY_IDS);
    if (extra instanceof HashSet<?>) {
      selectedCityIds.addAll((HashSet<Integer>) extra);
    }

    // The adapter starts on the full list; filterBoroughs later swaps in a separate filtered list.
    adapter = new BoroughAdapter(this);
    adapter.setSpells(cities);
    listView.setAdapter(adapter);
  }

  @Override
  protected void initViews() {
    super.initViews();
    searchEdit = (EditText) findViewById(R.id.et_search);
    labelView = (TextView) findViewById(R.id.tv_label);
    // The label first shows the province name; applySearch restores it whenever the query becomes
    // empty.
    provinceName = getIntent().getStringExtra(ChooseCity.KEY_PROVINCE_NAME);
    labelView.setText(provinceName);
    listView = (ListView) findViewById(R.id.listview);
    listView.setOnItemClickListener(this);
    searchEdit.addTextChangedListener(searchWatcher);
    searchEdit.setOnKeyListener(new BoroughKeyListener(this));
  }

  /**
   * Created along with the instance, so it already exists when initViews attaches it to the search
   * box.
   */
  TextWatcher searchWatcher = new BoroughSearchWatcher(this);

  /**
   * An empty query puts back the full list and the province label. Any other text relabels the
   * list as search results and filters it. Both paths jump back to the first row.
   */
  private void applySearch(String s) {
    if (s.length() == 0) {
      labelView.setText(provinceName);
      adapter.setSpells(cities);
      adapter.notifyDataSetChanged();
      listView.setSelection(0);
      listView.invalidate();
    } else {
      labelView.setText("搜索结果");
      filterBoroughs(s);
      listView.setSelection(0);
      listView.invalidate();
    }
  }

  /**
   * Builds a fresh list of the boroughs whose full spell, first spell or name starts with the
   * lowercased query, sorts it and hands it to the adapter; cities itself is never changed. A null
   * query leaves the shown list as it is.
   */
  private void filterBoroughs(String s) {
    if (s != null) {
      // Lowercasing changes only cased letters, so a Chinese query is still compared against the
      // names as typed.
      s = s.toLowerCase();
      List<CitySpell> filtered = new ArrayList<CitySpell>();

      for (CitySpell city : cities) {
        String fullSpell = city.getSpell2().getFullSpell();
        String firstSpell = city.getSpell2().getFirstSpell();
        String name = city.getName();
        // A match on one of the three prefixes is enough for a city to be kept.
        if (fullSpell.startsWith(s) || firstSpell.startsWith(s) || name.startsWith(s)) {
          filtered.add(city);
        }
      }

      Collections.sort(filtered, new BoroughComparator(this));
      adapter.setSpells(filtered);
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Draws whichever list was last passed to setSpells, either cities or the latest filtered list.
   * The list must be set before the adapter is attached, because getCount reads it without a null
   * check.
   */
  public class BoroughAdapter extends BaseAdapter {
    private List<CitySpell> spells;
    private Activity activity;

    public BoroughAdapter(Activity activity) {
      this.activity = activity;
    }

    public void setSpells(List<CitySpell> spells) {
      this.spells = spells;
    }

    @Override
    public int getCount() {
      return spells.size();
    }

    @Override
    public Object getItem(int location) {
      // A position outside the list gives null rather than throwing.
      return (location >= spells.size()) || (location < 0) ? null : spells.get(location);
    }

    @Override
    public long getItemId(int location) {
      // The row id is the item's hash code, or 0 for a position outside the list.
      return (location >= spells.size()) || (location < 0) ? 0 : getItem(location).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      // A recycled row is reused; a new row is inflated only when convertView is null.
      if (convertView == null) {
        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.list_item_city, null);
      }

      CitySpell city = spells.get(position);
      TextView cityNameView = (TextView) view.findViewById(R.id.tv_name);

      // The checkbox is shown and set only in multiple mode. Its state comes from selectedCityIds
      // each time, so a recycled row never keeps another city's state.
      if (multipleChoice) {
        CheckBox boroughBox = (CheckBox) view.findViewById(R.id.cb_city);
        boroughBox.setVisibility(View.VISIBLE);
        int boroughId = spells.get(position).getId();

        if (selectedCityIds.contains(boroughId)) {
          boroughBox.setChecked(true);
        } else {
          boroughBox.setChecked(false);
        }
      }


      cityNameView.setText(city.getName());
      TextView tipsView = (TextView) view.findViewById(R.id.tv_tips);

      // The tip is drawn only in multiple mode and only when LocationManager knows the city. An
      // unsupported city gets the tip; a supported one hides it.
      City selectedCity = LocationManager.getInstance().getCity(city.getId());
      if (multipleChoice && tipsView != null && selectedCity != null) {
        if (!selectedCity.isIs_support()) {
          tipsView.setVisibility(View.VISIBLE);
          tipsView.setText("暂不支持");
        } else {
          tipsView.setVisibility(View.GONE);
        }
      }

      return view;
    }
  }


  @Override
  protected boolean isSwipeBackEnabled() {
    return false;
  }


  /**
   * Sends back the selected ids with RESULT_OK and closes the screen.
   */
  private void returnResult() {
    Intent intent = new Intent();
    intent.putExtra(ChooseCity.KEY_CITY, selectedCityIds);
    setResult(Activity.RESULT_OK, intent);
    // The base back action is called directly, skipping this class's onBackPressed, which would
    // otherwise clear the search or call returnResult again.
    super.onBackPressed();
  }

  @Override
  protected int getEnterAnim() {
    return R.anim.slide_in_from_right;
  }

  @Override
  protected int getExitAnim() {
    return R.anim.slide_out_to_right;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_choose_borough;
  }


  @Override
  public void onBackPressed() {
    // Back first clears a non-empty query. Only a back press with an empty query returns the
    // selection, so leaving this way always reports RESULT_OK.
    if (searchEdit.getText().length() != 0) {
      searchEdit.setText("");
    } else {
      returnResult();
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The mode comes from the caller and defaults to single choice.
    multipleChoice = getIntent().getBooleanExtra(ChooseCity.EXTRA_CHOOSE_MULTIPLE_CITY, false);
    context = this;
    setTitle("选择城市");
    locationManager = LocationManager.getInstance();
    // Runs after super.onCreate, so the views it uses must already have been found by then.
    loadBoroughs();
  }
}
