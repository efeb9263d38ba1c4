/*
 * Lets the user pick a vehicle sub type for a brand and vehicle type passed in by the caller, then
 * hands the completed selection back. onCreate reads the brand info and wires the adapter and
 * select listener into the view. It then starts one request for the matching sub types, whose
 * result is shown through a lazily created SubTypeAdapter, or through a notice dialog when empty.
 * The callback, listener and dismiss-listener objects are each given this activity, and choosing a
 * sub type writes it into the shared brand info and finishes with RESULT_OK.
 */
package cn.briletia.martin.mvp.presenter.violation;

import android.content.Intent;
import android.os.Bundle;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.martin.mvp.adapter.SubTypeAdapter;
import cn.briletia.martin.mvp.presenter.base.BaseMvpActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.vehicle.ChooseVehicleModelView;
import cn.briletia.martin.widget.dialog.ConfirmDialog;
import cn.briletia.martin.widget.sectionlist.SectionAdapter;

/**
 * 功能：选择车辆型号
 */

public class ChooseVehicleModelActivity extends BaseMvpActivity {

    /**
     * Created in onCreate after the brand info check, bound to each sub type request, and
     * dismissed in onDestroy.
     */
    private LoadingDialog progressDialog;
    /**
     * Kept so onDestroy can cancel an unfinished request and so requestVehicleSubTypes can tell
     * whether one is already running.
     */
    private ApiJob<VehicleSubTypeList> vehicleSubTypeRequest;
    /**
     * Comes from the launching intent and is the same object returned as the result, after the
     * chosen sub type has been written into it.
     */
    private SelectedVehicleBrandInfo vehicleBrandInfo;
    /**
     * Stays null until the first non-empty result arrives.
     */
    SubTypeAdapter subTypeAdapter;
    private SectionAdapter sectionAdapter = new VehicleSectionAdapter(this);

    @Override
    protected BaseView getView() {
        return createView();
    }

    protected ChooseVehicleModelView createView() {
        return new ChooseVehicleModelView(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching caller must put the brand info under this exact key, or the screen closes
        // at once.
        vehicleBrandInfo = (SelectedVehicleBrandInfo) getIntent().getSerializableExtra("extra_vehicle_brand_info");

        // Without brand info no request can be built, because requestVehicleSubTypes dereferences
        // it. The return skips all view setup, so progressDialog stays null, which onDestroy
        // allows for.
        if (vehicleBrandInfo == null) {
            finish();
            return;
        }

        progressDialog = new LoadingDialog(this);
        ((ChooseVehicleModelView) view).setSectionAdapter(sectionAdapter);
        ((ChooseVehicleModelView) view).setSubTypeSelectListener(new SubTypeSelectListener(this));

        // request
        requestVehicleSubTypes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when onCreate finished early for lack of brand info.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // A request still in flight is cancelled when the screen is destroyed.
        if (vehicleSubTypeRequest != null) {
            vehicleSubTypeRequest.cancel();
        }
    }

    private void requestVehicleSubTypes() {
        // A new request starts only when none exists or the previous one is done, so repeated
        // calls while loading are ignored.
        if (vehicleSubTypeRequest == null || vehicleSubTypeRequest.isDone()) {
            vehicleSubTypeRequest = new ApiJob<>(ApiRequests.getVehicleSubTypes(vehicleBrandInfo.getVehicleBrand().getBrand_id(),
                    vehicleBrandInfo.getVehicleType().getVehicle_type_id()));
            // Each request gets its own fresh LoadingDialog in its dialog options, while
            // progressDialog is reused across requests.
            vehicleSubTypeRequest.getDialogOptions().setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
            progressDialog.bindRequest(vehicleSubTypeRequest);
            vehicleSubTypeRequest.setCallback(new VehicleSubTypeCallback(this)).execute();
        }
    }

    /**
     * A null or empty list takes the notice dialog branch instead of updating the list.
     */
    private void showVehicleSubTypes(VehicleSubTypeList data) {
        if (data != null && !data.isEmpty()) {
            // The adapter is created and attached once; later results only replace its data.
            if (subTypeAdapter == null) {
                subTypeAdapter = new SubTypeAdapter(this);
                ((ChooseVehicleModelView) view).setSubTypeAdapter(subTypeAdapter);
            }

            subTypeAdapter.setData(data);
            ((ChooseVehicleModelView) view).setVehicleBrandInfo(vehicleBrandInfo);
        } else {
            ConfirmDialog dialog = new ConfirmDialog.ConfirmDialogBuilder(this)
                    .setTitle("提示")
                    .setMessage((CharSequence) "抱歉，暂无该车型数据\n正在加速更新中~")
                    .setPositiveButton("我知道了", null)
                    .create();
            // The dialog's dismissal is handled by DialogDismissListener, which is given this
            // activity.
            dialog.setOnDismissListener(new DialogDismissListener(this));
            dialog.show();
        }
    }

    /**
     * The choice is stored into the same brand info object that returnResult sends back.
     */
    private void selectVehicleSubType(VehicleSubTypeList.VehicleSubType vehicleSubType) {
        vehicleBrandInfo.setVehicleSubType(vehicleSubType);
        returnResult();
    }

    /**
     * The caller reads the selection from "extra_result_selected_info", which carries brand, type
     * and the chosen sub type together.
     */
    final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("extra_result_selected_info", vehicleBrandInfo);
        setResult(RESULT_OK, intent);
        finish();
    }

}
