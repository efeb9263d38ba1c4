/*
 * Activity that either adds a new vehicle or edits a stored one, chosen by the edit flag in the
 * launching intent. _onCreate builds a working Vehicle (from the stored record in edit mode, empty
 * when adding), fills it from intent extras and saved preferences, and then builds two sub-views
 * that share it: VehicleInfoView2 for plate, engine and body numbers, and VehicleInfoView for the
 * detail fields. Saving copies the sub-view inputs into the vehicle and validates them. It then
 * uploads any captured licence photo and runs ModifyVehicleInfoTask in edit mode or AddVehicleTask
 * when adding, and each success path leads to finishing this screen. A camera result is sent to
 * OCR, and the recognised fields flow back into both sub-views. Deleting runs a server task, then
 * clears calendar reminders and the cached vehicle.
 */
package cn.briletia.violation.mvp.vehicle;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;

import cn.briletia.common.AppContext;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.task.SerialExecutorTask;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ImageUploader;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.keyboard.KeyboardHelper;
import cn.briletia.violation.activity.vehicle.ChooseVehicleBrandCompatActivity;
import cn.briletia.violation.activity.vehicle.DisplayPhotoActivity;
import cn.briletia.violation.activity.vehicle.GuideDialog;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSourceType;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleHolderEvent;
import cn.briletia.violation.mvp.dialog.HintDialog;
import cn.briletia.violation.ocr.camera.OcrResultModel;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.ResponseResult;
import com.gyf.immersionbar.ImmersionBar;

import org.greenrobot.eventbus.EventBus;

import addvehicle.AddVehicleView;
import addvehicle.VehicleInfoView;
import addvehicle.VehicleInfoView2;

import app.vehicle.manager.VehicleManager;
import app.violation.vehicle.task.AddVehicleTask;
import app.violation.vehicle.task.DeleteVehicleTask;
import app.violation.vehicle.task.ModifyVehicleInfoTask;

import app.violation.ocr.CaptureFileUtils;
import app.violation.ocr.OcrClient;

import rx.functions.Action1;

import java.util.List;

public class AddVehicleActivityNew extends RewriteLifecycleActivity<AddVehicleView>
        implements AddVehicleView.AddCalendarListener {
    public static final String ADD_VEHICLE_EDIT_FLAG = "isEdit";
    public static final String EXTRA_VEHICLE_ID = "vehicle_id";
    /**
     * 当前Vehicle
     */
    private Vehicle vehicle;
    /**
     * Read from the intent only in edit mode, and is -1 when the extra is absent.
     */
    private int vehicleId;
    /**
     * Shared with both sub-views and with the guide ApiJob, so every toast and message on this
     * screen goes through this one helper.
     */
    private cn.briletia.common.widget.DialogHelper toastHelper;
    private LoadingDialog loadingDialog;
    public static final String EXTRA_CAR_SERIES_TYPE = "extra_car_series_type";
    public static final String EXTRA_VEHICLE_SOURCE = "extra_vehicle_source";
    public static final String EXTRA_ADD_VEHICLE_GUIDE = "extra_add_vehicle_guide";
    public static final String EXTRA_ADD_RECALL_VEHICLE = "extra_add_recall_vehicle";
    public static final String EXTRA_VEHICLE_PLATENUM = "extra_vehicle_platenum";
    public static final String EXTRA_FROM = "extra_from";
    /**
     * Stays null when EXTRA_FROM is absent. fromMyVehcle makes onVehicleAdded finish without
     * opening the violation list, and the value is passed on to ViolationListActivity otherwise.
     */
    private FromType fromType;

    /**
     * Request code matched in onRequestPermissionsResult for the calendar permission requested by
     * the reminder view.
     */
    public static final int PERMISSIONS_REQUEST_CALENDAR = 200;

    /**
     * Request codes matched in onActivityResult: 105 returns a chosen brand and 120 returns a
     * captured licence photo for OCR.
     */
    public static final int REQUEST_CHOOSE_BRAND = 105;
    public static final int REQUEST_CODE_VEHICLE_LICENSE = 120;


    /**
     * Both keys are written by submitGuideVehicle and removed after AddVehicleTask succeeds. The
     * series type key is also read back by _onCreate in add mode.
     */
    private static final String LAST_LICENSE_PREF_KEY = PrefKeys.prefKey("pref_add_vehicle_last_license");
    private static final String LAST_SERIES_TYPE_PREF_KEY = PrefKeys.prefKey("pref_add_vehicle_last_car_series_type");

    private ImageUploader imageUploader;
    /**
     * Raw OCR JSON of the last successful recognition. It is copied into the vehicle only when the
     * photo upload succeeds and the string is non-empty.
     */
    private String licenseInfo = "";
    /**
     * Becomes true on the serial executor once the capture file has been copied to the licence
     * image file. While true, saving uploads that file and the photo preview shows the local copy.
     */
    private boolean hasLicensePhoto = false;
    /**
     * Read only in add mode. When true, saving goes through submitGuideVehicle instead of
     * validateAndSave.
     */
    private boolean addVehicleGuide;
    private Intent launchIntent;
    private InputMethodManager inputMethodManager;
    private KeyboardHelper keyboardHelper;
    private LicenceInputHelper plateHolder;
    private GuideDialog helpDialog;

    /**
     * Stored vehicle found by id in edit mode. The working vehicle is built from it through the
     * Vehicle constructor.
     */
    private Vehicle originalVehicle;
    private boolean editMode = false;
    /**
     * Sub-view for plate, engine and body numbers, bound in setupViews. Several click cases
     * null-check it because clicks can route here before it exists.
     */
    private VehicleInfoView2 vehicleInfoView;
    /**
     * Sub-view for mileage, brand/type, registration time and comment fields. It is bound in
     * setupViews alongside vehicleInfoView.
     */
    private VehicleInfoView vehicleDetailView;

    /**
     * Edit-mode save step, also reached from the "not now" button of the incomplete dialog. It
     * sends the working vehicle through ModifyVehicleInfoTask, and on success hands the returned
     * vehicle to onVehicleAdded and then posts a FinalVehicleEvent.
     */
    private void addVehicle() {
        ModifyVehicleInfoTask task = new ModifyVehicleInfoTask(this, vehicle);
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask finishedTask, Object result) {
                try {
                    // This log event fires only when the mileage field is empty.
                    if (StringUtils.isBlank(vehicleDetailView.getMileageText().trim())) {
                        LogManager.getInstance(AddVehicleActivityNew.this).logEvent("2201");
                    }
                    // The task's result shadows the field here, so onVehicleAdded and the event
                    // both get the vehicle the task returned rather than the local working copy.
                    Vehicle vehicle = (Vehicle) task.getResult();
                    onVehicleAdded(vehicle);
                    // Posted after onVehicleAdded, which may already have called finish().
                    // finish() does not stop this method, so the event is still sent.
                    EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
                } catch (Exception e) {
                    Log.e("AddVechile", "BdError", e);
                }
            }

            @Override
            public void onFailure(BaseTask finishedTask, Object result) {
            }
        });
        task.execute();
    }

    /**
     * Requests the OCR access token with the application context as soon as the activity is
     * created, ahead of any recognition. A success is ignored and an error is only printed.
     */
    private void initOcr() {
        OCR.getInstance(AppContext.getContext()).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
            }
        }, AppContext.getContext());
    }

    /**
     * Copies fields from a recall vehicle passed in the intent. The VIN goes into body_num only
     * when it is non-blank, while brand, type and sub-type are copied as they are, null included.
     * Runs before setupViews, which hands this vehicle to both sub-views.
     */
    private void fillFromRecallVehicle() {
        ReCallVehicle recallVehicle = (ReCallVehicle) this.getIntent().getSerializableExtra(EXTRA_ADD_RECALL_VEHICLE);
        if (recallVehicle != null) {
            if (StringUtils.isNotBlank(recallVehicle.getVin())) {
                vehicle.setBody_num(recallVehicle.getVin());
            }
            vehicle.setVehicle_brand(recallVehicle.getVehicle_brand());
            vehicle.setVehicle_type(recallVehicle.getVehicle_type());
            vehicle.setVehicle_sub_type(recallVehicle.getVehicle_sub_type());
        }
    }

    /**
     * Must run after setupViews because it writes into plateHolder and asks vehicleInfoView to
     * refresh its licence type. A blank or missing plate extra leaves the plate untouched.
     */
    private void fillPlateFromIntent() {
        String plate = getIntent().getStringExtra(EXTRA_VEHICLE_PLATENUM);
        if (StringUtils.isNotBlank(plate)) {
            plateHolder.setLicense(plate);
            if (vehicleInfoView != null) {
                vehicleInfoView.updateLicenseType();
            }
        }
    }

    /**
     * Final check in the edit save path. A blank mileage passes at once. Otherwise both a
     * brand/type name and a non-zero registration time are required, and the incomplete dialog is
     * shown when either is missing. Example: mileage "12000" with registration_time 0 shows the
     * dialog and returns false.
     */
    private boolean validateForm() {
        //表单中车型、注册时间非必填，仅在点击确定按钮后进行一次性检查
        //非空检查
        if (StringUtils.isBlank(vehicleDetailView.getMileageText().trim())) {
            return true;
        }
        String carType = VehicleUtils.getBrandAndTypeName(vehicle);
        if (carType == null || carType.length() == 0) {
            showIncompleteDialog();
            return false;
        }
        if (vehicle.getRegistration_time() == 0) {
            showIncompleteDialog();
            return false;
        }
        return true;
    }

    /**
     * End of the add path after AddVehicleTask. It updates the cached vehicle, posts a
     * VehicleEvent, opens the violation list with no animation and CLEAR_TOP, then returns
     * RESULT_OK and finishes. Unlike onVehicleAdded it ignores fromType.
     */
    private void openViolationList(Vehicle vehicle) {
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        EventBus.getDefault().post(new VehicleEvent(vehicle));
        Intent i = new Intent(this, ViolationListActivity.class);
        i.putExtra("extra_vehicle", vehicle);
        i.putExtra("extra_add_vehicle", true);
        i.putExtra("extra_from", fromType);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 让新activity出现时无动画
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Runs after the server delete succeeds. Calendar reminders are removed first because their
     * ids are read from this vehicle. The cache entry is removed after that, and the caller gets
     * RESULT_OK.
     */
    private void finishAfterDelete() {
        removeCalendarReminders();
        VehicleManager.getInstance().removeVehicle(vehicle.getVehicle_id());
        EventBus.getDefault().post(new VehicleHolderEvent(vehicle));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * End of the edit path. A caller from the my-vehicle screen just gets RESULT_OK. Any other
     * caller is sent to the violation list, with a toast when the vehicle has evaluation info but
     * its evaluation is -1.
     */
    private void onVehicleAdded(Vehicle vehicle) {
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        if (fromType == FromType.fromMyVehcle) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        Intent i = new Intent(this, ViolationListActivity.class);
        i.putExtra("extra_vehicle", vehicle);
        i.putExtra("extra_add_vehicle", true);
        i.putExtra("extra_from", fromType);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); // 让新activity出现时无动画
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        setResult(RESULT_OK);
        if (vehicle != null && vehicle.isVehicle_evaluation_info() && vehicle.getVehicle_evaluation() == -1) {
            toastHelper.showToast("该车辆暂无报价信息", true);
        }
        finish();
    }

    /**
     * Single entry point for the save button and the sub-view's confirm action. It picks the edit
     * save, the guide request or the normal add save, in that priority.
     */
    private void onSaveClicked() {
        AnalyticsHelper.addEvent(AddVehicleActivityNew.this, "ADD_VEHICLE_FIRST_PAGE_SAVE_BUTTON");
        if (editMode) {
            saveAfterValidation();
        } else {
            if (addVehicleGuide) {
                submitGuideVehicle();
            } else {
                validateAndSave();
            }
        }
    }

    /**
     * Shared failure handler for every OCR error path. It closes the loading dialog, asks for a
     * re-upload, and resets the plate hint and the engine and body recognition markers in the
     * plate view.
     */
    private void onOcrFailed() {
        dismissLoading();
        toastHelper.showMessage("未能识别成功，请重新上传", true);
        if (vehicleInfoView != null) {
            vehicleInfoView.setPlateHint(false);
            vehicleInfoView.onEngineRecognitionChanged(false);
            vehicleInfoView.onBodyRecognitionChanged(false);
        }
    }

    /**
     * Parses the OCR JSON into OcrResultModel, and a null model or null word list counts as a
     * failure. Only when the plate view accepts the words is the raw JSON kept, the capture copied
     * in the background and the detail view filled. Any exception thrown on the way ends in
     * onOcrFailed.
     */
    private void onOcrSuccess(String rawJson) {
        dismissLoading();
        try {
            OcrResultModel result = JsonUtils2.fromJson(rawJson, OcrResultModel.class);
            if (result == null || result.getWords_result() == null) {
                onOcrFailed();
                return;
            }
            if (vehicleInfoView.fillFromOcrResult(result.getWords_result())) {
                licenseInfo = rawJson;
                // The copy runs on the serial executor, and hasLicensePhoto is set only after the
                // copy call returns.
                SerialExecutorTask.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        CaptureFileUtils.copy(CaptureFileUtils.getSaveFile(AddVehicleActivityNew.this), CaptureFileUtils.getLicenseImageFile(AddVehicleActivityNew.this));
                        hasLicensePhoto = true;
                    }
                });
                // The preview is loaded from the capture file itself, so it does not wait for the
                // background copy.
                vehicleInfoView.loadVehicleLicenseImage("", CaptureFileUtils.getSaveFile(this));
                vehicleDetailView.applyOcrResult(result.getWords_result());
            }
        } catch (Exception e) {
            onOcrFailed();
        }
    }


    /**
     * Confirmation before deleting. Only the positive button calls deleteVehicleOnServer, and the
     * null negative listener just closes the dialog.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert) //设置icon
                .setTitle("删除") //设置title
                .setMessage("您确定要删除这辆车吗？") //设置详细的说明
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteVehicleOnServer();
                    }
                })
                .setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    /**
     * Shown by validateForm when the model or registration time is missing. "Not now" saves anyway
     * through addVehicle, while "complete now" only logs and closes, leaving the user on the form.
     */
    private void showIncompleteDialog() {
        LogManager.getInstance(AddVehicleActivityNew.this).logEvent("2202"); // 弹出资料不完善弹窗
        new MessageDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("需同时完善“车型”和“注册时间”，才可获取爱车最新报价哦")
                .setNegativeButton("暂不填写", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        addVehicle();
                        LogManager.getInstance(AddVehicleActivityNew.this).logEvent("2203"); // 点击暂不填写
                    }
                })
                .setPositiveButton("立即完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogManager.getInstance(AddVehicleActivityNew.this).logEvent("2204"); // 点击立即完善
                    }
                })
                .create().show();
    }

    /**
     * Shown by onBackPressed when inputs changed. Confirming calls the superclass onBackPressed
     * directly, which skips this activity's change check and so does not bring the dialog back.
     */
    private void showExitConfirm() {
        final HintDialog dialog = HintDialog.newInstance();
        dialog.setImage(false, -1).setMessage("退出后填写内容将不会保存，是否确认").setCancelButton(true, "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).setConfirmButton(true, "确认离开", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The superclass call is made before the dialog is dismissed.
                AddVehicleActivityNew.super.onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show(getSupportFragmentManager(), "hintDialog");
    }


    /**
     * One loading dialog is created lazily and reused. The text is updated even when it is already
     * showing, so "识别中" and "加载中" can replace each other without a second dialog.
     */
    private void showLoading(String text) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        loadingDialog.setWaveText(text);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    /**
     * Single lazily created help dialog whose image is swapped for each help icon.
     */
    private void showHelpDialog(int resId) {
        if (helpDialog == null) {
            helpDialog = new GuideDialog(this);
        }
        helpDialog.setImageResId(resId);
        helpDialog.show();
    }

    /**
     * Guide-mode submit, which does nothing when the plate check fails. The series type and full
     * plate are stored in preferences before the request, so a later add screen can start from the
     * same series type. Error code 1016 is shown with a custom message. Both success and error
     * only close the loading dialog.
     */
    private void submitGuideVehicle() {
        if (vehicleInfoView.checkPlateNumber()) {
            PreferenceUtils.putInt(LAST_SERIES_TYPE_PREF_KEY, vehicle.getVehicle_series_type().getValue());
            PreferenceUtils.putString(LAST_LICENSE_PREF_KEY, plateHolder.getFullLicense());
            DeviceUtils.hideKeyboard(this);
            showLoading("加载中");
            ApiJob<Object> job = new ApiJob<>(ApiRequests.getVehicleGuidance(plateHolder.getFullLicense(), vehicle.getVehicle_series_type().getValue()));
            job.setUi(toastHelper);
            job.setErrorToastEnabled(true);
            job.showErrorMessage(1016, "您已经添加过相同的车辆");
            job.setSuccessHandler(new Action1<Object>() {
                @Override
                public void call(Object o) {
                    dismissLoading();
                }
            }).setOnError(new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    dismissLoading();
                }
            }).execute();
        }
    }

    /**
     * Add-mode save. It copies both sub-views into the vehicle, then runs the field checks but not
     * validateForm, so model and registration time are not required here. A captured photo is
     * uploaded first. A failed upload clears the image URL and still saves the record.
     */
    private void validateAndSave() {
        vehicleInfoView.saveToVehicle();
        vehicleDetailView.applyInputsToVehicle();
        if (!validateInputs()) {
            return;
        }
        if (hasLicensePhoto) {
            imageUploader.uploadWithWatermark(CaptureFileUtils.getLicenseImageFile(AddVehicleActivityNew.this).getAbsolutePath(), "", new ImageUploader.UploadCallback() {
                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onSuccess(String url) {
                    vehicle.setVehicle_license_image(url);
                    if (!TextUtils.isEmpty(licenseInfo)) {
                        vehicle.setVehicle_license_info(licenseInfo);
                    }
                    saveVehicleRecord();
                }

                @Override
                public void onError(String reason) {
                    vehicle.setVehicle_license_image("");
                    saveVehicleRecord();
                }
            });

        } else {
            saveVehicleRecord();
        }
    }

    /**
     * Edit-mode checks joined with short-circuit &&. The first failing check stops the rest, and
     * validateForm runs last, so the incomplete dialog appears only once plate, engine, body and
     * mileage all pass.
     */
    private boolean validateAllFields() {
        return vehicleInfoView.checkPlateNumber() &&
                vehicleInfoView.validateNumberField(VehicleNum.ENGINE)
                && vehicleInfoView.validateNumberField(VehicleNum.BODY)
                && vehicleDetailView.validateMileage()
                && validateForm();
    }

    /**
     * Sends an element-click analytics event tagged with this page's name.
     */
    private void addSensorClickEvent(String elementName) {

        SensorsTracker.create("appElementClick").putString(AnalyticsEventKeys.Common.pageName,
                "添加车辆").putString(AnalyticsEventKeys.Common.elementName, elementName).send();
    }


    /**
     * Wires the base view and both sub-views. It must run after vehicle, plateHolder, toastHelper
     * and the keyboard helpers exist, because they are passed in here. Click ids from the
     * sub-views come back through _onClick on this activity.
     */
    private void setupViews() {
        mViewIns.setIntent(launchIntent);
        mViewIns.setClickListeners(this, R.id.tv_add_remind, R.id.save_query_violation, R.id.back, R.id.title_right);
        mViewIns.setCalendarListener(this);
        mViewIns.setEditMode(editMode, vehicle, inputMethodManager);

        vehicleInfoView = new VehicleInfoView2(this, launchIntent, toastHelper, vehicle, plateHolder, editMode, inputMethodManager, keyboardHelper);
        vehicleInfoView.bindRootViewById(R.id.ll_plate_info_container, mViewIns.getRootView());
        vehicleInfoView.setClickListeners(this);
        vehicleInfoView.setNewRecord(editMode);

        // The sub-view's confirm action uses the same routing as the save button.
        vehicleInfoView.setConfirmListener(new VehicleInfoView2.ConfirmListener() {
            @Override
            public void onConfirm() {
                onSaveClicked();
            }
        });

        vehicleDetailView = new VehicleInfoView(this, vehicle, toastHelper, editMode, inputMethodManager, keyboardHelper);
        vehicleDetailView.bindRootViewById(R.id.ll_vehicle_detail_info_container, mViewIns.getRootView());
        vehicleDetailView.setClickListeners(this);
        // The detail section starts expanded in edit mode.
        vehicleDetailView.setExpanded(editMode);
    }

    /**
     * Starts add mode, with vehicle id -1 and without waiting for a result.
     */
    public static void start(Context context, FromType fromType) {
        start(context, false, -1, fromType);
    }

    /**
     * Starts the screen for a result. Every success path here sets RESULT_OK before finishing.
     */
    public static void startForResult(Activity activity, boolean isEdit, int vehicleId, FromType fromType, int requestCode) {
        Intent intent = new Intent(activity, AddVehicleActivityNew.class);
        intent.putExtra(ADD_VEHICLE_EDIT_FLAG, isEdit);
        intent.putExtra(EXTRA_VEHICLE_ID, vehicleId);
        intent.putExtra(EXTRA_FROM, fromType);
        activity.startActivityForResult(intent, requestCode);
    }


    /**
     * Same field checks as validateAllFields but without validateForm, for use in the add path.
     */
    private boolean validateInputs() {
        return vehicleInfoView.checkPlateNumber() &&
                vehicleInfoView.validateNumberField(VehicleNum.ENGINE) &&
                vehicleInfoView.validateNumberField(VehicleNum.BODY) &&
                vehicleDetailView.validateMileage();
    }


    /**
     * Does nothing without the calendar write permission. Insurance and inspection reminders are
     * deleted as id lists. Each custom reminder's id string is parsed, and an unparseable id
     * becomes 0 before it reaches deleteEvent.
     */
    private void removeCalendarReminders() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        VehicleInsuranceInfo insuranceInfo = vehicle.getInsurance_info();
        VehicleInspectionInfo inspectionInfo = vehicle.getInspection_info();
        List<CustomRemind> remindList = vehicle.getCustom_reminders();
        if (insuranceInfo != null) {
            CalendarHelper.getInstance(AppContext.getContext()).deleteEvents(insuranceInfo.getCalendar_ids());
        }
        if (inspectionInfo != null) {
            CalendarHelper.getInstance(AppContext.getContext()).deleteEvents(inspectionInfo.getCalendar_ids());
        }
        if (remindList != null) {
            for (CustomRemind remind : remindList) {
                CalendarHelper.getInstance(this).deleteEvent(MartinStringUtils.parseLongOrDefault(remind.getCalendar_id(), 0L));
            }
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Creates the AddVehicleView instance the base activity works with.
     */
    @Override
    protected AddVehicleView getViewIns() {
        return new AddVehicleView(this);
    }

    /**
     * Hides both the system input method and the custom keyboard helper, since fields here can use
     * either one.
     */
    protected void hideKeyboard() {
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (keyboardHelper != null && keyboardHelper.isKeyboardShowing()) {
            keyboardHelper.hide();
        }
    }

    /**
     * Edit-path copy of the inputs. Besides the two sub-views, it also writes the full plate from
     * plateHolder into the vehicle, which the add path does not do here.
     */
    protected void fillPlateNumberFromInput() {
        vehicleInfoView.saveToVehicle();
        vehicleDetailView.applyInputsToVehicle();
        String plateNumberStr = plateHolder.getFullLicense();
        vehicle.setLicense_plate_num(plateNumberStr);
    }

    /**
     * Runs DeleteVehicleTask for this vehicle's id. Only on success does the activity clear local
     * state and finish, and any exception on the way is logged.
     */
    private void deleteVehicleOnServer() {
        DeleteVehicleTask task = new DeleteVehicleTask(this, vehicle.getVehicle_id());
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask finishedTask, Object result) {
                try {
                    finishAfterDelete();
                } catch (Exception e) {
                    Log.e("AddVehicle", "BdError", e);
                }
            }

            @Override
            public void onFailure(BaseTask finishedTask, Object result) {
            }
        });
        task.execute();
    }

    @Override
    protected void _onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                hideKeyboard();
                onBackPressed();
                break;
            case R.id.tv_add_remind:
                hideKeyboard();
                mViewIns.show();
                break;
            case R.id.vehicle_camera_layout:
                Intent intent = new Intent(this, DisplayPhotoActivity.class);

                // The local licence file is shown when there is no remote image yet or a new photo
                // was captured in this session. Otherwise the stored remote URL is shown.
                if (StringUtils.isBlank(vehicle.getVehicle_license_image()) || hasLicensePhoto) {
                    //need to show local
                    intent.putExtra("extra_photo_path", CaptureFileUtils.getLicenseImageFile(AddVehicleActivityNew.this).getAbsolutePath());
                    intent.putExtra("extra_photo_is_from_local", true);
                    hideKeyboard();
                    startActivity(intent);

                } else {
                    //need to show remote
                    intent.putExtra("extra_photo_path", vehicle.getVehicle_license_image());
                    intent.putExtra("extra_photo_is_from_local", false);
                    hideKeyboard();
                    startActivity(intent);
                }
                overridePendingTransition(R.anim.shrink_from_big, 0);
                break;
            case R.id.save_query_violation:
                hideKeyboard();
                addSensorClickEvent("添加车辆-查询");
                onSaveClicked();
                break;
            case R.id.title_right:
                hideKeyboard();
                showDeleteConfirm();
                break;
            case R.id.brand_layout:
                AnalyticsHelper.addEvent(this, "ADD_VEHICLE_CHOOSE_BRAND");
                hideKeyboard();
                // Called directly as well as through hideKeyboard, where the call is guarded by
                // isKeyboardShowing.
                keyboardHelper.hide();
                String carType = VehicleUtils.getBrandAndTypeName(vehicle);
                Intent intentHoliday = new Intent(AddVehicleActivityNew.this, ChooseVehicleBrandCompatActivity.class);
                // The brand picker offers a delete option only when a brand/type name is already
                // set.
                intentHoliday.putExtra("extra_show_delete", (carType != null && carType.trim().length() > 0));
                startActivityForResult(intentHoliday, REQUEST_CHOOSE_BRAND);
                break;
            case R.id.btn_clear_license_input:
                //清空车牌号
                if (vehicleInfoView != null) {
                    vehicleInfoView.clearPlateNumber();
                }
                break;
            case R.id.btn_clear_engine_input:
                //清空发动机号
                if (vehicleInfoView != null) {
                    vehicleInfoView.clearEngineNumber();
                }
                break;
            case R.id.btn_clear_body_input:
                //清空车身号
                if (vehicleInfoView != null) {
                    vehicleInfoView.clearBodyNumber();
                }
                break;
            case R.id.comment_clear_icon:
                //清空车辆标识
                if (vehicleDetailView != null) {
                    vehicleDetailView.clearComment();
                }
                break;
            // The plate is fixed once the vehicle exists, so both icons only explain that the
            // vehicle must be deleted and added again.
            case R.id.iv_car_number_edit:
                toastHelper.showToast("如需更改车牌号，请删除车辆后重新添加", true);
                break;
            case R.id.iv_car_number_delete:
                toastHelper.showToast("如需更改车牌号，请删除车辆后重新添加", true);
                break;
            case R.id.registration_time_layout:
                //选择注册时间
                hideKeyboard();
                if (vehicleDetailView != null) {
                    vehicleDetailView.showRegistrationDatePicker(this);
                }
                break;
            case R.id.txt_license_label:
                //编辑车辆标识
                hideKeyboard();
                if (vehicleInfoView != null) {
                    vehicleInfoView.showAliasPicker();
                }
                break;
            case R.id.layout_vehicle_type:
                hideKeyboard();
                if (vehicleInfoView != null) {
                    vehicleInfoView.showVehicleTypeDialog();
                }
                break;
            case R.id.img_vehicle_help:
                AnalyticsHelper.addEvent(AddVehicleActivityNew.this, "ADD_VEHICLE_HELP_ENGINE");
                hideKeyboard();
                showHelpDialog(R.drawable.img_help_engine2);
                break;
            case R.id.iv_body_help:
                AnalyticsHelper.addEvent(AddVehicleActivityNew.this, "ADD_VEHICLE_HELP_BODY");
                hideKeyboard();
                showHelpDialog(R.drawable.img_help_body2);
                break;
            case R.id.iv_register_time_help:
                AnalyticsHelper.addEvent(AddVehicleActivityNew.this, "ADD_VEHICLE_HELP_TIME");
                hideKeyboard();
                showHelpDialog(R.drawable.img_register_time);
                break;
            // These ids start license OCR through the camera. The photo returns through
            // REQUEST_CODE_VEHICLE_LICENSE.
            case R.id.vehicle_license_add_layout:
            case R.id.vehicle_scan_layout:
            case R.id.img_camera:
                addSensorClickEvent("添加车辆-OCR扫描");
                hideKeyboard();
                if (vehicleInfoView != null) {
                    vehicleInfoView.openCamera(this);
                }
                break;
            // The mask consumes the click with no action, so it never reaches the superclass
            // handler.
            case R.id.vehicle_ocr_mask:
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    /**
     * Setup order matters here. Helpers come first, then the working vehicle by mode, then the
     * series type, recall data, views and finally the intent plate, because each step uses what
     * the earlier ones built.
     */
    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        initOcr();
        imageUploader = new ImageUploader(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboardHelper = new KeyboardHelper(this);
        launchIntent = getIntent();
        toastHelper = new cn.briletia.common.widget.DialogHelper(this);
        plateHolder = new LicenceInputHelper();

        editMode = launchIntent.getBooleanExtra(ADD_VEHICLE_EDIT_FLAG, false);
        if (getIntent().hasExtra(EXTRA_FROM)) {
            fromType = (FromType) getIntent().getSerializableExtra(EXTRA_FROM);
        }

        if (editMode) {
            vehicleId = launchIntent.getIntExtra(EXTRA_VEHICLE_ID, -1);
            // With an id of zero or less the lookup is skipped. An id that is not found in the
            // cache closes the screen at once.
            if (vehicleId > 0) {
                originalVehicle = VehicleManager.getInstance().findVehicle(vehicleId);
                if (originalVehicle == null) {
                    finish();
                    return;
                }
            }
            vehicle = new Vehicle(originalVehicle);
        } else {
            vehicle = new Vehicle();
            // The source type comes straight from the intent and is null when the extra is absent.
            vehicle.setVehicle_source((VehicleSourceType) getIntent().getSerializableExtra(EXTRA_VEHICLE_SOURCE));
            addVehicleGuide = getIntent().getBooleanExtra(EXTRA_ADD_VEHICLE_GUIDE, false);
        }
        // The intent's series type wins. Otherwise, when adding, the last one saved by the guide
        // flow is used, with -1 when neither exists. A null from valueOf leaves the vehicle's
        // series type unchanged.
        int lastType = editMode ? -1 : PreferenceUtils.getInt(LAST_SERIES_TYPE_PREF_KEY, -1);
        Vehicle.VehicleSeriesType seriesType = Vehicle.VehicleSeriesType.valueOf(
                getIntent().getIntExtra(EXTRA_CAR_SERIES_TYPE, lastType)
        );
        if (seriesType != null) {
            vehicle.setVehicle_series_type(seriesType);
        }
        fillFromRecallVehicle();
        setupViews();
        fillPlateFromIntent();
    }

    /**
     * Sends a page-browse event each time the screen resumes, with the page name chosen by mode.
     */
    @Override
    public void _onResume() {
        super._onResume();
        if (editMode) {
            SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道").putString(AnalyticsEventKeys.Common.pageName, "编辑车辆").send();
        } else {
            SensorsTracker.create("appPageBrowsing").putString(AnalyticsEventKeys.Common.subordinateChannel, "查违章频道").putString(AnalyticsEventKeys.Common.pageName, "添加车辆").send();
        }
    }

    /**
     * Edit-mode save. It copies the inputs and plate into the vehicle and runs every check,
     * including validateForm. Any captured photo is then uploaded, and addVehicle runs whether the
     * upload succeeds or not, with a failed upload clearing the image URL.
     */
    protected void saveAfterValidation() {
        fillPlateNumberFromInput();
        if (!validateAllFields()) {
            return;
        }
        if (hasLicensePhoto) {
            imageUploader.uploadWithWatermark(CaptureFileUtils.getLicenseImageFile(AddVehicleActivityNew.this).getAbsolutePath(), "", new ImageUploader.UploadCallback() {
                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onSuccess(String url) {
                    vehicle.setVehicle_license_image(url);
                    if (!TextUtils.isEmpty(licenseInfo)) {
                        vehicle.setVehicle_license_info(licenseInfo);
                    }
                    addVehicle();
                }

                @Override
                public void onError(String reason) {
                    vehicle.setVehicle_license_image("");
                    addVehicle();
                }
            });

        } else {
            addVehicle();
        }
    }


    /**
     * Callback from the reminder view when a calendar reminder could not be added. The screen
     * stays open.
     */
    @Override
    public void addCalendarFailed() {
        toastHelper.showToast("提醒添加失败", false);
    }

    /**
     * After a reminder is added, the success toast is shown and this screen closes.
     */
    @Override
    public void addCalendarSuccess() {
        toastHelper.showToast("提醒添加成功", true);
        finish();
    }

    /**
     * Sets a dark status-bar font with keyboard handling and hands the status bar height to the
     * view.
     */
    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).keyboardEnable(true).init();
        int statusbarHeight = ImmersionBar.getStatusBarHeight(this);
        mViewIns.setStatusBarHeight(statusbarHeight);
    }


    /**
     * Final add step. On success it clears both guide preferences and replaces the working vehicle
     * with the task's result, then passes it to openViolationList.
     */
    private void saveVehicleRecord() {
        AddVehicleTask task = new AddVehicleTask(this, vehicle);
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask finishedTask, Object result) {
                PreferenceUtils.remove(LAST_LICENSE_PREF_KEY);
                PreferenceUtils.remove(LAST_SERIES_TYPE_PREF_KEY);
                vehicle = (Vehicle) task.getResult();
                if (PreferenceUtils.getLong(CalendarHelper.drivingLicenseCalendarId) > 0) {
                    if (PermissionChecker.checkSelfPermission(AddVehicleActivityNew.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                        CalendarHelper.getInstance(AddVehicleActivityNew.this).deleteEvent(PreferenceUtils.getLong(CalendarHelper.drivingLicenseCalendarId));
                    }
                }
                openViolationList(vehicle);
            }

            @Override
            public void onFailure(BaseTask finishedTask, Object result) {
            }
        });
        task.execute();
    }

    /**
     * Ignores every result that is not RESULT_OK. A brand result is passed to the detail view, and
     * a licence result starts OCR on the saved capture file. An empty JSON response, an OCR error
     * or a thrown exception all end in onOcrFailed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_BRAND: {
                    vehicleDetailView.onVehicleTypeSelected(data);
                    break;
                }

                case REQUEST_CODE_VEHICLE_LICENSE: {
                    showLoading("识别中");
                    try {
                        OcrClient.recognizeVehicleLicense(this, CaptureFileUtils.getSaveFile(this).getAbsolutePath(), new OcrClient.OcrCallback() {
                            @Override
                            public void onResult(ResponseResult ocrResult) {
                                if (!TextUtils.isEmpty(ocrResult.getJsonRes())) {
                                    onOcrSuccess(ocrResult.getJsonRes());
                                } else {
                                    onOcrFailed();
                                }
                            }

                            @Override
                            public void onError(String error) {
                                onOcrFailed();
                            }
                        });
                    } catch (Exception e) {
                        onOcrFailed();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Asks for confirmation only when either sub-view reports changed data. Otherwise it leaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (vehicleInfoView.isDataChanged() || vehicleDetailView.isChanged()) {
            showExitConfirm();
            return;
        }
        super.onBackPressed();

    }


    /**
     * For the calendar request code, a grant makes the view check permission and add again. A
     * denial or an empty result array calls addCalendarEvent instead.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CALENDAR) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mViewIns.checkPermissionAndAdd();
            } else {
                mViewIns.addCalendarEvent();
            }
        }
    }

    /**
     * Same extras as startForResult, but started with startActivity, so no result reaches the
     * caller.
     */
    public static void start(Context context, boolean isEdit, int vehicleId, FromType fromType) {
        Intent intent = new Intent(context, AddVehicleActivityNew.class);
        intent.putExtra(ADD_VEHICLE_EDIT_FLAG, isEdit);
        intent.putExtra(EXTRA_VEHICLE_ID, vehicleId);
        intent.putExtra(EXTRA_FROM, fromType);
        context.startActivity(intent);
    }

}
