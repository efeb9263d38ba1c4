/*
 * Lets the user set a vehicle's type, accident status and registration date, then asks the server
 * to compute inspection dates and stores the result on the vehicle. _onBuildInitJobSet decides
 * whether the vehicle list must be loaded first, and then either _onCreate or
 * _onCreateAndInitialized calls loadVehicle, which binds the vehicle's inspection info to the
 * view. The pickers and the date dialog change that object and the view, and calculate sends it
 * with the chosen date through createCalculateRequest. On success the vehicle is updated and an
 * event is posted. completeEdit then either hands RESULT_OK back to the caller or opens the
 * reminder screen.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;

import app.reminder.view.InspectionCalcView;
import app.vehicle.manager.VehicleManager;
import app.violation.ui.InspectionTypeAdapter;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.violation.activity.vehicle.InspectionInsuranceExplainDialog;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action1;

public class VehicleInspectionCalculateActivity extends RewriteLifecycleActivity<InspectionCalcView> {

    /**
     * Stays null until loadVehicle finds the vehicle whose id came in the intent.
     */
    Vehicle vehicle;
    /**
     * The object from getCopy, or a new one; the pickers change it in place and the calculate
     * request sends it.
     */
    VehicleInspectionInfo inspectionInfo;
    /**
     * isEdit is read from the intent in loadVehicle, and fromLocal is set in _onBuildInitJobSet.
     * Both stay false until then.
     */
    private boolean isEdit = false, fromLocal = false;

    /**
     * The picker dialog and its adapter are built once by initPicker and shared by both pickers.
     * Each picker swaps the title and the item list before showing the dialog.
     */
    DialogHelper dialogHelper;
    AlertDialog2 pickerDialog;
    InspectionTypeAdapter pickerAdapter;

    @Override
    public void _onCreate(Bundle savedInstance) {
        super._onCreate(savedInstance);

        dialogHelper = new DialogHelper(this);

        // All five views report to this activity, so their clicks arrive in _onClick.
        mViewIns.setClickListeners(this, R.id.select_vehicle_type, R.id.select_accident_status,
                R.id.select_license_time, R.id.btn_calculate, R.id.iv_licence_time_explain);

        // The vehicle is bound here only when the list is already in memory. Otherwise the load
        // job runs first.
        if (fromLocal) {
            loadVehicle();
        }

    }

    @Override
    protected void _onClick(View v) {
        // Ids not handled below go to the base class.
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
                // to super._onClick.
                calculate();
                // falls through to the default handling
            default:
                super._onClick(v);
                break;
        }
    }

    // loads the vehicles first unless they are already available
    @Override
    public JobSet _onBuildInitJobSet() {
        // This must run before _onCreate reads fromLocal. When the vehicles are already loaded, no
        // chain is returned and the vehicle is bound right away in _onCreate. Otherwise it is
        // bound once _onCreateAndInitialized fires.
        fromLocal = VehicleManager.getInstance().isLoaded();
        return fromLocal ? null : JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);

        // This only runs when the vehicles had to be fetched first. When fromLocal is true,
        // _onCreate has already bound the vehicle.
        if (!fromLocal)
            loadVehicle();
    }

    @Override
    protected InspectionCalcView getViewIns() {
        return new InspectionCalcView(this);
    }

    /**
     * Refills the shared list with accident statuses. The item click handler then sees their class
     * and sets accident_status.
     */
    private void showAccidentPicker() {
        if (pickerDialog == null ||
                pickerAdapter == null) {
            initPicker();
        }

        pickerDialog.setTitle("选择事故情况");
        pickerAdapter.setTypes(VehicleInspectionInfo.AccidentStatus.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Same as showAccidentPicker, but the list holds vehicle kinds, so a pick sets vehicle_kind.
     */
    private void showVehicleTypePicker() {
        if (pickerDialog == null
                || pickerAdapter == null) {
            initPicker();
        }

        pickerDialog.setTitle("选择车辆类型");
        pickerAdapter.setTypes(VehicleInspectionInfo.VehicleKind.getAllType());
        dialogHelper.showDialog(pickerDialog, true);
        pickerDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Inflates a plain list, sets the adapter and its click handler, and wraps it in an
     * AlertDialog2. An item that is neither type still triggers a rebind and closes the dialog.
     */
    private void initPicker() {
        View contentView = getLayoutInflater().inflate(R.layout.simple_list, null);
        ListView lv = contentView.findViewById(android.R.id.list);

        pickerAdapter = new InspectionTypeAdapter(this, null);
        lv.setAdapter(pickerAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The picked type goes into the inspection info copy and the rows show it.
                Object type = pickerAdapter.getItem(position);
                if (type instanceof VehicleInspectionInfo.AccidentStatus) {
                    inspectionInfo.setAccident_status(((VehicleInspectionInfo.AccidentStatus) type).getValue());
                } else if (type instanceof VehicleInspectionInfo.VehicleKind) {
                    inspectionInfo.setVehicle_kind(((VehicleInspectionInfo.VehicleKind) type).getValue());
                }
                mViewIns.bindInspectionInfo(inspectionInfo);
                pickerDialog.dismiss();
            }
        });
        pickerDialog = new AlertDialog2(this);
        pickerDialog.setCustomView(contentView);
    }

    private void calculate() {

        // The event is logged only on first-time setup, not when an existing reminder is being
        // edited.
        if (!isEdit)
            LogManager.getInstance(AppContext.getInstance()).logEvent("1556");

        // getYears holds the registration time in seconds. showDatePicker stores ts / 1000 there.
        // A value of zero or less is treated as no date picked, and no request is sent.
        if (mViewIns.getYears() <= 0) {
            dialogHelper.showMessage("请选择注册日期", true);
            return;
        }

        // true makes the success handler show its message before completeEdit.
        ApiJob<VehicleSupplementaryInfo> task = createCalculateRequest(mViewIns.getYears(), true);
        task.execute();
    }

    /**
     * In edit mode the caller gets RESULT_OK and reloads the vehicle, since the reminder screen
     * checks request code 11. Otherwise the reminder screen for this vehicle is opened, and this
     * screen finishes so Back does not return to it.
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
        // The seconds value becomes milliseconds for the picker. The long literal keeps the
        // product from overflowing int; for example 1,500,000,000 * 1000 needs a long.
        Dialogs.showDatePicker(this, mViewIns.getYears() * 1000l, new Dialogs.DateSelectListener() {
            @Override
            public void onDateSet2(DatePicker view, long ts) {
                // Milliseconds go back to seconds before the int cast. For example ts =
                // 1,500,000,000,000 is stored as 1,500,000,000.
                mViewIns.setYears((int) (ts / 1000));
            }
        });
    }

    private ApiJob<VehicleSupplementaryInfo> createCalculateRequest(final int registerDate,
                                                                    final boolean needShowSuccess) {

        // Sends only the inspection part, passes null for insurance, and includes the registration
        // date.
        ApiJob<VehicleSupplementaryInfo> task = new ApiJob<>(
                ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), inspectionInfo, null, registerDate));
        // When the request fails, an error toast is shown and no handler here runs, so the screen
        // stays open for another try.
        task.setErrorToastEnabled(true);

        //添加对话框info
        // The loading dialog is bound to the request through dialogHelper, so its lifetime follows
        // the request.
        task.setLoadingDialog(new LoadingDialog(this));
        task.setLoadingEnabled(true);
        dialogHelper.bindRequest(task);

        // Runs only on success, which is the only path that changes the vehicle and leaves the
        // screen.
        task.setSuccessHandler(new Action1<VehicleSupplementaryInfo>() {
            @Override
            public void call(VehicleSupplementaryInfo response) {
                // The server's inspection dates replace the copy, and the vehicle keeps them.
                if (response != null && response.getInspection_info() != null) {
                    inspectionInfo = response.getInspection_info();
                }
                // When the reply has no inspection info, the locally edited object is stored
                // instead.
                vehicle.setInspection_info(inspectionInfo);
                // Keeps the date the user picked, which was sent in the same request.
                vehicle.registration_time = registerDate;
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                // Other screens that listen for this event learn which vehicle's reminder data
                // changed.
                EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
                if (needShowSuccess) {
                    dialogHelper.showMessage("计算成功", true);
                }
                completeEdit();
            }
        });

        return task;
    }

    /**
     * isEdit is read here rather than in _onCreate, so it stays false until the vehicle is bound.
     * A missing id extra gives -1, and when findVehicle returns null the screen closes.
     */
    private void loadVehicle() {
        isEdit = getIntent().getBooleanExtra("extra_is_edit", false);
        int id = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleManager.getInstance().findVehicle(id);

        if (vehicle == null) {
            finish();
            return;
        }

        // With no inspection info yet, the screen starts from an empty object, and the user fills
        // it through the pickers.
        VehicleInspectionInfo inspection = vehicle.getInspection_info();
        if (inspection != null)
            this.inspectionInfo = inspection.getCopy();
        else
            this.inspectionInfo = new VehicleInspectionInfo();

        mViewIns.bindInspectionInfo(inspectionInfo);
        mViewIns.setYears(vehicle.registration_time);
    }

    /**
     * Opens the explanation dialog in its inspection variant.
     */
    private void showInsuranceExplain() {
        InspectionInsuranceExplainDialog dialog
                = new InspectionInsuranceExplainDialog(this, InspectionInsuranceExplainDialog.Type.TYPE_INSPECTION);
        dialogHelper.showDialog(dialog, true);
    }
}
