package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import cn.briletia.common.location.Location;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.model.json.oil.OilStation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the nearby stations passed in. The whole list is returned with the
 * chosen station moved to the front.
 */
public class NearbyOilStationActivity extends BaseActivity3 {

	Location currentLocation;
	StationListAdapter adapter;
	private ListView listView;
	
	List<OilStation> stations = new ArrayList<OilStation>();
	
	@Override
	protected boolean showsActionBar() {
		return false;
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_nearby_stations;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		setTitle("附近油站");
		listView = (ListView) findViewById(R.id.list);
		((Button)findViewById(R.id.btn_confirm)).setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller's list arrives serialized in the intent. Apart from the moved station, its
		// order is returned unchanged.
		stations = (List<OilStation>) getIntent().getSerializableExtra("extra_oil_stations");
		currentLocation = LocationProvider.getInstance(this).getLocation();
		adapter = new StationListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}
	
	private void saveSelectedStationAndFinish() {
		OilStation selectedStation = adapter.getSelectedStation();
		// Removing and then inserting at index 0 moves the selection without duplicating it. For
		// example, [A, B, C] with B selected becomes [B, A, C].
		stations.remove(selectedStation);
		stations.add(0, selectedStation);
		Intent intent = new Intent();
		intent.putExtra("extra_oil_stations", (Serializable)stations);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not cancel: it returns RESULT_OK with the current selection, just like the
		// confirm button.
		saveSelectedStationAndFinish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			saveSelectedStationAndFinish();
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
}
