/*
 * Collects a driver license number, archive number, award date and remark, either for a new
 * license or, when started with the edit extras, for an existing one whose numbers may first be
 * shown masked. Clicks arrive in onViewClick and lead to guide images, field clearing, the date
 * picker, submitForm or the delete confirmation. submitForm checks the fields, sends a save
 * request and, on success, upserts the returned license into the RemoteConfig license list before
 * picking a result or a next page. deleteLicense removes the entry from that list and finishes
 * with result 101. One DialogHelper shows every dialog and toast and is released in onRelease,
 * where the pending save job is also cancelled.
 */
package cn.briletia.martin.mvp.presenter;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.rx.OnSuccess;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.violation.driverLicensePoint.DriverLicense;
import cn.briletia.martin.mvp.dialog.GuideImageDialog;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.CollectDriverLicenseView;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.widget.LicenseDatePickerDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CollectDriverLicenseActivity extends BasePresenterActivity implements DatePickerDialog.OnDateSetListener {

    static final String PREF_KEY_FIRST_SUBMIT =
            PrefKeys.buildKey("pref_key_first_submit_successfully");
    static final String PREF_KEY_FIRST_SUBMIT_SUCCESSFULLY =
            PrefKeys.buildKey("pref_key_first_submit_successfully");

    /**
     * Shows toasts, guide images and dialogs, and each request job is added to it; it is created
     * in onInit and released in onRelease, so no click path may run before onInit.
     */
    DialogHelper toastManager;

    private LicenseDatePickerDialog datePickerDialog;
    private GuideImageDialog guideImageHelper;
    /**
     * Last save job, kept so onRelease can cancel it if the activity goes away while the request
     * runs.
     */
    private ApiJob<DriverLicense> submitRequest;
    private LoadingDialog loadingDialog;

    @Override
    protected BaseView createView() {
        return createContentView();
    }

    /**
     * Both are read from the intent in onInit: editMode enables the delete button and carries the
     * row id into a save, and driverLicense supplies the real numbers when masked fields are
     * submitted.
     */
    boolean editMode;
    DriverLicense driverLicense;
    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // The helpers are built before any click listener is bound, since the click paths use
        // toastManager or guideImageHelper.
        loadingDialog = new LoadingDialog(this);
        toastManager = new DialogHelper(this);
        guideImageHelper = new GuideImageDialog(this);
        ((CollectDriverLicenseView) contentView).bindClickListener(this, R.id.btn_create_or_edit,
                R.id.btn_clear_driver_license_number_input,
                R.id.btn_clear_archives_number_input,
                R.id.btn_driver_license_number_guide,
                R.id.btn_archives_number_guide,
                R.id.btn_award_date_guide,
                R.id.txt_license_award_date);

        // Both extras come from the inquiry page's edit action; without them the page stays in
        // create mode and driverLicense is null.
        editMode = getIntent().getBooleanExtra("EXTRAS_EDIT_MODE", false);
        driverLicense = (DriverLicense) getIntent().getSerializableExtra("EXTRAS_DRIVER_LICENSE");
        
        if(editMode) {
            ((CollectDriverLicenseView) contentView).showEditMode();
            ((CollectDriverLicenseView) contentView).bindClickListener(this, R.id.btn_delete);
            fillLicenseInfo();
        }
    }

    /**
     * Copies the license into the view; when masked, the first 3 and last 4 characters stay, so an
     * 18-character license number becomes 3 + 11 stars + 4 = 18 characters and a 12-character
     * archive number 3 + 5 + 4 = 12. The stored award time is in seconds and is multiplied by
     * 1000L, in long arithmetic, to give the view milliseconds.
     */
    private void fillLicenseInfo() {
        if(driverLicense != null) {
            String license = driverLicense.getDriver_license_id();
            String archiveNum = driverLicense.getDocument_num();
            // Numbers are shown masked unless the status is 0
            if(driverLicense.getStatus() != 0) {
                license = license.substring(0, 3) + "***********" + license.substring(license.length() - 4, license.length());
                archiveNum = archiveNum.substring(0, 3) + "*****" + archiveNum.substring(archiveNum.length() - 4, archiveNum.length());
            }
            ((CollectDriverLicenseView) contentView).setInfoMasked(driverLicense.getStatus() != 0);
            ((CollectDriverLicenseView) contentView).setDriverLicenseNumber(license);
            ((CollectDriverLicenseView) contentView).setArchivesNumber(archiveNum);
            ((CollectDriverLicenseView) contentView).setAwardDate(driverLicense.getReceive_time() * 1000L);
            ((CollectDriverLicenseView) contentView).setRemark(driverLicense.getRemark());
        }
    }

    @Override
    public void onRelease() {
        toastManager.release();
        TaskUtil.cancel(submitRequest);
        super.onRelease();
    }

    protected CollectDriverLicenseView createContentView() {
        return new CollectDriverLicenseView(this);
    }

    @Override
    protected void onViewClick(View view) {
        switch (view.getId()) {
            // The three guide buttons share one GuideImageDialog, swapping its image before each
            // show.
            case R.id.btn_driver_license_number_guide:
                guideImageHelper.setImage(R.drawable.img_driver_license_num_help);
                toastManager.showDialog(guideImageHelper, true);
                break;
            case R.id.btn_clear_driver_license_number_input:
                ((CollectDriverLicenseView) contentView).setDriverLicenseNumber(null);
                break;
            case R.id.btn_archives_number_guide:
                guideImageHelper.setImage(R.drawable.img_archives_num_help);
                toastManager.showDialog(guideImageHelper, true);
                break;
            case R.id.btn_clear_archives_number_input:
                ((CollectDriverLicenseView) contentView).setArchivesNumber(null);
                break;
            case R.id.btn_award_date_guide:
                guideImageHelper.setImage(R.drawable.img_get_license_time_help);
                toastManager.showDialog(guideImageHelper, true);
                break;
            case R.id.txt_license_award_date:
                showDatePicker();
                break;
            case R.id.btn_create_or_edit:
                submitForm();
                break;
            case R.id.btn_delete:
                showDeleteConfirm();
            default:
                super.onViewClick(view);
                break;
        }
    }

    /**
     * Asks for confirmation before deleting; the delete button is only bound in edit mode, and the
     * positive listener checks editMode again before calling deleteLicense.
     */
    private void showDeleteConfirm() {
        MessageDialog dialog = new MessageDialog.Builder(this)
                .setTitle("提示")
                .setMessage("确定删除驾驶证?")
                .setNegativeButton("取消", null)
                .setPositiveButton("删除", new MessageDialog.OnClickListener() {
                    @Override
                    public void onClick() {
                        if(editMode) {
                            deleteLicense();
                        }
                    }
                })
                .create();

        toastManager.showDialog(dialog, true);
    }

    /**
     * Deletes by the edited license's row id with a loading dialog and toasts; on success the same
     * row is dropped from the cached config and the page finishes with result code 101, which the
     * inquiry page reads as deletion of its current card.
     */
    final void deleteLicense() {
        ApiRequest request = ApiRequests.deleteDriverLicense(driverLicense.getRow_id());

        ApiJob<Object> deleteLicenseRequest = new ApiJob<>(request);
        deleteLicenseRequest.getOptions().setShowToast(true).setLoadingDialog(loadingDialog, new boolean[]{true});
        toastManager.addRequest(deleteLicenseRequest);

        deleteLicenseRequest.onSuccess(new OnSuccess<Object>() {
            @Override
            public void onSuccess(Object o) {
                removeLicense(driverLicense);
                setResult(101);
                finish();
            }
        }).execute();
    }

    /**
     * Removes the entry whose row id matches and writes the list back into RemoteConfig; if
     * nothing matches, the config is written back unchanged.
     */
    private void removeLicense(DriverLicense license) {
        GlobalConfig newConfig = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenseList = newConfig.getDrive_license();

        int index = findLicenseIndex(license, licenseList);
        if (index != -1) {
            licenseList.remove(index);
        }
        newConfig.setDrive_license(licenseList);

        RemoteConfig.getInstance().setConfig(newConfig, false);
    }

    /**
     * Checks the license number, then the archive number, then the award date, stopping at the
     * first failure with a toast. A field still holding the masked text skips its check and is
     * replaced by the matching number of driverLicense.
     */
    private void submitForm() {
        String licenseNum = ((CollectDriverLicenseView) contentView).getDriverLicenseNumber();
        String archives = ((CollectDriverLicenseView) contentView).getArchivesNumber();

        // Masked numbers ("*") keep the values of the edited license
        if(!licenseNum.contains("*") && !StringUtils2.isIdCardNumber(licenseNum)) {
            toastManager.showToast("请输入18位正确驾驶证号码", true);
            return;
        }

        if(!archives.contains("*")) {
            // An archive number passes only if it is non-empty, exactly 12 characters long and
            // parses as a long, with -1 as the failure default; for example 12345678901A fails the
            // parse.
            if(StringUtils2.isEmpty(archives) || archives.length() != 12 || StringUtils2.parseLong(archives, -1L) == -1L) {
                toastManager.showToast("请输入12位正确档案编号", true);
                return;
            }
        }

        // An award date of 0 is treated as no date chosen.
        if (((CollectDriverLicenseView) contentView).getAwardDate() == 0L) {
            toastManager.showToast("请输入驾驶证领证日期", true);
            return;
        }

        DriverLicense license = new DriverLicense();
        license.setDriver_license_id(licenseNum.contains("*") ? driverLicense.getDriver_license_id() : licenseNum);
        license.setDocument_num(archives.contains("*") ? driverLicense.getDocument_num() : archives);
        // The view holds milliseconds while the license stores whole seconds, e.g.
        // 1,500,000,000,123 ms becomes 1,500,000,000.
        license.setReceive_time((int) (((CollectDriverLicenseView) contentView).getAwardDate() / 1000L));
        // A new license gets allow_push 1; an edited one keeps its current push setting.
        license.setAllow_push(driverLicense != null ? driverLicense.getAllow_push() : 1);
        String remark = ((CollectDriverLicenseView) contentView).getRemark();
        if(StringUtils2.isNotEmpty(remark)) {
            license.setRemark(remark);
        }

        ApiRequest request;
        // Only edit mode carries the existing row id into the saved license; a new license is sent
        // without one.
        if(editMode) {
            license.setRow_id(driverLicense.getRow_id());
        }
        request = ApiRequests.saveDriverLicense(license);
        submitRequest = new ApiJob<>(request);
        RequestOptions options = submitRequest.getOptions();
        options.setShowToast(true);
        options
                .setLoadingDialog(loadingDialog, new boolean[]{true});
        // Two error codes get their own messages; the 1220 message tells the user this license was
        // already added.
        options.setErrorMessage(-1, "数据保存失败，请重试", new boolean[]{true});
        options.setErrorMessage(1220, "您已添加过此驾驶证", new boolean[0]);
        toastManager.addRequest(submitRequest);
        submitRequest.onSuccess(new OnSuccess<DriverLicense>() {
            @Override
            public void onSuccess(DriverLicense data) {
                // The license returned by the server, not the local one, is written into the
                // cached config.
                upsertLicense(data);
                // Opened from the inquiry page, the result is set and that page refreshes from the
                // config once this activity finishes.
                boolean createdFromInquiryPage = getIntent().getBooleanExtra("EXTRAS_FROM_INQUIRY_PAGE", false);
                if(createdFromInquiryPage) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // When the create page was opened elsewhere, such as by the login dispatcher,
                    // success opens the inquiry page; in edit mode the saved license goes back to
                    // the inquiry page, which reads it for request code 100.
                    if(!editMode) {
                        startActivity(new Intent(CollectDriverLicenseActivity.this, DriverLicenseInquiryPointActivity.class));
                    } else {
                        Intent result = new Intent();
                        result.putExtra("EXTRAS_DRIVER_LICENSE", data);
                        setResult(RESULT_OK, result);
                    }
                    finish();
                }

            }
        }).execute();
    }

    /**
     * Opens on today's date and caps the picker at now, so an award date cannot lie in the future.
     */
    private void showDatePicker() {
        long date = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new LicenseDatePickerDialog(this, this, year, month, day);
        datePickerDialog.getDatePicker().setMaxDate(date);
        toastManager.showDialog(datePickerDialog, true);
    }

    /**
     * Replaces the entry with the same row id or appends the license, creating the list when the
     * config has none, then writes the config back.
     */
    private void upsertLicense(DriverLicense license) {
        GlobalConfig newConfig = RemoteConfig.getInstance().getConfig();
        List<DriverLicense> licenseList = newConfig.getDrive_license();
        if(licenseList == null) {
            licenseList = new ArrayList<>();
        }

        int index = findLicenseIndex(license, licenseList);
        if (index != -1) {
            licenseList.set(index, license);
        } else {
            licenseList.add(license);
        }
        newConfig.setDrive_license(licenseList);
        RemoteConfig.getInstance().setConfig(newConfig, false);
    }

    /**
     * Linear search by row id, returning the index of the first match or -1.
     */
    private int findLicenseIndex(DriverLicense license, List<DriverLicense> licenseList) {
        for (int i = 0; i < licenseList.size(); i++) {
            if (licenseList.get(i).getRow_id() == license.getRow_id()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Only a visible picker's date is stored. Calendar.getInstance starts at the current
        // moment and only year, month and day are replaced, so the stored value keeps the current
        // time of day.
        if (datePicker.isShown()) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            ((CollectDriverLicenseView) contentView).setAwardDate(calendar.getTimeInMillis());
        }
    }

}
