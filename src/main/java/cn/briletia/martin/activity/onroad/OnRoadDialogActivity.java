/*
 * Dialog-styled base activity that shows a single-select list of strings supplied by a subclass
 * through getItems and getDialogType. initContent binds the views, then setupList builds the
 * adapter, highlights the first row, sets the title and sizes the list by dialog type. onItemClick
 * records selectedIndex. In address-detail mode a second tap on the checked row clears
 * checkedPosition, and in address mode the chosen string is also copied into selectedAddress.
 */
package cn.briletia.martin.activity.onroad;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class OnRoadDialogActivity extends BaseActivity2 implements AdapterView.OnItemClickListener {
	private ViewGroup addrContainer;
	private ViewGroup topContainer;

	private ListView listView;
	private TextView titleView;

	protected List<String> items = new ArrayList<String>();
	protected SelectableListAdapter<String> adapter;
	/**
	 * Stays -1 until a row is tapped. The first-row highlight in setupList does not update it.
	 */
	protected int selectedIndex = -1;
	protected String selectedAddress;
	protected TextView hintView;
	/**
	 * Starts at the int default of 0; -1 marks no checked row in address-detail mode.
	 */
	protected int checkedPosition;

	@Override
	protected int getLayoutResId() {
		return R.layout.onroad_dialog;
	}

	@Override
	protected void initContent() {
		super.initContent();

		topContainer = (ViewGroup) findViewById(R.id.container_top);
		addrContainer = (ViewGroup) findViewById(R.id.container_addr);
		listView = (ListView) findViewById(android.R.id.list);
		titleView = (TextView) findViewById(R.id.title_view);
		hintView = (TextView) findViewById(R.id.text_hint);
		setupList();
	}

	/**
	 * Converts dp to pixels relative to 160 dpi with integer division, so 210 dp at 320 dpi gives
	 * 420 px.
	 */
	private int scaleForDensity(int px, int densityDPI) {
		return px * densityDPI / 160;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every highlight is cleared first, so at most one row ends up highlighted after a tap.
		adapter.clearSelection();
		if (getDialogType() == OnRoadDialogType.UPDATE_ADDR_DETAIL) {
			if (checkedPosition == -1) {
				adapter.setSelectedItem(items.get(position));
				selectedIndex = position;
				checkedPosition = position;
			} else if (position == checkedPosition) {
				checkedPosition = -1;
				selectedIndex = position;
			} else {
				adapter.setSelectedItem(items.get(position));
				selectedIndex = position;
				checkedPosition = position;
			}
		} else {
			adapter.setSelectedItem(items.get(position));
			selectedIndex = position;
		}
		adapter.notifyDataSetChanged();
		// selectedAddress is updated only in UPDATE_ADDR mode.
		if (getDialogType() == OnRoadDialogType.UPDATE_ADDR) {
			selectedAddress = items.get(selectedIndex);
		}
	}

	protected void setupList() {
		items.clear();
		// The base getItems returns null, so a subclass must override it before the size check
		// below can run.
		items = getItems();
		adapter = new SelectableListAdapter<String>(this, this, items);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(this);

		if (items.size() > 0) {
			adapter.setSelectedItem(items.get(0));
		}

		OnRoadDialogType type = getDialogType();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int fixedItemHeight = 42;
		int listViewHeight = 0;
		// In this mode the list is two rows plus padding: (42 × 2 + 26) = 110 dp before scaling.
		if (type == OnRoadDialogType.UPADATE_MODE) {
			titleView.setText("修改备注");
			listViewHeight = scaleForDensity(fixedItemHeight * 2 + 26, dm.densityDpi); // 2行+26的padding
		} else if (type == OnRoadDialogType.UPDATE_ADDR) {
			titleView.setText("修改地址");
			// The address mode shows five rows (210 dp) and reveals the address container.
			listViewHeight = scaleForDensity(fixedItemHeight * 5, dm.densityDpi);
			addrContainer.setVisibility(View.VISIBLE);
		} else {
			// Default case
			titleView.setText("修改备注");
			listViewHeight = scaleForDensity(fixedItemHeight * 5, dm.densityDpi);
			adapter.setSelectMode(1);
		}

		// 设置listview的高度
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, listViewHeight);
		// Places the list just under the title separator at the computed height.
		params.addRule(RelativeLayout.BELOW, R.id.seperator_title);
		listView.setLayoutParams(params);
	}

	/**
	 * Default type; subclasses override it to pick the layout and selection behaviour above.
	 */
	protected OnRoadDialogType getDialogType() {
		return OnRoadDialogType.UPADATE_MODE;
	}

	protected List<String> getItems() {
		return null;
	}

	public enum OnRoadDialogType {
		UPADATE_MODE, UPDATE_ADDR, UPDATE_ADDR_DETAIL
	}
}
