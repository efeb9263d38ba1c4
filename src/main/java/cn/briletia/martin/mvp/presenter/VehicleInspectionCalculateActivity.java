package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.briletia.common.net.task.RequestTask;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.violation.vehicle.InspectionInsuranceExplainDialog;
import cn.briletia.martin.net.OrderRequestFactory;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.repo.VehicleRepo;
import cn.briletia.martin.mvp.adapter.SelectionAdapter;
import cn.briletia.martin.mvp.presenter.base.BaseActivity;
import cn.briletia.martin.mvp.view.InspectionCalculateView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.DatePickerUtils;
import cn.briletia.martin.widget.ListDialog;
import cn.briletia.martin.widget.TaskProgressDialog;

import java.util.List;

/**
 * Lets the user set the vehicle type, accident status and registration date of one vehicle, then
 * sends them as an update request. The work runs on a copy of the vehicle's inspection info.
 */
public class VehicleInspectionCalculateActivity extends BaseActivity {

    Vehicle vehicle;
    VehicleInspectionInfo inspectionInfo;
    private boolean isEdit = false, fromLocal = false;

    DialogHelper dialogHelper;
    ListDialog pickerDialog;
    SelectionAdapter pickerAdapter;

    @Override
    public void initViews(Bundle savedInstance) {
        super.initViews(savedInstance);

        dialogHelper = new DialogHelper(this);

        ((InspectionCalculateView) mvpView).setClickListener(this, R.id.select_vehicle_type, R.id.select_accident_status,
                R.id.select_license_time, R.id.btn_calculate, R.id.iv_licence_time_explain);

        if (fromLocal) {
            loadVehicle();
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
                showDatePicker();
                break;
            case R.id.iv_licence_time_explain:
                showInsuranceExplain();
                break;
            case R.id.btn_calculate:
                // There is no break here, so after the request is started the click also goes on
                // to super.onViewClick.
                calculate();
                // falls through to the default handling
            default:
                super.onViewClick(v);
                break;
        }
    }

    // loads the vehicles first unless they are already available
    @Override
    public JobSet getRxTransformer() {
        // This must run before initViews reads fromLocal. When the repo is already loaded, no
        // chain is returned and the vehicle is bound right away in initViews. Otherwise it is
        // bound once onDataLoaded fires.
        fromLocal = VehicleRepo.getInstance().isLoaded();
        return fromLocal ? null : JobSet.create().add(VehicleRepo.getInstance().loadVehicles());
    }

    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);

        // This only runs when the vehicles had to be fetched first. When fromLocal is true,
        // initViews has already bound the vehicle.
        if (!fromLocal)
            loadVehicle();
    }

    protected InspectionCalculateView createView() {
        return new InspectionCalculateView(this);
    }

    @Override
    protected BaseView createBaseView() {
        return createView();
    }

    private void showAccidentPicker() {
        // Both pickers share one dialog and one adapter. They are built on first use, and after
        // that each picker only changes the title and the items.
        if (pickerDialog == null ||
                pickerAdapter == null) {
            initPicker();
        }

        pickerDialog.setTitle("选择事故情况");
        pickerAdapter.setItems(VehicleInspectionInfo.AccidentStatus.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);

        pickerDialog.setButtonsVisibility(View.GONE);
    }

    private void showVehicleTypePicker() {
        if (pickerDialog == null
                || pickerAdapter == null) {
            initPicker();
        }

        pickerDialog.setTitle("选择车辆类型");
        pickerAdapter.setItems(VehicleInspectionInfo.VehicleKind.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);

        pickerDialog.setButtonsVisibility(View.GONE);
    }

    private void initPicker() {
        View contentView = getLayoutInflater().inflate(R.layout.simple_list, null);
        ListView lv = (ListView) contentView.findViewById(android.R.id.list);

        pickerAdapter = new SelectionAdapter(this, null);
        lv.setAdapter(pickerAdapter);
        lv.setOnItemClickListener(new PickerItemClickListener(this));
        pickerDialog = new ListDialog(this);
        pickerDialog.setCustomView(contentView);
    }

    private void calculate() {

        // The log line is only written for a new entry, not when an existing one is edited.
        if (!isEdit)
            ServiceLogger.getInstance(Application.getAppContext()).log("1556");

        // The registration time is in seconds, and zero or a negative value means nothing has been
        // picked yet. Without this check, no request is built for an unset date.
        if (((InspectionCalculateView) mvpView).getRegistrationTime() <= 0) {
            dialogHelper.showMessage("请选择注册日期", true);
            return;
        }

        RequestTask<VehicleSupplementaryInfo> task = createCalculateRequest(((InspectionCalculateView) mvpView).getRegistrationTime(), true);
        task.execute();
    }

    /**
     * In edit mode this hands RESULT_OK back to the caller, whose onActivityResult reloads the
     * vehicle. A new entry instead opens the reminder screen for the same vehicle id. Both paths
     * close this screen.
     */
    final void completeEdit() {
        if (isEdit) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(this, VehicleInspectionRemindActivity.class);
            intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
            startActivity(intent);
            finish();
        }
    }

    private void showDatePicker() {
        // The view keeps seconds and the picker takes milliseconds, so 1500000000 becomes
        // 1500000000000. The 1000l literal makes the product a long, so it cannot overflow int.
        DatePickerUtils.showDatePickerDialog(this, ((InspectionCalculateView) mvpView).getRegistrationTime() * 1000l, new DatePickedListener(this));
    }

    private RequestTask<VehicleSupplementaryInfo> createCalculateRequest(int registerDate,
                                                                         final boolean needShowSuccess) {

        // Sends only the inspection part, passes null for insurance, and includes the registration
        // date. The success dialog choice goes to CalculateSuccessListener, not to the task
        // config.
        RequestTask<VehicleSupplementaryInfo> task = new RequestTask<>(
                OrderRequestFactory.createUpdateRequest(vehicle.getVehicle_id(), inspectionInfo, null, registerDate));
        task.getConfig().setShowErrorMessage(true).setShowSuccessMessage(false);

        //添加对话框info
        TaskProgressDialog pd = new TaskProgressDialog(this);
        // The progress dialog is bound to the task through dialogHelper, so its lifetime follows
        // the request.
        dialogHelper.showDialog(pd, false);
        dialogHelper.bindTask(task);

        task.setCallback(new CalculateSuccessListener(this, registerDate, needShowSuccess));
        task.addCallback(new CalculateCompleteListener(this))
                .addCallback(new CalculateErrorListener(this));

        return task;
    }

    private void loadVehicle() {
        // The edit flag is read here, not in initViews, so it is only set once a vehicle has been
        // looked up. An id that is missing or unknown closes the screen.
        isEdit = getIntent().getBooleanExtra("extra_is_edit", false);
        int id = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleRepo.getInstance().getVehicle(id);

        if (vehicle == null) {
            finish();
            return;
        }

        VehicleInspectionInfo inspection = vehicle.getInspection_info();
        // The copy keeps the picker changes off the stored vehicle until the update request has
        // run. Without inspection info, the screen starts from an empty one.
        if (inspection != null)
            this.inspectionInfo = inspection.getCopy();
        else
            this.inspectionInfo = new VehicleInspectionInfo();

        ((InspectionCalculateView) mvpView).setInspectionInfo(inspectionInfo);
        ((InspectionCalculateView) mvpView).setRegistrationTime(vehicle.registration_time);
    }

    private void showInsuranceExplain() {
        InspectionInsuranceExplainDialog dialog
                = new InspectionInsuranceExplainDialog(this, InspectionInsuranceExplainDialog.Type.TYPE_INSPECTION);
        dialogHelper.showDialog(dialog, true);
    }
}
