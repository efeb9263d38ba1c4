/*
 * Lets the user set a vehicle's insurance expiry time and insurer, then saves them to the server
 * and to local vehicle storage. On start it either uses vehicles that are already loaded or waits
 * for a load job, and both paths end in loadInsuranceInfo, which finds the vehicle by the intent
 * id and fills the form. The date picker and the company list write into the insuranceInfo field
 * and redraw the view. The save button checks both values, adds calendar reminders and uploads; on
 * success it updates the vehicle, posts a change event and either returns to the caller or moves
 * on to the reminder screen.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import app.reminder.view.InsuranceEditView;
import app.vehicle.manager.VehicleManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.activity.vehicle.InspectionInsuranceExplainDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action1;

public class EditInsuranceActivity extends RewriteLifecycleActivity<InsuranceEditView> {

    /**
     * Read from the "extra_is_edit" extra in loadInsuranceInfo. When true, the screen was opened
     * to change existing info, so openRemindOrFinish returns RESULT_OK instead of opening the
     * reminder screen.
     */
    boolean isEdit = false;
    Vehicle vehicle;
    private DialogHelper dialogHelper;
    /**
     * The working values shown in the form. The picker and the company list change this object,
     * and it is set on the vehicle only in the save success handler.
     */
    VehicleInsuranceInfo insuranceInfo;

    @Override
    protected InsuranceEditView getViewIns() {
        return new InsuranceEditView(this);
    }

    protected int getExitAnim() {
        return R.anim.slide_out_to_right;
    }

    private boolean dataReady = false;

    @Override
    public JobSet _onBuildInitJobSet() {
        // Records whether the vehicles were already loaded; _onCreate and _onCreateAndInitialized
        // both read this flag so loadInsuranceInfo runs exactly once, whichever path supplies the
        // data.
        dataReady = VehicleManager.getInstance().isLoaded();
        // A null job set means nothing has to be loaded first; otherwise the vehicle load job runs
        // before _onCreateAndInitialized.
        return dataReady ? null : JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        if (!dataReady) {
            loadInsuranceInfo();
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(this);

        mViewIns.setClickListeners(this, R.id.select_insurance_time, R.id.select_insurance_company, R.id.iv_insurance_time_explain, R.id.btn_save);
        if (dataReady) {
            loadInsuranceInfo();
        }
    }

    /**
     * The vehicle id defaults to -1 when the extra is absent. An id that findVehicle cannot match
     * ends the screen with finish, and showInfo is never called.
     */
    private void loadInsuranceInfo() {
        isEdit = getIntent().getBooleanExtra("extra_is_edit", false);
        int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
        vehicle = VehicleManager.getInstance().findVehicle(vehicleId);
        if (vehicle == null) {
            finish();
        } else {
            VehicleInsuranceInfo entry = vehicle.getInsurance_info();
            // A vehicle with no insurance info yet starts from a new VehicleInsuranceInfo, so the
            // form and submitInsurance have an object to work on.
            if (entry != null) {
                insuranceInfo = entry.getCopy();
            } else {
                insuranceInfo = new VehicleInsuranceInfo();
            }
            mViewIns.showInfo(insuranceInfo);
        }
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.select_insurance_time:
                showInsuranceTimePicker();
                break;
            case R.id.iv_insurance_time_explain:
                showExplainDialog();
                break;
            case R.id.select_insurance_company:
                openCompanyList();
                break;
            case R.id.btn_save:
                submitInsurance();
                break;
            default:
                super._onClick(v);
        }
    }

    private void showExplainDialog() {
        InspectionInsuranceExplainDialog dialog = new InspectionInsuranceExplainDialog(this, InspectionInsuranceExplainDialog.Type.TYPE_INSURANCE);
        dialogHelper.showDialog(dialog, true);
    }


    private void submitInsurance() {
        // A zero expiry time counts as not chosen. The time is checked before the company, so only
        // the first missing value is reported.
        if (insuranceInfo.getNext_insurance_time() == 0) {
            dialogHelper.showMessage("请选择保险到期时间", true);
        } else if (StringUtils2.isEmpty(insuranceInfo.getInsurance_company())) {
            dialogHelper.showMessage("请选择保险公司", true);
        } else {
            //日历
            CalendarHelper.getInstance(AppContext.getInstance()).addInsuranceReminders(vehicle, insuranceInfo);
            //上传
            ApiJob<VehicleSupplementaryInfo> request = new ApiJob<>(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), null, insuranceInfo, 0));
            request.setErrorToastEnabled(true);
            request.setLoadingEnabled(true);
            request.setLoadingDialog(new LoadingDialog(this));
            dialogHelper.bindRequest(request);
            request.setSuccessHandler(new Action1<VehicleSupplementaryInfo>() {
                @Override
                public void call(VehicleSupplementaryInfo response) {
                    // The vehicle keeps the saved insurance info, the server's copy where it sent one.
                    if (response != null && response.getInsurance_info() != null) {
                        insuranceInfo = response.getInsurance_info();
                    }
                    vehicle.setInsurance_info(insuranceInfo);
                    VehicleManager.getInstance().updateVehicle(vehicle, false);
                    // The event is posted after the local update, so a subscriber that reads the
                    // vehicle back from VehicleManager sees the new insurance info.
                    EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
                    openRemindOrFinish();
                }
            });
            request.execute();
        }
    }

    /**
     * Ends the save flow. Both branches call finish, so in create mode pressing Back from the
     * reminder screen does not return to this form.
     */
    final void openRemindOrFinish() {
        if (isEdit) {//编辑模式跳转结束
            setResult(RESULT_OK);
            finish();
        } else {//创建模式，跳转提醒设置
            Intent it = new Intent(this, cn.briletia.violation.mvp.presenter.remind.VehicleInsuranceRemindActivity.class);
            it.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
            startActivity(it);
            finish();
        }
    }

    private void openCompanyList() {
        Intent it = new Intent(this, InsuranceCompanyListActivity.class);
        // The current company is sent under "extra_cnsurance_company_name", the same key that
        // InsuranceCompanyListActivity reads and writes back, so the list can start at it. The
        // request code 12 is the one onActivityResult matches.
        it.putExtra("extra_cnsurance_company_name", insuranceInfo.getInsurance_company());
        startActivityForResult(it, 12);
    }

    private void showInsuranceTimePicker() {
        // The stored time is in seconds and the picker works in milliseconds, hence the * 1000L
        // here and the / 1000 on return. For example, a pick of 86,400,000 ms is stored as 86,400.
        // The L suffix makes the product a long, so scaling an int seconds value cannot overflow.
        Dialogs.showDatePickerWithLimit(this, insuranceInfo.getNext_insurance_time() * 1000L, new Dialogs.DateSelectListener() {
            @Override
            public void onDateSet2(DatePicker view, long ts) {
                insuranceInfo.setNext_insurance_time(ts / 1000);
                mViewIns.showInfo(insuranceInfo);
            }
        }, true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 12 from openCompanyList is handled here. A result other than
        // RESULT_OK, such as backing out of the list, leaves the company unchanged. Any other
        // request code goes to the superclass.
        switch (requestCode) {
            case 12:
                if (resultCode == RESULT_OK) {
                    String companyName = data.getStringExtra("extra_cnsurance_company_name");
                    insuranceInfo.setInsurance_company(companyName);
                    mViewIns.showInfo(insuranceInfo);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
