/*
 * An entry screen for a recall query by VIN. It takes an optional vehicle from the intent and
 * prefills a VIN that is at least 17 characters. Otherwise it may request the vehicle list. On
 * submit it checks the typed VIN's length, copies it into the vehicle and opens the result screen
 * in precise mode.
 */
package cn.briletia.martin.mvp.presenter.recall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallVehicle;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.recall.PreciseQueryView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.io.Serializable;

public class PreciseQueryActivity extends BasePresenterActivity {

    /**
     * Owns the loading job started by loadVehicleList.
     */
    private DialogHelper loadingDialog;

    @Override
    protected BaseView createPresenterView() {
        return createView();
    }

    private ReCallVehicle vehicle;

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        loadingDialog = new DialogHelper(this);

        ((PreciseQueryView) presenterView).setInputFormat(" ", new int[]{4, 4, 4, 5});
        ((PreciseQueryView) presenterView).bindClickListeners(this, R.id.tv_submit, R.id.tv_help);
        // The vehicle must be read before the branch below, which depends on it.
        loadVehicleFromIntent();
        //VIN码有效时直接显示，否则在没有车辆ID时加载默认车辆。
        if (vehicle == null || isInvalidVin(vehicle.getVin())) {
            //加载默认车辆
            if (vehicle == null || vehicle.getVehicle_id() == 0) {
                // A null vehicle, or one with vehicle_id 0 and a short or missing VIN, triggers
                // the request. A vehicle with a nonzero ID but an invalid VIN gets neither a
                // prefilled VIN nor a request.
                loadVehicleList();
            }
        } else {
            ((PreciseQueryView) presenterView).setVin(vehicle.getVin());
        }

        logEvent("1747");
    }

    private void loadVehicleList() {
        // Uses the same request as the recall news list, with arguments 0 and 5. Only a success
        // callback is attached.
        ApiJob request = new ApiJob<>(ApiRequests.getRecallQueryInfo(0, 5));
        RequestOptions options = request.getOptions();
        options.setShowDialog(true);
        options.setDialog(new LoadingDialog(this));
        loadingDialog.add(request);
        request.onSuccess(new VehicleQueryCallback(this)).execute();
    }

    private void logEvent(String logEventId) {
        ServiceLogger.getInstance(this).log(logEventId);
    }

    private boolean isInvalidVin(String vin) {
        // Only null and length are checked. Any string of 17 or more characters passes. The input
        // groups 4, 4, 4 and 5 set in initView add up to 17.
        return vin == null || vin.length() < 17;
    }

    private void loadVehicleFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // The same key is used when passing the vehicle on to the result screen.
            Serializable serializable = intent.getSerializableExtra("extra_key_query_recall_vehicle");
            if (serializable instanceof ReCallVehicle) {
                vehicle = (ReCallVehicle) serializable;
            }
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                submitQuery();
                break;
            default:
                super.onViewClick(v);
        }
    }

    private void submitQuery() {
        // Validates the text in the view, not the vehicle's stored VIN.
        if (isInvalidVin(((PreciseQueryView) presenterView).getVin())) {
            ToastUtils.makeText(this, "请填写完整的17位车架号").show();
            return;
        }
        if (vehicle != null) {
            // The VIN reaches the result screen only inside the vehicle, so it is copied there
            // first.
            vehicle.setVin(((PreciseQueryView) presenterView).getVin());
        }
        Intent intent = new Intent(this, VehicleReCallQueryResultActivity.class);
        intent.putExtra("extra_key_query_recall_vehicle", vehicle);
        intent.putExtra("extra_key_is_precise", true);
        // Push origin is forwarded under a different key, extra_enter_from_push.
        if(isFromPush()){
            intent.putExtra("extra_enter_from_push",true);
        }
        startActivity(intent);
    }

    protected PreciseQueryView createView() {
        return new PreciseQueryView(this);
    }
}
