/*
 * Runs the recall query screen, which works out which vehicle to query and then opens the result
 * screen through SafePointActivity. The init task loads the user's vehicles, and onInitFinished
 * then looks up the vehicle whose id came in the intent and calls loadRecallInfo for news and the
 * user's vehicle list. When no vehicle id matched, applyQueryInfo either shows a picker dialog or
 * falls back to the user recall vehicle from the server. A brand/model picker result (request 100)
 * can also set the vehicle. queryVehicle is what gets submitted, while selectedVehicle is the
 * user's own picked vehicle and supplies the vehicle id and VIN. After the result screen returns
 * (request 101), a first-query reminder dialog may appear unless a ReminderToggleEvent has turned
 * it off.
 */
package cn.briletia.martin.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.options.RequestOptions;
import cn.briletia.common.util.NotificationSettingsUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.account.login.LoginDispatchActivity;
import cn.briletia.martin.activity.violation.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallQueryInfo;
import cn.briletia.martin.model.beans.recall.ReCallVehicle;
import cn.briletia.martin.model.beans.recall.RecallNews;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.recall.ReminderToggleEvent;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.presenter.violation.ChooseVehicleModelActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.recall.VehicleReCallQueryView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.CallbackRegistry;
import cn.briletia.martin.util.NotificationUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.RequestProgressDialog;
import cn.briletia.martin.widget.dialog.alert.ConfirmDialogBuilder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.Serializable;
import java.util.List;

public class VehicleReCallQueryActivity extends BasePresenterActivity implements VehicleSelectDialog.OnVehicleSelectedListener, VehicleReCallQueryView.OnQueryViewListener {
    private ReCallVehicle queryVehicle;  // 当前查询车辆对象
    private ReCallVehicle selectedVehicle; // 当前选中爱车对象
    private ReCallVehicle userRecallVehicle; // 接口返回的用户召回车辆
    private Vehicle vehicle; // 用户爱车
    /**
     * Defaults to -1 when the intent has no vehicle id extra, so the repository lookup in
     * onInitFinished finds no vehicle unless one is stored under that id.
     */
    private int vehicleId; // 查询爱车的id

    /**
     * Cleared by a ReminderToggleEvent through onBackEvent; the result screen posts one with false
     * when the user goes to add the vehicle, and that stops the reminder dialog on return.
     */
    private boolean canShowRemindDialog = true; // 是否可以提示开启召回提醒
    private boolean needCheckNotification = true; // 是否需要提示开启召回提醒
    /**
     * Set to true when the picker is launched and never reset here, so the shortcut to the
     * model-only picker in chooseVehicle works only for the first pick.
     */
    private boolean isChoosingVehicle; // 是否已进入过选车页面
    private LoadingDialog loadingView;

    public static final String KEY_IS_FIRST_QUERY = PrefKeys.buildKey("key_is_first_query"); // 是否第一次查询的标志
    public static final String KEY_IS_OPEN_REMIND = PrefKeys.buildKey("key_is_open_remind"); // 是否开启车辆提醒的标志
    /**
     * Written true when the push tip is tapped, and read with getFlag in updatePushPermissionTip
     * so the tip stays hidden afterwards.
     */
    public static final String KEY_IS_TIPS_CLICK = PrefKeys.buildKey("key_is_tips_click"); // 开启通知消息提醒的tips

    private VehicleRepository vehicleRepo;

    @Override
    protected BaseView createPresenterView() {
        return createView();
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        // Created once and attached to each info request in loadRecallInfo.
        loadingView = new LoadingDialog(this);

        ((VehicleReCallQueryView) presenterView).setOnClickListener(this, R.id.tv_submit, R.id.ll_more, R.id.tv_more, R.id.rl_selected_car, R.id.iv_banner, R.id.ll_push_permission_tip);
        ((VehicleReCallQueryView) presenterView).setOnQueryViewListener(this);
        logEvent("1737");
        // Registered under the class name; onPresenterDestroy unregisters with
        // getComponentName().getClassName(), which gives the same string for this activity.
        registerPageCallback();

        vehicleId = getIntent().getIntExtra("extra_key_vehicle_id", -1);
        needCheckNotification = getIntent().getBooleanExtra("extra_key_need_check_notifacation", true);
        // Needed for onBackEvent to receive ReminderToggleEvent; paired with the unregister in
        // onPresenterDestroy.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onBackEvent(ReminderToggleEvent event) {
        if (event != null) {
            canShowRemindDialog = event.showRemindDialog;
        }
    }

    @Override
    public JobSet createInitTask() {
        vehicleRepo = VehicleRepository.getInstance();
        // The vehicles must be loaded before onInitFinished looks up vehicleId in the same
        // repository.
        return JobSet.create().add(vehicleRepo.loadVehiclesTask());
    }

    private void logEvent(String event) {
        ServiceLogger.getInstance(this).log(event);
    }


    @Override
    public void onInitFinished(List vehicles) {
        super.onInitFinished(vehicles);
        // Stays null when no stored vehicle matches vehicleId, for example the default -1;
        // applyQueryInfo later checks that.
        vehicle = vehicleRepo.getVehicle(vehicleId);

        if (vehicle != null) {
            // Sent through onVehicleSelected so it becomes selectedVehicle, and also becomes
            // queryVehicle when its brand, type and sub-type names are all present.
            ReCallVehicle currentVehicle = new ReCallVehicle(vehicle);
            onVehicleSelected(currentVehicle);
        }
        // Runs after the intent vehicle is resolved, because applyQueryInfo skips the picker
        // dialog and the fallback whenever vehicle is non-null.
        loadRecallInfo();
        updatePushPermissionTip();
    }

    @Override
    protected Class getHomeActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // chooseVehicle puts this extra on the login intent, so coming back here after logging in
        // reloads news and the user recall vehicle.
        boolean needRefresh = intent.getBooleanExtra("extra_key_need_refresh", false);
        boolean resetPage = intent.getBooleanExtra("extra_key_reset_page", false);
        if (needRefresh) {
            loadRecallInfo();
        }
        if (resetPage) {
            ((VehicleReCallQueryView) presenterView).resetPage();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.ll_push_permission_tip:
                NotificationSettingsUtils.openSettings(this);
                // With the flag stored and the tip hidden, later updatePushPermissionTip calls
                // keep it hidden even if notifications are still off.
                PreferenceUtils.putBoolean(KEY_IS_TIPS_CLICK, true);
                ((VehicleReCallQueryView) presenterView).setPushTipVisibility(View.GONE);
                break;
            case R.id.tv_submit:
                submitQuery();
                break;
            case R.id.tv_more:
                openNewsList();
                logEvent("1756");
                break;
            case R.id.iv_banner:
                logEvent("1752");
                logEvent("1767");
                openRecallWebPage();
                break;
            case R.id.rl_selected_car:
                chooseVehicle();
                break;
            case R.id.ll_more:
                logEvent("1755");
                openNewsList();
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    private void openNewsList() {
        startActivity(new Intent(this, VehicleReCallNewsActivity.class));
    }

    private void openRecallWebPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("extra_url", "https://links.example/1D8");
        startActivity(intent);
    }

    // 选择爱车
    private void chooseVehicle() {
        logEvent("1753");
        Intent intent;
        // Goes straight to the model picker, with brand and type filled in, only for a selected
        // vehicle that has brand and type but no sub-type, and only before any picker was opened.
        // For example, brand 3, type 12, sub-type 0 goes to the model screen; a sub-type of 7 goes
        // to the brand picker.
        if (selectedVehicle != null && selectedVehicle.getBrand_id() > 0 && selectedVehicle.getType_id() > 0 && selectedVehicle.getSub_type_id() <= 0 && !isChoosingVehicle) {
            intent = new Intent(this, ChooseVehicleModelActivity.class);
            SelectedVehicleBrandInfo vehicleBrandInfo = new SelectedVehicleBrandInfo();
            vehicleBrandInfo.setVehicleBrand(selectedVehicle.getVehicle_brand());
            vehicleBrandInfo.setVehicleType(selectedVehicle.getVehicle_type());
            intent.putExtra("extra_vehicle_brand_info", vehicleBrandInfo);
        } else {
            intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
        }

        // isChoosingVehicle is set only when the picker really starts. Logged-out users go to
        // login instead, and the extras bring them back here with a refresh.
        if (UserRepository.getInstance().isLoggedIn()) {
            isChoosingVehicle = true;
            startActivityForResult(intent, 100);
        } else {
            Intent loginIntent = new Intent(this, LoginDispatchActivity.class);
            loginIntent.putExtra("extra_recall_remind_login", true);
            loginIntent.putExtra("extra_key_need_refresh", true);
            loginIntent.putExtra("extra_target_class", VehicleReCallQueryActivity.class);
            startActivity(loginIntent);

        }
    }

    // 提交查询
    private void submitQuery() {
        // Blocks submission when there is no query vehicle or its brand or type id is 0; the
        // sub-type is not checked.
        if (isQueryIncomplete()) {
            ToastUtils.makeText(this, "\u8bf7\u5c06\u67e5\u8be2\u4fe1\u606f\u586b\u5199\u5b8c\u6574").show();
        } else {
            // With an own vehicle selected, the query carries that vehicle's id, and carries its
            // VIN only when it is exactly 17 characters long. A 16-character VIN leaves the
            // query's VIN unchanged.
            if (selectedVehicle != null && queryVehicle != null) {
                queryVehicle.setVehicle_id(selectedVehicle.getVehicle_id());
                String selectedVin = selectedVehicle.getVin();
                if (StringUtils2.isNotEmpty(selectedVin) && selectedVin.length() == 17) {
                    queryVehicle.setVin(selectedVin);
                }
            } else {
                // Only reached with selectedVehicle null, because isQueryIncomplete has already
                // ruled out a null queryVehicle; any VIN is cleared.
                queryVehicle.setVin("");
            }
            Intent queryIntent = new Intent(this, SafePointActivity.class);
            queryIntent.putExtra("extra_intent_class", VehicleReCallQueryResultActivity.class);
            queryIntent.putExtra("extra_key_query_recall_vehicle", queryVehicle);
            // False makes the result screen use the brand/type/sub-type request instead of the VIN
            // request.
            queryIntent.putExtra("extra_key_is_precise", false);

            // Request code 101 is checked in onActivityResult to decide on the reminder dialog.
            startActivityForResult(queryIntent, 101);
        }
    }

    private boolean isQueryIncomplete() {
        return queryVehicle == null || queryVehicle.getBrand_id() == 0 || queryVehicle.getType_id() == 0;
    }

    // 选择完爱车或爱车选择弹框关闭回调
    @Override
    public void onVehicleSelected(ReCallVehicle currentVehicle) {
        // A null vehicle comes from the picker dialog closing without a choice, or from
        // applyQueryInfo's fallback. queryVehicle becomes userRecallVehicle even when it is null
        // or has no brand name, in which case the view is not updated.
        if (currentVehicle == null) {
            if (userRecallVehicle != null && StringUtils2.isNotEmpty(userRecallVehicle.getBrand_name())) {
                ((VehicleReCallQueryView) presenterView).setQueryVehicle(userRecallVehicle);
                ServiceLogger.getInstance(this).log("2047");
            } else {
                ServiceLogger.getInstance(this).log("2046");
            }
            queryVehicle = userRecallVehicle;
        } else {
            selectedVehicle = currentVehicle;
            String brandName = currentVehicle.getBrand_name();
            String typeName = currentVehicle.getType_name();
            String subTypeName = currentVehicle.getSub_type_name();
            // A vehicle missing any name is still kept as selectedVehicle, so chooseVehicle can
            // send it to the model picker, but it does not replace queryVehicle.
            if (StringUtils2.isEmpty(brandName) || StringUtils2.isEmpty(typeName) || StringUtils2.isEmpty(subTypeName)) {
                ServiceLogger.getInstance(this).log("2046");
            } else {
                queryVehicle = currentVehicle;
                ((VehicleReCallQueryView) presenterView).setSelectedVehicle(currentVehicle);
            }
        }
    }

    @Override
    public void onRecallNewsClick(RecallNews news) {
        if (news != null) {
            logEvent("1754");

            Intent i = new Intent(this, ReCallNewsDetailActivity.class);
            i.putExtra("extra_url", news.getUrl());
            i.putExtra("extra_key_recall_news", news);
            i.putExtra("extra_key_is_from_recall_index", true);
            startActivity(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 is the brand/model picker, and its data is read without a null check when
        // the result is OK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Serializable selectedVehicleObj = data.getSerializableExtra("extra_result_selected_info");

            // Any other payload clears the query, so a later submit shows the incomplete-info
            // toast.
            if (selectedVehicleObj instanceof SelectedVehicleBrandInfo) {
                queryVehicle = new ReCallVehicle((SelectedVehicleBrandInfo) selectedVehicleObj);
                ((VehicleReCallQueryView) presenterView).setQueryVehicle(queryVehicle);
            } else {
                queryVehicle = null;
                ((VehicleReCallQueryView) presenterView).setQueryVehicle((ReCallVehicle) null);
            }
        } else if (requestCode == 101 && canShowRemindDialog) {
            // The preference defaults to true and is written false only after the dialog shows, so
            // it shows once. When needCheckNotification is false, the flag stays true.
            if (PreferenceUtils.getBoolean(KEY_IS_FIRST_QUERY, true) && needCheckNotification) {
                showRemindDialog();
                PreferenceUtils.putBoolean(KEY_IS_FIRST_QUERY, false);
            }
        }
    }

    // 获取资讯和用户爱车信息
    private void loadRecallInfo() {
        ApiJob<ReCallQueryInfo> infoRequest
                = new ApiJob<>(ApiRequests.getRecallQueryInfo(0, 5));
        RequestOptions options = infoRequest.getOptions();
        options.setShowLoading(true);
        options.setLoadingDialog(new RequestProgressDialog(this));
        // Ties the page's LoadingDialog to this request, in addition to the RequestProgressDialog
        // set in the options.
        loadingView.attach(infoRequest);
        infoRequest.onSuccess(new QueryInfoCallback(this))
                .onError(new QueryErrorCallback(this))
                .execute();
    }

    // 获取信息成功回调
    private void applyQueryInfo(ReCallQueryInfo info) {
        if (info != null) {
            List<RecallNews> news = info.getRecall_news();
            ((VehicleReCallQueryView) presenterView).setRecallNews(news);
            // Logged-out users get no user recall vehicle, so the fallback in onVehicleSelected
            // leaves queryVehicle null.
            userRecallVehicle = UserRepository.getInstance().isLoggedIn() ? info.getUser_recall() : null;
            List<ReCallVehicle> vehicles = info.getVehicles();

            // The picker dialog appears only for a logged-in user who has vehicles and did not
            // arrive with a valid vehicle id. If the intent already resolved a vehicle, it stays;
            // otherwise the code goes to the fallback path.
            if (vehicles != null && !vehicles.isEmpty() && UserRepository.getInstance().isLoggedIn() && vehicle == null) {
                VehicleSelectDialog selectDialog = new VehicleSelectDialog(this, vehicles);
                selectDialog.setOnVehicleSelectedListener(this);
                selectDialog.show();
            } else if (vehicle == null) {
                onVehicleSelected((ReCallVehicle) null);
            }
        }
    }

    @Override
    public void onPresenterDestroy() {
        super.onPresenterDestroy();
        CallbackRegistry.unregister(getComponentName().getClassName());
        // Matches the register in onPresenterCreate.
        EventBus.getDefault().unregister(this);
    }

    private void registerPageCallback() {
        CallbackRegistry.register(VehicleReCallQueryActivity.class.getName(), new PageResumeCallback(this));
    }

    private void showRemindDialog() {
        new ConfirmDialogBuilder(this)
                .setTitle("\u6e29\u99a8\u63d0\u793a")
                .setMessage("\u5f00\u542f\u53ec\u56de\u63d0\u9192\n" + "\u7b2c\u4e00\u65f6\u95f4\u83b7\u53d6\u7231\u8f66\u53ec\u56de\u4fe1\u606f")
                .setPositiveButton("\u514d\u8d39\u5f00\u542f", new EnableRemindClickListener(this))
                .setNegativeButton("\u4ee5\u540e\u518d\u8bf4", new DismissRemindClickListener(this))
                .show();
    }

    final void updatePushPermissionTip() {
        boolean isOpenPush = NotificationUtils.isNotificationEnabled();
        boolean isOpenRemind = PreferenceUtils.getBoolean(KEY_IS_OPEN_REMIND, false);
        boolean isTipsClick = PreferenceUtils.getFlag(KEY_IS_TIPS_CLICK);
        // Shows the tip only when system notifications are off, the tip was never tapped, and
        // recall reminders are on. For example, notifications off, tip untapped and reminder on
        // makes it visible; turning notifications on hides it.
        if (!isOpenPush && !isTipsClick && isOpenRemind) {
            ((VehicleReCallQueryView) presenterView).setPushTipVisibility(View.VISIBLE);
        } else {
            ((VehicleReCallQueryView) presenterView).setPushTipVisibility(View.GONE);
        }
    }

    /**
     * Called from createPresenterView, so a subclass can supply its own view.
     */
    protected VehicleReCallQueryView createView() {
        return new VehicleReCallQueryView(this);
    }

}
