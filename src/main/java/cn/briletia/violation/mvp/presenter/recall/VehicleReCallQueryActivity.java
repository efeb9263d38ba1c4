/*
 * Drives a vehicle-recall query form: it loads the user's vehicles, asks the server for recall
 * news and candidate vehicles, and lets the user pick a vehicle or a brand before submitting a
 * rough query. The selected vehicle reaches the form from one of four places: an intent-passed
 * vehicle id, the server's vehicle chooser, the user's recall vehicle as a fallback, or the brand
 * picker result. Whichever arrives last is kept in queryVehicle, which submitQuery sends on. When
 * that query returns, a one-time dialog may offer recall reminders, and shared preferences then
 * decide whether a notification tip is shown.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.activity.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.violation.model.beans.recall.ReCallQueryInfo;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.recall.RecallNews;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import app.event.state.StateFlag;
import app.vehicle.manager.VehicleManager;
import violation.recall.view.VehicleInfoView;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import rx.functions.Action1;

public class VehicleReCallQueryActivity extends RewriteLifecycleActivity<VehicleInfoView>
		implements VehicleInfoView.NewsItemListener, ReCallVehicleDialog.OnVehicleSelectListener {

	public static final int REQUEST_CODE_CHOOSE_BRAND = 100;
	public static final int REQUEST_CODE_FOR_RESULT = 101;
	public static final String EXTRA_KEY_VEHICLE_ID = "extra_key_vehicle_id";
	public static final String EXTRA_KEY_NEED_CHECK_NOTIFACATION = "extra_key_need_check_notifacation";

	/**
	 * These three preference flags work together in the reminder flow: one marks that the first
	 * query has happened, one that reminding was switched on, and one that the tip was dismissed.
	 * Each key is built through PrefKeys.buildKey.
	 */
	public static final String KEY_IS_FIRST_QUERY = PrefKeys.buildKey("key_is_first_query");
	public static final String KEY_IS_OPEN_REMIND = PrefKeys.buildKey("key_is_open_remind");
	public static final String KEY_IS_TIPS_CLICK = PrefKeys.buildKey("key_is_tips_click");

	public static final String EXTRA_KEY_NEED_REFRESH = "extra_key_need_refresh";
	public static final String EXTRA_KEY_RESET_PAGE = "extra_key_reset_page";

	private DialogHelper progressDialog;

	/**
	 * Only true or false values from StateFlag events in onBackEvent change this; while false,
	 * returning from a query skips the reminder dialog and does not update userRecallVehicle.
	 */
	private boolean recallEnabled = true;

	private VehicleManager vehicleManager;
	/**
	 * The user's recall vehicle from the server, or later the last submitted queryVehicle;
	 * onSelectVehicle(null) falls back to it.
	 */
	private ReCallVehicle userRecallVehicle;
	private List<ReCallVehicle> recallVehicles;
	/**
	 * Non-null only when the intent id matched a local vehicle; it then stops both the chooser and
	 * the default-vehicle fallback.
	 */
	private Vehicle localVehicle;
	/**
	 * The vehicle that will be submitted; isVehicleIncomplete requires it to be non-null with
	 * non-zero brand and type ids.
	 */
	private ReCallVehicle queryVehicle;

	private int vehicleId;
	private boolean needCheckNotification = true;

	@Override
	public JobSet _onBuildInitJobSet() {
		// vehicleManager is assigned here and read later by _onCreateAndInitialized; the returned
		// set holds only its load job.
		vehicleManager = VehicleManager.getInstance();
		return JobSet.create().add(vehicleManager.getLoadJob());
	}

	@Override
	public void _onCreate(Bundle savedInstanceState) {
		super._onCreate(savedInstanceState);
		progressDialog = new DialogHelper(this);
		mViewIns.setClickListeners(this,
				R.id.tv_submit,
				R.id.tv_newsMore,
				R.id.lv_newsAdapterLayout,
				R.id.ll_plate_number_title_wrapper,
				R.id.layout_brand_type_wrapper,
				R.id.web_query,
				R.id.tv_remind_close
		);
		mViewIns.setNewsListener(this);
		addEvent("1737");
		registerScreenShotObserver();
		// -1 is used when no id is passed, so findVehicle is asked for -1 in that case.
		vehicleId = getIntent().getIntExtra(EXTRA_KEY_VEHICLE_ID, -1);
		needCheckNotification = getIntent().getBooleanExtra(EXTRA_KEY_NEED_CHECK_NOTIFACATION, true);
		// Paired with the unregister in _onDestroy so StateFlag events reach onBackEvent only
		// while the activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public void _onCreateAndInitialized(List<Result> results) {
		super._onCreateAndInitialized(results);
		Vehicle vehicle = vehicleManager.findVehicle(vehicleId);
		localVehicle = vehicle;
		// Selecting the local vehicle first means the later handleQueryInfo neither opens the
		// chooser nor replaces it with the fallback.
		if (vehicle != null) {
			onSelectVehicle(new ReCallVehicle(vehicle));
		}
		queryRecall();
		updateRemindTips();
	}

	@Override
	protected VehicleInfoView getViewIns() {
		return new VehicleInfoView(this);
	}

	@Override
	protected void _onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_submit:
				submitQuery();
				break;
			case R.id.tv_newsMore:
				addEvent("1755");
				openRecallNews();
				break;
			case R.id.lv_newsAdapterLayout:
				openRecallNews();
				addEvent("1756");
				break;
			case R.id.ll_plate_number_title_wrapper:
				// Uses the same condition as the automatic chooser in handleQueryInfo, so tapping
				// the plate can reopen it only in those cases.
				if (recallVehicles != null && !recallVehicles.isEmpty() && AccountManager.getInstance().isLoggedIn() && localVehicle == null) {
					showVehicleChooser(recallVehicles);
				}
				break;
			case R.id.layout_brand_type_wrapper:
				chooseVehicleBrand();
				break;
			case R.id.web_query:
				addEvent("1752");
				addEvent("1767");
				openRecallWebPage();
				break;
			case R.id.tv_remind_close:
				FileUtils.openNotificationSettings(this);
				// Marking the tip as clicked keeps updateRemindTips hiding it from then on.
				PreferenceUtils.putBoolean(KEY_IS_TIPS_CLICK, true);
				mViewIns.setRemindTipsVisibility(View.GONE);
				break;
			default:
				super._onClick(view);
		}
	}

	@Override
	public void _onDestroy() {
		super._onDestroy();
		// Both calls use this activity's class name as the key, so this removes the callback added
		// in registerScreenShotObserver.
		ScreenshotObserver.unregisterCallback(getComponentName().getClassName());
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void _onResume() {
		super._onResume();
		SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "示例通用").putString(AnalyticsEventKeys.Common.pageName, "粗查填写页面").send();
	}

	@Override
	protected Class getBackPage() {
		return MainActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The brand picker result is read only on RESULT_OK; a result without
		// SelectedVehicleBrandInfo clears the brand field and queryVehicle.
		if (requestCode == REQUEST_CODE_CHOOSE_BRAND && resultCode == Activity.RESULT_OK) {
			Serializable extra = data.getSerializableExtra("extra_result_selected_info");
			if (extra instanceof SelectedVehicleBrandInfo) {
				queryVehicle = new ReCallVehicle((SelectedVehicleBrandInfo) extra);
				mViewIns.bindVehicleWithHint(queryVehicle);
			} else {
				queryVehicle = null;
				mViewIns.bindVehicleWithHint(null);
			}
		} else if (requestCode == REQUEST_CODE_FOR_RESULT && recallEnabled) {
			// This branch ignores resultCode. The first-query flag is cleared only when the dialog
			// is actually shown, so a launch with needCheckNotification false leaves it for a
			// later launch.
			if (PreferenceUtils.getBoolean(KEY_IS_FIRST_QUERY, true) && needCheckNotification) {
				showRemindDialog();
				PreferenceUtils.putBoolean(KEY_IS_FIRST_QUERY, false);
			}
			// Remembering the submitted vehicle makes a later onSelectVehicle(null) restore it as
			// the default.
			userRecallVehicle = queryVehicle;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Both flags default to false. The login intent from chooseVehicleBrand uses the same key
		// string as EXTRA_KEY_NEED_REFRESH.
		boolean needRefresh = intent.getBooleanExtra(EXTRA_KEY_NEED_REFRESH, false);
		boolean needReset = intent.getBooleanExtra(EXTRA_KEY_RESET_PAGE, false);
		if (needRefresh) {
			queryRecall();
		}
		if (needReset) {
			mViewIns.scrollToTop();
		}
	}

	private void addEvent(String eventId) {
		LogManager.getInstance(this).logEvent(eventId);
	}

	private void registerScreenShotObserver() {
		ScreenshotObserver.registerCallback(VehicleReCallQueryActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
			@Override
			public void onScreenshot() {
				LogManager.getInstance(AppContext.getContext()).logEvent("1785");
			}
		});
	}

	private void queryRecall() {
		// Requests recall info with the arguments 0 and 5, and shows a LoadingDialog through
		// progressDialog while the job runs.
		ApiJob<ReCallQueryInfo> job = new ApiJob<>(ApiRequests.getReCallQueryInfo(0, 5));
		DialogOptions statusConfig = job.getStatusConfig();
		statusConfig.setShowing(true);
		statusConfig.setDialog(new LoadingDialog(this));
		progressDialog.attach(job);
		job.onSuccess(new Action1<ReCallQueryInfo>() {
			@Override
			public void call(ReCallQueryInfo reCallQueryInfo) {
				handleQueryInfo(reCallQueryInfo);
			}
		}).setOnError(new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
			}
		}).execute();
	}

	private void handleQueryInfo(ReCallQueryInfo info) {
		// A null response leaves the news list, vehicles and selection unchanged.
		if (info == null) {
			return;
		}
		List<RecallNews> recallNewsList = info.getRecall_news();
		mViewIns.showNewsList(recallNewsList);

		// A logged-out user gets no recall vehicle even if the response contains one.
		userRecallVehicle = AccountManager.getInstance().isLoggedIn() ? info.getUser_recall() : null;

		recallVehicles = info.getVehicles();
		// The chooser opens only for a logged-in user with at least one server vehicle and when no
		// vehicle was passed in by id; otherwise, unless a vehicle was passed in by id, the page
		// falls back to the user's default vehicle.
		if (recallVehicles != null && !recallVehicles.isEmpty() && AccountManager.getInstance().isLoggedIn() && localVehicle == null) {
			showVehicleChooser(recallVehicles);
		} else if (localVehicle == null) {
			onSelectVehicle(null);
		}

		// The plate row is shown only when a logged-in user has at least one server vehicle.
		mViewIns.setPlateVisible(AccountManager.getInstance().isLoggedIn() && recallVehicles != null && !recallVehicles.isEmpty());
	}

	private void showRemindDialog() {
		new MessageDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("开启召回提醒\n第一时间获取爱车召回信息")
				.setPositiveButton("免费开启", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PreferenceUtils.putBoolean(KEY_IS_OPEN_REMIND, true);
						ToastUtils.makeText(VehicleReCallQueryActivity.this, "已开启提醒服务").show();
						// With notifications already allowed, the tip is marked clicked so it
						// never appears. Otherwise updateRemindTips now finds reminding on and the
						// tip not yet clicked, so it shows the tip.
						if (NotificationPermissionUtils.isNotificationEnabled()) {
							PreferenceUtils.putBoolean(KEY_IS_TIPS_CLICK, true);
						} else {
							updateRemindTips();
						}
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining also marks the tip as clicked, so updateRemindTips keeps it
						// hidden.
						PreferenceUtils.putBoolean(KEY_IS_TIPS_CLICK, true);
					}
				})
				.show();

	}

	private void showVehicleChooser(List<ReCallVehicle> reCallVehicleList) {
		ReCallVehicleDialog dialog = new ReCallVehicleDialog(this, reCallVehicleList);
		dialog.setListener(this);
		dialog.show();
	}

	@Override
	public void onItemClick(RecallNews news) {
		// A null item is ignored and logs no event.
		if (news == null) {
			return;
		}
		addEvent("1754");
		Intent intent = new Intent(this, ReCallNewsDetailActivity.class);
		intent.putExtra("extra_url", news.getUrl());
		intent.putExtra("extra_key_recall_news", news);
		intent.putExtra("extra_key_is_from_recall_index", true);
		startActivity(intent);
	}

	@Override
	public void onSelectVehicle(ReCallVehicle vehicle) {
		mViewIns.setPlateNumber(vehicle);
		// With no vehicle, the user's recall vehicle becomes queryVehicle even when it is null or
		// has no brand name; the hint is bound only when a brand name exists.
		if (vehicle == null) {
			if (userRecallVehicle != null && StringUtils.isNotEmpty(userRecallVehicle.getBrand_name())) {
				mViewIns.bindVehicleWithHint(userRecallVehicle);
				LogManager.getInstance(this).logEvent("2047");
			} else {
				LogManager.getInstance(this).logEvent("2046");
			}
			queryVehicle = userRecallVehicle;
		} else {
			// Recorded even when the names are incomplete, so submitQuery can still copy its id
			// and VIN onto another queryVehicle.
			this.selectedVehicle = vehicle;
			final String brandName = vehicle.getBrand_name();
			final String typeName = vehicle.getType_name();
			final String subTypeName = vehicle.getSub_type_name();

			// All three names are required. For example, a vehicle with brand and type but an
			// empty sub-type logs 2046, clears the brand view and leaves queryVehicle as it was.
			if (StringUtils.isEmpty(brandName) || StringUtils.isEmpty(typeName) || StringUtils.isEmpty(subTypeName)) {
				LogManager.getInstance(this).logEvent("2046");
				mViewIns.bindVehicle(null);
			} else {
				queryVehicle = vehicle;
				mViewIns.bindVehicle(vehicle);
			}
		}
	}

	private void openRecallWebPage() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("extra_url", "https://links.example/1D8");
		startActivity(intent);
	}

	private void openRecallNews() {
		Intent newsIntent = new Intent(this, VehicleReCallNewsActivity.class);
		startActivity(newsIntent);
	}

	private void chooseVehicleBrand() {
		addEvent("1753");
		// A logged-out user is sent to login instead, with this page as the target and the refresh
		// flag set.
		if (AccountManager.getInstance().isLoggedIn()) {
			startActivityForResult(new Intent(this, ChooseVehicleBrandCompatActivity.class), REQUEST_CODE_CHOOSE_BRAND);
		} else {
			Intent loginIntent = new Intent(this, LoginActivity.class);
			loginIntent.putExtra("extra_key_need_refresh", true);
			loginIntent.putExtra("extra_target_class", VehicleReCallQueryActivity.class);
			startActivity(loginIntent);
		}
	}

	// The tips are shown only while notifications are off, reminding is on and the tips were not clicked yet
	private void updateRemindTips() {
		boolean enabled = NotificationPermissionUtils.isNotificationEnabled();
		// Despite its name, this reads the open-remind flag, which defaults to false, so the tip
		// stays hidden until reminding has been switched on.
		boolean isFirst = PreferenceUtils.getBoolean(KEY_IS_OPEN_REMIND, false);
		boolean isClicked = PreferenceUtils.isTrue(KEY_IS_TIPS_CLICK);
		if (enabled || isClicked || !isFirst) {
			mViewIns.setRemindTipsVisibility(View.GONE);
		} else {
			mViewIns.setRemindTipsVisibility(View.VISIBLE);
		}
	}

	/**
	 * Set only by onSelectVehicle with a non-null vehicle; when it is null, submitQuery clears the
	 * VIN instead of copying one.
	 */
	private ReCallVehicle selectedVehicle;

	private void submitQuery() {
		// Once this check passes, queryVehicle is non-null, so both branches below can write to
		// it.
		if (isVehicleIncomplete()) {
			ToastUtils.makeText(this, "请将查询信息填写完整").show();
			return;
		}

		if (selectedVehicle != null && queryVehicle != null) {
			queryVehicle.setVehicle_id(selectedVehicle.getVehicle_id());
			final String usually_selected_vin = selectedVehicle.getVin();
			// only a complete 17-character VIN is passed on
			if (StringUtils.isNotEmpty(usually_selected_vin) && usually_selected_vin.length() == 17) {
				queryVehicle.setVin(usually_selected_vin);
			}
		} else {
			queryVehicle.setVin("");
		}

		// The query goes through SafePointActivity, which is told to open the result page. Its
		// return arrives under REQUEST_CODE_FOR_RESULT in onActivityResult.
		Intent intent = new Intent(this, SafePointActivity.class);
		intent.putExtra("extra_intent_class", VehicleReCallQueryResultActivity.class);
		intent.putExtra("extra_key_query_recall_vehicle", queryVehicle);
		intent.putExtra("extra_key_is_precise", false);
		startActivityForResult(intent, REQUEST_CODE_FOR_RESULT);
	}

	private boolean isVehicleIncomplete() {
		// A brand or type id of 0 counts as unset, so a vehicle chosen only by name cannot be
		// submitted.
		return queryVehicle == null || queryVehicle.getBrand_id() == 0 || queryVehicle.getType_id() == 0;
	}

	@Subscribe
	public void onBackEvent(StateFlag event) {
		// A null event leaves recallEnabled unchanged.
		if (event == null)
			return;
		recallEnabled = event.enabled;
	}
}
