/*
 * Shows the local dealers that quote one vehicle model, taking the model id and name from the
 * intent, and lets the user add the model to the garage or remove it. initViews wires the views,
 * adds the list header and the price-estimate footer, and starts the dealer request.
 * DealerLoadCallback stores the model, the similar types and the dealers in activity fields, then
 * calls showContent to bind the header, footer and adapter. The static nested adapter, listeners
 * and callbacks hold the activity and read those shared fields, so showContent and row clicks rely
 * on a successful load having run first.
 */
package cn.briletia.martin.activity.quote;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.life.quote.BaseQuoteAdapter;
import cn.briletia.martin.activity.life.quote.CarQuoteOrderActivity;
import cn.briletia.martin.activity.life.quote.QuoteRoiPresenter;
import cn.briletia.martin.database.CarQuoteGarageTable;
import cn.briletia.martin.model.json.carquoter.CarQuoteDealer;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleType;
import cn.briletia.martin.model.beans.life.quote.QuoteModelDealersResp;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.request.AddTask;
import cn.briletia.martin.task.request.DeleteTask;
import cn.briletia.martin.task.request.QuoteModelDealersTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.FontTextView;
import cn.briletia.martin.widget.sectionlist.SectionItemClickListener;
import cn.briletia.martin.widget.sectionlist.SectionedListView;

import java.io.Serializable;
import java.util.List;

public class QuoteDealerListActivity extends BaseActivity {

	/**
	 * Preference flags that make the garage tip and the added-to-garage dialog each appear once.
	 * Each flag is set to true the first time its message is shown.
	 */
	private static final String garageRemindShownKey =
			PrefKeys.buildKey("IS_ADD_TO_GARAGE_REMIND_SHOWED");
	private static final String collectRemindShownKey =
			PrefKeys.buildKey("IS_COLLECT_SUCCESS_REMIND_SHOWED");

	/**
	 * Read from the intent in initViews. The id falls back to -1 when the extra is missing and is
	 * sent as it is to the dealer request.
	 */
	private int vehicleModelId;
	private String vehicleModelName;
	private FontTextView titleView;
	private TextView emptyHintView;
	protected CheckBox garageCheckBox;
	protected SectionedListView listView;
	private ViewStub noDataStub;
	/**
	 * Stays null until the no-content stub is inflated. DealerStubInflateListener then stores the
	 * inflated reload view here.
	 */
	View progressView;
	private View headerView;
	private View footerView;
	private View roiContainer;

	private QuoteRoiPresenter roiPresenter;
	QuoteModelDealersTask dealerListTask;

	DealerAdapter adapter;

	/**
	 * These three fields are set together by DealerLoadCallback.onSuccess from one response, and
	 * are null before the first successful load.
	 */
	List<CarQuoteVehicleType> vehicleTypes;
	CarQuoteVehicleModel vehicleModel;
	List<CarQuoteDealer> dealers;
	/**
	 * Set in onDestroy and checked by GarageToggleCallback, so a late server reply does not touch
	 * the views of a finished screen.
	 */
	private boolean destroyed;

	@Override protected int getLayoutId() {
		return R.layout.activity_with_recycler_view;
	}

	@Override protected void initViews() {
		super.initViews();
		titleView = this.findViewById(R.id.title_view);
		garageCheckBox = this.findViewById(R.id.garage_button);
		garageCheckBox.setOnClickListener(this);

		listView = this.findViewById(R.id.list_view);
		noDataStub = this.findViewById(R.id.no_content_stub);
		roiContainer = this.findViewById(R.id.roi_container);

		vehicleModelId = getIntent().getIntExtra("VEHICLE_MODEL_ID", -1);
		vehicleModelName = getIntent().getStringExtra("VEHICLE_MODEL_NAME");
		// The listener must be in place before showLoading first makes the stub visible, because
		// the inflate callback is what fills progressView and hooks up the reload button.
		noDataStub.setOnInflateListener(new DealerStubInflateListener(this));
		titleView.setTextWithLimit(vehicleModelName);

		// Header and footer are added here, well before showContent sets the adapter.
		initHeader();
		initFooter();

		loadDealers();
	}

	private void bindHeader() {
		AsyncImageView imageIcon = headerView.findViewById(R.id.image_icon);
		// Requires vehicleModel from a successful load. The header title repeats the name from the
		// intent, while the subtitle shows the model name from the response.
		imageIcon.setImageUrlAndLoad(vehicleModel.getImage_url());
		TextView titleView = headerView.findViewById(R.id.header_title_view);
		titleView.setText(vehicleModelName);
		TextView subtitleView = headerView.findViewById(R.id.subtitle_view);
		subtitleView.setText(vehicleModel.getName());
		TextView priceView = headerView.findViewById(R.id.price_view);
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// formatPriceRange gets -1.0 as its upper bound, and a span from 0 to the text's length
		// colors the whole formatted price.
		SpannableString spannable =
				new SpannableString(StringUtils2.formatPriceRange(vehicleModel.getMin_price(), -1.0));
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_ff7347)),
				0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.append("本地报价：").append(spannable);
		priceView.setText(builder);
		TextView subprice_view = headerView.findViewById(R.id.subprice_view);
		// Hidden on bind, even though initHeader made the surrounding subprice layout visible.
		subprice_view.setVisibility(View.GONE);
	}

	private void showGarageRemindTip() {
		TextView textView = new TextView(this);
		textView.setText("加入车库可以接收降价提醒");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.bg_tip_message);
		PopupWindow pop = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(true);
		// An empty ColorDrawable background together with setOutsideTouchable lets a tap outside
		// the popup close it.
		pop.setBackgroundDrawable(new ColorDrawable());
		pop.setOutsideTouchable(true);
		// Anchored just below the garage check box.
		pop.showAsDropDown(garageCheckBox);
	}

	final void showCollectSuccessDialog() {
		// The flag is written before the dialog is built, so the dialog appears at most once,
		// however it is closed.
		boolean showed = PreferenceUtils.isTrue(collectRemindShownKey);
		if (!showed) {
			PreferenceUtils.putBoolean(collectRemindShownKey, true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(vehicleModelName + "已经收到您的车库，若有降价会及时通知您哦!")
					.setPositiveButton("知道了", new GotItListener(this));
			builder.show();
		}
	}

	/**
	 * orderType is 0 from a row click and from the inquiry panel, and 1 from the test-drive panel.
	 * The whole dealer list goes along with the id of the dealer to preselect.
	 */
	private void startOrderActivity(int orderType, int defaultDealerId) {
		Intent order = new Intent(this, CarQuoteOrderActivity.class);
		order.putExtra(CarQuoteOrderActivity.EXTRA_VEHICLE_MODEL, vehicleModel);
		order.putExtra("extra_dealers", (Serializable) dealers);
		order.putExtra("extra_default_dealer_id", defaultDealerId);
		order.putExtra("extra_car_quote_order_type", orderType);
		startActivity(order);
	}

	private void initHeader() {
		headerView = getLayoutInflater().inflate(R.layout.header_delaer_list_view, null, false);
		headerView.findViewById(R.id.subprice_layout).setVisibility(View.VISIBLE);
		listView.addHeaderView(headerView);
	}

	private void initFooter() {
		footerView = getLayoutInflater().inflate(R.layout.footer_quote_roi, null, false);
		// Besides the footer, the presenter gets the ROI container and the empty-bottom button
		// from the activity layout.
		roiPresenter = new QuoteRoiPresenter(this, footerView, roiContainer, findViewById(R.id.empty_bottom_button));
		listView.addFooterView(footerView);
	}

	private void loadDealers() {
		// Dealers are requested for the city currently selected in the location manager;
		// onFavoriteChanged uses the same city when adding to the garage.
		int cityId = LocationManager2.getInstance().getSelectedCity().getId();
		dealerListTask = new QuoteModelDealersTask(this, vehicleModelId, cityId, true);
		dealerListTask.setCallback(new DealerLoadCallback(this));
		// The task shows its own progress. hideLoading then hides a reload view left from an
		// earlier failure, so a retry from the reload button clears it.
		dealerListTask.setShowProgress(true);
		dealerListTask.execute();
		hideLoading();
	}

	private void hideLoading() {
		if (progressView != null) progressView.setVisibility(View.GONE);
	}

	/**
	 * Shows the reload view. Once it is inflated it is shown directly; before that, making the
	 * stub visible inflates it and runs DealerStubInflateListener, which keeps the view and binds
	 * its button.
	 */
	final void showLoading() {
		if (progressView != null) {
			progressView.setVisibility(View.VISIBLE);
		} else {
			noDataStub.setVisibility(View.VISIBLE);
		}
	}

	final void showContent() {
		// Runs only from DealerLoadCallback.onSuccess and needs vehicleModel to be set.
		bindHeader();
		bindRoiPresenter();
		garageCheckBox.setChecked(vehicleModel.isIn_garage());
		// A new adapter is built on each successful load. It reads the activity's dealers field
		// directly on every call.
		adapter = new DealerAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setPinHeaders(false);
		listView.setOnItemClickListener(new DealerItemClickListener(this));

		// A null or empty dealer list gives the adapter zero sections, so a hint header is added
		// to explain the blank list.
		if (dealers == null || dealers.size() == 0) {
			emptyHintView =
					(TextView) getLayoutInflater().inflate(R.layout.header_hint_view, null, false);
			emptyHintView.setText("该地区暂无经销商数据，敬请期待。");
			listView.addHeaderView(emptyHintView);
		}

		// The garage tip shows on the first content display, and the stored flag keeps it hidden
		// after that.
		boolean showed = PreferenceUtils.isTrue(garageRemindShownKey);
		if (!showed) {
			showGarageRemindTip();
			PreferenceUtils.putBoolean(garageRemindShownKey, true);
		}
	}

	private void bindRoiPresenter() {
		// setData runs only when the response listed at least one similar vehicle type and the
		// presenter exists; otherwise it is skipped.
		if (vehicleTypes != null && vehicleTypes.size() != 0 && roiPresenter != null) {
			roiPresenter.setData(vehicleModel.getVehicle_model_id(), vehicleModel.getLeft_button(),
					vehicleModel.getRight_button(), vehicleTypes, QuoteRoiPresenter.ParentType.DEALER, null);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// reload_button lives in the inflated stub and garage_button is the check box. Both reach
		// this method because this activity is their click listener.
		switch (v.getId()) {
			case R.id.reload_button:
				loadDealers();
				break;
			case R.id.garage_button:
				LogManager.getInstance(this).logEvent("1152");
				// A CheckBox toggles before its click listener runs, so isChecked here is the
				// state the user just asked for.
				onFavoriteChanged(garageCheckBox.isChecked());
				break;
		}
	}

	// 监听车库状态发生变化.
	protected void onFavoriteChanged(boolean checked) {
		// With no loaded model there is nothing to add or remove, so the box is flipped back to
		// undo the click.
		if (vehicleModel == null) {
			garageCheckBox.setChecked(!checked);
			return;
		}
		// Removal deletes the local row and fires the server delete without waiting for its
		// result, and leaves the box unchecked.
		if (!checked) {
			CarQuoteGarageTable dao = new CarQuoteGarageTable(this);
			// delete local.
			dao.deleteById(vehicleModel.getVehicle_model_id());
			// delete server.
			DeleteTask task =
					new DeleteTask(this, vehicleModel.getVehicle_model_id());
			task.execute();
			garageCheckBox.setChecked(false);
		} else {
			// Adding waits for the server: GarageToggleCallback either confirms the checked state
			// the click set or reverts it.
			int cityId = LocationManager2.getInstance().getSelectedCity().getId();
			AddTask dealerFavoriteAddTask =
					new AddTask(this, vehicleModel.getVehicle_model_id(), cityId);
			dealerFavoriteAddTask.setCallback(new GarageToggleCallback(this));
			dealerFavoriteAddTask.execute();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.getInstance(this).logEvent("1151");
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		// The flag is set before the dealer request is cancelled.
		destroyed = true;
		TaskUtils.cancelTask(dealerListTask);
	}

	/** The inflated stub is the reload view: it is kept as progressView and its button reloads. */
	static class DealerStubInflateListener implements ViewStub.OnInflateListener {
		private final QuoteDealerListActivity activity;

		DealerStubInflateListener(QuoteDealerListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onInflate(ViewStub stub, View inflated) {
			// The stub inflates only once. From then on, showLoading and hideLoading work on this
			// view directly.
			activity.progressView = inflated;
			inflated.findViewById(R.id.reload_button).setOnClickListener(activity);
		}
	}

	static class GotItListener implements DialogInterface.OnClickListener {
		private final QuoteDealerListActivity activity;

		GotItListener(QuoteDealerListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** Keeps the model, its similar types and its dealers, then shows them; a failure shows the reload view. */
	static class DealerLoadCallback implements BaseTask.TaskListener {
		private final QuoteDealerListActivity activity;

		DealerLoadCallback(QuoteDealerListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(BaseTask task, Object result) {
			// The parsed response is read from the task, not from result.
			QuoteModelDealersResp resp = ((QuoteModelDealersTask) task).getDealers();
			activity.vehicleModel = resp.getVehicle_model();
			activity.vehicleTypes = resp.getSimilar_vehicle_types();
			activity.dealers = resp.getDealers();
			activity.showContent();
		}

		@Override
		public void onFail(BaseTask task, Object result) {
			// A failed load shows the reload view, whose button calls loadDealers again.
			activity.showLoading();
		}
	}

	/** A dealer's row asks that dealer for a price. */
	static class DealerItemClickListener extends SectionItemClickListener.DefaultSectionItemClickListener {
		private final QuoteDealerListActivity activity;

		DealerItemClickListener(QuoteDealerListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSectionItemClick(AdapterView<?> parent, View view, int section, int positionInSection, long id) {
			// The adapter has a single section holding every dealer, so positionInSection alone
			// indexes dealers. The click opens an inquiry order (type 0).
			activity.startOrderActivity(0, activity.dealers.get(positionInSection).getDealer_id());
		}
	}

	/** The garage box is checked once the server has the model, and the model is kept locally. */
	static class GarageToggleCallback implements BaseTask.TaskListener {
		private final QuoteDealerListActivity activity;

		GarageToggleCallback(QuoteDealerListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(BaseTask task, Object result) {
			// The model is flagged and stored locally before the destroyed check, so the local
			// garage is updated even if the screen has already closed.
			activity.vehicleModel.setIn_garage(true);
			new CarQuoteGarageTable(activity).insert(activity.vehicleModel);
			if (activity.destroyed) return;
			activity.garageCheckBox.setChecked(true);
			activity.showCollectSuccessDialog();
		}

		@Override
		public void onFail(BaseTask task, Object result) {
			// A failed add unchecks the box that the click had checked.
			activity.garageCheckBox.setChecked(false);
		}
	}

	/** One section of the model's dealers: name, address and price, with test drive and inquiry. */
	static class DealerAdapter extends BaseQuoteAdapter {
		private final QuoteDealerListActivity activity;

		DealerAdapter(Context context, QuoteDealerListActivity activity) {
			super(context);
			this.activity = activity;
		}

		@Override
		public int getSectionCount() {
			// Zero sections when there are no dealers; otherwise one section that holds them all.
			return activity.dealers == null || activity.dealers.isEmpty() ? 0 : 1;
		}

		@Override
		public int getSectionItemCount(int section) {
			return activity.dealers == null ? 0 : activity.dealers.size();
		}

		@Override
		public Object getSectionItem(int section) {
			// No section object is needed, because bindHeader writes a fixed title.
			return null;
		}

		@Override
		public Object getChildItem(int section, int position) {
			return activity.dealers.get(position);
		}

		@Override
		public int getChildViewTypeCount() {
			return 1;
		}

		@Override
		protected void bindItem(int section, int row, ItemHolder holder, View convertView) {
			final CarQuoteDealer dealer = activity.dealers.get(row);
			holder.titleText.setText(dealer.getName());
			holder.tagText.setText(dealer.getSale_range());
			holder.rightText.setText(StringUtils2.formatPriceRange(dealer.getVendor_price(), -1.0));
			holder.subtitleText.setText(dealer.getAddress());
			holder.footerText.setText(dealer.getPhone());
			holder.leftLabel.setText("免费试驾");
			// Listeners are set on every bind and capture this row's dealer, so a recycled row
			// never opens an order for the dealer it showed before.
			holder.leftPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startOrderActivity(1, dealer.getDealer_id());
				}
			});
			holder.rightLabel.setText("免费询价");
			holder.rightPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startOrderActivity(0, dealer.getDealer_id());
				}
			});
		}

		@Override
		protected void bindHeader(int section, HeaderHolder holder, View convertView) {
			holder.headerTitle.setText("本地经销商");
		}
	}
}
