/*
 * Drives the violation query home screen: it loads the user's vehicles, unpaid-order info and,
 * when logged in, violation order status, then pushes them into the ViolationHomeView and the
 * vehicle card pager. loadAllData builds a JobSet whose success handlers fill fields such as
 * latestInfo, unpaidViolationInfo and orderStatusInfo, replace the vehicles held by
 * VehicleManager, and redraw the list. When the whole set finishes, its callback runs
 * refreshPaymentState, which chooses between the unpaid-order bar and the payable-violation
 * summary. EventBus events either reload at once, or leave a pendingVehicle or reloadOnResume flag
 * that _onResume applies. Click handlers read the cached responses to pick a payment, order or
 * add-vehicle screen.
 */
package cn.briletia.violation.mvp.presenter.violation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.PermissionChecker;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.beans.order.OrderGroup;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.order.MyOrderActivity;
import cn.briletia.account.mvp.presenter.order.ViolationOrderDetailActivity;
import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.AppContext;
import cn.briletia.common.collection.PersistList;
import cn.briletia.common.cache.api.job.CacheJob;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.model.beans.main.service.BaseService;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleFragment;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.NotificationPermissionUtils;
import cn.briletia.martin.util.Pausable;
import cn.briletia.martin.util.PrefUtils;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.violation.activity.pay.VehicleOwnerInfoActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.activity.vehicle.AlarmDialogActivity;
import cn.briletia.violation.activity.vehicle.VehicleRemindGuideActivity;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleServiceGroup;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSourceType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationOrderDetail;
import cn.briletia.violation.model.beans.violation.vehicle.ViolationOrderStatusInfo;
import cn.briletia.violation.model.beans.violation.vio.UnPaidViolationInfo;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleHolderEvent;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.violation.model.event.violation.VehicleUpdateEvent;
import cn.briletia.violation.model.event.violation.ViolationAlertEvent;
import cn.briletia.violation.model.event.violation.ViolationDismissEvent;
import cn.briletia.violation.model.event.violation.ViolationNoticeEvent;
import cn.briletia.violation.model.event.violation.ViolationPlaceholderEvent;
import cn.briletia.violation.model.event.violation.ViolationRefreshEvent;
import cn.briletia.violation.model.event.violation.ViolationResetEvent;
import cn.briletia.violation.mvp.dialog.SelectViolationVehicleDialog;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;
import cn.briletia.violation.mvp.presenter.tab.helper.ViolationTabDataHelper;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;

import cn.briletia.martin.net.DspAPIPath;
import app.base.api.AdApi;
import app.ad.banner.AdBannerView;
import app.event.notify.UserChangedEvent;
import app.vehicle.manager.VehicleManager;
import app.violation.vehicle.task.ViolationListTask;
import app.violation.ui.VehicleCardAdapter;
import app.license.view.VehicleCardView;
import app.violation.home.ViolationHomeView;

import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;

public class ViolationQueryFragment extends RewriteLifecycleFragment<ViolationHomeView> implements BaseService.ServiceCallback, ViolationHomeView.PageSwitchListener {

    /**
     * Holds the time in milliseconds when the push-permission banner was last clicked or closed;
     * updateVehicleList shows the banner again only once 30 days have passed since this time.
     */
    public static final String pushGuideLastShowTimeKey = PrefKeys.build("key_open_push_guide_last_show_time");

    /**
     * Set to true right after the reminder guide activity is launched; while false, a
     * scroll-finished listener and the resume and unhide paths keep trying to show the guide.
     */
    private static final String vehicleRemindGuideShowedKey = PrefKeys.build("pref_vehicle_remind_guide_showed");
    /**
     * This key and the phone key below are reset to empty strings whenever the account changes.
     */
    private static final String ticketUserNameKey = PrefKeys.build("pref_key_ticket_user_name");
    private static final String ticketPhoneKey = PrefKeys.build("pref_key_ticket_phone");

    /**
     * Stays true until the first successful vehicle-info response; while true, updateVehicleList
     * centers the pager on selectedVehicle instead of the current page.
     */
    private boolean initialLoad = true;
    /**
     * Set by a ViolationNoticeEvent and consumed by the next _onResume, which runs a full reload
     * with the loading indicator.
     */
    private boolean reloadOnResume = false;
    private VehicleCardAdapter vehicleCardHelper;

    /**
     * Rebuilt by updatePayableSummary from the vehicles that have payable violations; onPayClick
     * uses its size to pay directly or to show a chooser.
     */
    private List<Vehicle> payableVehicles = new ArrayList<>();
    private int payableCount = 0;
    /**
     * The most recent vehicle-info response; its fake user count feeds the summary bar and its
     * service groups feed the service cards.
     */
    private VehicleLatestInfo latestInfo;
    /**
     * The order shown in the status bar; click handlers read its error status, order URL and
     * attach title.
     */
    private ViolationOrderDetail latestOrderDetail;
    private ViolationOrderStatusInfo orderStatusInfo;
    private UnPaidViolationInfo unpaidViolationInfo;
    private List<VehicleServiceGroup> serviceGroups;

    /**
     * Replaced on each loadAllData call, so _onDestroy cancels only the most recently built set.
     */
    private JobSet jobSet;

    /**
     * Becomes true when the network vehicle-info job ends, whether it succeeds or fails; until
     * then updateVehicleList does not check the current card for stale data.
     */
    private boolean dataLoaded = false;
    /**
     * Vehicle from an add, edit or update event; it is applied as the pager's center vehicle and
     * then cleared on the next _onResume.
     */
    private Vehicle pendingVehicle;
    /**
     * Marks that the tab's last-view time should be stamped; markTabRefreshed stamps it only while
     * the fragment is visible.
     */
    private boolean pendingTabRefresh;

    private AdBannerView adBannerView;
    /**
     * Vehicle passed in the fragment arguments; it is used to choose the first page shown.
     */
    private Vehicle selectedVehicle;
    /**
     * Bound to the vehicle-info job and reused to show the add-vehicle prompt.
     */
    private DialogHelper loadingDialog;

    /**
     * showLoading starts the view's refresh indicator; firstOpen adds a cache job in front of the
     * network jobs. Each branch's order expression has one letter for each job added: four (A to
     * D) or three (A to C) on first open, three or two otherwise, depending on login.
     */
    private void loadAllData(boolean showLoading, boolean firstOpen) {
        if (showLoading) {
            mvpView.startRefresh(true);
        }

        // The current city id from LocationManager2 is sent with the vehicle-info request and with
        // the per-vehicle updates.
        ApiRequest vehicleInfoRequest = ApiRequests.getVehicleLatestInfo(LocationManager2.getInstance().getCurrentCity().getId()); //获取用户的所有车辆信息接口
        ApiRequest orderRequest = ApiRequests.getViolationOrderStatus(); //获取代缴订单列表
        ApiRequest unpaidRequest = ApiRequests.getNonpayViolations();//获取用户未处理的订单

        // A new set is built every call. Its callback runs refreshPaymentState once the set
        // reports its results, so the payment bar reads the unpaid info stored by
        // buildUnpaidRequest's handler.
        jobSet = JobSet.create();
        jobSet.setCallback(new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> results) {
                refreshPaymentState();
            }
        });

        // The cache job and the network job share the same vehicle-info request; the cache handler
        // only stores latestInfo and service groups and redraws from VehicleManager's current
        // vehicles, without replacing them.
        if (firstOpen) {
            //首次打开时额外通过缓存任务获取车辆信息
            jobSet.add(new CacheJob<VehicleLatestInfo>(vehicleInfoRequest)
                    .successHandler(new Action1<VehicleLatestInfo>() { //接口结果成功处理
                        @Override
                        public void call(VehicleLatestInfo vehicleLatestInfo) {
                            // A null result leaves every field unchanged.
                            if (vehicleLatestInfo == null) {
                                return;
                            }
                            latestInfo = vehicleLatestInfo;
                            serviceGroups = vehicleLatestInfo.getService_groups();
                            refreshVehicleList(); //更新列表
                        }
                    }));
            jobSet.add(buildVehicleInfoRequest(vehicleInfoRequest))
                    .add(buildUnpaidRequest(unpaidRequest));
            // The order-status job is added only for a logged-in user; otherwise orderStatusInfo
            // keeps whatever value it already had.
            if (AccountManager.getInstance().isLoggedIn()) {
                jobSet.add(buildOrderStatusRequest(orderRequest)).setOrderExpression("A+(B|C|D)");
            } else {
                jobSet.setOrderExpression("A+(B|C)");
            }
            jobSet.execute();
        } else {
            jobSet.add(buildVehicleInfoRequest(vehicleInfoRequest))
                    .add(buildUnpaidRequest(unpaidRequest));
            if (AccountManager.getInstance().isLoggedIn()) {
                jobSet.add(buildOrderStatusRequest(orderRequest)).setOrderExpression("A|B|C");
            } else {
                jobSet.setOrderExpression("A|B");
            }
            jobSet.execute();
        }

        // The banner ad request runs on every call, outside the job set, so its result does not
        // wait for the other jobs.
        loadBannerAd();
    }

    /**
     * 更新车辆卡片上的违章状态信息(如果有的情况下)
     */
    private void updateVehicleCard(Vehicle vehicle) {
        // Finds the card by vehicle id in the adapter's page map, binds the new violation status,
        // then stops the loading timer that checkVehicleInfoUpdate started through startLoading.
        VehicleCardView vehicleCardView = vehicleCardHelper.getPageViews().get(vehicle.getVehicle_id());
        vehicleCardView.bindViolationStatus(vehicle);
        vehicleCardView.cancelLoadingTimer();
    }

    /**
     * 更新代缴违章车辆的列表信息
     */
    private void updatePayableSummary() {
        // Both totals are reset first so that repeated calls do not add up; for example, vehicles
        // with 2, 0 and 3 payable violations give payableCount 5 and a list of two vehicles.
        payableCount = 0;
        payableVehicles.clear();
        List<Vehicle> vehicles = VehicleManager.getInstance().getVehicles();
        for (Vehicle vehicle : vehicles) {
            if (vehicle != null) {
                if (vehicle.getViolation_payable_count() > 0) {
                    payableCount += vehicle.getViolation_payable_count();
                    payableVehicles.add(vehicle);
                }
            }
        }
        // Falls back to 0 when no vehicle-info response has arrived yet.
        int fakeCount = 0;
        if (latestInfo != null) {
            fakeCount = latestInfo.getFake_user_count();
        }
        mvpView.setViolationSummary(payableCount, fakeCount);
    }

    /**
     * 车辆状态更新，如果该车辆需要更新信息，则发送车辆信息更新请求
     */
    private void checkVehicleInfoUpdate() {
        // Only the vehicle on the page currently shown is checked; an empty list or an index past
        // the end returns without doing anything.
        List<Vehicle> vehicleList = VehicleManager.getInstance().getVehicles();
        int index = mvpView.getCurrentPage();
        if (vehicleList == null || vehicleList.size() <= index) {
            return;
        }
        Vehicle vehicle = vehicleList.get(index);
        VehicleCardView vehicleCardView = vehicleCardHelper.getPageViews().get(vehicle.getVehicle_id());
        if (vehicle.isNeed_update_info()) {
            // VehicleManager's pending-request map keeps one update task per vehicle, so swiping
            // back and forth does not start duplicates while one is still running.
            if (!VehicleManager.getInstance().hasPendingRequest(vehicle.getVehicle_id())) {
                vehicleCardView.startLoading();
                requestVehicleUpdate(vehicle);
            }
        }
    }

    /**
     * 更新车辆卡片中的违章订单状态视图(如果有的情况下)
     *
     * @param orderDetail 订单信息
     * @param isHasIcon   是否带图标
     */
    private void updateOrderStatus(ViolationOrderDetail orderDetail, boolean isHasIcon) {
        mvpView.setOrderDetail(orderDetail, isHasIcon);
    }

    /**
     * Unpaid orders take precedence: with one or more unpaid orders the unpaid bar is shown and
     * the payable summary is not recomputed; with none, the summary is rebuilt from
     * VehicleManager. onPayClick follows the same order.
     */
    private void refreshPaymentState() {
        if (unpaidViolationInfo == null || unpaidViolationInfo.getNonpay_order_count() <= 0) {
            updatePayableSummary();
        } else {
            mvpView.setUnpaidInfo(unpaidViolationInfo);
        }
    }

    /**
     * 请求更新该车辆的违章信息，并刷新对应的车辆卡片
     *
     * @param vehicle 当前卡片对应的车辆
     */
    private void requestVehicleUpdate(final Vehicle vehicle) {
        // Starts a ViolationListTask for one vehicle. The task is registered as pending before it
        // executes, and each callback clears it again with a success flag, which is what
        // checkVehicleInfoUpdate relies on.
        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        final ViolationListTask task = new ViolationListTask(getContext(), vehicle.getVehicle_id(), 0, 0, cityId);
        task.setCacheFlags(false, true);
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask baseTask, Object result) {
                // Reads the refreshed vehicle from the task result; this local hides the method's
                // vehicle parameter inside the success callback.
                Vehicle vehicle = (Vehicle) task.getResult();
                // The update time is in seconds and is multiplied by 1000. The later of now and
                // that time is saved as the read time, so an update time 5 seconds in the future
                // is stored as it is.
                long time = Math.max(System.currentTimeMillis(), vehicle.getViolation_update_time() * 1000L);
                PreferenceUtils.saveLong(VehicleManager.getInstance().buildReadTimeKey(vehicle), time);
                // The alarm key is the AlarmDialogActivity prefix plus the license plate; when the
                // stored time is earlier than now, it is overwritten with 0.
                String completeAlarmTimeKey = AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + vehicle.getLicense_plate_num();
                PrefKeys.build(completeAlarmTimeKey);
                if (PrefUtils.getLong(AppContext.getContext(), completeAlarmTimeKey) < System.currentTimeMillis()) {
                    PrefKeys.build(completeAlarmTimeKey);
                    PreferenceUtils.saveLong(completeAlarmTimeKey, 0L);
                }
                // The repository is updated before the pending entry is cleared and before the
                // card and payment bar are redrawn, so both read the new payable counts.
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                VehicleManager.getInstance().completePendingRequest(vehicle.getVehicle_id(), true);
                updateVehicleCard(vehicle); //刷新车辆卡片的状态更新视图
                refreshPaymentState();
            }

            @Override
            public void onFail(BaseTask baseTask, Object result) {
                // On failure the card is rebound with the vehicle that was passed in, which stops
                // its loading timer, and the pending entry is cleared with a false flag.
                updateVehicleCard(vehicle);
                VehicleManager.getInstance().completePendingRequest(vehicle.getVehicle_id(), false);
            }
        });
        VehicleManager.getInstance().putPendingRequest(vehicle.getVehicle_id(), task);
        task.execute();
    }

    /**
     * The argument is the content's top offset in pixels and is passed on as the baseline extra.
     * Inside MainActivity, the guide is also held back while that activity is paused or showing
     * its own dialog.
     */
    private void showVehicleRemindGuide(int carVehicleList) {
        boolean canShow = isVisible();
        if (getActivity() instanceof MainActivity) {
            canShow = canShow & (!((MainActivity) getActivity()).isPaused() && !((MainActivity) getActivity()).isMainActivityDialogShowing());
        }
        if (!canShow) {
            return;
        }
        // Removing the scroll listener stops later pull-to-refresh scrolls from triggering the
        // guide again.
        mvpView.setSmoothScrollFinishedListener(null);
        Logger.debugWithTag("ViolationQueryFragment", "vehicle_card_bottom: " + carVehicleList);
        Intent intent = new Intent(getContext(), VehicleRemindGuideActivity.class);
        intent.putExtra("extra_baseline", carVehicleList);
        intent.putExtra("extra_is_upgrade", PreferenceUtils.getBoolean(vehicleRemindGuideShowedKey));
        // The guide receives the id of the vehicle on the current page, if there is one.
        Vehicle vehicle = vehicleCardHelper != null ? vehicleCardHelper.getVehicle(mvpView.getCurrentPage()) : null;
        if (vehicle != null) {
            intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        }
        startActivity(intent);
        // Passing 0 and 0 turns off the open animation for the guide activity.
        getActivity().overridePendingTransition(0, 0);
        PreferenceUtils.putBoolean(vehicleRemindGuideShowedKey, true);
    }

    /***
     * 检查车辆日程提醒引导并展示
     */
    private void checkShowRemindGuide() {
        // Returns early when the fragment is hidden or paused, while a refresh is running, or once
        // the guide has been shown. When layout has not yet produced a positive offset, it tries
        // once more after posting to the root view; if the offset is still 0, nothing is shown.
        boolean canShow = isVisible();
        if (getActivity() instanceof Pausable) {
            canShow = canShow & !((Pausable) getActivity()).isPaused();
        }
        if (!canShow || mvpView.isRefreshing() || PreferenceUtils.getBoolean(vehicleRemindGuideShowedKey)) {
            return;
        }

        int pos = mvpView.getContentTopOffset();
        if (pos > 0) {
            showVehicleRemindGuide(pos);
        } else {
            mvpView.getRootView().post(new Runnable() {
                @Override
                public void run() {
                    int pos = mvpView.getContentTopOffset();
                    if (pos > 0) {
                        showVehicleRemindGuide(pos);
                    }
                }
            });
        }
    }

    /**
     * A null center vehicle keeps the page that is currently shown.
     */
    private void refreshVehicleList() {
        updateVehicleList(null);
    }

    @Override
    public void onPageSwitched() {
        checkVehicleInfoUpdate();
    }

    /**
     * 更新车辆列表
     *
     * @param centerVehicle 列表视图正中显示的车辆
     */
    private void updateVehicleList(Vehicle centerVehicle) {
        // The list from VehicleManager is passed to sortVehicles before the center vehicle's index
        // is looked up.
        List<Vehicle> vehicles = VehicleManager.getInstance().getVehicles();
        VehicleManager.getInstance().sortVehicles(vehicles);
        int position = 0;
        Vehicle current = null;
        // Before the first successful load, the pager centers on selectedVehicle from the
        // arguments; after it, on the given vehicle or the card currently shown. Vehicles are
        // matched by id, so with ids 7, 3, 9 and a current id of 9 the position is 2; an id that
        // is not found leaves position 0.
        if (!initialLoad) {
            current = centerVehicle != null ? centerVehicle : vehicleCardHelper.getVehicle(mvpView.getCurrentPage());
        } else if (selectedVehicle != null) {
            current = selectedVehicle;
        }

        if (current != null && !vehicles.isEmpty()) {
            for (int i = 0; i < vehicles.size(); i++) {
                if (vehicles.get(i).getVehicle_id() == current.getVehicle_id()) {
                    position = i;
                    break;
                }
            }
        }
        // The adapter gets the new list before the view moves the pager to position.
        vehicleCardHelper.setVehicles(vehicles); //更新适配器数据
        mvpView.setVehicleList(vehicles, position);
        mvpView.setServiceGroups(serviceGroups, this);
        mvpView.updateServiceCard(vehicles.isEmpty());
        // 30 * 24 * 60 * 60 * 1000 is 2,592,000,000 ms. The banner also needs at least one vehicle
        // and notifications turned off for the app.
        boolean showPushGuide = (System.currentTimeMillis() - PreferenceUtils.getLong(pushGuideLastShowTimeKey)) >= 30 * 24 * 60 * 60 * 1000L && !vehicles.isEmpty() && !NotificationPermissionUtils.isNotificationEnabled(); //默认30天后才开始引导
        mvpView.setBannerVisible(showPushGuide, this); //区分是否展示未打开通知提醒事项引导
        // Skipped until the first vehicle-info job ends, so the initial cache-driven redraw does
        // not start per-vehicle updates.
        if (dataLoaded) {
            checkVehicleInfoUpdate();
        }
    }

    @Override
    public void _onViewCreated(View view, Bundle savedInstanceState) {
        super._onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            selectedVehicle = (Vehicle) args.getSerializable(ViolationQueryTabActivity.SELECT_VEHICLE);
        }

        LogManager.getInstance(AppContext.getContext()).logEvent("1349");
        vehicleCardHelper = new VehicleCardAdapter(getActivity());

        loadingDialog = new DialogHelper(getActivity()); //加载动画

        mvpView.setViewPagerAdapter(vehicleCardHelper);
        mvpView.setPageSwitchListener(this); //设置车辆卡片ViewPager的滑动监听事件
        mvpView.setPullRefreshListener(new PullRefreshLayout.PullRefreshListener() {
            @Override
            public boolean onRefresh() {
                // Pull-to-refresh reloads without calling startRefresh itself.
                loadAllData(false, false);
                LogManager.getInstance(getActivity()).logEvent("1360");
                return true;
            }
        }); //设置刷新事件监听器

        mvpView.setOnTipClickListener(this);

        // The scroll-finished listener is only installed while the reminder guide has not been
        // shown yet.
        if (!PreferenceUtils.getBoolean(vehicleRemindGuideShowedKey)) {
            mvpView.setSmoothScrollFinishedListener(new PullRefreshLayout.OnSmoothScrollFinishedListener() {
                @Override
                public void onScrollFinished() {
                    checkShowRemindGuide();
                }
            });
        }

        adBannerView = new AdBannerView(getActivity(), 0, true, true, true); //小广告图
        adBannerView.bindRootViewById(R.id.btn_close_ad, mvpView.getRootView());

        loadAllData(true, true);
    }

    /**
     * 所有注册的view的点击事件，隔离到该方法中
     */
    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.banner_view:
                // There is no break here, so a banner click opens the app settings and then also
                // runs the close branch, recording the time and hiding the banner.
                FileUtils.openAppSettings(getActivity());
            case R.id.banner_close:
                PreferenceUtils.putLong(pushGuideLastShowTimeKey, System.currentTimeMillis());
                // The banner is hidden 500 ms later on the main handler, not right away.
                AppContext.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mvpView.setBannerVisible(false, null);
                    }
                }, 500L); //延后更新界面消失
                break;
            case R.id.rl_ticket_tips: // 可代缴违章、未支付订单条
                onPayClick();
                break;
            case R.id.iv_back:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.vclv_car_add_btn:
                LogManager.getInstance(getActivity()).logEvent("1463");
                trackElementClick("查违章首页-添加车辆按钮");
                startAddVehicle(VehicleSourceType.VIOLATION_TAB_PAGE);
                break;
            case R.id.bottom_button_layout:
                LogManager.getInstance(getActivity()).logEvent("1465");
                trackElementClick("查违章首页-添加车辆按钮");
                startAddVehicle(VehicleSourceType.VIOLATION_CORNER_PAGE);
                break;
            // The four card entries below all show the add-vehicle prompt or the login page; only
            // vio_fine passes true and logs an extra event.
            case R.id.vio_unpay:
                trackElementClick("查违章首页-车辆卡片-添加估值new");
                showAddVehicleTip(false);
                break;
            case R.id.vio_history:
                trackElementClick("查违章首页-车辆卡片-添加年检new");
                showAddVehicleTip(false);
                break;
            case R.id.vio_car:
                trackElementClick("查违章首页-车辆卡片-添加保险new");
                showAddVehicleTip(false);
                break;
            case R.id.vio_fine:
                trackElementClick("查违章首页-车辆卡片-添加召回new");
                showAddVehicleTip(true);
                LogManager.getInstance(AppContext.getContext()).logEvent("1790");
                break;
            case R.id.ll_service_list_area:
                LogManager.getInstance(AppContext.getContext()).logEvent("1559");
                // A logged-in user only gets a toast; a logged-out user is sent to the login page.
                if (AccountManager.getInstance().isLoggedIn()) {
                    ToastUtils.makeText(getActivity(), "请先添加车辆").show();
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
            case R.id.icon:
                LogManager.getInstance(AppContext.getContext()).logEvent("2034");
                trackElementClick("查违章首页-违章状态条慢必赔问号");
                if (latestOrderDetail != null) {
                    // The attach title is used as the URL for the web view and is ignored when
                    // blank.
                    if (!StringUtils.isBlank(latestOrderDetail.getAttach_title())) {
                        Intent introIntent = new Intent(getActivity(), WebViewActivity.class);
                        introIntent.putExtra("extra_url", latestOrderDetail.getAttach_title());
                        getActivity().startActivity(introIntent);
                    }
                }
                break;
            case R.id.pay_view: // 违章订单状态条
                if (latestOrderDetail != null) {
                    // An order with error status 1 opens the owner-info page, but only when its
                    // vehicle is still found in VehicleManager.
                    if (latestOrderDetail.getError_status() == 1) { //status为1时订单异常
                        Intent intent = new Intent(getActivity(), VehicleOwnerInfoActivity.class); //跳转到车主信息页面
                        Vehicle vehicle = VehicleManager.getInstance().findVehicle(latestOrderDetail.getVehicle_id());
                        VehicleOwnerInfoActivity.IntentArgs args = new VehicleOwnerInfoActivity.IntentArgs();
                        if (vehicle != null) {
                            LogManager.getInstance(AppContext.getContext()).logEvent("2033");
                            trackElementClick("查违章首页-违章状态条进入车主信息页");
                            args.updateFromVehicle(vehicle);
                            intent.putExtra("extra_vehicle_owner_info", args);
                            startActivity(intent);
                        }
                    } else {
                        // Any other status branches on the total order count: 1 opens the order
                        // URL in a web view, more than 1 opens the order list on the
                        // violation-payment tab, and 0 does nothing.
                        int orderTotal = orderStatusInfo.getOrder_count();
                        if (orderTotal == 1) {
                            LogManager.getInstance(AppContext.getContext()).logEvent("2031");
                            trackElementClick("查违章首页-违章状态条进入订单详情页");
                            Intent intent = new Intent(getActivity(), WebViewActivity.class);
                            intent.putExtra("extra_url", latestOrderDetail.getOrder_url());
                            startActivity(intent);
                        } else if (orderTotal > 1) {
                            LogManager.getInstance(AppContext.getContext()).logEvent("2032");
                            trackElementClick("查违章首页-违章状态条进入订单列表页");
                            Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                            intent.putExtra("index_to_jump_to_specified_tab_if_need", OrderGroup.VIOLATION_PAYMENT.getValue());
                            startActivity(intent);
                        }
                    }
                }
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public void initStatusBar() {
        // Uses dark status-bar icons and offsets the view by the status bar height so that content
        // starts below it.
        ImmersionBar.with(this).statusBarDarkFont(true).init();
        if (getActivity() != null) {
            int statusBarHeight = ImmersionBar.getStatusBarHeight(getActivity());
            mvpView.setStatusBarOffset(statusBarHeight);
        }
    }

    protected String getFragmentTag() {
        return "ViolationQueryFragment";
    }

    public boolean isLazyLoadEnabled() {
        return true;
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create()
                .add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onDestroy() {
        // Cancels the latest job set and drops every pending per-vehicle update task.
        TaskUtils.cancelJob(jobSet);
        VehicleManager.getInstance().clearPendingRequests();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // The deferred reload from ViolationNoticeEvent runs with the loading indicator but
        // without the cache job.
        if (reloadOnResume) {
            reloadOnResume = false;
            loadAllData(true, false);
        }
        // A vehicle recorded by an event while the fragment was away is centered in the pager, the
        // payment bar is recomputed, and the field is then cleared so the next resume does not
        // apply it again.
        if (pendingVehicle != null) { //用新增或修改的车辆直接刷新界面
            updateVehicleList(pendingVehicle);
            refreshPaymentState();
            pendingVehicle = null;
        }
        markTabRefreshed();
        checkShowRemindGuide();
        /*根据参数设置返回按钮是否可见*/
        Bundle args = getArguments();
        if (args != null) {
            // The back button is shown only when the arguments set is_in_second_page.
            mvpView.setBackButtonVisible(args.getBoolean("is_in_second_page", false));
        }

        SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道").putString(AnalyticsEventKeys.Common.pageName, "查违章首页").send();

    }

    @Override
    public void onServiceResult(BaseService service) {
        // The service handles its own click using the hosting activity.
        service.onServiceClick(getActivity());
    }

    @Subscribe
    public void onAddVehicleSuccess(VehicleEvent event) {
        // Only stored here; the list is redrawn on the next _onResume.
        pendingVehicle = event.getVehicle();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration here is paired with unregister in onDetach, so the event handlers run only
        // while the fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onDeleteVehicleSuccess(VehicleHolderEvent event) {
        // The list is redrawn from VehicleManager first. Calendar cleanup needs the write-calendar
        // permission, and each reminder's calendar id is parsed as a long, so a non-numeric id
        // throws NumberFormatException.
        refreshVehicleList();
        boolean hasCalendarPermission = PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        if (!hasCalendarPermission) {
            return;
        }

        List<CustomRemind> customRemindList = event.vehicle.getCustom_reminders();
        if (customRemindList == null || customRemindList.isEmpty()) {
            return;
        }

        for (CustomRemind remind : customRemindList) {
            CalendarHelper.getInstance(AppContext.getContext()).deleteEvent(Long.parseLong(remind.getCalendar_id()));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEditVehicleSuccess(FinalVehicleEvent event) {
        // Stored like the add event and applied on the next _onResume.
        pendingVehicle = event.vehicle;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment becomes visible again, any pending tab stamp is written and the
        // reminder guide is retried while it has not been shown.
        if (!hidden) {
            markTabRefreshed();
        }
        if (!hidden && !PreferenceUtils.getBoolean(vehicleRemindGuideShowedKey)) {
            checkShowRemindGuide();
        }
    }

    @Subscribe
    public void onRemindInfoChanged(VehicleRemindInfoChangedEvent event) {
        // If the fragment is hidden, the flag stays set until markTabRefreshed runs while it is
        // visible.
        pendingTabRefresh = true;
        markTabRefreshed();
    }

    @Subscribe
    public void onReminderUpdate(ViolationNoticeEvent event) {
        // The reload waits for the next _onResume instead of running now.
        reloadOnResume = true;
    }

    @Subscribe
    public void onUnpaidViolationOrderChanged(ViolationAlertEvent event) {
        loadAllData(true, false);
    }

    /**
     * 账户修改，请求刷新
     *
     * @param event 切换账户的事件对象
     */
    @Subscribe
    public void onUserChanged(UserPairEvent event) {
        // Reloads with the loading indicator and clears the saved ticket user name and phone to
        // empty strings.
        loadAllData(true, false);
        PreferenceUtils.putString(ticketUserNameKey, "");
        PreferenceUtils.putString(ticketPhoneKey, "");
    }

    @Subscribe
    public void onVehicleInfoRefresh(VehicleUpdateEvent event) {
        pendingVehicle = event.vehicle;
    }

    /**
     * 车辆仓库重置消息通知，重新进行车辆列表刷新
     */
    @Subscribe
    public void onVehiclesRepoReset(UserChangedEvent event) {
        // Redraws from VehicleManager only, with no network request.
        refreshVehicleList();
    }

    @Subscribe
    public void onViolationCountChangeEvent(ViolationPlaceholderEvent event) {
        // Reloads without the loading indicator, unlike the pay-success and web-update handlers
        // below.
        loadAllData(false, false);
    }

    @Subscribe
    public void onViolationPaySuccess(ViolationDismissEvent event) {
        loadAllData(true, false);
    }

    @Subscribe
    public void onWebUpdateVehicle(ViolationResetEvent event) {
        loadAllData(true, false);
    }

    @Override
    public ViolationHomeView createView() {
        return new ViolationHomeView(getActivity());
    }

    /**
     * 已登录时提示先添加车辆，未登录时跳转登录页面
     */

    private void showAddVehicleTip(boolean isCallService) {
        // A logged-in user sees the prompt in the loading dialog; otherwise the login page opens
        // with EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN set to false.
        boolean isLoggedIn = AccountManager.getInstance().isLoggedIn();
        if (isLoggedIn) {
            loadingDialog.showMessage("请先添加车辆", true);
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
            startActivity(intent);
        }
    }

    /**
     * 添加车辆动作--跳转添加车辆界面
     *
     * @param source 车辆来源
     */
    private void startAddVehicle(VehicleSourceType source) {
        Intent intent = new Intent(getActivity(), AddVehicleActivityNew.class);
        // The source value tells apart the two add buttons, the page button and the corner button.
        intent.putExtra("extra_vehicle_source", source);
        startActivity(intent);
    }

    /**
     * 触发支付逻辑--进入到车辆罚单的缴费流程
     *
     * @param vehicle 车辆信息
     */
    private void payViolation(Vehicle vehicle) {
        // Starts LoginActivity with ViolationPaymentActivity as the target class and the vehicle
        // as an extra. The request uses code 10 on the activity, not the fragment, so the result
        // is delivered to the activity's onActivityResult.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("extra_target_class", ViolationPaymentActivity.class);
        intent.putExtra("EXTRA_SHOULD_DO_JUMP_AFTER_LOGIN", false);
        intent.putExtra("extra_vehicle", vehicle);
        if (getActivity() != null) {
            getActivity().startActivityForResult(intent, 10);
        }
    }

    private void trackElementClick(String info) {
        // Every element-click event carries the same page name and the given element label.
        SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName, "查违章首页").putString(AnalyticsEventKeys.Common.elementName, info).send();
    }

    /**
     * 加载广告位数据并绑定到广告视图
     */
    private void loadSatelAds() {
        // Requests a fixed ad group and binds its bids to adBannerView; a null response binds
        // nothing. It runs each time buildVehicleInfoRequest builds a job.
        new ApiJob<SatelLinkGroupResponse>(AdApi.getAdGroup("685623802011"))
                .successHandler(new Action1<SatelLinkGroupResponse>() {
                    @Override
                    public void call(SatelLinkGroupResponse bids) {
                        if (bids == null) {
                            return;
                        }
                        adBannerView.bindAdGroup(bids.getBids());
                    }
                }).execute();
    }

    /**
     * 如果车辆的提醒时间发生改变，则更新日历事件中对应的时间提醒
     */
    private void updateChangedReminders(Vehicle vehicle) {
        // Compares the fetched vehicle with the copy still in VehicleManager, so it must run
        // before replaceVehicles overwrites that copy. The inspection time is check time plus
        // stamp time: a stored 100 + 20 = 120 against a fetched 150 counts as changed, while a
        // stored sum of 0 never triggers an update.
        Vehicle vehicleInRepo = VehicleManager.getInstance().findVehicle(vehicle.getVehicle_id());
        if (vehicleInRepo == null) {
            return;
        }
        VehicleInspectionInfo updateInspection = null;
        if (vehicle.getInspection_info() != null && vehicleInRepo.getInspection_info() != null) { //如果请求到的数据和本地数据都存在，则需要针对时间计算是否需要进行相应的保存动作
            long nextInspectionTime = vehicleInRepo.getInspection_info().getNext_check_time() + vehicleInRepo.getInspection_info().getNext_stamp_time();
            long newInspectionTime = vehicle.getInspection_info().getNext_check_time() + vehicle.getInspection_info().getNext_stamp_time();
            if (nextInspectionTime != 0 && nextInspectionTime != newInspectionTime) {
                updateInspection = vehicle.getInspection_info();
            }
        }

        VehicleInsuranceInfo updateInsurance = null;
        if (vehicle.getInsurance_info() != null && vehicleInRepo.getInsurance_info() != null) {
            long nextInsuranceTime = vehicleInRepo.getInsurance_info().getNext_insurance_time();
            long newInsuranceTime = vehicle.getInsurance_info().getNext_insurance_time();
            // A stored insurance time of 0 is skipped the same way; only a nonzero stored time
            // that differs from the fetched one is updated.
            if (nextInsuranceTime != 0 && nextInsuranceTime != newInsuranceTime) {
                updateInsurance = vehicle.getInsurance_info();
            }
        }
        saveCalendarReminders(vehicle, updateInspection, updateInsurance);
    }

    /**
     * 加载广告横幅
     */
    private void loadBannerAd() {
        // Only the first bid is shown; an empty bid list leaves the banner unchanged.
        new ApiJob<SatelLinkGroupResponse>(AdApi.getBannerAds(DspAPIPath.VIO_BANNERS.getValue())).successHandler(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse response) {
                if (response == null || response.getBids().isEmpty()) {
                    return;
                }
                mvpView.setAdBanner(response.getBids().get(0));
            }
        }).execute();
    }

    /**
     * Needs both calendar read and write permissions and at least one changed info. Reminders are
     * written to the calendar first, then the changes are sent to the server; on success the
     * returned info is copied onto the vehicle and stored, and on error the events listed in each
     * info's calendar ids are deleted, if the permissions are still granted.
     */
    private void saveCalendarReminders(final Vehicle vehicle, final VehicleInspectionInfo updateInspection, final VehicleInsuranceInfo updateInsurance) {
        boolean hasCalendarPermission = PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                && PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
        if (!hasCalendarPermission || vehicle == null || (updateInspection == null && updateInsurance == null)) {
            return;
        }

        if (updateInspection != null) {
            CalendarHelper.getInstance(AppContext.getContext()).addInspectionReminders(vehicle, updateInspection);
        }

        if (updateInsurance != null) {
            CalendarHelper.getInstance(AppContext.getContext()).addInsuranceReminders(vehicle, updateInsurance);
        }

        // Either info argument may be null here when only the other one changed.
        ApiJob<VehicleSupplementaryInfo> requestJob = new ApiJob<>(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), updateInspection, updateInsurance, 0));
        requestJob.successHandler(new Action1<VehicleSupplementaryInfo>() {
            @Override
            public void call(VehicleSupplementaryInfo result) {
                if (result == null) {
                    return;
                }
                if (result.getInspection_info() != null) {
                    vehicle.setInspection_info(result.getInspection_info());
                }
                if (result.getInsurance_info() != null) {
                    vehicle.setInsurance_info(result.getInsurance_info());
                }
                VehicleManager.getInstance().updateVehicle(vehicle, false);
            }
        });

        requestJob.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                boolean hasCalendarPermission = PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
                if (!hasCalendarPermission) {
                    return;
                }
                if (updateInspection != null) {
                    CalendarHelper.getInstance(AppContext.getContext()).deleteEvents(updateInspection.getCalendar_ids());
                }
                if (updateInsurance != null) {
                    CalendarHelper.getInstance(AppContext.getContext()).deleteEvents(updateInsurance.getCalendar_ids());
                }
            }
        });
        requestJob.execute();
    }

    private ApiJob buildVehicleInfoRequest(ApiRequest request) {
        final ApiJob vehicleInfoJob = new ApiJob<>(request);
        // The request's status display starts off and is switched on only in the error handler.
        vehicleInfoJob.getStatusConfig().setShowing(false);
        loadingDialog.bindJob(vehicleInfoJob);
        vehicleInfoJob.successHandler(new Action1<VehicleLatestInfo>() {
            @Override
            public void call(VehicleLatestInfo vehicleLatestInfo) {
                // The reminder diff runs for each fetched vehicle before replaceVehicles, because
                // it compares against the old copies in the repository.
                dataLoaded = true;
                latestInfo = vehicleLatestInfo;
                List<Vehicle> vehicles = vehicleLatestInfo.getVehicles();
                for (Vehicle item : vehicles) {
                    updateChangedReminders(item);
                }
                VehicleManager.getInstance().replaceVehicles(vehicles, false); //替换结果放到VehicleManager中
                VehicleManager.getInstance().setServices(vehicleLatestInfo.getInsurance_ads(), vehicleLatestInfo.getInspection_ads());
                serviceGroups = vehicleLatestInfo.getService_groups();
                // The list is redrawn while initialLoad is still true, so this first redraw
                // centers on selectedVehicle; initialLoad is cleared at the end.
                refreshVehicleList();
                pendingTabRefresh = true;
                markTabRefreshed(); //查违章tab业务处理
                // Other subscribers learn about the new data through ViolationRefreshEvent after
                // the tab timestamp has been handled.
                EventBus.getDefault().post(new ViolationRefreshEvent());
                mvpView.stopRefresh(true);
                initialLoad = false;
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // On error, dataLoaded is still set and the list is redrawn from whatever
                // VehicleManager already holds.
                dataLoaded = true;
                mvpView.stopRefresh(true);
                refreshVehicleList();
                vehicleInfoJob.getStatusConfig().setShowing(true);
            }
        });
        // The ad request starts when the job is built, not when the job set runs it.
        loadSatelAds();
        return vehicleInfoJob;
    }

    private ApiJob buildOrderStatusRequest(ApiRequest request) {
        ApiJob<ViolationOrderStatusInfo> orderStatusJob = new ApiJob<>(request);
        orderStatusJob.successHandler(new Action1<ViolationOrderStatusInfo>() {
            @Override
            public void call(ViolationOrderStatusInfo violationOrderStatusInfo) {
                // The response is stored even when null, so the pay_view click handler reads the
                // latest status.
                orderStatusInfo = violationOrderStatusInfo;
                if (violationOrderStatusInfo == null) {
                    updateOrderStatus(null, false);
                    return;
                }
                // With more than one order, the first order whose finished flag is 1 is shown;
                // otherwise the first order is. For example, finished flags 0, 1, 1 pick the
                // second order, and a single order always picks index 0.
                if (violationOrderStatusInfo.getOrder_count() > 0 && violationOrderStatusInfo.getOrder_details().size() > 0) {
                    if (violationOrderStatusInfo.getOrder_count() > 1) {
                        for (ViolationOrderDetail orderDetail : violationOrderStatusInfo.getOrder_details()) {
                            if (orderDetail.getFinished() == 1) {
                                latestOrderDetail = orderDetail;
                                updateOrderStatus(latestOrderDetail, true);
                                return;
                            }
                        }
                    }
                    latestOrderDetail = violationOrderStatusInfo.getOrder_details().get(0);
                    updateOrderStatus(latestOrderDetail, true);
                } else {
                    // A zero count or an empty detail list clears the status bar.
                    updateOrderStatus(null, false);
                }
            }
        });
        return orderStatusJob;
    }

    private ApiJob buildUnpaidRequest(ApiRequest request) {
        ApiJob<UnPaidViolationInfo> unpaidJob = new ApiJob<>(request);
        unpaidJob.successHandler(new Action1<UnPaidViolationInfo>() {
            @Override
            public void call(UnPaidViolationInfo unPaidViolationInfo) {
                // Only stored here; the job set callback reads it in refreshPaymentState after the
                // jobs complete.
                unpaidViolationInfo = unPaidViolationInfo;
            }
        });
        return unpaidJob;
    }

    private void onPayClick() {
        // 查询界面的支付事件处理逻辑：1、如果有未处理订单需要判断订单类型进行对应的处理；2、没有未处理订单则看当前是否需要缴纳罚单
        if (unpaidViolationInfo != null && unpaidViolationInfo.getNonpay_order_count() > 0) {
            trackElementClick("违章首页-未支付订单立即处理按钮");

            // A single unpaid order with a non-empty id opens its detail page; any other count
            // opens the order list on the violation-payment tab.
            if (unpaidViolationInfo.getNonpay_order_count() == 1 && !TextUtils.isEmpty(unpaidViolationInfo.getOrder_id())) {
                ViolationOrderDetailActivity.start(getContext(), unpaidViolationInfo.getOrder_id());
            } else {
                Intent intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("index_to_jump_to_specified_tab_if_need", OrderGroup.VIOLATION_PAYMENT.getValue());
                startActivity(intent);
            }
        } else if (payableVehicles.size() > 0) {
            trackElementClick("违章首页-可代缴立即处理");

            if (payableVehicles.size() == 1) { //如果只有一个，则直接跳转车辆缴费页面
                Vehicle vehicle = payableVehicles.get(0);
                if (vehicle != null) {
                    payViolation(vehicle);
                }
            } else { //如果有多个车辆，则弹出车辆选择框
                // The dialog closes itself before payViolation starts, and it is shown only while
                // the fragment still has an activity.
                final SelectViolationVehicleDialog dialog = SelectViolationVehicleDialog.newInstance();
                dialog.setListener(new SelectViolationVehicleDialog.VehicleSelectListener() {
                    @Override
                    public void onVehicleSelected(Vehicle vehicle) {
                        dialog.dismiss();
                        payViolation(vehicle);
                    }
                });
                if (getActivity() != null) {
                    dialog.showWithVehicles(getActivity().getSupportFragmentManager(), "selectViolationVehicleDialog", payableVehicles);
                }

            }
        }
    }

    private void markTabRefreshed() {
        // Writes the current time in whole seconds, cast to int, as the tab's last-view time, and
        // only while a stamp is pending and the fragment is visible. Clearing the flag stops
        // repeated calls from moving the time forward.
        if (pendingTabRefresh && isVisible()) {
            int timestamp = (int) (System.currentTimeMillis() / 1000);
            ViolationTabDataHelper.getInstance().setTabLastViewTime(timestamp);
            pendingTabRefresh = false;
        }
    }

}
