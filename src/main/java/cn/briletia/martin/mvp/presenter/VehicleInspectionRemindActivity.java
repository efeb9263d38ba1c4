/*
 * Shows a vehicle's inspection reminder and lets the user switch reminder push on or off,
 * recalculate the dates, or open help pages and an ad. Vehicle loading uses the same two paths as
 * the calculate screen: _onCreate binds the vehicle when the list is in memory, otherwise
 * _onCreateAndInitialized does. Toggling the switch changes the flag and the device calendar
 * events at once and then sends the inspection info to the server. Success stores the reply on the
 * vehicle and posts a change event. Failure restores the flag and the calendar and rebinds the
 * view. Recalculating opens the calculate screen in edit mode with request code 11, and an OK
 * result reloads the vehicle.
 */
package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import app.reminder.view.InspectionReminderView;
import app.vehicle.manager.VehicleManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action1;

/**
 * Listens to the push switch through onCheckedChanged.
 */
public class VehicleInspectionRemindActivity extends RewriteLifecycleActivity<InspectionReminderView> implements CompoundButton.OnCheckedChangeListener {

    private DialogHelper dialogHelper;

    /**
     * vehicle and inspectionInfo are set by loadVehicle. inspectionInfo is the vehicle's own
     * object until a successful reply replaces it.
     */
    Vehicle vehicle;
    VehicleInspectionInfo inspectionInfo;
    private boolean fromLocal = false;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        dialogHelper = new DialogHelper(this);

        mViewIns.setClickListeners((View.OnClickListener) this,
                R.id.tv_recalculate,
                R.id.tv_show_remind_guide,
                R.id.iv_remind_question,
                R.id.inspection_intro_1,
                R.id.inspection_intro_2,
                R.id.inspection_intro_3,
                R.id.iv_inspection_thumbnail);
        // Switch changes go to onCheckedChanged.
        mViewIns.setPushCheckedListener(this);

        if (fromLocal) {
            loadVehicle();
        }

    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recalculate:
                editInspection();
                break;
            case R.id.iv_remind_question:
                showRemindHint();
                break;
            case R.id.tv_show_remind_guide:
                // Opens the push-guide page with a title taken from resources.
                RedirectUtils.openUrl(this, "http://u.shortlink.example/14P",
                        getResources().getString(R.string.open_push_guide_title));
                break;
            // Each intro item opens its own fixed page.
            case R.id.inspection_intro_1:
                RedirectUtils.openUrl(this, "http://u.shortlink.example/14I");
                break;
            case R.id.inspection_intro_2:
                RedirectUtils.openUrl(this, "http://u.shortlink.example/14J");
                break;
            case R.id.inspection_intro_3:
                RedirectUtils.openUrl(this, "http://u.shortlink.example/14K");
                break;
            case R.id.iv_inspection_thumbnail:
                openAd();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // This works the same way as in the calculate screen. It decides whether _onCreate or
        // _onCreateAndInitialized binds the vehicle.
        fromLocal = VehicleManager.getInstance().isLoaded();
        return fromLocal ? null : JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        if (!fromLocal)
            loadVehicle();
    }

    @Override
    protected InspectionReminderView getViewIns() {
        return new InspectionReminderView(this);
    }

    /**
     * Request code 11 comes from editInspection. Reloading picks up the vehicle that the calculate
     * screen saved through VehicleManager.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 11 && resultCode == RESULT_OK) {
            loadVehicle();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A static dialog listing when reminders fire.
     */
    private void showRemindHint() {
        MessageDialog dialog = new MessageDialog.Builder(this).setTitle("提醒时间")
                .setMessage("到期前90天、前30天、前10天、前1天会提醒您")
                .setPositiveButton("我知道了", null).create();
        dialogHelper.showDialog(dialog, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
        // Only a real change starts a request. If the error path's rebind moves the switch back,
        // the flag already matches, so no second request starts.
        if (inspectionInfo.isInspection_push() != isChecked) {

            // This changes the vehicle's own inspection info object directly, not a copy. The flag
            // is flipped before the request; a failed request restores the flag and the calendar
            // events.
            inspectionInfo.setInspection_push(isChecked);

            if (isChecked) {
                CalendarHelper.getInstance(AppContext.getInstance()).addInspectionReminders(vehicle, inspectionInfo);
            } else {
                CalendarHelper.getInstance(AppContext.getInstance()).deleteEvents(inspectionInfo.getCalendar_ids());
            }

            // Sends null for insurance and 0 in the registration-date slot, where the calculate
            // screen sends the picked date.
            ApiJob<VehicleSupplementaryInfo> requestTask =
                    new ApiJob<>(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), inspectionInfo, null, 0));
            requestTask.setErrorToastEnabled(true);
            // No loading dialog is shown, so the switch stays responsive while the request runs.
            requestTask.setLoadingEnabled(false);
            requestTask.setSuccessHandler(new Action1<VehicleSupplementaryInfo>() {
                @Override
                public void call(VehicleSupplementaryInfo response) {
                    if (response != null && response.getInspection_info() != null) {
                        // The reply replaces the field, so later toggles compare against the
                        // server's object.
                        inspectionInfo = response.getInspection_info();
                    }
                    vehicle.setInspection_info(inspectionInfo);
                    VehicleManager.getInstance().updateVehicle(vehicle, false);
                    EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
                }
            });
            requestTask.setErrorCallback(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Undoes each step in reverse: the flag goes back, the calendar change is
                    // reversed, and the view is rebound to the restored state.
                    inspectionInfo.setInspection_push(!isChecked);
                    if (isChecked) {
                        CalendarHelper.getInstance(AppContext.getInstance()).deleteEvents(inspectionInfo.getCalendar_ids());
                    } else {
                        CalendarHelper.getInstance(AppContext.getInstance()).addInspectionReminders(vehicle, inspectionInfo);
                    }
                    mViewIns.bindInspectionInfo(inspectionInfo);
                }
            });
            requestTask.execute();

        }
    }

    /**
     * extra_is_edit makes the calculate screen return RESULT_OK instead of opening a new reminder
     * screen.
     */
    private void editInspection() {
        Intent intent = new Intent(this, VehicleInspectionCalculateActivity.class);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_is_edit", true);
        startActivityForResult(intent, 11);
    }

    /**
     * The screen closes when the id extra is missing, the vehicle is not found, or the vehicle has
     * no inspection info yet. Calculated info is required before anything can be shown.
     */
    private void loadVehicle() {
        int id = getIntent().getIntExtra("extra_vehicle_id", -1);
        if (id == -1) {
            finish();
            return;
        }

        vehicle = VehicleManager.getInstance().findVehicle(id);

        if (vehicle == null) {
            finish();
            return;
        }

        inspectionInfo = vehicle.getInspection_info();
        if (inspectionInfo == null) {
            finish();
            return;
        }

        mViewIns.bindInspectionInfo(inspectionInfo);
    }

    /**
     * Logs the event first, then opens the ad's url only when the view holds a service.
     */
    private void openAd() {

        LogManager.getInstance(AppContext.getInstance()).logEvent("1555");

        SimpleService ad = mViewIns.getService();
        if (ad != null)
            RedirectUtils.openUrl(this, ad.getUrl());
    }

}
