/*
 * Shows one vehicle's insurance reminder details and keeps its push-reminder switch in sync with
 * the server and the device calendar. The vehicle id arrives as an intent extra. Vehicle data
 * comes from VehicleManager, either already cached or loaded by an init job. Either way
 * loadInsuranceInfo resolves the vehicle, matches its insurer in the default company list and
 * binds the view. Clicks open the edit screen, a quick-call dialog, a reminder-time note or fixed
 * web pages. Returning from editing with RESULT_OK rebinds the screen. Toggling the switch writes
 * the calendar first, then uploads the change, and rolls both back on failure.
 */
package cn.briletia.violation.mvp.presenter.remind;

import cn.briletia.martin.mvp.presenter.remind.EditInsuranceActivity;
import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;

import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.FileUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.model.beans.main.service.SimpleService;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSupplementaryInfo;
import cn.briletia.martin.model.event.violation.VehicleRemindInfoChangedEvent;

import app.vehicle.manager.VehicleManager;
import app.reminder.view.InsuranceReminderView;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import rx.functions.Action1;

public class VehicleInsuranceRemindActivity extends RewriteLifecycleActivity<InsuranceReminderView> implements CompoundButton.OnCheckedChangeListener {


    /**
     * Intent key read by loadInsuranceInfo; startEditInsurance passes the same literal string to
     * the edit screen.
     */
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";

    /**
     * Set in _onBuildInitJobSet and checked in _onCreate and _onCreateAndInitialized, so exactly
     * one of them calls loadInsuranceInfo.
     */
    private boolean hasCachedData = false;
    private Vehicle vehicle;
    private DialogHelper dialogHelper;

    /**
     * Replaced by the server's copy after a successful switch update, so later toggles work on the
     * latest data.
     */
    private VehicleInsuranceInfo insuranceInfo;
    /**
     * Null when the stored company name matches no default entry; the quick-call dialog then shows
     * no logo or phone and its call button does nothing.
     */
    private InsuranceCompany selectedCompany;
    private List<InsuranceCompany> insuranceCompanies;


    @Override
    public JobSet _onBuildInitJobSet() {
        // With vehicles already loaded no init job is needed and the screen binds in _onCreate;
        // otherwise the manager's load job runs first.
        hasCachedData = VehicleManager.getInstance().isLoaded();
        if (hasCachedData) {
            return null;
        } else {
            return JobSet.create().add(VehicleManager.getInstance().getLoadJob());
        }
    }


    private void loadInsuranceInfo() {
        // A missing extra yields -1, which is passed to findVehicle unchanged.
        int vehicleId = getIntent().getIntExtra(EXTRA_VEHICLE_ID, -1);
        this.vehicle = VehicleManager.getInstance().findVehicle(vehicleId);
        // Without a vehicle or its insurance info there is nothing to show, so the activity closes
        // instead of binding.
        if (this.vehicle == null) {
            finish();
            return;
        } else {
            insuranceInfo = this.vehicle.getInsurance_info();
            if (insuranceInfo == null) {
                finish();
                return;
            }
        }

        // Matches the stored company by exact name. With no match, selectedCompany is null and the
        // view is bound with it.
        insuranceCompanies = InsuranceCompany.defaultList();
        selectedCompany = null;
        for (InsuranceCompany insuranceCompany : insuranceCompanies) {
            if (insuranceCompany.getName().equals(insuranceInfo.getInsurance_company())) {
                selectedCompany = insuranceCompany;
                break;
            }
        }

        mViewIns.bind(insuranceInfo, selectedCompany);
    }


    @Override
    protected void _onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_edit_insurance:
                startEditInsurance();
                break;
            case R.id.btn_quick_call:
                showQuickCallDialog();
                break;
            case R.id.tv_remind_time:
                showRemindDialog();
                break;
            case R.id.tv_service_provider:
                openInsuranceService();
                break;
            // Each of these four buttons opens its own fixed link, and the questions entry below
            // opens one with the shared title string.
            case R.id.btn_taibao:
                RedirectUtils.openUrl(this, "http://u.carlinks.example/14O");
                break;
            case R.id.btn_dazhong:
                RedirectUtils.openUrl(this, "http://u.carlinks.example/14M");
                break;
            case R.id.btn_yinan:
                RedirectUtils.openUrl(this, "http://u.carlinks.example/14L");
                break;
            case R.id.btn_tianping:
                RedirectUtils.openUrl(this, "http://u.carlinks.example/14N");
                break;
            case R.id.tv_questions:
                String title = getResources().getString(R.string.share_title);
                RedirectUtils.openUrl(this, "http://u.carlinks.example/14P", title);
                break;
            default:
                super._onClick(view);
        }
    }

    private void openInsuranceService() {
        // The event is logged on every tap, even when the view has no service and nothing is
        // opened.
        LogManager.getInstance(AppContext.getInstance()).logEvent("1557");
        SimpleService service = mViewIns.getService();
        if (service != null) {
            RedirectUtils.openUrl(this, service.getUrl());
        }
    }
    private void showQuickCallDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_quick_call, null);
        ImageView logo = dialogView.findViewById(R.id.iv_logo);
        TextView companyIntro = dialogView.findViewById(R.id.tv_company_intro);
        // The dialog is built even when no company matched, leaving the layout's default logo and
        // text.
        if (selectedCompany != null) {
            logo.setImageResource(selectedCompany.getIconResId());
            companyIntro.setText(selectedCompany.getName() + " " + selectedCompany.getPhone());
        }

        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setTitle("快速报险");
        dialog.setNegativeButton("取消", null);
        dialog.setCustomView(dialogView);

        dialog.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked again at click time because the dialog may stay open while
                // selectedCompany is reassigned by a rebind.
                if (selectedCompany != null) {
                    FileUtils.callPhone(VehicleInsuranceRemindActivity.this, selectedCompany.getPhone());
                }
            }
        });
        dialogHelper.showDialog(dialog, true);
    }

    private void showRemindDialog() {
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setTitle("提醒时间");
        // The text is fixed; this dialog does not read the insurance dates.
        dialog.setMessage("到期前30天、10天、1天会提醒您");
        dialog.setPositiveButton("我知道了", null);
        dialogHelper.showDialog(dialog, true);
    }

    private void startEditInsurance() {
        Intent intent = new Intent(this, EditInsuranceActivity.class);
        // Request code 11 must match the check in onActivityResult, or the screen will not rebind
        // after an edit.
        intent.putExtra("extra_vehicle_id", vehicle.getVehicle_id());
        intent.putExtra("extra_is_edit", true);
        startActivityForResult(intent, 11);
    }


    @Override
    protected InsuranceReminderView getViewIns() {
        return new InsuranceReminderView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // Created before any click listener is attached, since every dialog here is shown through
        // it.
        dialogHelper = new DialogHelper(this);
        mViewIns.setClickListeners(this, R.id.iv_edit_insurance, R.id.btn_quick_call, R.id.tv_remind_time
                , R.id.tv_questions, R.id.btn_taibao, R.id.btn_dazhong, R.id.btn_yinan, R.id.btn_tianping
                , R.id.tv_service_provider);
        // Attached before any data is bound; onCheckedChanged dereferences insuranceInfo, so it
        // relies on no toggle arriving before loadInsuranceInfo has run.
        mViewIns.setPushCheckedListener(this);
        if (hasCachedData) {
            loadInsuranceInfo();
        }
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // The cached case was already bound in _onCreate, so binding here only happens after the
        // vehicle load job.
        if (!hasCachedData) {
            loadInsuranceInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code, or a cancelled edit, leaves the screen as it was and goes
        // straight to the superclass.
        if (requestCode == 11) {
            if (resultCode == Activity.RESULT_OK) {
                //重新进行页面绑定
                loadInsuranceInfo();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected int getExitAnim() {
        return R.anim.exit_to_right;
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Returning early when the flag already matches also stops the error callback's setChecked
        // from starting a second upload, because the flag is reverted before that call.
        if (insuranceInfo.isInsurance_push() == isChecked) {
            return;
        }
        // The flag is updated before the request so the uploaded insurance info carries the new
        // state; if the request fails it is reverted in the error callback.
        insuranceInfo.setInsurance_push(isChecked);
        // The calendar is only touched with WRITE_CALENDAR granted, but the server update below is
        // sent either way.
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
            //同步日历
            if (isChecked) {
                CalendarHelper.getInstance(AppContext.getInstance()).addInsuranceReminders(vehicle, insuranceInfo);
            } else {
                CalendarHelper.getInstance(AppContext.getInstance()).deleteEvents(insuranceInfo.getCalendar_ids());
            }
        }

        // Uploads the whole insuranceInfo object, whose push flag was just changed, for this
        // vehicle.
        ApiJob<VehicleSupplementaryInfo> updateJob = new ApiJob<VehicleSupplementaryInfo>(ApiRequests.updateSupplementaryInfo(vehicle.getVehicle_id(), null, this.insuranceInfo, 0));
        updateJob.setErrorToastEnabled(true);
        updateJob.setLoadingEnabled(false);
        updateJob.setSuccessHandler(new Action1<VehicleSupplementaryInfo>() {
            @Override
            public void call(VehicleSupplementaryInfo response) {
                // The server's insurance info is preferred when present; otherwise the locally
                // changed object is kept and stored.
                if (response != null && response.getInsurance_info() != null) {
                    insuranceInfo = response.getInsurance_info();
                }
                vehicle.setInsurance_info(insuranceInfo);
                // Saves the vehicle into the shared cache, then posts an event so other screens
                // can refresh this vehicle's reminders.
                VehicleManager.getInstance().updateVehicle(vehicle, false);
                EventBus.getDefault().post(new VehicleRemindInfoChangedEvent(vehicle.getVehicle_id()));
            }
        });
        updateJob.setErrorCallback(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Only reminders created by a failed enable are removed here; a failed disable
                // does not restore deleted events.
                if (isChecked && PermissionChecker.checkSelfPermission(AppContext.getInstance(), Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                    CalendarHelper.getInstance(AppContext.getInstance()).deleteEvents(insuranceInfo.getCalendar_ids());
                }
                // Reverting the flag before setChecked makes the re-entered onCheckedChanged see a
                // matching flag and return, e.g. a failed enable sets push to false, and then the
                // switch's unchecked state hits the guard.
                insuranceInfo.setInsurance_push(!isChecked);
                buttonView.setChecked(!isChecked);
            }
        });
        updateJob.execute();
    }
}
