package cn.briletia.martin.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import cn.briletia.common.net.task.RequestTask;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.net.OrderRequestFactory;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.repo.VehicleRepo;
import cn.briletia.martin.mvp.presenter.base.BaseActivity;
import cn.briletia.martin.mvp.view.InspectionRemindView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.widget.ListDialog;

import java.util.List;

/**
 * Shows one vehicle's inspection reminder state. The switch turns on calendar reminders, turns
 * them off, and syncs the push flag to the server.
 */
public class VehicleInspectionRemindActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private DialogHelper dialogHelper;

    Vehicle vehicle;
    VehicleInspectionInfo inspectionInfo;
    private boolean fromLocal = false;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        dialogHelper = new DialogHelper(this);

        ((InspectionRemindView) mvpView).setClickListener((View.OnClickListener) this,
                new int[]{R.id.refresh,
                R.id.tv_show_remind_guide,
                R.id.iv_remind_question,
                R.id.inspection_intro_1,
                R.id.inspection_intro_2,
                R.id.inspection_intro_3,
                R.id.iv_inspection_ad});
        ((InspectionRemindView) mvpView).setOnCheckedChangeListener(this);

        if (fromLocal) {
            loadVehicle();
        }

    }

    @Override
    protected void onViewClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                editInspection();
                break;
            case R.id.iv_remind_question:
                showRemindHint();
                break;
            case R.id.tv_show_remind_guide:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14P",
                        getResources().getString(R.string.open_push_guide_title));
                break;
            case R.id.inspection_intro_1:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14I");
                break;
            case R.id.inspection_intro_2:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14J");
                break;
            case R.id.inspection_intro_3:
                RedirectUtils.redirect(this, "http://u.shortlink.example/14K");
                break;
            case R.id.iv_inspection_ad:
                openAd();
                break;
            default:
                super.onViewClick(v);
                break;
        }
    }

    @Override
    public JobSet getRxTransformer() {
        // This works the same way as in the calculate screen. It decides whether initViews or
        // onDataLoaded binds the vehicle.
        fromLocal = VehicleRepo.getInstance().isLoaded();
        return fromLocal ? null : JobSet.create().add(VehicleRepo.getInstance().loadVehicles());
    }

    @Override
    public void onDataLoaded(List data) {
        super.onDataLoaded(data);
        if (!fromLocal)
            loadVehicle();
    }

    protected InspectionRemindView createView() {
        return new InspectionRemindView(this);
    }

    @Override
    protected BaseView createBaseView() {
        return createView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 11 matches editInspection. The vehicle is only reloaded after the edit
        // screen reports RESULT_OK.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            loadVehicle();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showRemindHint() {
        ListDialog dialog = new ListDialog(this);
        dialog.setTitle("提醒时间");
        dialog.setMessage("到期前90天、前30天、前10天、前1天会提醒您");
        dialog.setPositiveButton("我知道了", null);
        dialogHelper.showDialog(dialog, true);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The guard skips callbacks where the flag already matches, such as when the view sets the
        // switch from loaded data. This avoids duplicate calendar writes and duplicate requests.
        if (inspectionInfo.isInspection_push() != isChecked) {

            // This changes the vehicle's own inspection info object directly, not a copy. The flag
            // is flipped before the request, and RemindErrorListener is given the new state.
            inspectionInfo.setInspection_push(isChecked);

            if (isChecked) {
                CalendarHelper.getInstance(Application.getAppContext()).addReminders(vehicle, inspectionInfo);
            } else {
                CalendarHelper.getInstance(Application.getAppContext()).removeReminders(inspectionInfo.getCalendar_ids());
            }

            RequestTask<VehicleSupplementaryInfo> requestTask =
                    new RequestTask<>(OrderRequestFactory.createUpdateRequest(vehicle.getVehicle_id(), inspectionInfo, null, 0));
            requestTask.setShowErrorMessage(true);
            requestTask.setShowSuccessMessage(false);

            requestTask.setCallback(new RemindSuccessListener(this));
            requestTask.addCallback(new RemindErrorListener(this, isChecked));
            requestTask.execute();

        }
    }

    private void editInspection() {
        Intent intent = new Intent(this, VehicleInspectionCalculateActivity.class);
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_is_edit", true);
        startActivityForResult(intent, 11);
    }

    private void loadVehicle() {
        int id = getIntent().getIntExtra("extra_vehicle_id", -1);
        // A missing id, an unknown vehicle, or a vehicle with no inspection info each close the
        // screen. Without these checks, onCheckedChanged would have no info to work on.
        if (id == -1) {
            finish();
            return;
        }

        vehicle = VehicleRepo.getInstance().getVehicle(id);

        if (vehicle == null) {
            finish();
            return;
        }

        inspectionInfo = vehicle.getInspection_info();
        if (inspectionInfo == null) {
            finish();
            return;
        }

        ((InspectionRemindView) mvpView).setInspectionInfo(inspectionInfo);
    }

    private void openAd() {

        // The log line is written on every tap, even when the view has no ad to open.
        ServiceLogger.getInstance(Application.getAppContext()).log("1555");

        SimpleService ad = ((InspectionRemindView) mvpView).getAdService();
        if (ad != null)
            RedirectUtils.redirect(this, ad.getUrl());
    }

}
