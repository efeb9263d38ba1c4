/*
 * Collects a driver license number, a 12-digit archive number, a receive date and an optional
 * remark, and saves them with a server request. In edit mode it fills the form from the license
 * passed in the intent, masks the numbers when that license's status is non-zero, and offers
 * deletion. A successful save or delete is written into the license list held by RemoteConfig
 * before the activity finishes with RESULT_OK or RESULT_DELETED. Every dialog and request job goes
 * through one DialogHelper, which is created in _onCreate and released in _onDestroy, where the
 * pending save job is also cancelled.
 */
package cn.briletia.violation.mvp.presenter;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import app.license.view.LicenseQueryView;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.mvp.dialog.ImageDialog;
import cn.briletia.violation.model.beans.violation.driverLicensePoint.DriverLicense;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements the date-set callback itself, so the picker built in showDatePicker writes the chosen
 * date straight into the form.
 */
public class CollectDriverLicenseActivity extends RewriteLifecycleActivity<LicenseQueryView>
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Intent extra: when true, the form is filled from EXTRAS_DRIVER_LICENSE and a delete menu
     * item is added.
     */
    public static final String EXTRAS_EDIT_MODE = "EXTRAS_EDIT_MODE";
    /**
     * Used both ways: read in _onCreate as the license to edit, and after a successful add, set on
     * this activity's own intent with the server's copy before that intent is returned through
     * setResult.
     */
    public static final String EXTRAS_DRIVER_LICENSE = "EXTRAS_DRIVER_LICENSE";
    /**
     * When true, a successful add only returns to the caller; otherwise the inquiry screen is
     * started as well.
     */
    public static final String EXTRAS_FROM_INQUIRY_PAGE = "EXTRAS_FROM_INQUIRY_PAGE";

    private DatePickerDialog datePickerDialog;

    /**
     * Kept as a field so that _onDestroy can cancel a save still in flight; the delete job is kept
     * only in a local variable.
     */
    private ApiJob<DriverLicense> driverLicenseRequest;
    private LoadingDialog loadingDialog;
    private DialogHelper progressHelper;
    private boolean editMode;
    /**
     * The license passed in through the intent. It supplies the real numbers behind masked fields,
     * the row id in edit mode and the push flag.
     */
    private DriverLicense driverLicense;

    /**
     * A result code distinct from RESULT_OK, so the caller can tell a removal from a save.
     */
    public static final int RESULT_DELETED = 101;
    /**
     * One dialog is shared by the three help buttons; each click only swaps its image before
     * showing it.
     */
    private ImageDialog hintDialog;

    /**
     * Each key is built from its own preference name, so the first successful add and the first
     * successful edit are each logged once.
     */
    private static final String addFirstSubmitKey = PrefKeys.buildKey("pref_key_first_submit_successfully");
    private static final String editFirstSubmitKey = PrefKeys.buildKey("pref_key_edit_first_submit_successfully");

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_collect_form_submit:
                submitForm();
                break;
            case R.id.button_clear_plate:
                // The view's plate field holds the license number and its engine field the archive
                // number, which is how submitForm reads them.
                mViewIns.setPlateNumber(null);
                break;
            case R.id.button_clear_engine:
                mViewIns.setEngineNumber(null);
                break;
            case R.id.text_query_date:
                showDatePicker();
                break;
            case R.id.btn_license_help:
                hintDialog.setImageRes(R.drawable.bg_licence_plate1);
                progressHelper.showDialog(hintDialog, true);
                break;
            case R.id.btn_license_help_2:
                hintDialog.setImageRes(R.drawable.ic_guide_get_driver_license);
                progressHelper.showDialog(hintDialog, true);
                break;
            case R.id.btn_license_help_3:
                hintDialog.setImageRes(R.drawable.ic_guide_get_archive_number_2);
                progressHelper.showDialog(hintDialog, true);
                break;
            case R.id.menu_licence_delete:
                showDeleteDialog();
                // falls through to the base handling
            default:
                super._onClick(v);
                break;
        }
    }

    /**
     * Deletion runs only from the positive button; the negative button has no listener.
     */
    private void showDeleteDialog() {
        AlertDialog2 dialog = new AlertDialog2.Builder(this).setTitle2("提示").setMessage("确定删除驾驶证?")
                .setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteDriverLicense();
                    }
                }).create();
        progressHelper.showDialog(dialog, true);
    }

    private void deleteDriverLicense() {
        // Needs driverLicense to be set, which holds in edit mode, the only mode that adds the
        // delete menu item.
        ApiRequest request = ApiRequests.deleteDriverLicense(driverLicense.getRow_id());
        ApiJob<Object> requestJob = new ApiJob<Object>(request);
        requestJob.getStatusConfig().setShowing(true).setDialog(loadingDialog, true);
        progressHelper.attachJob(requestJob);

        requestJob.setOnSuccess(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // The cached list is updated before finish, so the caller's refresh reads a list
                // without this row.
                removeDriverLicense(driverLicense);
                progressHelper.showMessage("删除成功", true);
                setResult(RESULT_DELETED);
                finish();
            }
        }).execute();
    }

    private void submitForm() {
        String driverLicenseID = mViewIns.getPlateNumber();
        String ownerDocument = mViewIns.getEngineNumber();
        // A value that still contains '*' is the masked text from fillForm and skips validation;
        // any other value must pass the ID-card check.
        if (!driverLicenseID.contains("*") && !MartinStringUtils.isValidIdCard(driverLicenseID)) {
            progressHelper.showMessage("请输入18位正确驾驶证号码", true);
            return;
        }
        // The archive number must be exactly 12 characters that parse as a long. For example,
        // '012345678901' passes, but '01234567890A' falls back to the -1 default and is rejected.
        if (!ownerDocument.contains("*") && (StringUtils.isBlank(ownerDocument) || ownerDocument.length() != 12 ||
                MartinStringUtils.parseLongOrDefault(ownerDocument, -1L) == -1L)) {
            progressHelper.showMessage("请输入12位正确档案编号", true);
            return;
        }
        // A date of 0 means no date has been picked or filled in yet.
        if (mViewIns.getQueryDate() == 0) {
            progressHelper.showMessage("请输入驾驶证领证日期", true);
            return;
        }

        DriverLicense driverLicense = new DriverLicense();
        // Masked input is replaced by the stored original, so the saved record carries the full
        // numbers and not the asterisks.
        driverLicense.setDriver_license_id(driverLicenseID.contains("*") ? this.driverLicense.getDriver_license_id() : driverLicenseID);
        driverLicense.setDocument_num(ownerDocument.contains("*") ? this.driverLicense.getDocument_num() : ownerDocument);
        // Milliseconds are converted to seconds, the unit that fillForm multiplies back by 1000.
        // For example, 1,500,000,000,000 ms is stored as 1,500,000,000.
        driverLicense.setReceive_time((int) (mViewIns.getQueryDate() / 1000));

        // An edit keeps the existing push setting; a new license defaults to 1.
        driverLicense.setAllow_push(this.driverLicense != null ? this.driverLicense.getAllow_push() : 1);
        String remark = mViewIns.getFrameNumber();
        if (StringUtils.isNotBlank(remark)) {
            driverLicense.setRemark(remark);
        }
        // Only an edit carries the existing row id; an add leaves it unset.
        if (editMode) {
            driverLicense.setRow_id(this.driverLicense.getRow_id());
        }

        driverLicenseRequest = new ApiJob<DriverLicense>(ApiRequests.saveDriverLicense(driverLicense));
        DialogOptions statusConfig = driverLicenseRequest.getStatusConfig();
        statusConfig.setShowing(true);
        statusConfig.setDialog(loadingDialog, true);
        // The job shows these texts for server codes -1 and 1220 in place of its default messages.
        statusConfig.putMessage(-1, "数据保存失败，请重试", true);
        statusConfig.putMessage(1220, "您已添加过此驾驶证");
        progressHelper.attachJob(driverLicenseRequest);
        driverLicenseRequest.setOnSuccess(new Action1<DriverLicense>() {
            @Override
            public void call(DriverLicense licenseResult) {
                // The cached list is updated first, so any screen that reads RemoteConfig after
                // finish sees the saved license.
                saveDriverLicense(licenseResult);
                if (editMode) {
                    // Each flag is set before its event is logged, so the event fires only on the
                    // first successful edit or add on this install.
                    if (!PreferenceUtils.getBoolean(editFirstSubmitKey)) {
                        PreferenceUtils.putBoolean(editFirstSubmitKey, true);
                        LogManager.getInstance(CollectDriverLicenseActivity.this).logEvent("1579");
                    }
                } else {
                    if (!PreferenceUtils.getBoolean(addFirstSubmitKey)) {
                        PreferenceUtils.putBoolean(addFirstSubmitKey, true);
                        LogManager.getInstance(CollectDriverLicenseActivity.this).logEvent("1578");
                    }
                    // The returned intent is this activity's own intent, so the caller reads the
                    // server's copy under EXTRAS_DRIVER_LICENSE.
                    getIntent().putExtra(EXTRAS_DRIVER_LICENSE, licenseResult);
                    // When the inquiry screen opened this form, returning the result is enough;
                    // from anywhere else the inquiry screen is started to show the new license.
                    if (!getIntent().getBooleanExtra(EXTRAS_FROM_INQUIRY_PAGE, false)) {
                        Intent intent = new Intent(CollectDriverLicenseActivity.this, DriverLicenseInquiryPointActivity.class);
                        startActivity(intent);
                    }
                }
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }
        }).execute();
    }

    /**
     * Matches by row id. A license not found leaves the list unchanged, but the config is still
     * applied again.
     */
    private void removeDriverLicense(DriverLicense driverLicense) {
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenses = config.getDrive_license();
        int i = indexOfLicense(driverLicense, licenses);
        if (i != -1) {
            licenses.remove(i);
        }
        config.setDrive_license(licenses);
        RemoteConfig.getInstance().applyConfig(config, false);
    }

    /**
     * Replaces the entry with the same row id, or appends one if none matches; a missing list
     * starts empty. For example, with row ids [3, 7], saving 7 replaces index 1 and saving 9
     * appends a third entry.
     */
    private void saveDriverLicense(DriverLicense driverLicense) {
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenses = config.getDrive_license();
        if (licenses == null) {
            licenses = new ArrayList<DriverLicense>();
        }

        int i = indexOfLicense(driverLicense, licenses);
        if (i != -1) {
            licenses.set(i, driverLicense);
        } else {
            licenses.add(driverLicense);
        }
        config.setDrive_license(licenses);
        RemoteConfig.getInstance().applyConfig(config, false);
    }

    /**
     * Opens on today's date, and the max date is set to now so that a future receive date can't be
     * picked. A new dialog is built on each click.
     */
    private void showDatePicker() {
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTime);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        datePickerDialog = new DatePickerDialog(this, this, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(currentTime);
        progressHelper.showDialog(datePickerDialog, true);
    }

    @Override
    protected LicenseQueryView getViewIns() {
        return new LicenseQueryView(this);
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        loadingDialog = new LoadingDialog(this);
        progressHelper = new DialogHelper(this);
        hintDialog = new ImageDialog(this);

        mViewIns.setClickListeners(this, R.id.btn_collect_form_submit, R.id.button_clear_plate,
                R.id.button_clear_engine, R.id.btn_license_help, R.id.btn_license_help_2, R.id.btn_license_help_3,
                R.id.text_query_date);

        editMode = getIntent().getBooleanExtra(EXTRAS_EDIT_MODE, false);
        driverLicense = (DriverLicense) getIntent().getSerializableExtra(EXTRAS_DRIVER_LICENSE);

        if (editMode) {
            mViewIns.addDeleteMenuItem();
            // The delete listener is registered only after the menu item exists.
            mViewIns.setClickListeners(this, R.id.menu_licence_delete);
            fillForm();
        }
    }

    /**
     * Masking keeps the first 3 and last 4 characters and keeps the total length: an 18-character
     * license number gets 11 asterisks, and a 12-character archive number gets 5.
     */
    private void fillForm() {
        if (driverLicense != null) {
            String driverLicenseNumber = driverLicense.getDriver_license_id();
            String driverId = driverLicense.getDocument_num();

            if (driverLicense.getStatus() != 0) {
                driverLicenseNumber = driverLicenseNumber.substring(0, 3) + "***********" + driverLicenseNumber
                        .substring(driverLicenseNumber.length() - 4);
                driverId = driverId.substring(0, 3) + "*****" + driverId
                        .substring(driverId.length() - 4);
            }
            mViewIns.setPendingClear(driverLicense.getStatus() != 0);
            mViewIns.setPlateNumber(driverLicenseNumber);
            mViewIns.setEngineNumber(driverId);
            // Stored seconds are converted back to the milliseconds the view works in.
            mViewIns.setQueryDate(driverLicense.getReceive_time() * 1000L);
            mViewIns.setFrameNumber(driverLicense.getRemark());
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Callbacks that arrive while the picker view isn't on screen are ignored.
        if (!view.isShown()) {
            return;
        }
        // Only the year, month and day are set, so the hour, minute and second of the moment of
        // the callback stay in the stored value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        mViewIns.setQueryDate(calendar.getTimeInMillis());
    }

    /**
     * A linear search by row id that returns the first match, or -1 if none matches.
     */
    private int indexOfLicense(DriverLicense license, List<DriverLicense> driverLicenseList) {
        for (int i = 0; i < driverLicenseList.size(); i++) {
            if (driverLicenseList.get(i).getRow_id() == license.getRow_id()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void _onDestroy() {
        // The helper is released and the save job cancelled before the base teardown, so a late
        // success callback doesn't run against a finished screen.
        progressHelper.release();
        TaskUtils.cancelJob(driverLicenseRequest);
        super._onDestroy();
    }

    @Override
    public void _onResume() {
        super._onResume();
        // The page name sent depends on editMode, so adding and editing are tracked as separate
        // pages.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, editMode? "编辑驾驶证页面" : "添加驾驶证页面").send();
    }
}
