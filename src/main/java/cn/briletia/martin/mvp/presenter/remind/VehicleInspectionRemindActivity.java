/*
 * Shows a vehicle's inspection reminder state and lets the user switch reminders on or off,
 * recalculate, or open guide and info pages. The vehicle comes from VehicleRepository, which is
 * loaded first when needed, and the screen closes if the id, the vehicle or its inspection info is
 * missing. Toggling the switch updates the push flag, adds or removes calendar reminders and
 * uploads the info. The refresh button opens VehicleInspectionCalculateActivity in edit mode and
 * reloads the vehicle when it returns RESULT_OK.
 */
package cn.briletia.martin.mvp.presenter.remind;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.remind.VehicleInspectionRemindView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.CalendarReminderManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.List;

public class VehicleInspectionRemindActivity extends BasePresenterActivity implements CompoundButton.OnCheckedChangeListener {

    Vehicle vehicle;
    /**
     * Holds what getInspection_info returned, taken without getCopy, unlike in the calculator.
     * onCheckedChanged changes its push flag directly.
     */
    VehicleInspectionInfo inspectionInfo;
    private DialogHelper dialogHelper;

    @Override
    protected BaseView createView() {
        return createRemindView();
    }

    protected VehicleInspectionRemindView createRemindView() {
        return new VehicleInspectionRemindView(this);
    }

    @Override
    protected int getExitAnim() {
        return R.anim.slide_out_to_right;
    }


    private boolean dataReady = false;

    @Override
    public JobSet createLoadRequest() {
        // As in the calculator, the flag picks whether onListLoaded or initialize calls
        // loadVehicle. onActivityResult also calls loadVehicle after a recalculation.
        dataReady = VehicleRepository.getInstance().isLoaded();
        return dataReady ? null : JobSet.create().add(VehicleRepository.getInstance().loadVehicles());
    }

    @Override
    public void onListLoaded(List list) {
        super.onListLoaded(list);
        if (!dataReady) loadVehicle();
    }

    @Override
    public void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        dialogHelper = new DialogHelper(this);
        ((VehicleInspectionRemindView) contentView).setClickListeners((View.OnClickListener) this, R.id.refresh, R.id.tv_show_remind_guide, R.id.iv_remind_question, R.id.inspection_intro_1, R.id.inspection_intro_2, R.id.inspection_intro_3,R.id.iv_inspection_ad);
        ((VehicleInspectionRemindView) contentView).setOnCheckedChangeListener(this);
        if (dataReady) loadVehicle();
    }

    /**
     * Unlike the calculator, a vehicle without inspection info is not given a new one here; the
     * screen closes instead.
     */
    private void loadVehicle() {
        int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
        if (vehicleId == -1) {
            finish();
            return;
        }
        vehicle = VehicleRepository.getInstance().getVehicle(vehicleId);
        if (vehicle == null) {
            finish();
            return;
        }
        inspectionInfo = vehicle.getInspection_info();
        if (inspectionInfo == null) {
            finish();
            return;
        }
        ((VehicleInspectionRemindView) contentView).setInspectionInfo(inspectionInfo);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Acts only when the switch differs from the stored flag, so a call that reports the value
        // already stored makes no calendar change and no upload.
        if (inspectionInfo.isInspection_push() != isChecked) {
            // The flag is set before the calendar step and the upload, so the request carries the
            // new value.
            inspectionInfo.setInspection_push(isChecked);
            // Switching on adds calendar reminders for the vehicle. Switching off removes the
            // events whose ids getCalendar_ids returns.
            if(isChecked) {
                //设置提醒
                CalendarReminderManager.getInstance(Application.getAppContext()).addReminder(vehicle, inspectionInfo);
            } else {
                //取消提醒
                CalendarReminderManager.getInstance(Application.getAppContext()).removeReminders(inspectionInfo.getCalendar_ids());
            }
            //上传
            ApiJob request = new ApiJob(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), inspectionInfo, null, 0));
            // The whole inspection info is uploaded with 0 for the registration time and no
            // loading indicator. RemindFinishListener is told which state was requested.
            request.setShowErrorToast(true);
            request.setShowLoading(false);
            request.setListener(new RemindSuccessListener(this));
            request.addCallback(new RemindFinishListener(this, isChecked));
            request.execute();
        }
    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                openCalculate();
                break;
            case R.id.iv_remind_question:
                showRemindTip();
                break;
            case R.id.tv_show_remind_guide:
                // These cases open fixed links through RedirectUtils. Only the push guide passes a
                // title, from the same string resource that RemindSwitchActivity uses.
                RedirectUtils.redirect(this, "http://link.example/14P", getResources().getString(R.string.open_push_guide_title));
                break;
            case R.id.inspection_intro_1:
                RedirectUtils.redirect((Context) this, "http://link.example/14I");
                break;
            case R.id.inspection_intro_2:
                RedirectUtils.redirect((Context) this, "http://link.example/14J");
                break;
            case R.id.inspection_intro_3:
                RedirectUtils.redirect((Context) this, "http://link.example/14K");
                break;
            case R.id.iv_inspection_ad:
                openAdDetail();
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    private void openAdDetail() {
        // The usage log is written on every tap, before checking whether the view has an ad. With
        // no ad, nothing opens.
        ServiceLogger.getInstance(Application.getAppContext()).log("1555");
        SimpleService ad = ((VehicleInspectionRemindView) contentView).getInspectionAd();
        if(ad!=null) {
            RedirectUtils.redirect((Context) this, ad.getUrl());
        }
    }

    /**
     * A fixed explanation dialog whose text says reminders come 90, 30, 10 and 1 day before
     * expiry.
     */
    private void showRemindTip() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("提醒时间");
        dialog.setMessage("到期前90天、前30天、前10天、前1天会提醒您");
        dialog.setPositiveButton("我知道了", null);
        dialogHelper.showDialog(dialog,true);
    }

    private void openCalculate() {
        Intent intent = new Intent(this, VehicleInspectionCalculateActivity.class);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        // Edit mode makes the calculator return RESULT_OK instead of opening another reminder
        // screen. The request code 11 is the one onActivityResult checks.
        intent.putExtra("extra_is_edit", true);
        startActivityForResult(intent, 11);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful recalculation the vehicle is read again, so the view shows the
        // updated info. The superclass is called in every case.
        if(requestCode == 11 && resultCode == RESULT_OK) {
            loadVehicle();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
