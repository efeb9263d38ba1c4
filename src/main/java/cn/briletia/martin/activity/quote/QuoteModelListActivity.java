/*
 * Shows the models of one vehicle type, given by id and name in the intent, grouped by model year
 * with a tab for each year above the list and a price-estimate footer. initViews adds the info
 * header, the year tab strip and the footer in that order, then starts the model request.
 * showContent binds them from the vehicleType, vehicleTypes and yearGroups fields, which must be
 * filled first. Selecting a tab picks the year group at that position and redraws the adapter.
 */
package cn.briletia.martin.activity.quote;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.analytics.Analytics;
import cn.briletia.martin.model.json.carquoter.CarQuoteVehicleModelYearGroup;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.task.quote.ModelListTask;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.sectionlist.SectionedListView;
import cn.briletia.martin.widget.simpletablayout.SimpleTabLayout;
import cn.briletia.martin.widget.simpletablayout.TabItem;
import cn.briletia.martin.widget.simpletablayout.TabSelectListener;

import java.util.List;

public class QuoteModelListActivity extends BaseActivity2 implements TabSelectListener {

	private FontTextView titleView;
	protected TextView placeholderView;
	protected SectionedListView listView;
	private TextView emptyHintView;
	SimpleTabLayout tabLayout;
	View loadingView;
	private ViewStub noDataStub;

	private View headerView;
	private View footerView;
	private View roiContainer;

	private QuoteRoiPresenter roiPresenter;
	ModelListTask modelListTask;

	ModelAdapter adapter;

	List<CarQuoteVehicleType> vehicleTypes;
	CarQuoteVehicleType vehicleType;
	List<CarQuoteVehicleModelYearGroup> yearGroups;
	CarQuoteVehicleModelYearGroup currentGroup;

	private int vehicleTypeId;
	private String vehicleTypeName;

	@Override protected int getLayoutId() {
		return R.layout.activity_with_recycler_view;
	}

	@Override protected void initViews() {
		super.initViews();
		titleView = (FontTextView) this.findViewById(R.id.title_view);
		// The garage button from the shared layout is not used on this screen and is hidden.
		placeholderView = (TextView) this.findViewById(R.id.garage_button);

		listView = (SectionedListView) this.findViewById(R.id.list_view);
		noDataStub = (ViewStub) this.findViewById(R.id.no_content_stub);
		roiContainer = this.findViewById(R.id.roi_container);

		// -1 when the extra is missing; it is passed as it is to ModelListTask.
		vehicleTypeId = getIntent().getIntExtra("VEHICLE_TYPE_ID", -1);
		vehicleTypeName = getIntent().getStringExtra("VEHICLE_TYPE_NAME");
		placeholderView.setVisibility(View.GONE);
		// Set before showLoading can first make the stub visible, which is when inflation happens.
		noDataStub.setOnInflateListener(new ModelStubInflateListener(this));
		titleView.setTextWithLimit(vehicleTypeName);
		listView.setOnItemClickListener(new ModelItemClickListener(this));
		// The call order fixes the header order: the info header first, then the tab strip.
		initHeader();
		initTabs();
		initFooter();

		loadModels();
	}

	private void bindHeader() {
		// Needs vehicleType to be set. Each line joins a fixed label with a value; the shared
		// header's price and subprice views hold the level and displacement.
		AsyncImageView asyncImageView = (AsyncImageView) headerView.findViewById(R.id.image_icon);
		asyncImageView.setImageUrlAndLoad(vehicleType.getImage_url());
		TextView typeNameView = (TextView) headerView.findViewById(R.id.header_title_view);
		typeNameView.setText(vehicleType.getName());

		StringBuilder countryBuilder = new StringBuilder();
		countryBuilder.append("国别：").append(vehicleType.getCountry());
		TextView countryView = (TextView) headerView.findViewById(R.id.subtitle_view);
		countryView.setText(countryBuilder.toString());

		StringBuilder levelBuilder = new StringBuilder();
		levelBuilder.append("级别：").append(vehicleType.getLevel());
		TextView levelView = (TextView) headerView.findViewById(R.id.price_view);
		levelView.setText(levelBuilder.toString());

		StringBuilder displaceBuilder = new StringBuilder();
		displaceBuilder.append("排量：").append(vehicleType.getDisplacement());
		TextView displaceView = (TextView) headerView.findViewById(R.id.subprice_view);
		displaceView.setText(displaceBuilder.toString());
	}

	private void selectYearGroup(int index) {
		// An index past the loaded groups gives an empty group instead of an exception: with 2
		// groups, index 2 gives an empty one.
		currentGroup =
				yearGroups.size() > index ? yearGroups.get(index) : new CarQuoteVehicleModelYearGroup();
		adapter.notifyDataSetChanged();
	}

	private void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.header_delaer_list_view, null, false);
		listView.addHeaderView(headerView);
	}

	private void initTabs() {
		tabLayout =
				(SimpleTabLayout) getLayoutInflater().inflate(R.layout.layout_car_quote_tab, null, false);
		listView.addHeaderView(tabLayout);
	}

	private void initFooter() {
		footerView = getLayoutInflater().inflate(R.layout.footer_quote_roi, null, false);
		roiPresenter = new QuoteRoiPresenter(this, footerView, roiContainer);
		listView.addFooterView(footerView);
	}

	private void loadModels() {
		modelListTask = new ModelListTask(this, vehicleTypeId);
		modelListTask.setCallback(new ModelLoadCallback(this));
		// The task shows its own loading, and hideLoading hides a view left from an earlier
		// failure, so a retry clears it.
		modelListTask.setShowLoading(true);
		modelListTask.execute();
		hideLoading();
	}

	private void hideLoading() {
		if (loadingView != null) loadingView.setVisibility(View.GONE);
	}

	/**
	 * Before the stub is inflated, this makes it visible, which inflates it; after that, the
	 * stored view is shown.
	 */
	final void showLoading() {
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		} else {
			noDataStub.setVisibility(View.VISIBLE);
		}
	}

	final void showContent() {
		bindHeader();
		addTabs();
		bindRoiPresenter();
		adapter = new ModelAdapter(this, this);
		listView.setAdapter(adapter);

		// The empty hint header is added when no year group is selected yet or the selected group
		// has no model groups.
		if (currentGroup == null
				|| currentGroup.getVehicle_model_groups() == null
				|| currentGroup.getVehicle_model_groups().size() == 0) {
			emptyHintView =
					(TextView) getLayoutInflater().inflate(R.layout.header_hint_view, null, false);
			emptyHintView.setText("暂无数据，敬请期待。");
			listView.addHeaderView(emptyHintView);
		}
	}

	private void addTabs() {
		// One tab per year group, in list order, so a tab's position matches the yearGroups index
		// that selectYearGroup uses. Each tab reports selection to this activity. yearGroups must
		// not be null here.
		for (CarQuoteVehicleModelYearGroup group : yearGroups) {
			String name = group.getYear();
			TabItem tab = new TabItem(this);
			tab.setText(name + "款");
			tab.setTabListener(this);
			tabLayout.addTab(tab);
		}
	}

	private void bindRoiPresenter() {
		// The footer is hidden when there are no types and shown again when a later load brings
		// some; bind still runs whenever the presenter exists.
		if (vehicleTypes == null || vehicleTypes.size() == 0) {
			footerView.setVisibility(View.GONE);
		} else {
			footerView.setVisibility(View.VISIBLE);
		}
		if (roiPresenter != null) {
			roiPresenter.bind(vehicleType.getVehicle_type_id(), vehicleType.getLeft_button(),
					vehicleType.getRight_button(), vehicleTypes, QuoteRoiPresenter.ParentType.MODEL);
		}
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.reload_button:
				loadModels();
				break;
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance(this).onEvent("1144");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cancels the model request if it is still running when the screen closes.
		TaskUtils.cancel(modelListTask);
	}

	@Override public void onTabSelected(TabItem tab) {
		// Marks the tab in the strip, then switches the list to that tab's year group.
		tabLayout.setSelectedNavigationItem(tab);
		selectYearGroup(tab.getPosition());
	}

	@Override public void onTabUnselected(TabItem tab) {
	}

	@Override public void onTabReselected(TabItem tab) {
	}
}
