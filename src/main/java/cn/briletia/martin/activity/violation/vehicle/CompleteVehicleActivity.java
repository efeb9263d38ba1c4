/*
 * Lets the user finish a vehicle record after it has been added: remark, brand and model,
 * registration date, and the vehicle and driver licence photos. The Vehicle comes from the
 * "extra_vehicle" intent extra and is filled into the views. A plate lookup is also started. Each
 * edit goes into that one shared Vehicle object. Choosing a brand sets the dirty flag, so a back
 * press asks to save first. Saving copies in the remark and submits the vehicle with
 * AddVehicleTask2. On success it stores the vehicle and opens the violation list. It posts a
 * VehicleAddedEvent only when not in edit mode.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.common.util.DateUtil;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.activity.violation.vio.ViolationListActivity;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.violation.VehicleAddedEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.task.api.AddVehicleTask2;
import cn.briletia.martin.task.api.ApiTask;
import cn.briletia.martin.task.api.LicensePlateQueryTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.EditTextSpacingWatcher;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.AutoResizeTextView;

public class CompleteVehicleActivity extends BaseActivity3 {


    /**
     * Shared focus callback for the remark field, set on it in initViews.
     */
    private View.OnFocusChangeListener focusListener = new FocusChangeCallback(this);


    private EditTextSpacingWatcher keyboardHelper;
    /**
     * Receives keyboard show and hide events from keyboardHelper, which is wired up in onCreate.
     */
    private EditTextSpacingWatcher.KeyboardListener layoutListener = new KeyboardStateListener(this);
    /**
     * Set to true once the chosen brand changes. onBackPressed reads it to choose between the save
     * prompt and finishing straight away.
     */
    boolean dirty;

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new GlobalLayoutCallback(this);

    ScrollView scrollView;
    View notificationView;
    Button saveButton;

    protected EditText remarkText;

    private AutoResizeTextView typeText;
    private AutoResizeTextView modelText;
    private TextView recallTipsText;
    private TextView timeText;
    private AsyncImageView vehicleImage;

    View vehicleLicenseRow;
    View vehicleLicenseDivider;
    private TextView vehicleLicenseText;

    View driverLicenseRow;
    View driverLicenseDivider;
    private TextView driverLicenseText;

    Vehicle vehicle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper wraps scrollView, so this must run after the views are bound by initViews.
        keyboardHelper = new EditTextSpacingWatcher(scrollView);
        keyboardHelper.setKeyboardListener(layoutListener);
        // Loading must come before the plate query, because fetchVehicleInfo does nothing while
        // vehicle is still null.
        loadVehicleFromIntent();
        fetchVehicleInfo();
        setTitle("完善车辆信息");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        keyboardHelper.release();
        // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean). Older devices need
        // the deprecated removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    /**
     * Scrolls only while the soft keyboard is up. The scroll is posted so it runs after the
     * current layout pass.
     */
    final void scrollToFocus() {
        if (keyboardHelper.isKeyboardShown()) {
            scrollView.post(new ScrollToFocusRunnable(this));
        }
    }

    private void fetchVehicleInfo() {
        if (vehicle != null) {
            // The stored plate number is normalised with formatPlateNumber before the query. The
            // callback gets the task too, so it can read the result.
            final String plateNumber = VehicleUtils.formatPlateNumber(vehicle.getLicense_plate_num());
            LicensePlateQueryTask task = new LicensePlateQueryTask(this, plateNumber);
            task.setCallback(new PlateQueryCallback(this, task));
            task.execute();
        }
    }

    /**
     * Blank comment or image fields leave the layout's default text in place. Only non-empty
     * values replace it.
     */
    private void fillVehicleInfo() {
        if (StringUtils2.isNotEmpty(vehicle.getComment())) {
            remarkText.setText(vehicle.getComment());
        }

        if (StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_0())) {
            vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
        }

        if (StringUtils2.isNotEmpty(vehicle.getDrive_license_image())) {
            driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
        }

        refreshVehicleViews();

        // Registration time is stored in seconds, and 0 means unset. A value of 1500000000 becomes
        // 1500000000000 ms for formatDate. A value of 0 shows the prompt text instead.
        String time = vehicle.getRegistration_time() != 0 ? DateUtil.formatDate(vehicle.getRegistration_time() * 1000L) : "请选择发照时间";
        timeText.setText(time);
    }

    @Override
    protected void initViews() {
        super.initViews();

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        notificationView = findViewById(R.id.notification);

        remarkText = (EditText) findViewById(R.id.remark_text);
        // The watcher and the focus listener attach here, once the view exists. Save taps come
        // back through onClick.
        remarkText.addTextChangedListener(new RemarkTextWatcher(this));
        remarkText.setOnFocusChangeListener(focusListener);

        typeText = (AutoResizeTextView) findViewById(R.id.type_text);
        modelText = (AutoResizeTextView) findViewById(R.id.model_text);
        recallTipsText = (TextView) findViewById(R.id.tv_recall_tips);
        timeText = (TextView) findViewById(R.id.time_text);

        vehicleImage = (AsyncImageView) findViewById(R.id.image);

        vehicleLicenseRow = findViewById(R.id.vehicle_license_row);
        vehicleLicenseDivider = findViewById(R.id.vehicle_license_divider);
        vehicleLicenseText = (TextView) findViewById(R.id.text_vehicle_license);

        driverLicenseRow = findViewById(R.id.driver_license_row);
        driverLicenseDivider = findViewById(R.id.driver_license_divider);
        driverLicenseText = (TextView) findViewById(R.id.text_driver_license);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_complete_vehicle;
    }

    /**
     * If the extra is missing or null the activity finishes and returns before fillVehicleInfo,
     * because finish does not stop this method.
     */
    private void loadVehicleFromIntent() {
        if (getIntent().hasExtra("extra_vehicle")) {
            vehicle = (Vehicle) getIntent().getSerializableExtra("extra_vehicle");
            if (vehicle == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }
        fillVehicleInfo();
    }

    @Override
    public void onBackPressed() {
        // Only a brand change marks the form dirty. Other edits finish without a prompt.
        if (dirty) {
            showUnsavedDialog();
        } else {
            finish();
        }
    }

    @Override
    protected boolean isOptionEnabled() {
        return false;
    }

    protected void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
        builder.setPositiveButton("保存", new SaveDialogPositiveListener(this));
        builder.setNegativeButton("取消", new SaveDialogNegativeListener(this));
        // create alert dialog
        final Dialog dialog = builder.create();
        DialogUtils.setupDialog(dialog);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                saveVehicle();
                break;
            case R.id.type_row:
                EventTracker.trackEvent(this, "ADD_VEHICLE_CHOOSE_BRAND");
                String typeDesc = VehicleUtils.getVehicleTypeName(vehicle);
                Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
                // The chooser shows its delete option only when a non-blank type name is already
                // set. For example, a name of "  " counts as blank and hides it.
                intent.putExtra("extra_show_delete", typeDesc != null && typeDesc.trim().length() > 0);
                // Request codes 105, 106 and 107 must match the branches in onActivityResult.
                startActivityForResult(intent, 105);
                break;
            case R.id.time_row:
            case R.id.time_text:
                pickRegistrationTime();
                break;
            case R.id.agreement:
                openUserAgreement();
                break;
            case R.id.vehicle_license_row:
            case R.id.text_vehicle_license:
                openVehicleLicenceEditor();
                break;
            case R.id.driver_license_row:
            case R.id.text_driver_license:
                openDriverLicenceEditor();
                break;
            case R.id.time_info:
                EventTracker.trackEvent(this, "ADD_VEHICLE_HELP_BODY");
                showTimeHelp();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void openDriverLicenceEditor() {
        Intent it = new Intent(this, OneImageLicenceActivity.class);
        // Type 2 tells OneImageLicenceActivity to edit the driver licence. Its result comes back
        // under request code 107.
        it.putExtra("extra_driver_licence_right_path", vehicle.getDrive_license_image());
        it.putExtra("extra_licence_type", 2);
        startActivityForResult(it, 107);
    }

    private void openVehicleLicenceEditor() {
        Intent it = new Intent(this, OneImageLicenceActivity.class);
        it.putExtra("extra_vehicle_licence_path", vehicle.getVehicle_license_image_0());
        it.putExtra("extra_licence_type", 1);
        // Type 1 selects the vehicle licence. Its result comes back under request code 106.
        startActivityForResult(it, 106);
    }

    private void showTimeHelp() {
        new TimeHelpDialog(this).show();
    }

    /**
     * Missing extra means add mode. The mode chooses the success message and whether an add event
     * is posted.
     */
    private boolean isEditMode() {
        return getIntent().getBooleanExtra("extra_edit_vehicle", false);
    }

    protected void saveVehicle() {
        EventTracker.trackEvent(this, "ADD_VEHICLE_SECOND_PAGE_SAVE_BUTTON");
        // The remark is read from the field only at save time. Earlier typing is not copied into
        // the vehicle.
        vehicle.setComment(remarkText.getText().toString());
        submitVehicle();
    }

    private void submitVehicle() {
        ApiTask apiTask = new AddVehicleTask2(this, vehicle);
        // The message for result code 1 reads "修改成功" (modified) in edit mode, otherwise "添加成功"
        // (added).
        apiTask.setResultMessage(Integer.valueOf(1), isEditMode() ? "修改成功" : "添加成功");
        apiTask.setCallback(new SaveTaskCallback(this, apiTask));
        apiTask.execute();
    }

    private void finishWithVehicle(Vehicle vehicle) {
        // The repository is updated first, so the list screen opened next sees the saved vehicle.
        VehicleRepository.getInstance().updateVehicle(vehicle, false);
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
        // finish() does not stop this method, so the event is still posted. The event goes out
        // only for new vehicles, not edits.
        if (!isEditMode()) {
            // 发送一个添加车辆的event
            VehicleAddedEvent vehicleAddedEvent = new VehicleAddedEvent();
            vehicleAddedEvent.setVehicle(vehicle);
            EventBus.getDefault().post(vehicleAddedEvent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 车型选择之后的返回
        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            applySelectedBrand(data);
        }

        // 行驶证
        if (resultCode == Activity.RESULT_OK && requestCode == 106) {
            // For 106 and 107, an empty returned URL leaves the stored image and the label
            // unchanged.
            String picUrl = data.getStringExtra("extra_out_vehicle_licence_url");
            if (StringUtils2.isNotEmpty(picUrl)) {
                vehicle.setVehicle_license_image_0(picUrl);
                vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
            }
        }

        //驾驶证
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            String picUrl = data.getStringExtra("extra_out_driver_licence_right_url");
            if (StringUtils2.isNotEmpty(picUrl)) {
                vehicle.setDrive_license_image(picUrl);
                driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
            }
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Either null data or a missing extra sets type, brand and sub-type all to null. With null
     * data it also shows a "cleared" toast. The dirty flag is set in every case.
     */
    private void applySelectedBrand(Intent data) {
        SelectedVehicleBrandInfo selectedInfo = null;
        if (data != null) {
            selectedInfo = (SelectedVehicleBrandInfo) data.getSerializableExtra("extra_result_selected_info");
        } else {
            ToastUtils.makeText(this, "车型已清除", Toast.LENGTH_SHORT).show();
        }
        vehicle.setVehicle_type(selectedInfo == null ? null : selectedInfo.getVehicleType());
        vehicle.setVehicle_brand(selectedInfo == null ? null : selectedInfo.getVehicleBrand());
        vehicle.setVehicle_sub_type(selectedInfo == null ? null : selectedInfo.getVehicleSubType());
        refreshVehicleViews();
        dirty = true;
    }

    /**
     * With no type name, every model view is hidden and the image bitmap is dropped. Otherwise the
     * type is shown and the image is loaded through VehicleUtils.
     */
    private void refreshVehicleViews() {
        String typeDesc = VehicleUtils.getVehicleTypeName(vehicle);
        if (typeDesc == null || typeDesc.length() == 0) {
            typeText.setHint("车型选择后可享汽车召回提醒");
            typeText.setText(null);
            modelText.setVisibility(View.GONE);
            recallTipsText.setVisibility(View.GONE);
            vehicleImage.setImageBitmap(null);
            vehicleImage.setVisibility(View.GONE);
        } else {
            String detail_type = null;
            typeText.setText(typeDesc);
            recallTipsText.setVisibility(StringUtils2.isNotEmpty(typeDesc) ? View.VISIBLE : View.GONE);
            // The detail line shows the sub-type's detail_type. It is hidden when that value is
            // empty or there is no sub-type.
            if (vehicle.getVehicle_sub_type() != null) {
                detail_type = vehicle.getVehicle_sub_type().getDetail_type();
            }
            modelText.setVisibility(!StringUtils2.isNotEmpty(detail_type) ? View.GONE : View.VISIBLE);
            modelText.setText(detail_type);
            VehicleUtils.loadVehicleImage(vehicle, vehicleImage);
        }
    }

    /**
     * This sets only the hint. An unset (0) time leaves the current text as it is.
     */
    final void refreshRegistrationTime() {
        if (vehicle != null) {
            timeText.setHint("请选择发照时间");
            if (vehicle.getRegistration_time() != 0) {
                String time = DateUtil.formatDate(vehicle.getRegistration_time() * 1000L);
                timeText.setText(time);
            }
        }
    }

    private void pickRegistrationTime() {
        // Seconds are converted to ms for the picker, so an unset time starts it at 0 ms.
        // TimePickerCallback receives the chosen date.
        DialogUtils.showDatePicker(this, vehicle.getRegistration_time() * 1000L, new TimePickerCallback(this));
    }

    protected void openUserAgreement() {
        EventTracker.trackEvent(this, "ADD_VEHICLE_SECOND_PAGE_USER_AGREEMENT");
        RedirectUtils.openUrl(this, "http://m.carapp.example/terms.html", "示例用户使用协议", 1);
    }


}
