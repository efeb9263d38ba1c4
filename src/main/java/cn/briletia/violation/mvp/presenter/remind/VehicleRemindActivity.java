/*
 * Shows one vehicle's insurance, inspection and recall reminders and reacts to the view's action
 * callbacks. The vehicle id from the launching intent is looked up in VehicleManager at creation,
 * and the screen closes at once if it is unknown. The same id filters later
 * VehicleRemindInfoChangedEvent posts, so only this vehicle's cards are redrawn. Edit clicks open
 * detail or setup screens. Confirm clicks go through updateRemindInfo, which clears old calendar
 * events, reports the item handled to the server, stores the returned info and re-adds reminders,
 * chaining updateInspectionInfo for inspection. Recall actions open the query or result screens,
 * mark the current notice ignored after a confirm dialog, or pick a brand and save it through
 * ModifyVehicleInfoTask.
 */
package cn.briletia.violation.mvp.presenter.remind;

import cn.briletia.martin.mvp.presenter.VehicleInspectionCalculateActivity;
import cn.briletia.martin.mvp.presenter.VehicleInspectionRemindActivity;
import cn.briletia.martin.mvp.presenter.remind.EditInsuranceActivity;
import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.core.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.activity.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.recall.RecallNews;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;
import cn.briletia.violation.model.event.violation.ViolationNoticeEvent;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryResultActivity;

import app.reminder.view.VehicleRemindView;
import app.vehicle.listener.VehicleActionListener;
import app.vehicle.manager.VehicleManager;
import app.vehicle.util.VehicleTimeUtil;
import app.violation.vehicle.task.ModifyVehicleInfoTask;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class VehicleRemindActivity extends RewriteLifecycleActivity<VehicleRemindView> implements VehicleActionListener {
    /**
     * Shared loading dialog; jobs are attached to it, and it is dismissed from their success and
     * error callbacks.
     */
    private DialogHelper progressDialog;
    private TextView closeButton;
    private int secondaryTextColor;
    /**
     * Latest update jobs, kept so _onDestroy can cancel them; each new update overwrites its
     * field.
     */
    private ApiJob<VehicleSupplementaryInfo> inspectionRequest;
    private ApiJob insuranceRequest;

    /**
     * Intent key for the vehicle id. It is read in _onCreate and onRemindInfoChanged and passed on
     * to each detail or edit screen.
     */
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";

    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives -1. If no vehicle matches, the activity finishes and returns
        // before any view setup or EventBus registration.
        int vehicleId = intent.getIntExtra(EXTRA_VEHICLE_ID, -1);
        Vehicle vehicle = VehicleManager.getInstance().findVehicle(vehicleId);

        if (vehicle == null) {
            finish();
            return;
        }

        progressDialog = new DialogHelper(this);
        // The view routes card clicks back to this activity's listener methods.
        mViewIns.setActionListener(this);
        mViewIns.setTitle("爱车提醒");
        mViewIns.setLeftButton("", false);
        secondaryTextColor = AppContext.getContext().getResources().getColor(R.color.text_color_secondary);
        closeButton = mViewIns.addRightTextButton("关闭", secondaryTextColor);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mViewIns.showVehicle(vehicle);
        // refreshRemindInfo is the same call used later to redraw after events and brand changes.
        mViewIns.refreshRemindInfo(this, vehicle);

        // Registered only when a vehicle was found, and unregistered in _onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        EventBus.getDefault().unregister(this);
        // Any update job started from this screen is cancelled along with it.
        TaskUtils.cancelJob(insuranceRequest);
        TaskUtils.cancelJob(inspectionRequest);
    }

    protected int getEnterAnim() {
        return R.anim.slide_in_right;
    }

    protected int getExitAnim() {
        return R.anim.slide_out_bottom;
    }

    @Override
    protected VehicleRemindView getViewIns() {
        return new VehicleRemindView(this);
    }

    @Override
    public void onInsuranceEditClick(Vehicle vehicle, boolean isEmpty) {
        LogManager.getInstance(AppContext.getContext()).logEvent("1688");

        if (!isEmpty) {
            // A negative offset always gives the due name; a non-negative one gives it only if
            // isWithinInsuranceDays accepts it. For example, offset -3 picks the due name whatever
            // the window is.
            int offset = VehicleTimeUtil.insuranceDayOffset(vehicle);
            String eventName;
            if (offset < 0 || VehicleTimeUtil.isWithinInsuranceDays(offset)) {
                eventName = "爱车提醒页面-保险到期状态";
            } else {
                eventName = "爱车提醒页面-保险未到期状态";
            }
            addSensorClickEvent(eventName);
            Intent intent = new Intent(VehicleRemindActivity.this, VehicleInsuranceRemindActivity.class);
            intent.putExtra(EXTRA_VEHICLE_ID, vehicle.getVehicle_id());
            startActivity(intent);
        } else {
            // With no insurance set yet, the edit screen opens instead of the reminder detail
            // screen.
            addSensorClickEvent("爱车提醒页面-添加保险状态");

            Intent intent = new Intent(VehicleRemindActivity.this, EditInsuranceActivity.class);
            intent.putExtra(EXTRA_VEHICLE_ID, vehicle.getVehicle_id());
            startActivity(intent);
        }
    }

    @Override
    public void onInsuranceConfirmClick(Vehicle vehicle) {
        addSensorClickEvent("爱车提醒页面-确认已续保按钮");

        // false selects the insurance branch of updateRemindInfo.
        updateRemindInfo(vehicle, false);
        LogManager.getInstance(this).logEvent("2077");
    }

    @Override
    public void onInspectionEditClick(Vehicle vehicle, boolean isEmpty) {
        LogManager.getInstance(AppContext.getContext()).logEvent("1689");
        if (!isEmpty) {
            int offset = VehicleTimeUtil.inspectionDayOffset(vehicle);
            String eventName;
            // Same rule as for insurance, using the inspection offset and isWithinInspectDays.
            if (offset < 0 || VehicleTimeUtil.isWithinInspectDays(offset)) {
                eventName = "爱车提醒页面-年检到期状态";
            } else {
                eventName = "爱车提醒页面-年检未到期状态";
            }
            addSensorClickEvent(eventName);

            Intent intent = new Intent(VehicleRemindActivity.this, VehicleInspectionRemindActivity.class);
            intent.putExtra(EXTRA_VEHICLE_ID, vehicle.getVehicle_id());
            startActivity(intent);
        } else {
            addSensorClickEvent("爱车提醒页面-添加年检状态");

            // With no inspection set yet, the calculation screen opens to set it up.
            Intent intent = new Intent(VehicleRemindActivity.this, VehicleInspectionCalculateActivity.class);
            intent.putExtra(EXTRA_VEHICLE_ID, vehicle.getVehicle_id());
            startActivity(intent);
        }
    }

    @Override
    public void onInspectionConfirmClick(Vehicle vehicle) {
        // true selects the inspection branch. Unlike the insurance confirm, no click event is sent
        // here.
        updateRemindInfo(vehicle, true);
    }

    @Override
    public void onQueryOtherVehicleRecalledState(Vehicle vehicle) {
        addSensorClickEvent("爱车提醒页面-召回查询按钮");
        Intent intent = new Intent(VehicleRemindActivity.this, VehicleReCallQueryActivity.class);
        intent.putExtra("extra_key_need_check_notifacation", false);
        startActivity(intent);
    }

    @Override
    public void onShowRecalledResult(Vehicle vehicle) {
        // Returns unless recall info exists and reports a recall.
        if (vehicle == null || vehicle.getVehicle_recall_info() == null || !vehicle.getVehicle_recall_info().is_recall()) {
            return;
        }

        // Status 1 is the value markRecallIgnored stores after the server accepts the ignore
        // request.
        if (vehicle.getVehicle_recall_info().getRecall_status() == 1) { // 爱车不再提醒召回信息
            return;
        }

        addSensorClickEvent("爱车提醒页面-有召回状态");

        Intent intent = new Intent(VehicleRemindActivity.this, SafePointActivity.class);
        intent.putExtra("extra_key_query_recall_vehicle", new ReCallVehicle(vehicle));
        intent.putExtra("extra_intent_class", VehicleReCallQueryResultActivity.class);
        startActivity(intent);
    }

    @Override
    public void onNotRemindRecallState(final Vehicle vehicle) {
        // Only the positive button sends the ignore request; the negative one just logs an event.
        Dialog dialog = new MessageDialog.Builder(this).setTitle("温馨提示").setMessage("本次召回信息我已经了解，不用再提醒该条召回信息，请继续为我查询新的召回信息").setNegativeButton("仍需提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                LogManager.getInstance(AppContext.getContext()).logEvent("1801");
            }
        }).setPositiveButton("不再提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                markRecallIgnored(vehicle);
                LogManager.getInstance(AppContext.getContext()).logEvent("1802");
            }
        }).create();
        dialog.show();
        // Touching outside closes the dialog without running either button handler.
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAddRecallRemind(Vehicle vehicle) {
        addSensorClickEvent("爱车提醒页面-添加召回状态");

        openVehicleBrandChooser(vehicle);
    }

    @Subscribe
    public void onRemindInfoChanged(VehicleRemindInfoChangedEvent event) {
        // The id is read again from the launching intent. Events for other vehicles are dropped,
        // so only this vehicle's remind info is redrawn.
        Intent intent = getIntent();
        int vehicleId = intent.getIntExtra(EXTRA_VEHICLE_ID, -1);
        if (vehicleId == event.vehicleId) {
            Vehicle vehicle = VehicleManager.getInstance().findVehicle(vehicleId);
            mViewIns.refreshRemindInfo(this, vehicle);
        }
    }

    @Override
    public void _onResume() {
        super._onResume();

        // Sent on every resume, so returning from a child screen counts as another page view.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道")
                .putString(AnalyticsEventKeys.Common.pageName, "爱车提醒页面")
                .send();
    }

    /**
     * The page name is fixed; only the element name varies per click.
     */
    public void addSensorClickEvent(String eventName) {
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "爱车提醒页面")
                .putString(AnalyticsEventKeys.Common.elementName, eventName)
                .send();
    }

    private void markRecallIgnored(final Vehicle vehicle) {
        // newsId stays 0 when the list is null or empty; otherwise only the first news entry's id
        // is sent.
        List<RecallNews> newsList = vehicle.getVehicle_recall_info().getRecall_news();
        int newsId = 0;
        if (newsList != null && newsList.size() > 0) {
            newsId = newsList.get(0).getNews_id();
        }
        // Same endpoint as updateRemindInfo uses, but with the first two flags false and the third
        // true. The news id goes last, where updateRemindInfo passes 0.
        ApiRequest recallRequest = ApiRequests.updateSupplementaryHandled(vehicle.getVehicle_id(), false, false, true, newsId);
        ApiJob recallRequestJob = new ApiJob<>(recallRequest);
        // The job shows its own LoadingDialog and is also attached to progressDialog.
        recallRequestJob.getStatusConfig().setLoadingDialog(new LoadingDialog(this));
        progressDialog.attachJob(recallRequestJob);
        recallRequestJob.onSuccess(new Action1() {
            @Override
            public void call(Object o) {
                // On success the status is set to 1 and the vehicle is saved, so
                // onShowRecalledResult stops opening the result screen for it. The event makes
                // onRemindInfoChanged redraw this screen.
                vehicle.getVehicle_recall_info().setRecall_status(1);
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
            }
        }).execute();
    }

    private void openVehicleBrandChooser(Vehicle vehicle) {
        Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
        intent.putExtra(EXTRA_VEHICLE_ID, vehicle.getVehicle_id());
        // 101 ties this launch to the check in onActivityResult; change both together.
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that returns data is handled; super still runs for every result.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            SelectedVehicleBrandInfo brandInfo = (SelectedVehicleBrandInfo) data.getSerializableExtra("extra_result_selected_info");
            if (brandInfo == null) {
                return;
            }
            // The vehicle is found by the id in the result, not the intent's id. Its type, brand
            // and sub-type are set before the task saves it.
            Vehicle vehicle = VehicleManager.getInstance().findVehicle(brandInfo.getVehicleId());
            vehicle.setVehicle_type(brandInfo.getVehicleType());
            vehicle.setVehicle_brand(brandInfo.getVehicleBrand());
            vehicle.setVehicle_sub_type(brandInfo.getVehicleSubType());

            ModifyVehicleInfoTask task = new ModifyVehicleInfoTask(this, vehicle);
            task.setMessage("");
            task.setListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object data) {
                    // The task's returned vehicle, not the locally edited one, is stored and
                    // drawn, and a violation notice event is posted. onFail does nothing, so the
                    // screen is not redrawn on failure.
                    Vehicle vehicle = (Vehicle) ((ModifyVehicleInfoTask) task).getResult();
                    VehicleManager.getInstance().updateVehicle(vehicle, false);
                    EventBus.getDefault().post(new ViolationNoticeEvent());
                    mViewIns.refreshRemindInfo(VehicleRemindActivity.this, vehicle);
                }

                @Override
                public void onFail(BaseTask task, Object data) {
                }
            });
            task.execute();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Marks insurance (isInspection false) or inspection (true) as handled on the server,
     * returning at once if the vehicle or the chosen info is null. On success the returned info
     * replaces the local one and the vehicle is saved. Reminders are then rebuilt, an event is
     * posted and the view shows the update.
     */
    private void updateRemindInfo(final Vehicle vehicle, final boolean isInspection) {
        if (vehicle == null) {
            return;
        }

        if (isInspection && vehicle.getInspection_info() == null) {
            return;
        } else if (!isInspection && vehicle.getInsurance_info() == null) {
            return;
        }

        // Old calendar events for the item are deleted before the request is sent, whatever its
        // outcome, and only when write-calendar is granted.
        if (PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PermissionChecker.PERMISSION_GRANTED) {
            CalendarHelper helper = CalendarHelper.getInstance(AppContext.getContext());
            helper.deleteEvents(isInspection ? vehicle.getInspection_info().getCalendar_ids() : vehicle.getInsurance_info().getCalendar_ids());
        }
        ApiRequest updateRemindRequest = ApiRequests.updateSupplementaryHandled(vehicle.getVehicle_id(), isInspection, !isInspection, false, 0);
        // Stored in insuranceRequest for both kinds, so _onDestroy cancels it either way.
        insuranceRequest = new ApiJob<VehicleSupplementaryInfo>(updateRemindRequest).onSuccess(new Action1<VehicleSupplementaryInfo>() {
            @Override
            public void call(VehicleSupplementaryInfo info) {
                if (isInspection) {
                    // Only the info for the confirmed kind is replaced from the response.
                    vehicle.setInspection_info(info.getInspection_info());
                } else {
                    vehicle.setInsurance_info(info.getInsurance_info());
                }
                VehicleManager.getInstance().updateVehicle(vehicle, false);

                if (isInspection) {
                    // updateInspectionInfo adds the calendar reminders and uploads the info.
                    // Passing true makes it dismiss progressDialog itself on every exit.
                    updateInspectionInfo(vehicle, true);
                } else {

                    // 将保险截止日期加入日历中
                    if (PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PermissionChecker.PERMISSION_GRANTED) {
                        // Insurance has no follow-up request, so the dialog is dismissed right
                        // after the reminders are added.
                        CalendarHelper helper = CalendarHelper.getInstance(AppContext.getContext());
                        helper.addInsuranceReminders(vehicle, vehicle.getInsurance_info());
                    }

                    progressDialog.dismiss();
                }

                // With EventBus's default posting mode, onRemindInfoChanged runs during this post
                // and refreshes the screen before showRemindUpdated is called.
                EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id(), isInspection ? VehicleRemindInfoChangedEvent.RemindKind.INSPECTION : VehicleRemindInfoChangedEvent.RemindKind.INSURANCE));
                mViewIns.showRemindUpdated(VehicleRemindActivity.this, vehicle, isInspection);
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                progressDialog.dismiss();
            }
        });
        // The job's own loading UI is off; the LoadingDialog shown through progressDialog is used
        // instead. Both success branches and the error handler dismiss it.
        insuranceRequest.setLoadingEnabled(false);
        progressDialog.attachJob(insuranceRequest);
        progressDialog.showDialog(new LoadingDialog(VehicleRemindActivity.this), true);
        insuranceRequest.execute();
    }

    /**
     * Adds inspection calendar reminders when write-calendar is granted and uploads the vehicle's
     * inspection info. isNeedUpdateUI decides whether each exit dismisses progressDialog,
     * including the early return when the info is missing.
     */
    private void updateInspectionInfo(Vehicle vehicle, boolean isNeedUpdateUI) {
        if (vehicle == null) {
            return;
        }
        final Vehicle currentVehicle = vehicle;
        if (vehicle.getInspection_info() == null) {
            if (isNeedUpdateUI) {
                progressDialog.dismiss();
            }
            return;
        }
        // Final copy, so the error handler deletes events using this same object's calendar ids.
        final VehicleInspectionInfo inspectionInfo = vehicle.getInspection_info();

        // Reminders are added before the upload. If the upload fails, the error handler removes
        // events by this info's calendar ids.
        if (PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PermissionChecker.PERMISSION_GRANTED) {
            CalendarHelper helper = CalendarHelper.getInstance(AppContext.getContext());
            helper.addInspectionReminders(vehicle, vehicle.getInspection_info());
        }

        // Kept in inspectionRequest so _onDestroy can cancel it. The job toasts its errors, but
        // its loading UI is off.
        inspectionRequest = new ApiJob<>(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), inspectionInfo, null, 0));
        inspectionRequest.setErrorToastEnabled(true);
        inspectionRequest.setLoadingEnabled(false);
        final boolean isNeedDismissProgress = isNeedUpdateUI;
        inspectionRequest.onSuccess(new Action1<VehicleSupplementaryInfo>() {
            @Override
            public void call(VehicleSupplementaryInfo info) {
                // A null response or missing inspection info keeps the local info, yet the vehicle
                // is still saved.
                if (info != null && info.getInspection_info() != null) {
                    currentVehicle.setInspection_info(info.getInspection_info());
                }
                VehicleManager.getInstance().updateVehicle(currentVehicle, false);
                if (isNeedDismissProgress) {
                    progressDialog.dismiss();
                }
            }
        });

        inspectionRequest.setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (PermissionChecker.checkSelfPermission(AppContext.getContext(), Manifest.permission.WRITE_CALENDAR) == PermissionChecker.PERMISSION_GRANTED) {
                    CalendarHelper helper = CalendarHelper.getInstance(AppContext.getContext());
                    helper.deleteEvents(inspectionInfo.getCalendar_ids());
                }
                if (isNeedDismissProgress) {
                    progressDialog.dismiss();
                }
            }
        });

        inspectionRequest.execute();
    }
}
