/*
 * Lets the user complete or edit a vehicle record passed in through the intent, then saves it.
 * onCreate loads the Vehicle from EXTRA_VEHILCE, finishing if it is absent, fills the views, and
 * asks PaymentConfigTask which license-photo rows to show. The brand, registration-date and
 * license pickers write straight into the shared vehicle object and set the modified flag, which
 * back navigation uses to offer saving. Saving copies comment and mileage into the vehicle,
 * validates them, and runs ModifyVehicleInfoTask. On success it updates VehicleManager, opens the
 * violation list, posts an EventBus event and finishes.
 */
package cn.briletia.violation.activity.vehicle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.mvp.input.DecimalInputWatcher;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.KeyboardVisibilityWatcher;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.analytics.AnalyticsHelper;
import cn.briletia.martin.widget.AutoResizeTextView;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleCompleteType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSubTypeList;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentConfig;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.model.event.violation.VehicleEvent;
import cn.briletia.violation.util.VehicleUtils;

import com.kwad.sdk.R;

import app.vehicle.manager.VehicleManager;
import app.violation.vehicle.task.ModifyVehicleInfoTask;
import app.violation.vehicle.task.PaymentConfigTask;

import org.greenrobot.eventbus.EventBus;

public class CompleteVehicleActivity extends BaseFrameActivity {
    /**
     * 此页面是用于添加新车和编辑车辆的
     * 在编辑车辆时，传递这个参数，为true
     */
    public static final String EXTRA_EDIT_VEHICLE = "extra_edit_vehicle";

    /**
     * Set true by user edits: comment typing, brand choice and date choice. onBackPressed reads it
     * to choose between the unsaved-changes dialog and finishing at once.
     */
    private boolean modified;

    /**
     * Loaded once from the intent and then mutated in place by the pickers, onActivityResult and
     * onSaveClicked before it goes to the save task. If loading fails it stays null and the
     * activity finishes.
     */
    private Vehicle vehicle;


    private Button submitButton;
    private View headerView;
    private ScrollView scrollView;
    protected EditText commentEdit;

    private AutoResizeTextView brandText;
    private TextView brandTag;
    private AutoResizeTextView subTypeText;
    private TextView registrationTimeText;
    private ImageView vehicleImageView;
    private View vehicleLicenseView;
    private View vehicleLicenseBackView;
    private TextView vehicleLicenseText;
    private View driveLicenseView;
    private View driveLicenseBackView;
    private TextView driveLicenseText;

    private KeyboardVisibilityWatcher keyboardHelper;

    private KeyboardVisibilityWatcher.OnSoftKeyboardListener keyboardListener = new KeyboardVisibilityWatcher.OnSoftKeyboardListener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeightInPx) {
            scrollToFocusedView();
        }

        @Override
        public void onSoftKeyboardClosed() {
        }
    };

    /**
     * Runs on every layout pass, so a resize after the keyboard opens still brings the focused
     * field into view. scrollToFocusedView returns at once while the keyboard is hidden, so
     * ordinary layouts cost little.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollToFocusedView();
        }
    };

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only the comment and mileage fields trigger scrolling when they gain focus. Other
            // views rely on the keyboard and layout listeners.
            if (hasFocus) {
                if (commentEdit == v || mileageEdit == v) {
                    scrollToFocusedView();
                }
            }
        }
    };

    // 键盘弹出时，将获得焦点的输入框滚动到头部下方
    private void scrollToFocusedView() {
        // With the keyboard closed there is nothing to make room for, so the scroll position is
        // left alone.
        if (!keyboardHelper.isSoftKeyboardShown()) {
            return;
        }

        // Posted so the measurements below reflect the layout that is current when the runnable
        // runs, not the one in progress.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View focused = getCurrentFocus();
                int scrollY;

                if (focused != null) {
                    Rect rectInScreen = new Rect();
                    focused.getGlobalVisibleRect(rectInScreen);
                    Rect areaRect = new Rect();
                    scrollView.getGlobalVisibleRect(areaRect);
                    // Distance from the top of the scroll view's visible area to the field, minus
                    // the header, is how far the field sits below the header. Adding the current
                    // scroll gives the target. Example: field top 900, scroll view top 200, header
                    // 100, scrollY 50 gives 600 + 50 = 650.
                    int visibleTopY = rectInScreen.top - areaRect.top - headerView.getHeight();
                    scrollY = visibleTopY + scrollView.getScrollY();
                } else {
                    scrollY = 0;
                }

                int totalHeight = scrollView.getChildAt(0).getMeasuredHeight();
                // The limit is the content height minus the viewport, less the space under the
                // submit button, so scrolling stops with the button at the bottom edge. Example:
                // content 2000, viewport 800, button bottom 1900 gives 2000 - 800 - 100 = 1100.
                int maxScrollY = totalHeight - scrollView.getHeight() - (scrollView.getChildAt(0).getHeight() - submitButton.getBottom());
                scrollY = Math.min(scrollY, maxScrollY);

                // Only scrolls downward. If the field is already higher than the target, the view
                // is not pulled back up.
                if (scrollY > scrollView.getScrollY()) {
                    scrollView.scrollTo(0, scrollY);
                }
            }
        });
    }

    /**
     * The success prompt depends on edit mode. In onSuccess, a blank mileage field logs an event,
     * then the task result goes to onVehicleSaved. Exceptions there are only logged, so the page
     * stays open. onFailure does nothing here, so the user remains on the page and can retry.
     */
    private void saveVehicle() {
        final ModifyVehicleInfoTask task = new ModifyVehicleInfoTask(this, vehicle);
        String prompt = isEditMode() ? "修改成功" : "添加成功";
        task.setSuccessMessage(1, prompt);

        task.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask taskRef, Object data) {
                try {
                    if (StringUtils.isBlank(mileageEdit.getText().toString().trim())) {
                        LogManager.getInstance(CompleteVehicleActivity.this).logEvent("2201");
                    }

                    Vehicle savedVehicle = (Vehicle) task.getResult();
                    onVehicleSaved(savedVehicle);
                } catch (Exception e) {
                    Log.e("AddVechile", "BdError", e);
                }
            }

            @Override
            public void onFailure(BaseTask taskRef, Object data) {
            }
        });
        task.execute();
    }

    private boolean isEditMode() {
        // Defaults to false, meaning a new vehicle is being added, when the extra is missing.
        return getIntent().getBooleanExtra(EXTRA_EDIT_VEHICLE, false);
    }

    private void updateBrandViews() {
        String vehicleName = VehicleUtils.getBrandAndTypeName(vehicle);
        // With no brand or type name, the hint is shown and the tag, sub-type and image are
        // hidden. The bitmap is cleared so a previously chosen model's picture does not linger.
        if (vehicleName == null || vehicleName.length() == 0) {
            brandText.setHint("车型选择后可享汽车召回提醒");

            brandText.setText(null);
            subTypeText.setVisibility(View.GONE);
            brandTag.setVisibility(View.GONE);
            vehicleImageView.setImageBitmap(null);
            vehicleImageView.setVisibility(View.GONE);
            return;
        }

        brandText.setText(vehicleName);
        // A whitespace-only name passes the empty check above but still hides the tag here.
        brandTag.setVisibility(StringUtils.isNotBlank(vehicleName) ? View.VISIBLE : View.GONE);

        String vehicleSubTypeName = null;
        if (vehicle.getVehicle_sub_type() != null) {
            vehicleSubTypeName = vehicle.getVehicle_sub_type().getDetail_type();
        }

        // The sub-type row shows only when the chosen sub-type has a non-blank detail name.
        subTypeText.setVisibility(StringUtils.isNotBlank(vehicleSubTypeName) ? View.VISIBLE : View.GONE);
        subTypeText.setText(vehicleSubTypeName);

        VehicleUtils.loadVehicleTypeImage(vehicle, vehicleImageView);
    }

    private void updateRegistrationTime() {
        if (vehicle == null) {
            return;
        }

        registrationTimeText.setHint("填写后可享车辆年检提醒");

        // Registration time is stored in seconds, with 0 meaning unset. It is multiplied by 1000
        // for the millisecond formatter, and when it is 0 the existing text is left as it is.
        if (vehicle.getRegistration_time() != 0) {
            registrationTimeText.setText(TimeUtils3.formatDate(vehicle.getRegistration_time() * 1000L));
        }
    }

    private void loadVehicleFromIntent() {
        // Finishes when the extra is missing or deserializes to null. Callers must check vehicle
        // afterwards, as onCreate does, because finish() does not stop the current method.
        if (getIntent().hasExtra(EXTRA_VEHILCE)) {
            vehicle = (Vehicle) getIntent().getSerializableExtra(EXTRA_VEHILCE);
            if (vehicle == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        // Tags the record as coming from this page before the views are filled and before it is
        // ever saved.
        vehicle.setVehicle_complete_type(VehicleCompleteType.COMPLETE_PAGE);
        fillViews();
    }

    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_VEHILCE = "extra_vehicle";
    private EditText mileageEdit;
    private View mileageLayout;
    private View mileageDivider;

    private void updateMileageViews() {
        // The mileage row and divider are made visible only when the vehicle asks for mileage. A
        // stored value is shown with two decimals only when it is positive, so 0 leaves the field
        // empty.
        if (vehicle.isNeed_vehicle_mileage()) {
            mileageLayout.setVisibility(View.VISIBLE);
            mileageDivider.setVisibility(View.VISIBLE);

            if (vehicle.getVehicle_mileage() > 0) {
                mileageEdit.setText(StringUtils.formatDouble(vehicle.getVehicle_mileage(), 2));
            }
        }
    }

    private void fillViews() {
        if (StringUtils.isNotBlank(vehicle.getComment())) {
            commentEdit.setText(vehicle.getComment());
            // setText fires the comment TextWatcher, which sets modified. The flag is cleared
            // again so loading a saved comment does not count as an edit.
            modified = false;
        }

        if (StringUtils.isNotBlank(vehicle.getVehicle_license_image_0())) {
            vehicleLicenseText.setText(getString(R.string.uploaded));
        }

        if (StringUtils.isNotBlank(vehicle.getDrive_license_image())) {
            driveLicenseText.setText(getString(R.string.uploaded2));
        }

        updateBrandViews();
        registrationTimeText.setHint("填写后可享车辆年检提醒");

        if (vehicle.getRegistration_time() != 0) {
            registrationTimeText.setText(TimeUtils3.formatDate(vehicle.getRegistration_time() * 1000L));
        }
    }

    /**
     * Looks up payment settings for the formatted plate number. The vehicle-license and
     * driving-license rows are shown only when a config came back and the user is logged in;
     * otherwise both are hidden. A failed request leaves their visibility unchanged.
     */
    private void loadPaymentConfig() {
        if (vehicle == null) {
            return;
        }

        String plateNum = VehicleUtils.formatPlateNum(vehicle.getLicense_plate_num());
        final PaymentConfigTask paymentConfigTask = new PaymentConfigTask(this, plateNum);
        paymentConfigTask.setCallback(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask taskRef, Object data) {
                ViolationPaymentConfig paymentConfig = paymentConfigTask.getPaymentConfig();

                boolean needVehicleLicenseImages = false;
                boolean needDriveLicenseImage = false;
                if (paymentConfig != null && AccountManager.getInstance().isLoggedIn()) {
                    needVehicleLicenseImages = paymentConfig.isNeed_vehicle_license_images();
                    needDriveLicenseImage = paymentConfig.isNeed_drive_license_image();
                }
                vehicleLicenseView.setVisibility(needVehicleLicenseImages ? View.VISIBLE : View.GONE);
                vehicleLicenseBackView.setVisibility(needVehicleLicenseImages ? View.VISIBLE : View.GONE);
                driveLicenseView.setVisibility(needDriveLicenseImage ? View.VISIBLE : View.GONE);
                driveLicenseBackView.setVisibility(needDriveLicenseImage ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(BaseTask taskRef, Object data) {
            }
        });
        paymentConfigTask.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_vehicle;
    }

    private boolean checkVehicleInfoComplete() {
        // When mileage is blank the brand and registration checks are skipped entirely and saving
        // proceeds.
        if (StringUtils.isBlank(mileageEdit.getText().toString().trim()))
            return true;

        String vehicleName = VehicleUtils.getBrandAndTypeName(vehicle);
        if (vehicleName == null || vehicleName.length() == 0) {
            // Brand name and registration time are both needed once mileage is entered. Returning
            // false stops onSaveClicked, and the dialog then decides whether saving goes ahead.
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
     * The list screen is started before this page finishes, and the result is set to RESULT_OK for
     * whoever launched it. A new vehicle posts VehicleEvent and an edited one posts
     * FinalVehicleEvent.
     */
    private void onVehicleSaved(Vehicle vehicle) {
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        startActivity(intent);
        setResult(RESULT_OK);

        if (!isEditMode()) {
            EventBus.getDefault().post(new VehicleEvent(vehicle));
        } else {
            EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
        }

        // An evaluation value of -1 on a vehicle flagged for evaluation info means no price quote
        // exists, and the user is told so.
        if (vehicle != null && vehicle.isVehicle_evaluation_info() && vehicle.getVehicle_evaluation() == -1) {
            ToastUtils.makeToast(CompleteVehicleActivity.this,"该车辆暂无报价信息").show();
        }

        finish();
    }

    /**
     * Called only for RESULT_OK. Null data means the chooser cleared the brand, so all three brand
     * fields are set to null and a toast confirms it. Either way the views refresh and the page
     * counts as modified.
     */
    private void onBrandSelected(Intent data) {
        SelectedVehicleBrandInfo selected = null;
        if (data != null) {
            selected = (SelectedVehicleBrandInfo) data.getSerializableExtra("extra_result_selected_info");
        } else {
            ToastUtils.makeToastWithDuration(CompleteVehicleActivity.this, "车型已清除", Toast.LENGTH_SHORT).show();
        }

        vehicle.setVehicle_type(selected == null ? null : selected.getVehicleType());
        vehicle.setVehicle_brand(selected == null ? null : selected.getVehicleBrand());
        vehicle.setVehicle_sub_type(selected == null ? null : selected.getVehicleSubType());

        updateBrandViews();
        modified = true;
    }

    /**
     * The negative button saves without the missing fields. The positive button only logs, and the
     * dialog closes with the user still on the page to fill them in.
     */
    private void showIncompleteDialog() {
        LogManager.getInstance(this).logEvent("2202");

        new MessageDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("需同时完善“车型”和“注册时间”，才可获取爱车最新报价哦")
                .setNegativeButton("暂不填写", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveVehicle();
                        LogManager.getInstance(CompleteVehicleActivity.this).logEvent("2203");
                    }
                })
                .setPositiveButton("立即完善", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogManager.getInstance(CompleteVehicleActivity.this).logEvent("2204");
                    }
                })
                .create()
                .show();
    }

    private void showHelpDialog() {
        new VehicleWarningDialog(this).show();
    }

    private void showTipDialog() {
        new VehicleInfoDialog(this).show();
    }

    private void showRegistrationDatePicker() {
        // Converts between stored seconds and the picker's milliseconds. An unset time of 0 opens
        // the picker at the epoch. The int cast truncates any sub-second part.
        Dialogs.showDatePicker(this, vehicle.getRegistration_time() * 1000L, new Dialogs.DateSelectListener() {
            @Override
            public void onDateSet2(DatePicker view, long time) {
                vehicle.setRegistration_time((int) (time / 1000));
                updateRegistrationTime();

                modified = true;
            }
        });
    }

    private void openDriveLicensePicker() {
        Intent intent = new Intent(this, OneImageLicenceActivity.class);
        intent.putExtra("extra_driver_licence_right_path", vehicle.getDrive_license_image());
        intent.putExtra("extra_licence_type", 2);
        // Request code 107 is matched in onActivityResult to store the returned driving-license
        // URL.
        startActivityForResult(intent, 107);
    }

    private void openVehicleLicensePicker() {
        Intent intent = new Intent(this, OneImageLicenceActivity.class);
        intent.putExtra("extra_vehicle_licence_path", vehicle.getVehicle_license_image_0());
        intent.putExtra("extra_licence_type", 1);
        // Request code 106 is matched in onActivityResult to store the returned vehicle-license
        // URL.
        startActivityForResult(intent, 106);
    }

    @Override
    protected void initViews() {
        super.initViews();
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);
        scrollView = findViewById(R.id.scrollview);
        headerView = findViewById(R.id.header_view);

        commentEdit = findViewById(R.id.comment_edit);
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }

                String text = s.toString();
                String noWhitespaceStr = MartinStringUtils.removeWhitespace(text);
                // Whitespace is stripped as the user types. setText re-enters this watcher, but
                // the second pass finds nothing to strip, so it stops. The cursor is moved to the
                // end.
                if (!text.equals(noWhitespaceStr)) {
                    commentEdit.setText(noWhitespaceStr);
                    commentEdit.setSelection(noWhitespaceStr.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
            }
        });
        commentEdit.setOnFocusChangeListener(focusChangeListener);

        brandText = findViewById(R.id.brand_name_text);
        subTypeText = findViewById(R.id.sub_type_text);
        brandTag = findViewById(R.id.brand_tag);
        registrationTimeText = findViewById(R.id.registration_time_text);
        vehicleImageView = findViewById(R.id.image);
        vehicleLicenseView = findViewById(R.id.vehicle_license_container);
        vehicleLicenseBackView = findViewById(R.id.vehicle_license);
        vehicleLicenseText = findViewById(R.id.vehicle_license_text);

        driveLicenseView = findViewById(R.id.drive_license_container);
        driveLicenseBackView = findViewById(R.id.drive_license);
        driveLicenseText = findViewById(R.id.drive_license_text);

        mileageLayout = findViewById(R.id.mileage_layout);
        mileageDivider = findViewById(R.id.mileage_divider);
        mileageEdit = findViewById(R.id.mileage_edit);
        DecimalInputWatcher.create().bindEditText(mileageEdit);
        mileageEdit.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * 检查是否符合填写要求
     */
    private boolean validateAll(){
        // Short-circuits, so the completeness check and its dialog run only when the mileage is
        // valid.
        return validateMileage(true) && checkVehicleInfoComplete();
    }

    /**
     * 校验行驶里程的输入框
     */
    private boolean validateMileage(boolean show_toast){
        if (StringUtils.isBlank(mileageEdit.getText().toString().trim()))
            return true;

        float mileage = Float.parseFloat(mileageEdit.getText().toString().trim());
        // The toast gives the range in units of 10,000 km, so values are compared in those units.
        // For example, 12.5 passes, while 0 and 100.5 fail.
        if (mileage > 100 || mileage <= 0){
            if (show_toast)
                ToastUtils.makeToast(this,"行驶里程必须在0-100万公里之间").show();
            return false;
        }

        return true;
    }


    protected void onSaveClicked() {
        AnalyticsHelper.addEvent(this, "ADD_VEHICLE_SECOND_PAGE_SAVE_BUTTON");
        // Comment and mileage are written into the vehicle before validation, so they stay on the
        // object even when validation stops the save. Blank mileage is stored as 0.
        vehicle.setComment(commentEdit.getText().toString());

        if (StringUtils.isNotBlank(mileageEdit.getText().toString().trim())){
            vehicle.setVehicle_mileage(Float.parseFloat(mileageEdit.getText().toString().trim()));
        } else {
            vehicle.setVehicle_mileage(0d);
        }
        if (!validateAll()){
            return;
        }
        saveVehicle();
    }

    protected void openUserAgreement() {
        AnalyticsHelper.addEvent(this, "ADD_VEHICLE_SECOND_PAGE_USER_AGREEMENT");
        RedirectUtils.openUrl(this, "https://terms.example/D8", "示例应用用户使用协议", 1);
    }

    protected void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
        // Saving goes through the full onSaveClicked path, including validation. Cancel finishes
        // and discards the edits held in vehicle.
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onSaveClicked();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });

        Dialog alertDialog = builder.create();
        Dialogs.applyDialogStyle(alertDialog);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 105 is the brand chooser, 106 the vehicle license and 107 the driving
        // license. Results other than RESULT_OK are ignored.
        if (requestCode == 105 && resultCode == RESULT_OK) {
            onBrandSelected(data);
        }

        if (resultCode == RESULT_OK && requestCode == 106) {
            String vehicleLicensePath = data.getStringExtra("extra_out_vehicle_licence_url");
            // A blank returned path leaves the stored image and the label unchanged.
            if (StringUtils.isNotBlank(vehicleLicensePath)) {
                vehicle.setVehicle_license_image_0(vehicleLicensePath);
                vehicleLicenseText.setText(getString(R.string.uploaded));
            }
        }

        if (resultCode == RESULT_OK && requestCode == 107) {
            String driverLicenceRight = data.getStringExtra("extra_out_driver_licence_right_url");
            if (StringUtils.isNotBlank(driverLicenceRight)){
                vehicle.setDrive_license_image(driverLicenceRight);
                driveLicenseText.setText(getString(R.string.uploaded2));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (modified) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_button:
                onSaveClicked();
                break;
            case R.id.brand_click_area:
                AnalyticsHelper.addEvent(this, "ADD_VEHICLE_CHOOSE_BRAND");
                String vehicleName = VehicleUtils.getBrandAndTypeName(vehicle);
                Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
                // The chooser is told to offer deletion only when a non-blank brand or type name
                // is already set.
                intent.putExtra("extra_show_delete",
                        vehicleName != null && vehicleName.trim().length() > 0);
                startActivityForResult(intent, 105);
                break;
            case R.id.agreement_button:
                openUserAgreement();
                break;
            case R.id.vehicle_license_container:
            case R.id.vehicle_license_text:
                openVehicleLicensePicker();
                break;
            case R.id.drive_license_container:
            case R.id.drive_license_text:
                openDriveLicensePicker();
                break;
            case R.id.help_body:
                AnalyticsHelper.addEvent(this, "ADD_VEHICLE_HELP_BODY");
                showHelpDialog();
                break;
            case R.id.registration_time_click_area:
            case R.id.registration_time_text:
                showRegistrationDatePicker();
                break;
            case R.id.vehicle_info_layout:
                showTipDialog();
                break;
            // Views not handled here fall through to the base activity's click handling.
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected boolean shouldAdaptKeyboard() {
        return true;
    }

    protected boolean isCustomTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard helper is created after super.onCreate. That call is expected to run
        // initViews, which assigns scrollView.
        keyboardHelper = new KeyboardVisibilityWatcher(scrollView);
        keyboardHelper.setListener(keyboardListener);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // If loading failed, finish() has already been called. The rest of the setup reads
        // vehicle, so it is skipped.
        loadVehicleFromIntent();
        if (vehicle == null) {
            return;
        }
        loadPaymentConfig();

        setTitle("完善车辆信息");
        updateMileageViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHelper.unregister();

        // The listener removal method was renamed at Jelly Bean. Older platforms need the
        // deprecated spelling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }
}
