/*
 * Lists the vehicle models in the current account's garage, with pull-to-refresh, paging and a
 * header switch for price-drop push alerts. requestData builds each page request as a
 * QuoteGarageTask. Both the refresh and load-more callbacks end in onGarageLoaded, which refills
 * the adapter from the locally stored garage rather than from the response, and sets the paging
 * state from the size of the fetched page. The error view and the delete-guide frame come from
 * ViewStubs whose inflate listeners store the inflated views in activity fields. Preference flags
 * make the price-drop tip and the delete guide each appear once.
 */
package cn.briletia.martin.activity.quote;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.database.CarQuoteGarageTable;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.life.quote.CarQuoteVehicleModel;
import cn.briletia.martin.task.request.QuoteGarageTask;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public class QuoteGarageActivity extends BaseFrameActivity
		implements OrderLoadListener<CarQuoteVehicleModel> {

	/**
	 * The tip and guide flags are shared by all accounts. The allowed key appends the account key,
	 * so each account keeps its own price-drop setting.
	 */
	private static final String lowPriceRemindKey =
			PrefKeys.buildKey("PRE_KEY_LOW_PRICE_PUSH_REMIND_SHOWED");

	/**
	 * Built when the activity instance is created, using the account key at that moment.
	 */
	private final String lowPriceAllowedKey =
			PrefKeys.buildKey("PRE_KEY_LOW_PRICE_PUSH_ALLOWED" + AccountManager.getInstance().getAccountKey());
	static final String deleteHelpShownKey = PrefKeys.buildKey("QUOTE_GARAGE_DELETE_HELP_SHOWED");

	private PullableListView listView;
	PullRefreshLayout refreshLayout;
	private ViewStub errorStub;
	View errorView;
	private ViewStub emptyStub;
	FrameLayout contentFrame;
	PagedListController<CarQuoteVehicleModel> pagedListController;
	GarageAdapter garageAdapter;
	CarQuoteGarageTable garageDao;
	private View headerView;
	private ToggleButton lowPriceToggle;

	QuoteGarageTask garageTask;

	private String userKey;

	/**
	 * False while initViews applies the saved toggle value, which keeps LowPriceToggleListener
	 * from treating that setChecked as a user change.
	 */
	boolean initialized;
	boolean deleteHelpShown;
	boolean lowPriceRemindShown;

	@Override protected int getLayoutId() {
		return R.layout.activity_common_list;
	}

	@Override protected void initViews() {
		super.initViews();

		userKey = AccountManager.getInstance().getAccountKey();

		errorStub = this.findViewById(R.id.error_data_stub);
		errorStub.setOnInflateListener(new GarageErrorStubInflateListener(this));

		emptyStub = this.findViewById(R.id.garage_guide_stub);
		emptyStub.setOnInflateListener(new GarageGuideStubInflateListener(this));

		refreshLayout = this.findViewById(R.id.pull_layout);
		listView = this.findViewById(R.id.middle_list);
		pagedListController = new PagedListController<>(listView);
		pagedListController.setOnLoadListener(this);
		refreshLayout.setPullRefreshListener(new GarageRefreshListener(this));
		refreshLayout.setOnSmoothScrollFinishedListener(new GarageScrollFinishedListener(this));
		pagedListController.setLoadMoreListener(new GarageLoadMoreListener(this));

		lowPriceRemindShown = PreferenceUtils.getBoolean(lowPriceRemindKey);
		headerView = getLayoutInflater().inflate(R.layout.header_garage_list_setting, null, false);
		lowPriceToggle = headerView.findViewById(R.id.low_price_toggle_button);
		lowPriceToggle.setOnCheckedChangeListener(new LowPriceToggleListener(this));
		boolean lowPricePushEnable = PreferenceUtils.getBoolean(lowPriceAllowedKey, true);
		lowPriceToggle.setChecked(lowPricePushEnable);
		deleteHelpShown = PreferenceUtils.getBoolean(deleteHelpShownKey);
		listView.addHeaderView(headerView);
		initialized = true;
	}

	final void addTipOverlay() {
		// Chooses a visible row to anchor the guide. With more than three children it uses child
		// 2; otherwise it uses the second-to-last child, falling back to child 0. For example, 5
		// children give 2, 3 give 1 and 1 gives 0.
		int count = listView.getChildCount();
		int viewIndex = 2;
		if (count > viewIndex + 1) {
			viewIndex = 2;
		} else if ((listView.getChildCount() - 2) >= 0) {
			viewIndex = listView.getChildCount() - 2;
		} else {
			viewIndex = 0;
		}
		View view = listView.getChildAt(viewIndex);

		// The guide is inflated against contentFrame only to get layout params, which are then
		// copied into FrameLayout params pinned top-right at the row's y offset.
		View guideView = LayoutInflater.from(this).inflate(R.layout.header_garage_page_delete_guide, contentFrame, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(guideView.getLayoutParams());
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = (int) view.getY();
		guideView.setLayoutParams(params);

		ImageView imgView = new ImageView(this);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.TOP | Gravity.RIGHT;
		// The image sits 100 dp below the top of the same row.
		params2.topMargin = (int) view.getY() + ScreenUtils.dpToPx(this, 100);
		imgView.setLayoutParams(params2);
		imgView.setImageResource(R.drawable.img_view);

		contentFrame.addView(guideView);
		contentFrame.addView(imgView);
	}

	private void loadVehicles() {
		// A new DAO and an adapter primed with the locally stored garage are set before
		// refreshing, so saved vehicles show while the first page loads. The reload button also
		// comes here.
		garageDao = new CarQuoteGarageTable(this);
		garageAdapter = new GarageAdapter(this, localGarage());
		pagedListController.setAdapter(garageAdapter);
		refreshLayout.setRefreshing(true);
		pagedListController.refresh();
	}

	private void hideTip() {
		// closeGuide only asks the list to redraw; hiding the frame is what removes the guide.
		garageAdapter.closeGuide();
		if (contentFrame != null) contentFrame.setVisibility(View.GONE);
	}

	/**
	 * The first call inflates the guide stub, and its listener stores the frame, makes it
	 * clickable and places the overlay. Later calls only make the frame visible again.
	 */
	final void showTip() {
		if (contentFrame != null) {
			contentFrame.setVisibility(View.VISIBLE);
		} else {
			emptyStub.setVisibility(View.VISIBLE);
		}
	}

	private void hideError() {
		if (errorView != null) errorView.setVisibility(View.GONE);
	}

	/**
	 * The popup opens left of and above the toggle by 150 and 56 dp. With density 2 and the toggle
	 * at (600, 400), it opens at (300, 288).
	 */
	final void showLowPriceTip() {
		TextView textView = new TextView(this);
		textView.setText("关闭降价提醒后\n您就收不到所关注车辆的降价信息了哦");
		textView.setTextColor(Color.WHITE);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(R.drawable.bg_tip_message1);
		PopupWindow pop = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setFocusable(false);
		pop.setOutsideTouchable(true);
		float megicNum = 150;
		float megicNum2 = 56;
		float density = ScreenUtils.getDensity(this);
		int[] location = new int[2];
		lowPriceToggle.getLocationOnScreen(location);

		pop.showAtLocation(lowPriceToggle, 0, (int) (location[0] - density * megicNum),
				(int) (location[1] - density * megicNum2));

		// dismiss the tip after three seconds
		handler = new Handler();
		// The handler and runnable are kept in fields so onDestroy can cancel the pending
		// dismissal and close a popup that is still showing.
		dismissRunnable = new TipDismissRunnable(this, pop);
		handler.postDelayed(dismissRunnable, 3000);

		// Marked as shown at once, so the tip appears only the first time the user switches alerts
		// off.
		PreferenceUtils.putBoolean(lowPriceRemindKey, true);
		lowPriceRemindShown = true;
	}

	private QuoteGarageTask createRefreshTask() {
		// A refresh always asks for the first page: offset 0, ten items.
		QuoteGarageTask task = new QuoteGarageTask(this, 0, 10, true);
		task.setCallback(new GarageRefreshCallback(this));
		hideError();
		return task;
	}

	private QuoteGarageTask createLoadMoreTask() {
		// The offset is the number of vehicles stored locally, so with 10 saved the next request
		// starts at 10. The page size of 10 matches the end-of-list check in onGarageLoaded.
		int offset = localGarage().size();
		QuoteGarageTask task = new QuoteGarageTask(this, offset, 10, false);
		task.setCallback(new GarageLoadMoreCallback(this));
		hideError();
		return task;
	}

	private void requestData(boolean refresh) {
		// a running task is only replaced by a refresh
		if (!TaskUtils.isTaskDone(garageTask)) {
			if (refresh) {
				TaskUtils.cancelTask(garageTask);
			} else {
				// A load-more that arrives while a request is running is dropped; the request in
				// flight still ends in onGarageLoaded.
				return;
			}
		}
		if (refresh) {
			garageTask = createRefreshTask();
		} else {
			garageTask = createLoadMoreTask();
		}
		garageTask.execute();
	}

	private void setLowPricePush(boolean allow) {
		// Saved locally under the per-account key before the global config is changed and synced.
		PreferenceUtils.putBoolean(lowPriceAllowedKey, allow);
		RemoteConfig configManager = RemoteConfig.getInstance();

		GlobalConfig config = configManager.getConfig();
		// The setting is saved with the global config and sent to the server with the other push
		// switches.
		config.setLower_price_push(allow ? 1 : 0);
		configManager.applyAndSync(config);
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.reload_button:
				loadVehicles();
				break;
			// The inflated guide frame has this activity as its click listener, and this case
			// hides the guide.
			case R.id.garage_guide_stub:
				hideTip();
				break;
		}
	}

	/**
	 * Making the stub visible inflates it, and its listener sets errorView before the lines below
	 * read it. true shows the load-failure text with the reload button; false shows the
	 * empty-garage hint without it.
	 */
	final void showErrorState(boolean error) {
		if (errorView != null) {
			errorView.setVisibility(View.VISIBLE);
		} else {
			errorStub.setVisibility(View.VISIBLE);
		}
		if (error) {
			((TextView) errorView.findViewById(R.id.tip_title_view)).setText("数据加载失败，");
			errorView.findViewById(R.id.reload_button).setVisibility(View.VISIBLE);
		} else {
			((TextView) errorView.findViewById(R.id.tip_title_view))
					.setText("加入到车库中的车，会在第一时间收到降价通知哦！");
			errorView.findViewById(R.id.reload_button).setVisibility(View.GONE);
		}
	}

	@Override
	public void onLoadMore(PagedListController<CarQuoteVehicleModel> listController, int pageIndex) {
		// pageIndex is kept in selectedPosition, and the controller's state is set before the next
		// page is requested.
		selectedPosition = pageIndex;
		listController.setState(1);
		requestData(false);
	}

	@Override
	public void onRefresh(PagedListController<CarQuoteVehicleModel> listController, int pageIndex) {
		selectedPosition = pageIndex;
		// A refresh cancels any running request before starting its own; see requestData.
		requestData(true);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的车库");
		loadVehicles();
		AnalyticsHelper.addEvent(this, "1139");
	}

	private Handler handler;
	private Runnable dismissRunnable;

	@Override protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending tip dismissal and closes the tip if it is still open, then cancels
		// any running garage request.
		if (handler != null && dismissRunnable != null) {
			handler.removeCallbacks(dismissRunnable);
			PopupWindow tipPopup = ((TipDismissRunnable) dismissRunnable).popup;
			if (tipPopup.isShowing()) tipPopup.dismiss();
		}
		TaskUtils.cancelTask(garageTask);
	}

	int selectedPosition = 0;

	/**
	 * 当前用户保存在本地的车库.
	 */
	final List<CarQuoteVehicleModel> localGarage() {
		// The DAO returns garages keyed by account. An account with no saved entry gets a new
		// empty list rather than null, so callers can call size() directly.
		List<CarQuoteVehicleModel> vehicles = garageDao.getGarageByUser().get(userKey);
		return vehicles == null ? new ArrayList<CarQuoteVehicleModel>() : vehicles;
	}

	/**
	 * 页面取回后按本地车库重新显示；空车库显示提示，出错显示重试.
	 */
	final void onGarageLoaded(QuoteGarageTask task, boolean success) {
		// The pull indicator stops in every case. On failure, paging goes idle and the error view
		// with its reload button is shown.
		refreshLayout.setRefreshing(false);
		if (!success) {
			pagedListController.setState(PagedListController.STATE_IDLE);
			showErrorState(true);
			return;
		}
		garageAdapter.setVehicles(localGarage());
		// The end of the list is judged from the fetched page, not the local list. Fewer than 10
		// items, for example 7, means no more pages; exactly 10 leaves paging idle.
		int count = task.getGarage().getVehicles().size();
		pagedListController.setState(count < 10 ? PagedListController.STATE_NO_MORE : PagedListController.STATE_IDLE);
		// An empty garage after a successful load shows the hint without a reload button.
		if (garageAdapter.getCount() == 0) {
			showErrorState(false);
		}
	}

	static class GarageErrorStubInflateListener implements ViewStub.OnInflateListener {
		private final QuoteGarageActivity activity;

		GarageErrorStubInflateListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onInflate(ViewStub stub, View inflated) {
			// The stub inflates only once. Later calls to showErrorState and hideError work on
			// this view directly.
			activity.errorView = inflated;
			inflated.findViewById(R.id.reload_button).setOnClickListener(activity);
		}
	}

	static class GarageGuideStubInflateListener implements ViewStub.OnInflateListener {
		private final QuoteGarageActivity activity;

		GarageGuideStubInflateListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onInflate(ViewStub stub, View inflated) {
			// Stores the frame, lets a tap on it reach onClick, and places the guide overlay now
			// that the frame exists.
			activity.contentFrame = (FrameLayout) inflated;
			inflated.setOnClickListener(activity);
			activity.addTipOverlay();
		}
	}

	static class GarageRefreshListener implements PullRefreshLayout.PullRefreshListener {
		private final QuoteGarageActivity activity;

		GarageRefreshListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onRefresh() {
			// Returns true after starting a refresh through the paged controller.
			activity.pagedListController.refresh();
			return true;
		}
	}

	/**
	 * 首次有车时，列表停稳后显示一次左滑删除的引导.
	 */
	static class GarageScrollFinishedListener implements PullRefreshLayout.OnSmoothScrollFinishedListener {
		private final QuoteGarageActivity activity;

		GarageScrollFinishedListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollFinished() {
			// Runs each time the pull layout settles. The flag is set in memory and in preferences
			// before showing, so the guide appears once, and only when the garage has at least one
			// vehicle.
			if (!activity.deleteHelpShown && activity.garageAdapter.getCount() > 0) {
				activity.deleteHelpShown = true;
				PreferenceUtils.putBoolean(deleteHelpShownKey, true);
				activity.showTip();
			}
		}
	}

	static class GarageLoadMoreListener implements PagedListController.LoadMoreListener {
		private final QuoteGarageActivity activity;

		GarageLoadMoreListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoadMore() {
			activity.pagedListController.loadMore();
		}
	}

	/**
	 * 关闭降价提醒时提示一次；开关由用户改动时才保存（初始化时的 setChecked 不算）.
	 */
	static class LowPriceToggleListener implements CompoundButton.OnCheckedChangeListener {
		private final QuoteGarageActivity activity;

		LowPriceToggleListener(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!activity.initialized) {
				return;
			}
			activity.setLowPricePush(isChecked);
			if (!isChecked && !activity.lowPriceRemindShown) {
				activity.showLowPriceTip();
			}
		}
	}

	static class TipDismissRunnable implements Runnable {
		private final QuoteGarageActivity activity;
		private final PopupWindow popup;

		TipDismissRunnable(QuoteGarageActivity activity, PopupWindow popup) {
			this.activity = activity;
			this.popup = popup;
		}

		@Override
		public void run() {
			// Does nothing when the activity is finishing or the popup is already closed.
			if (!activity.isFinishing() && popup.isShowing()) {
				popup.dismiss();
			}
		}
	}

	static class GarageRefreshCallback implements BaseTask.TaskListener {
		private final QuoteGarageActivity activity;

		GarageRefreshCallback(QuoteGarageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(BaseTask task, Object result) {
			activity.onGarageLoaded((QuoteGarageTask) task, true);
		}

		@Override
		public void onFail(BaseTask task, Object error) {
			activity.onGarageLoaded((QuoteGarageTask) task, false);
		}
	}

	/**
	 * Load-more results take the same path as a refresh, through onGarageLoaded.
	 */
	static class GarageLoadMoreCallback extends GarageRefreshCallback {
		GarageLoadMoreCallback(QuoteGarageActivity activity) {
			super(activity);
		}
	}

	/**
	 * 车库里的车型：图片、名称、所属车系与指导价，降价时显示降价金额.
	 */
	static class GarageAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private List<CarQuoteVehicleModel> vehicles;

		GarageAdapter(Context context, List<CarQuoteVehicleModel> vehicles) {
			this.inflater = LayoutInflater.from(context);
			this.vehicles = vehicles;
		}

		/**
		 * Replaces the list reference and redraws. onGarageLoaded passes the freshly read local
		 * garage here.
		 */
		void setVehicles(List<CarQuoteVehicleModel> vehicles) {
			this.vehicles = vehicles;
			notifyDataSetChanged();
		}

		void closeGuide() {
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return vehicles.size();
		}

		@Override
		public CarQuoteVehicleModel getItem(int position) {
			return vehicles.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the vehicle model ids.
			return getItem(position).getVehicle_model_id();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound in full. The reduction label's visibility is set in both
			// branches so a stale value from an earlier row never shows.
			View view = convertView != null ? convertView
					: inflater.inflate(R.layout.list_item_garage_vehicle, parent, false);
			CarQuoteVehicleModel vehicle = getItem(position);
			((AsyncImageView) view.findViewById(R.id.image)).setImageUrl(vehicle.getImage_url());
			((TextView) view.findViewById(R.id.title)).setText(vehicle.getName());
			((TextView) view.findViewById(R.id.subtitle)).setText(vehicle.getVehicle_type_name());
			((TextView) view.findViewById(R.id.price)).setText(vehicle.getReference_price());
			TextView reduction = view.findViewById(R.id.reduction);
			// Only a positive reduction is shown, wrapped in a prefix and a unit; zero or a
			// negative value hides the label.
			if (vehicle.getPrice_reduction() > 0) {
				reduction.setVisibility(View.VISIBLE);
				reduction.setText("降" + StringUtils2.formatNumber(vehicle.getPrice_reduction(), 2) + "万");
			} else {
				reduction.setVisibility(View.GONE);
			}
			return view;
		}
	}
}
