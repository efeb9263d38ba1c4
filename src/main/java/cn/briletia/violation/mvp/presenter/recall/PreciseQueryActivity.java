/*
 * Form for entering a 17-character vehicle VIN for a precise recall query. A ReCallVehicle may
 * arrive in the intent. If it already has a valid VIN, the field is prefilled with it. If there is
 * no vehicle, or the vehicle has id 0, the user's own recall record is fetched and used to prefill
 * the field. Submitting checks the length, copies the VIN into the vehicle and opens
 * VehicleReCallQueryResultActivity. isResultOpened is then set, which turns off the pause-time
 * checkRecallUser request. When the page was entered from a push, Back goes to the home tab of
 * MainActivity instead of the previous screen.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import violation.recall.view.PlateInputView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.recall.ReCallQueryInfo;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;

import rx.functions.Action1;

import java.io.Serializable;

public class PreciseQueryActivity extends RewriteLifecycleActivity<PlateInputView> {

    /**
     * This key is used for reading the incoming vehicle and also, as the same literal, for passing
     * it to the result page.
     */
    public static final String EXTRA_KEY_QUERY_RECALL_VEHICLE = "extra_key_query_recall_vehicle";
    private ReCallVehicle vehicle;
    /**
     * Created in _onCreate and bound to the recall fetch job so its loading dialog is shown.
     */
    private DialogHelper loadingDialog;
    // 是否已打开查询结果页
    private boolean isResultOpened;

    @Override
    protected PlateInputView getViewIns() {
        return new PlateInputView(this);
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_precise_query:
                submitPreciseQuery();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        loadingDialog = new DialogHelper(this);

        // set style
        mViewIns.setPlateTextWithSpacing(" ", new int[]{4, 4, 4, 5});
        // The submit button and the warning button both go to _onClick. The warning button falls
        // through to the base handler.
        mViewIns.setClickListeners(this, R.id.btn_submit_precise_query, R.id.warning_button);

        initVehicleFromIntent();

        // Prefill cases: a vehicle with a VIN of 17 or more characters fills the field. An invalid
        // VIN with no vehicle, or with vehicle id 0, triggers the fetch. An invalid VIN with a
        // non-zero id leaves the field untouched.
        if (vehicle == null || isInvalidVin(vehicle.getVin())) {
            if (vehicle == null || vehicle.getVehicle_id() == 0) {
                // 无车辆 id 时，尝试从用户召回信息中获取车架号
                fetchUserRecallQuery();
            }
        } else {
            mViewIns.setPlateText(vehicle.getVin());
        }

        addEvent("1747");
        // Reset on each create, so the pause-time request can fire again until the user submits.
        isResultOpened = false;
    }

    @Override
    public void _onPause() {
        super._onPause();
        // On every pause before a submit, a field holding fewer than 17 characters triggers
        // checkRecallUser for the vehicle's id. requestVehicleRecord skips this when there is no
        // vehicle or the id is 0.
        if (!isResultOpened && isInvalidVin(mViewIns.getPlateText())) {
            // 未提交查询且车架号无效时，按车辆 id 发送请求
            requestVehicleRecord(vehicle);
        }
    }

    @Override
    public void _onResume() {
        super._onResume();
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "")
                .putString(AnalyticsEventKeys.Common.pageName, "精查填写页面")
                .send();
    }

    private void addEvent(String eventName) {
        LogManager.getInstance(this).logEvent(eventName);
    }

    private void initVehicleFromIntent() {
        Intent intent = getIntent();
        // Without an intent, or with an extra of another type, vehicle stays null.
        if (intent == null) {
            return;
        }

        Serializable serializable = intent.getSerializableExtra(EXTRA_KEY_QUERY_RECALL_VEHICLE);
        if (serializable instanceof ReCallVehicle) {
            vehicle = (ReCallVehicle) serializable;
        }
    }

    private boolean isInvalidVin(String vin) {
        // Only length is checked. Null or under 17 characters is invalid, and anything of 17 or
        // more passes, which matches the 4+4+4+5 grouping set on the input.
        return vin == null || vin.length() < 17;
    }

    private void submitPreciseQuery() {
        if (isInvalidVin(mViewIns.getPlateText())) {
            ToastUtils.makeToast(this, "").show();
            return;
        }

        // With no vehicle, the result page receives a null vehicle extra, and the typed VIN is not
        // passed on.
        if (vehicle != null) {
            vehicle.setVin(mViewIns.getPlateText());
        }
        Intent intent = new Intent(this, VehicleReCallQueryResultActivity.class);
        intent.putExtra("extra_key_query_recall_vehicle", vehicle);
        intent.putExtra("extra_key_is_precise", true);
        if (isEnterFromPush()) {
            intent.putExtra("extra_enter_from_push", true);
        }
        startActivity(intent);
        // Set right after startActivity so the _onPause that follows skips requestVehicleRecord.
        // It stays true until the next _onCreate.
        isResultOpened = true;
    }

    private void fetchUserRecallQuery() {
        // Requests the first page with offset 0 and size 5, but only user_recall from the response
        // is used.
        ApiJob<ReCallQueryInfo> controller = new ApiJob<>(ApiRequests.getRecallNews(0, 5));
        DialogOptions statusConfig = controller.getStatusConfig();
        statusConfig.setShowing(true);
        statusConfig.setDialog(new LoadingDialog(this));
        loadingDialog.bindJob(controller);
        controller.setOnNext(new Action1<ReCallQueryInfo>() {
            @Override
            public void call(ReCallQueryInfo reCallQueryInfo) {
                ReCallVehicle user = reCallQueryInfo.getUser_recall();
                // The field is prefilled only when the fetched VIN is valid. Otherwise whatever is
                // in the field stays.
                if (user != null && !isInvalidVin(user.getVin())) {
                    mViewIns.setPlateText(user.getVin());
                }
            }
        }).execute();
    }

    private void requestVehicleRecord(ReCallVehicle vehicle) {
        if (vehicle == null || vehicle.getVehicle_id() == 0) {
            return;
        }
        // The response is not used, so the request runs without any listener.
        new ApiJob<>(ApiRequests.checkRecallUser(vehicle.getVehicle_id())).execute();
    }

    @Override
    public void onBackPressed() {
        if (isEnterFromPush()) {
            returnToMainPage();
        } else {
            super.onBackPressed();
        }
    }

    private void returnToMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward, removes the screens
        // above it and delivers the home tab index. This page then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_HOME.value);
        startActivity(intent);
        finish();
    }
}
