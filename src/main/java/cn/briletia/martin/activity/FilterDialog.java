/*
 * Shows the strings passed in "extra_data" as a list and returns the tapped position as
 * "extra_result_position" with RESULT_OK. Tapping container or filter closes it with no result.
 * The title and the preselected item come from optional extras.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.briletia.martin.R;
import cn.briletia.martin.adapter.ChoiceListAdapter;
import cn.briletia.martin.widget.RoundedViewGroup;

import java.util.List;

public class FilterDialog extends BaseActivity implements
		AdapterView.OnItemClickListener {
	
	private RoundedViewGroup roundedContainer;
	private ListView listView;

	private List items;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_filter;
	}

	@Override
	protected void initViews() {
		super.initViews();
		this.roundedContainer = ((RoundedViewGroup) findViewById(R.id.rounded));
		this.listView = ((ListView) findViewById(android.R.id.list));
		this.listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.container:
		case R.id.filter:
			finish();
			// Fades this screen out on close, with no enter animation for the screen below.
			overridePendingTransition(0, R.anim.fade_out);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra counts as true; each of the two flag sets rounds the opposite pair of
		// corners.
		if (getIntent().getBooleanExtra("extra_top_right_bottom_left", true)) {
			this.roundedContainer.setCornerFlags(false, true, false, true);
		} else
			this.roundedContainer.setCornerFlags(true, false, true, false);
		// The items must be read before initAdapter, which builds the adapter from them.
		this.items = getIntent().getStringArrayListExtra("extra_data");
		String title = getIntent().getStringExtra("extra_title");
		if (title != null)
			setTitle(title);
		initAdapter();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		Intent data = new Intent();
		data.putExtra("extra_result_position", position);
		// Closing through container or filter sends no result, which
		// means cancel.
		setResult(RESULT_OK, data);
		finish();
		overridePendingTransition(0, R.anim.fade_out);
	}

	private void initAdapter() {
		ChoiceListAdapter adapter = new ChoiceListAdapter(this, this.items);
		this.listView.setAdapter(adapter);
		// An optional string marks the current choice in the adapter.
		String selectedItem = getIntent().getStringExtra("extra_selected_item");
		if (selectedItem != null)
			adapter.setSelectedItem(selectedItem);
	}
}
