/*
 * Lets the user enter a vehicle's type, accident status and registration date, then asks the
 * server to work out the inspection details from them. It either uses vehicles already held by
 * VehicleRepository or waits for loadVehicles, and both paths end in loadInspectionInfo. A
 * calculation builds one ApiJob kept in calcRequest, shows a loading dialog through DialogHelper
 * and hands the result to separate success, failure and finish listeners. release dismisses the
 * dialogs and cancels that job. openRemindOrFinish ends the screen, either opening
 * VehicleInspectionRemindActivity or returning RESULT_OK in edit mode.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.vehicle.InspectionInsuranceExplainDialog;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.adapter.InspectionTypeAdapter;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.remind.VehicleInspectionCalculateView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

public class VehicleInspectionCalculateActivity extends BasePresenterActivity {

    /**
     * Read from "extra_is_edit". VehicleInspectionRemindActivity sets it to true when it opens
     * this screen to recalculate, and it also stops the usage log in submitCalculate.
     */
    boolean isEdit = false;
    Vehicle vehicle;

    DialogHelper dialogHelper;
    /**
     * One dialog and one adapter serve both option pickers. initOptionDialog creates them together
     * the first time either picker opens.
     */
    MessageDialog pickerDialog;
    InspectionTypeAdapter optionAdapter;
    VehicleInspectionInfo inspectionInfo;
    /**
     * Kept so release can cancel it; each new calculation replaces it.
     */
    private ApiJob<VehicleSupplementaryInfo> calcRequest;

    @Override
    protected BaseView createView() {
        return createCalculateView();
    }

    protected VehicleInspectionCalculateView createCalculateView() {
        return new VehicleInspectionCalculateView(this);
    }

    @Override
    protected int getExitAnim() {
        return R.anim.slide_out_to_right;
    }

    private boolean dataReady = false;

    @Override
    public JobSet createLoadRequest() {
        // dataReady decides whether onListLoaded or initialize calls loadInspectionInfo, so it
        // runs on exactly one of the two paths.
        dataReady = VehicleRepository.getInstance().isLoaded();
        return dataReady ? null : JobSet.create().add(VehicleRepository.getInstance().loadVehicles());
    }

    @Override
    public void onListLoaded(List list) {
        super.onListLoaded(list);
        if (!dataReady) loadInspectionInfo();
    }

    @Override
    public void release() {
        super.release();
        // Both fields may still be null here: dialogHelper until initialize runs, and calcRequest
        // until a calculation starts.
        if (dialogHelper != null) dialogHelper.dismissAll();
        if (calcRequest != null) calcRequest.cancel();
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialogHelper = new DialogHelper(this);
        ((VehicleInspectionCalculateView) contentView).setClickListeners(this, R.id.select_vehicle_type, R.id.select_accident_status, R.id.select_license_time, R.id.btn_calculate, R.id.iv_licence_time_explain);
        if (dataReady) loadInspectionInfo();
    }


    private void loadInspectionInfo() {
        isEdit = getIntent().getBooleanExtra("extra_is_edit", false);
        int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
        // The id defaults to -1, and the screen finishes when no vehicle matches.
        vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);
        if (vehicle == null) {
            finish();
        } else {
            // A vehicle without inspection info starts from a new VehicleInspectionInfo. The
            // registration time shown comes from the vehicle itself, not from the inspection info.
            VehicleInspectionInfo entry = vehicle.getInspection_info();
            if (entry != null) {
                inspectionInfo = entry.getCopy();
            } else {
                inspectionInfo = new VehicleInspectionInfo();
            }
            ((VehicleInspectionCalculateView) contentView).setInspectionInfo(inspectionInfo);
            ((VehicleInspectionCalculateView) contentView).setRegistrationTime(vehicle.registration_time);
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.select_vehicle_type:
                showVehicleTypePicker();
                break;
            case R.id.select_accident_status:
                showAccidentPicker();
                break;
            case R.id.select_license_time:
                openDatePicker();
                break;
            case R.id.iv_licence_time_explain:
                showExplainDialog();
                break;
            case R.id.btn_calculate:
                submitCalculate();
            default:
                super.onViewClick(v);
        }
    }

    private void showExplainDialog() {
        InspectionInsuranceExplainDialog dialog = new InspectionInsuranceExplainDialog(this, InspectionInsuranceExplainDialog.Type.TYPE_INSPECTION);
        dialogHelper.showDialog(dialog, true);
    }

    private void submitCalculate() {
        // Only create-mode entries are logged, and the log is written before the date check, so a
        // tap with no date chosen still counts.
        if(!isEdit) {//编辑模式,不计数
            ServiceLogger.getInstance(Application.getAppContext()).log("1556");
        }

        // A registration time of 0 or less counts as not chosen, and no request is made.
        if (((VehicleInspectionCalculateView) contentView).getRegistrationTime() <= 0) {
            dialogHelper.showMessage("请选择注册日期", true);
        } else {
            // true marks this run as started by the user and is passed on to
            // CalculationSuccessListener.
            startCalculation(((VehicleInspectionCalculateView) contentView).getRegistrationTime(), true).execute();
        }
    }

    private ApiJob<VehicleSupplementaryInfo> startCalculation(int registrationTime, boolean isManual) {
        calcRequest = new ApiJob(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), inspectionInfo, null, registrationTime));
        // The request's own loading indicator is turned off because the loading dialog is shown
        // through dialogHelper on the next line. Error toasts stay on.
        calcRequest.getOptions().setShowErrorToast(true).setShowLoading(false);
        dialogHelper.showDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this), false);
        dialogHelper.attachRequest(calcRequest);
        // The success listener receives the registration time and the manual flag. Failure and
        // finish handling are separate callbacks added after it.
        calcRequest.setListener(new CalculationSuccessListener(this, registrationTime, isManual))
                .addCallback(new CalculationFailListener(this))
                .addCallback(new CalculationFinishListener(this));
        return calcRequest;
    }

    /**
     * In edit mode the caller, VehicleInspectionRemindActivity, gets RESULT_OK and reloads the
     * vehicle. Both branches finish, so Back does not return to this form.
     */
    final void openRemindOrFinish() {
        if (isEdit) {//编辑模式跳转结束
            setResult(RESULT_OK);
            finish();
        } else {//创建模式，跳转提醒设置页
            Intent it = new Intent(this, VehicleInspectionRemindActivity.class);
            it.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
            startActivity(it);
            finish();
        }
    }

    private void openDatePicker() {
        // The view's registration time is in seconds and the picker takes milliseconds; for
        // example, 86,400 opens the picker at 86,400,000 ms. InspectionDateSelectListener receives
        // the chosen date.
        DialogUtils.showDatePicker(this, ((VehicleInspectionCalculateView) contentView).getRegistrationTime() * 1000L, new InspectionDateSelectListener(this));
    }

    private void showAccidentPicker() {
        // If either field is null, both are rebuilt, so the dialog and the adapter stay paired.
        // Each picker then swaps in its own title and items.
        if (pickerDialog == null || optionAdapter == null) initOptionDialog();
        pickerDialog.setTitle("选择事故情况");
        optionAdapter.setItems(VehicleInspectionInfo.AccidentStatus.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);
        // 8 is the value of View.GONE, so the dialog's buttons are hidden and list taps go to
        // OptionItemClickListener.
        pickerDialog.setButtonsVisibility(8);
    }

    private void showVehicleTypePicker() {
        if (pickerDialog == null || optionAdapter == null) initOptionDialog();
        pickerDialog.setTitle("选择车辆类型");
        optionAdapter.setItems(VehicleInspectionInfo.VehicleKind.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);
        pickerDialog.setButtonsVisibility(8);
    }

    private void initOptionDialog() {
        // Inflated with a null parent because setCustomView places the view in the dialog, not in
        // this activity's layout.
        View rootView = getLayoutInflater().inflate(R.layout.simple_list, null);
        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        optionAdapter = new InspectionTypeAdapter(this, null);
        listView.setAdapter(optionAdapter);
        listView.setOnItemClickListener(new OptionItemClickListener(this));
        pickerDialog = new MessageDialog(this);
        pickerDialog.setCustomView(rootView);
    }

}
