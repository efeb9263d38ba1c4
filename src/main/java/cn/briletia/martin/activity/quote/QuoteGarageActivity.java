package cn.briletia.martin.activity.quote;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.analytics.Analytics;
import cn.briletia.martin.db.GarageDao;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.json.carquoter.CarQuoteVehicleModel;
import cn.briletia.martin.task.quote.GarageListTask;
import cn.briletia.martin.util.ConfigManager;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.widget.OrderLoadListener;
import cn.briletia.martin.widget.PagedListController;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.PullableListView;

/**
 * Lists the user's garage vehicles. The list is pulled to refresh, more is loaded by offset, and
 * the header holds a low-price push toggle.
 */
public class QuoteGarageActivity extends BaseActivity3
		implements OrderLoadListener<CarQuoteVehicleModel> {

	private static final String lowPriceRemindKey =
			PrefKeys.buildKey("PRE_KEY_LOW_PRICE_PUSH_REMIND_SHOWED");

	/**
	 * This key depends on the user, so the push setting is kept per user id. It is fixed when the
	 * activity is created.
	 */
	private final String lowPriceAllowedKey =
			PrefKeys.buildKey("PRE_KEY_LOW_PRICE_PUSH_ALLOWED" + UserManager.getInstance().getUserId());
	static final String deleteHelpShownKey = PrefKeys.buildKey("QUOTE_GARAGE_DELETE_HELP_SHOWED");

	private PullableListView listView;
	PullRefreshLayout refreshLayout;
	private ViewStub errorStub;
	View errorView;
	private ViewStub emptyStub;
	FrameLayout contentFrame;
	PagedListController<CarQuoteVehicleModel> pagedListController;
	GarageAdapter garageAdapter;
	GarageDao garageDao;
	private View headerView;
	private ToggleButton lowPriceToggle;

	GarageListTask garageTask;

	private String userKey;

	boolean initialized;
	boolean deleteHelpShown;
	boolean lowPriceRemindShown;

	@Override protected int getLayoutId() {
		return R.layout.activity_common_list;
	}

	@Override protected void initViews() {
		super.initViews();

		userKey = UserManager.getInstance().getUserId();

		errorStub = (ViewStub) this.findViewById(R.id.error_data_stub);
		errorStub.setOnInflateListener(new GarageErrorStubInflateListener(this));

		emptyStub = (ViewStub) this.findViewById(R.id.garage_guide_stub);
		emptyStub.setOnInflateListener(new GarageGuideStubInflateListener(this));

		refreshLayout = (PullRefreshLayout) this.findViewById(R.id.pull_layout);
		listView = (PullableListView) this.findViewById(R.id.middle_list);
		pagedListController = new PagedListController<>(listView);
		pagedListController.setOnLoadListener(this);
		refreshLayout.setPullRefreshListener(new GarageRefreshListener(this));
		refreshLayout.setOnSmoothScrollFinishedListener(new GarageScrollFinishedListener(this));
		pagedListController.setLoadMoreListener(new GarageLoadMoreListener(this));

		// Both flags are read before the toggle's listener could fire from setChecked. The
		// listener can then choose whether to show the low-price tip.
		lowPriceRemindShown = PreferenceUtils.isTrue(lowPriceRemindKey);
		headerView = getLayoutInflater().inflate(R.layout.header_garage_list_setting, null, false);
		lowPriceToggle = (ToggleButton) headerView.findViewById(R.id.low_price_toggle_button);
		lowPriceToggle.setOnCheckedChangeListener(new LowPriceToggleListener(this));
		boolean lowPricePushEnable = PreferenceUtils.getBoolean(lowPriceAllowedKey, true);
		lowPriceToggle.setChecked(lowPricePushEnable);
		deleteHelpShown = PreferenceUtils.isTrue(deleteHelpShownKey);
		addHeader(headerView);
		initialized = true;
	}

	/**
	 * The guide is anchored to list child 2 when there are more than 3 children, otherwise to
	 * count-2, with a floor of 0. For example, 2 children gives index 0. An empty list makes
	 * getChildAt return null, and view.getY() would then fail.
	 */
	final void addTipOverlay() {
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

		View guideView = LayoutInflater.from(this).inflate(R.layout.header_garage_page_delete_guide, contentFrame, false);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(guideView.getLayoutParams());
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.topMargin = (int) view.getY();
		guideView.setLayoutParams(params);

		ImageView imgView = new ImageView(this);
		FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params2.gravity = Gravity.TOP | Gravity.RIGHT;
		// The arrow image sits 100dp below the row that the guide text is anchored to.
		params2.topMargin = (int) view.getY() + ScreenUtils.dpToPx(this, 100);
		imgView.setLayoutParams(params2);
		imgView.setImageResource(R.drawable.img_view);

		contentFrame.addView(guideView);
		contentFrame.addView(imgView);
	}

	private void loadVehicles() {
		garageDao = new GarageDao(this);
		// The adapter starts from the local garage rows so content shows at once, and then a
		// server refresh runs.
		garageAdapter = new GarageAdapter(this, garageDao.queryAll());
		pagedListController.setAdapter(garageAdapter);
		refreshLayout.setRefreshing(true);
		pagedListController.refresh();
	}

	private void hideTip() {
		garageAdapter.closeGuide();
		if (contentFrame != null) contentFrame.setVisibility(View.GONE);
	}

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
		// These offsets in dp, converted by density, put the popup 150dp left of and 56dp above
		// the toggle.
		float megicNum = 150;
		float megicNum2 = 56;
		float density = ScreenUtils.getDensity(this);
		int[] location = new int[2];
		lowPriceToggle.getLocationOnScreen(location);

		pop.showAtLocation(lowPriceToggle, 0, (int) (location[0] - density * megicNum),
				(int) (location[1] - density * megicNum2));

		// dismiss the tip after three seconds
		handler = new Handler();
		dismissRunnable = new TipDismissRunnable(this, pop);
		handler.postDelayed(dismissRunnable, 3000);

		// Marked as shown after it is displayed, so the tip appears only once per install.
		PreferenceUtils.putBoolean(lowPriceRemindKey, true);
		lowPriceRemindShown = true;
	}

	/**
	 * A refresh always asks for the first page: offset 0, 10 items.
	 */
	private GarageListTask createRefreshTask() {
		GarageListTask task = new GarageListTask(this, 0, 10, true);
		task.setCallback(new GarageRefreshCallback(this));
		hideError();
		return task;
	}

	private GarageListTask createLoadMoreTask() {
		// The load-more offset is the number of rows stored locally for this user. This only holds
		// if the local rows match what the server has already returned.
		int offset = garageDao.countByUser(userKey);
		GarageListTask task = new GarageListTask(this, offset, 10, false);
		task.setCallback(new GarageLoadMoreCallback(this));
		hideError();
		return task;
	}

	/**
	 * A load-more that arrives while a task is running is dropped. A refresh cancels the running
	 * task and starts fresh.
	 */
	private void requestData(boolean refresh) {
		// a running task is only replaced by a refresh
		if (!TaskUtils.isIdle(garageTask)) {
			if (refresh) {
				garageTask.cancelTask();
			} else {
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
		PreferenceUtils.putBoolean(lowPriceAllowedKey, allow);
		ConfigManager configManager = ConfigManager.getInstance(this);

		GlobalConfig config = configManager.getGlobalConfig();
		// With no global config, the local flag is still written, and the null config is passed on
		// to saveGlobalConfig.
		if (config != null) {
			config.setLower_price_push(allow ? 1 : 0);
		}
		configManager.saveGlobalConfig(config);
	}

	@Override public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.reload_button:
				loadVehicles();
				break;
			case R.id.garage_guide_stub:
				hideTip();
				break;
		}
	}

	/**
	 * If errorView is still null after the stub inflates, the lookups below fail. This depends on
	 * the inflate listener setting errorView.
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
		selectedPosition = pageIndex;
		// State 1 is set before the request, so the controller is in that state while loading.
		listController.setState(1);
		requestData(false);
	}

	@Override
	public void onRefresh(PagedListController<CarQuoteVehicleModel> listController, int pageIndex) {
		selectedPosition = pageIndex;
		requestData(true);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("我的车库");
		loadVehicles();
		Analytics.getInstance(this).onEvent("1139");
	}

	private Handler handler;
	private Runnable dismissRunnable;

	@Override protected void onDestroy() {
		super.onDestroy();
		if (handler != null && dismissRunnable != null) {
			handler.removeCallbacks(dismissRunnable);
		}
		TaskUtils.cancel(garageTask);
	}

	int selectedPosition = 0;
}
