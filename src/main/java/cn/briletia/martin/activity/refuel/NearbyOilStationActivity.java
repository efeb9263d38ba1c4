/*
 * Lets the user pick one station from a list passed in by the caller, and returns that list with
 * the chosen station moved to the front. onCreate reads the list and attaches StationListAdapter,
 * which both renders the rows and records taps as the selected position. Confirm and Back both
 * finish through saveSelectedStationAndFinish, so the caller gets RESULT_OK with the reordered
 * list either way.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.DistanceFormatter;
import cn.briletia.oil.model.OilStation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NearbyOilStationActivity extends BaseFrameActivity {

	Location currentLocation;
	StationListAdapter adapter;
	private ListView listView;
	
	/**
	 * Replaced in onCreate by the intent extra, which may be null; the adapter's getCount treats
	 * null as an empty list.
	 */
	List<OilStation> stations = new ArrayList<OilStation>();
	
	// a screen setting the base screens do not read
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
		listView = findViewById(R.id.list);
		((Button)findViewById(R.id.btn_confirm)).setOnClickListener(this);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		stations = (List<OilStation>) getIntent().getSerializableExtra("extra_oil_stations");
		currentLocation = LocationProvider.INSTANCE.getLastLocation();
		adapter = new StationListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(adapter);
	}
	
	private void saveSelectedStationAndFinish() {
		OilStation selectedStation = adapter.getSelectedStation();
		// Moves the chosen station to the head. For [A, B, C] with C selected, remove gives [A, B]
		// and add at 0 gives [C, A, B].
		stations.remove(selectedStation);
		stations.add(0, selectedStation);
		Intent intent = new Intent();
		// The cast picks the Serializable putExtra overload, under the same key the caller used to
		// send the list.
		intent.putExtra("extra_oil_stations", (Serializable)stations);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back does not cancel; it returns the current selection just as the confirm button does.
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
	
	/**
	 * 附近油站列表，单选；默认选中第一个（下单页当前的油站）.
	 */
	class StationListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		private final LayoutInflater inflater;
		/**
		 * Starts at 0, so the first station is selected until the user taps another row.
		 */
		private int selectedPosition;

		StationListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		OilStation getSelectedStation() {
			// Reads from the activity's stations list at the last tapped position.
			return getItem(selectedPosition);
		}

		@Override
		public int getCount() {
			return stations == null ? 0 : stations.size();
		}

		@Override
		public OilStation getItem(int position) {
			return stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given. Every field and the background are set
			// again below, so nothing carries over from the row's previous position.
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.view_oil_station_item, parent, false);
			OilStation station = getItem(position);
			((TextView) view.findViewById(R.id.oil_station_item_name_tv)).setText(station.getName());
			((TextView) view.findViewById(R.id.oil_station_item_address_tv)).setText(station.getAddress());
			((TextView) view.findViewById(R.id.oil_station_item_distance_tv)).setText(DistanceFormatter.formatDistance(station.getDistance()));
			// Only the selected row gets the highlight colour; all other rows are painted with the
			// second value.
			view.setBackgroundColor(position == selectedPosition ? 0xFFE8F5E9 : 0xFFFFFFFF);
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectedPosition = position;
			// Redraws all rows, so the old selection loses its highlight and the new one gains it.
			notifyDataSetChanged();
		}
	}
}
