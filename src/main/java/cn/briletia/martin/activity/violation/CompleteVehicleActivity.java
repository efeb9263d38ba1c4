/*
 * Runs the second step of adding or editing a vehicle. It receives a Vehicle in the intent, shows
 * its comment, brand, registration date and licence-photo state, and lets the user change them
 * before submitting. onCreate binds the intent's vehicle at once, then QueryVehicleTask fetches a
 * fresh copy by formatted plate number and rebinds the views with it. Brand choices and licence
 * photos come back through onActivityResult under request codes 105 and 106, the registration date
 * comes from a date picker, and all edits write into the shared vehicle field. Saving copies the
 * comment in and submits; the server's vehicle is then stored in VehicleStore and the violation
 * list is opened.
 */
package cn.briletia.martin.activity.violation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.asynctask.OnStateChangedListener;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseVehicleBrand;
import cn.briletia.martin.model.VehicleStore;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.VehicleBrand;
import cn.briletia.martin.model.json.VehicleType;
import cn.briletia.martin.task.restful.AddVehicleTask2;
import cn.briletia.martin.task.restful.QueryVehicleTask;
import cn.briletia.martin.task.restful.VehicleSubmitTask;
import cn.briletia.martin.task.restful.VehicleTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.Analytics;

public class CompleteVehicleActivity extends BaseActivity3 {
    protected EditText commentInput;
    private TextView brandView;
    private TextView registrationTimeView;
    private AsyncImageView licenceImageView;
    View licenceContainer;
    private TextView licenceStatusView;

    /**
     * Set only when a brand is chosen or cleared. Date, licence and comment edits leave it false,
     * so in those cases back closes without asking.
     */
    boolean vehicleModified;
    /**
     * Shared by all edit paths, and replaced whole when the server query returns a newer copy.
     */
    Vehicle vehicle;

    private void loadVehicleInfo() {
        // Null when loadVehicleFromIntent finished early, so no query starts in that case.
        if (vehicle != null) {
            // The plate number is normalised by LicensePlateFilter before being used as the query
            // key.
            String vioNum = LicensePlateFilter.formatPlateNum(vehicle.getLicense_plate_num());
            QueryVehicleTask query = new QueryVehicleTask(CompleteVehicleActivity.this, vioNum);
            query.setCallback(new OnStateChangedListener<Vehicle>() {
                public void onStart() {
                    setProgressVisible(true, "正在拉取车辆信息...", true);
                }

                public void onError(Exception e, String errorMessage) {
                    showMessage(errorMessage, R.drawable.message_box_error, true);
                }

                public void onFinish(Vehicle result) {
                    setProgressVisible(false, "", true);

                    // Reads the vehicle from the task rather than from the result argument. A null
                    // means the query found nothing, and the old vehicle stays bound.
                    final Vehicle updatedVehicle = query.getVehicle();
                    if (updatedVehicle != null) {
                        vehicle = updatedVehicle;
                        bindVehicleViews();
                    } else {
                        showMessage("查询车辆信息失败", R.drawable.message_box_error, true);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            query.execute();
        }
    }

    private void bindVehicleViews() {
        // An empty comment leaves any text already in the field.
        if (StringUtils2.isNotEmpty(vehicle.getComment())) {
            commentInput.setText(vehicle.getComment());
        }

        // Marked as uploaded only when both licence images are present; otherwise the status text
        // keeps its layout value.
        if (StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_0())
                && StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_1())) {
            licenceStatusView.setText("已上传");
        }

        String brandText = LicensePlateFilter.getBrandText(vehicle);
        if (brandText == null || brandText.length() == 0) {
            brandText = "您还没有选择车型";
        }
        brandView.setText(brandText);
        LicensePlateFilter.loadBrandLogo(vehicle, licenceImageView);

        String registrationTime = "";
        // Registration time is held in seconds, with 0 meaning unset. For example, 1500000000
        // becomes 1500000000000 ms before formatting.
        if (vehicle.getRegistration_time() != 0) {
            registrationTime = TimeUtils
                    .formatDate(vehicle.getRegistration_time() * 1000L);
        } else {
            registrationTime = "请选择发照时间";
        }
        registrationTimeView.setText(registrationTime);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vehicle_listview;
    }

    @SuppressWarnings("ResourceType")
    @Override
    protected void initViews() {
        super.initViews();

        commentInput = (EditText) findViewById(R.id.txt_comment);
        commentInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        brandView = (TextView) findViewById(R.id.text_brand);
        registrationTimeView = (TextView) findViewById(R.id.text_registration_time);
        licenceImageView = (AsyncImageView) findViewById(R.id.thumbnail);
        licenceContainer = findViewById(R.id.layout_licence);
        licenceStatusView = (TextView) findViewById(R.id.text_licence);
    }

    private void loadVehicleFromIntent() {
        // A missing extra and a null extra both end the screen; only a present vehicle reaches
        // bindVehicleViews.
        if (getIntent().hasExtra("extra_vehicle")) {
            vehicle = (Vehicle) getIntent().getSerializableExtra(
                    "extra_vehicle");
            if (vehicle == null) {
                finish();
                return;
            }
        } else {
            finish();
            return;
        }

        bindVehicleViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binds the intent's copy first so the screen shows data while the server query runs.
        loadVehicleFromIntent();
        loadVehicleInfo();

        setTitle("完善车辆信息");
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    private void openLicenceEditor() {
        Intent licenseIntent = new Intent(this, VehicleLicenceActivity.class);
        licenseIntent.putExtra("extra_licence_path_left",
                vehicle.getVehicle_license_image_0());
        licenseIntent.putExtra("extra_licence_path_right",
                vehicle.getVehicle_license_image_1());
        // The result under 106 is read in onActivityResult, where both new image URLs are taken.
        startActivityForResult(licenseIntent, 106);
    }

    private void openPlateHelp() {
        Intent helpIntent = new Intent(this, VehicleNumHelp.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing help screen on the stack is reused rather
        // than stacked again.
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(helpIntent);
        overridePendingTransition(R.anim.pop_activity_start_slide_in, 0);
    }

    private boolean isEditMode() {
        // Read from the intent on every call, defaulting to false, and selects which submit task
        // runs.
        return getIntent().getBooleanExtra("extra_edit_vehicle", false);
    }

    private void submitVehicle() {
        VehicleTask submit;
        if (isEditMode()) {
            // Edit mode submits through AddVehicleTask2, otherwise VehicleSubmitTask. Both are
            // VehicleTask, so one callback serves them.
            submit = new AddVehicleTask2(this, vehicle);
        } else {
            submit = new VehicleSubmitTask(this, vehicle);
        }
        submit.setCallback(new OnStateChangedListener<Vehicle>() {
            public void onStart() {
                if (isEditMode()) {
                    setProgressVisible(true, "正在提交车辆信息...", false);
                } else {
                    setProgressVisible(true, "正在提交车辆信息...", false);
                }
            }

            public void onError(Exception e, String errorMessage) {
                setProgressVisible(false, "", false);

                showMessage(errorMessage, R.drawable.message_box_error, true);
            }

            public void onFinish(Vehicle result) {
                setProgressVisible(false, "", false);

                // The vehicle returned by the server, not the local field, is what gets saved and
                // shown next.
                saveAndOpenViolations(result);
            }

            @Override
            public void onCancel() {
            }
        });
        submit.execute();
    }

    private void onBrandChosen(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            VehicleType vehicleType = null;
            VehicleBrand vehicleBrand = null;
            // RESULT_OK with no data means the user chose to clear the brand, and both type and
            // brand are then set to null.
            if (data != null) {
                vehicleBrand = (VehicleBrand) data
                        .getSerializableExtra("extra_result_brand");
                vehicleType = (VehicleType) data
                        .getSerializableExtra("extra_result_type");
            } else {
                ToastUtils.makeText(this, "车型已清除", Toast.LENGTH_SHORT)
                        .show();
            }

            vehicle.setVehicle_type(vehicleType);
            vehicle.setVehicle_brand(vehicleBrand);

            refreshBrandText();

            // Any RESULT_OK counts as a change, even one that clears the brand.
            vehicleModified = true;
        }
    }

    private void refreshBrandText() {
        String brandText = LicensePlateFilter.getBrandText(vehicle);
        if (brandText == null || brandText.length() == 0) {
            brandText = "您还没有选择车型";
        }
        brandView.setText(brandText);
        LicensePlateFilter.loadBrandLogo(vehicle, licenceImageView);
    }

    final void refreshRegistrationTime() {
        if (vehicle != null) {
            String registrationTime = "";
            if (vehicle.getRegistration_time() != 0) {
                // Same rule as in bindVehicleViews: seconds times 1000L, with 0 shown as a prompt.
                registrationTime = TimeUtils
                        .formatDate(vehicle.getRegistration_time() * 1000L);
            } else {
                registrationTime = "请选择发照时间";
            }
            registrationTimeView.setText(registrationTime);
        }
    }

    private void pickRegistrationDate() {
        // The picker takes milliseconds, so an unset time of 0 is passed as the epoch start.
        DialogUtils.showDatePicker(this, vehicle.getRegistration_time() * 1000L, new DialogUtils.DateSelectedListener() {
            @Override
            public void onSelect(long timestamp) {
                // Converted back to whole seconds for the vehicle; for example, 1500000000999 ms
                // stores 1500000000.
                vehicle.setRegistration_time((int) (timestamp / 1000));
                refreshRegistrationTime();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The brand result is passed on for every result code; onBrandChosen itself ignores
        // anything but RESULT_OK.
        if (requestCode == 105) {
            onBrandChosen(resultCode, data);
        }

        if (resultCode == RESULT_OK && requestCode == 106) {
            // Both licence URLs must be non-empty. If either is missing, neither image is updated
            // and the status text stays as it was.
            boolean allLicencesFound = true;

            String leftLicencePath = data
                    .getStringExtra("extra_out_licence_url_left");
            allLicencesFound = allLicencesFound && StringUtils2.isNotEmpty(leftLicencePath);

            String rightLicencePath = data
                    .getStringExtra("extra_out_licence_url_right");
            allLicencesFound = allLicencesFound && StringUtils2.isNotEmpty(rightLicencePath);

            if (allLicencesFound) {
                vehicle.setVehicle_license_image_0(leftLicencePath);
                vehicle.setVehicle_license_image_1(rightLicencePath);

                licenceStatusView.setText("已上传");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void confirmExit() {
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle("提醒");
        ab.setIcon(android.R.drawable.ic_dialog_alert);
        ab.setMessage("您的车辆信息还没有保存哦！先保存吧");
        ab.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Saving from the dialog runs the normal submit, which closes the screen only
                // after the server call succeeds.
                onSaveClicked();
            }
        });

        ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Discards the unsaved changes and leaves.
                finish();
            }
        });
        final Dialog dialog = ab.create();
        DialogUtils.prepareDialog(dialog);
        dialog.show();
    }

    protected void onSaveClicked() {
        Analytics.onEvent(this, "ADD_VEHICLE_SECOND_PAGE_SAVE_BUTTON");

        // The comment field is copied into the vehicle only here. It is sent with the submit but
        // never marks the vehicle as modified.
        vehicle.setComment(commentInput.getText().toString());

        submitVehicle();
    }

    protected void openUserAgreement() {
        Analytics.onEvent(this, "ADD_VEHICLE_SECOND_PAGE_USER_AGREEMENT");

        String url = "http://m.yixing.example/terms.html";
        String title = "易行用户使用协议";
        // Opens the terms page in the in-app web screen with this title.
        RedirectUtils.startWebActivity(this, url, title, 1);
    }

    /**
     * The parameter shadows the field, so the server's copy is saved without touching the field.
     */
    private void saveAndOpenViolations(Vehicle vehicle) {
        // Update database
        VehicleStore.getInstance().saveVehicle(vehicle, false);

        // Start violation list
        Intent intent = new Intent(this, VehicleViolations.class);
        intent.putExtra("extra_vehicle", vehicle);
        // Tells the violation list to ignore cached data and that it was reached from adding a
        // vehicle.
        intent.putExtra("extra_skip_cache", true);
        intent.putExtra("extra_add_vehicle", true);
        startActivity(intent);

        // Returns OK to the screen that started this one before closing.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // 车辆信息有改动时提醒保存，否则直接返回
        if (vehicleModified) {
            confirmExit();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.btn_save:
                onSaveClicked();
                break;
            case R.id.btn_modify_brand:
            case R.id.text_brand: {
                Analytics.onEvent(this, "ADD_VEHICLE_CHOOSE_BRAND");

                // The brand text decides whether the chooser offers a delete option; it does only
                // when the text is non-blank after trimming.
                String vioNum = LicensePlateFilter.getBrandText(vehicle);
                Intent chooser = new Intent(this, ChooseVehicleBrand.class);
                chooser.putExtra("extra_show_delete",
                        vioNum != null && vioNum.trim().length() > 0);
                // Answered in onActivityResult under request code 105.
                startActivityForResult(chooser, 105);
            }
            break;
            case R.id.btn_help:
                Analytics.onEvent(this, "ADD_VEHICLE_HELP_BODY");
                openPlateHelp();
                break;
            case R.id.text_registration_time:
            case R.id.btn_modify_time:
                pickRegistrationDate();
                break;
            case R.id.layout_licence:
            case R.id.text_licence:
                openLicenceEditor();
                break;
            case R.id.txt_user_license:
                openUserAgreement();
                break;
            default:
                // Any other id falls through to the base class.
                super.onClick(v);
        }
    }


}
