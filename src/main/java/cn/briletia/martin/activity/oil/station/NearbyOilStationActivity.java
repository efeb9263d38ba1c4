/*
 * Lets the user pick one station from a list of nearby oil stations handed in by the caller, then
 * returns the whole list with the pick moved to the front. The list arrives as the
 * "extra_oil_stations" extra, and NearbyOilStationAdapter both fills the ListView and handles item
 * clicks. Confirm and back both end in finishWithSelection, which sends the reordered list back
 * under the same key with RESULT_OK.
 */
package cn.briletia.martin.activity.oil.station;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.briletia.common.location.AddressedLocation;
import cn.briletia.common.location.LocationService;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.model.beans.oil.station.OilStation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearbyOilStationActivity extends BaseActivity2 {

  private ListView listView;

  AddressedLocation location;
  List<OilStation> oilStations = new ArrayList<OilStation>();
  private NearbyOilStationAdapter adapter;

  private void finishWithSelection() {
    OilStation selectedOilStation = adapter.getSelectedStation();

    // Removing and then inserting at index 0 keeps a single copy of the selection; for example,
    // [A, B, C] with C selected becomes [C, A, B].
    oilStations.remove(selectedOilStation);
    oilStations.add(0, selectedOilStation);

    Intent intent = new Intent();
    intent.putExtra("extra_oil_stations", (Serializable) oilStations);
    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void initViews() {
    super.initViews();
    setTitle("附近油站");
    listView = (ListView) findViewById(R.id.list);
    ((Button) findViewById(R.id.btn_confirm)).setOnClickListener(this);
  }

  @Override
  protected int getLayoutId() {
    return R.layout.act_oil_nearby_station;
  }

  @Override
  protected boolean showActionBar() {
    return false;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // listView must already be set by initViews at this point; oilStations is replaced by the
    // caller's list before the adapter is built.
    super.onCreate(savedInstanceState);

    oilStations = (List<OilStation>) getIntent().getSerializableExtra("extra_oil_stations");
    this.location = LocationService.getInstance().getLastLocation();

    adapter = new NearbyOilStationAdapter(this);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(adapter);
  }

  @Override
  public void onBackPressed() {
    // Back does not cancel: it returns the current selection with RESULT_OK, the same as confirm.
    this.finishWithSelection();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_confirm:
        finishWithSelection();
        break;
      default:
        super.onClick(v);
        break;
    }
  }
}
