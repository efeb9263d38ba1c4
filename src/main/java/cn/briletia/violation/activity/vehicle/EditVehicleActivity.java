/*
 * Lets the user edit one stored vehicle, then either send the changes to the server or delete the
 * vehicle. The vehicle manager's load job is built as the startup job. Once initialisation
 * completes, loadVehicle finds the vehicle by the id extra and keeps a new Vehicle built from it
 * in `vehicle`, and populateViews and refreshViews push its values into the form. Edits flow back
 * through fillVehicleFromInputs and must pass validateInput before submitVehicle runs. The
 * server's returned vehicle then goes to saveAndFinish, which stores it in VehicleManager.
 * Sub-screens are opened with request codes 105, 107, 108 and 109, and onActivityResult writes
 * their results into the same copy, setting `hasChanges` so that back navigation asks before
 * discarding.
 */
package cn.briletia.violation.activity.vehicle;

import android.Manifest;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefsCache;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.RxJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.ToastMaker;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.activity.base.PopupDialog;
import cn.briletia.martin.mvp.helper.EditTextHelper;
import cn.briletia.martin.net.VehicleApi;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.CalendarHelper;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.util.KeyboardWatcher;
import cn.briletia.martin.util.PlateInputHelper;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.AutoResizeTextView;
import cn.briletia.martin.widget.dialog.TipDialog;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.violation.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle.VehicleSeriesType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleCompleteType;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.event.violation.VehicleDeletedEvent;
import cn.briletia.violation.model.event.violation.VehicleUpdatedEvent;
import app.vehicle.manager.VehicleManager;
import app.violation.vehicle.task.DeleteVehicleTask;
import app.violation.vehicle.task.ModifyVehicleInfoTask;
import cn.briletia.violation.util.VehicleUtils;
import cn.briletia.violation.util.VehicleUtils.VehicleLicenseType;

import java.util.List;

/**
 * Base-class hooks below fix the layout, the activity used for back navigation and swipe-back; the
 * real work starts in _onCreate and continues in _onCreateAndInitialized.
 */
public class EditVehicleActivity extends BaseFrameActivity2 {

    /**
     * Int id of the vehicle to edit; loadVehicle reads it with -1 as the default and finishes the
     * activity when VehicleManager has no vehicle for it.
     */
    public static final String EXTRA_VEHICLE_ID = "extra_vehicle_id";
    /**
     * Serializable FromType; when it is FROM_MY_LOVE_CAR_LIST_PAGE a successful save only sets
     * RESULT_OK and finishes instead of opening ViolationListActivity.
     */
    public static final String EXTRA_FROM = "extra_from";

    /**
     * Bound to the province alias, plate number, H/M switcher and new-power views in
     * setupLicensePlateInput; its plate number is read when saving, when validating and when
     * choosing the licence type.
     */
    private PlateInputHelper licensePlateHelper;
    /**
     * Reports soft keyboard open/close for the scroll view: opening triggers scrollToFocus,
     * closing resets the scroll view's translation; released in _onDestroy.
     */
    private KeyboardWatcher keyboardWatcher;

    /**
     * Small or large type chosen by the series radio group; refreshLicenseType hands it to the
     * plate helper unless the plate qualifies as a new-power code.
     */
    private VehicleLicenseType licenseType = VehicleLicenseType.VEHICLE_TYPE_SMALL;
    private ScrollView scrollView;
    private TextView saveButton;
    private View notificationView;
    private ViewGroup engineRow, bodyRow;
    private EditText bodyText, engineText, remarkText;
    private TextView engineLabel, bodyLabel;
    private ImageView vehicleImage;
    private TextView errorTips;
    /**
     * Created lazily on the first tap of the series-type info button and reused afterwards.
     */
    private PopupDialog seriesTypeDialog;
    private TextView recallTipsText;
    private TextView registrationTimeText;
    private AutoResizeTextView typeText;
    private AutoResizeTextView modelText;
    private View newPowerView;
    private View saveHintView;
    /**
     * Working copy edited by this screen; it stays null when loadVehicle finds no vehicle, and
     * onActivityResult and populateViews return early in that case.
     */
    private Vehicle vehicle;
    /**
     * Null when the starting intent carries no EXTRA_FROM.
     */
    private FromType fromType;

    private EditText mileageText;
    private View vehicleMileageRow;
    private View vehicleMileageDivider;

    private View vehicleLicenseRow;
    private View driverLicenseRow;

    private View vehicleLicenseDivider;
    private View driverLicenseDivider;

    private TextView vehicleLicenseText;
    private TextView driverLicenseText;

    /**
     * Value expected in EXTRA_FROM; only this constant changes how saveAndFinish leaves the
     * screen.
     */
    public enum FromType {
        FROM_MY_LOVE_CAR_LIST_PAGE
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_vehicle;
    }

    @Override
    protected Class getBackActivityClass() {
        return ViolationListActivity.class;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // VehicleManager's load job is registered as the startup job, and loadVehicle, which looks
        // the vehicle up in that manager, runs only from _onCreateAndInitialized.
        return JobSet.create().add(VehicleManager.getInstance().getLoadJob());
    }


    /**
     * Dirty flag read by onBackPressed. Text watchers, radio changes and sub-screen results set
     * it; populateViews clears it after filling the form.
     */
    private boolean hasChanges = false;

    /**
     * Marks the form dirty on any text change; attached on its own to the remark field and, once
     * shown, the mileage field.
     */
    private class DirtyTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasChanges = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Used for the body and engine fields: besides marking the form dirty it re-runs
     * updateErrorTips after each edit, so the red error colouring follows the input as it is
     * typed.
     */
    private class ValidationWatcher extends DirtyTextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            updateErrorTips();
        }
    }

    /**
     * Single shared instances; the same watcher object is attached to several fields.
     */
    private DirtyTextWatcher dirtyWatcher = new DirtyTextWatcher();
    private ValidationWatcher validationWatcher = new ValidationWatcher();

    @Override
    public void _onCreate(Bundle savedInstanceState) {

        setTitle("");
        // The delete button uses the id R.id.delete, which _onClick maps to confirmDeleteVehicle.
        addTitleTextButton(R.id.delete, "", R.color.text_color_delete_vehicle);

        newPowerView = findViewById(R.id.tv_new_power);

        saveHintView = findViewById(R.id.save_hint);
        // The save hint starts hidden and nothing else in this class shows it.
        saveHintView.setVisibility(View.GONE);

        scrollView = findViewById(R.id.scroll_view);
        notificationView = findViewById(R.id.notification);
        keyboardWatcher = new KeyboardWatcher(scrollView);
        // Opening the keyboard re-runs scrollToFocus so the focused field is not covered; closing
        // it removes any translation applied to the scroll view.
        keyboardWatcher.setSoftKeyboardListener(new KeyboardWatcher.SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                scrollToFocus();
            }

            @Override
            public void onSoftKeyboardClosed() {
                scrollView.setTranslationY(0);
            }
        });

        engineRow = findViewById(R.id.row_engine);
        bodyRow = findViewById(R.id.row_body);

        engineText = findViewById(R.id.engine_text);
        bodyText = findViewById(R.id.body_text);

        typeText = findViewById(R.id.type_text);
        modelText = findViewById(R.id.model_text);

        recallTipsText = findViewById(R.id.tv_recall_tips);
        registrationTimeText = findViewById(R.id.time_text);

        remarkText = findViewById(R.id.remark_text);
        // Removes characters that StringUtils.filterText drops from the remark. setText fires this
        // watcher again, but the second pass finds the text already filtered and stops, so there
        // is no loop.
        remarkText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) return;
                String originInput = s.toString();
                String filteredInput = StringUtils.filterText(originInput);
                if (!originInput.equals(filteredInput)) {
                    remarkText.setText(filteredInput);
                    // Replacing the text resets the cursor, so it is moved back to the end of the
                    // filtered remark.
                    remarkText.setSelection(remarkText.getText().toString().length());
                }
            }
        });

        // The image view id comes from the map module's R class, not this app's.
        vehicleImage = findViewById(cn.briletia.map.R.id.image);
        errorTips = findViewById(R.id.tv_error_tips);
        saveButton = findViewById(R.id.save);
        // Save clicks are routed through the activity's own listener to _onClick, which calls
        // saveVehicle.
        saveButton.setOnClickListener(this);
        engineLabel = findViewById(R.id.engine_label);
        bodyLabel = findViewById(R.id.body_label);
        // Filters run in order: the body field passes through the plate character filter and the
        // engine field through the space-trim filter, then each is upper-cased.
        bodyText.setFilters(new InputFilter[]{VehicleUtils.getPlateCharFilter(), new InputFilter.AllCaps()});
        engineText.setFilters(new InputFilter[]{VehicleUtils.getSpaceTrimFilter(), new InputFilter.AllCaps()});

        // The remark field gets only the dirty watcher, while body and engine also re-validate on
        // every change.
        remarkText.addTextChangedListener(dirtyWatcher);
        bodyText.addTextChangedListener(validationWatcher);
        engineText.addTextChangedListener(validationWatcher);

        vehicleLicenseRow = findViewById(R.id.vehicle_license_row);
        vehicleLicenseDivider = findViewById(R.id.vehicle_license_divider);
        vehicleLicenseText = findViewById(R.id.text_vehicle_license);
        setupLicensePlateInput();
        // Every layout pass re-runs scrollToFocus, which only acts while the keyboard is open; the
        // listener is removed again in _onDestroy.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        bodyText.setOnFocusChangeListener(focusChangeListener);
        engineText.setOnFocusChangeListener(focusChangeListener);
        remarkText.setOnFocusChangeListener(focusChangeListener);

        driverLicenseRow = findViewById(R.id.driver_license_row);
        driverLicenseDivider = findViewById(R.id.driver_license_divider);
        driverLicenseText = findViewById(R.id.text_driver_license);

        vehicleMileageRow = findViewById(R.id.vehicle_mileage_row);
        vehicleMileageDivider = findViewById(R.id.vehicle_mileage_divider);
        mileageText = findViewById(R.id.mileage_text);
        // The mileage field gets its dirty watcher later, in populateViews, after its prefilled
        // value has been set.
        EditTextHelper.getInstance().bind(mileageText);
        mileageText.setOnFocusChangeListener(focusChangeListener);
    }

    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Only these four editable fields trigger scrolling on gaining focus; focus moving to
            // other views is ignored.
            if (hasFocus && (v == bodyText || v == engineText || v == remarkText || v == mileageText)) {
                scrollToFocus();
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollToFocus();
        }
    };

    @Override
    public void _onDestroy() {
        super._onDestroy();
        keyboardWatcher.release();
        // removeOnGlobalLayoutListener exists from API 16; older devices need the deprecated
        // removeGlobalOnLayoutListener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
        }
    }

    // While the keyboard is open, scrolls the focused input into view without scrolling past the save button.
    private void scrollToFocus() {
        // With the keyboard closed there is nothing to uncover, so layout passes then do not move
        // the scroll position.
        if (!keyboardWatcher.isSoftKeyboardOpened()) {
            return;
        }
        // Posting delays the measurement until the current layout pass is done, so the rectangles
        // reflect the resized window.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                int focusScroll = 0;
                View view = getCurrentFocus();
                if (view != null) {
                    Rect frame = new Rect();
                    view.getGlobalVisibleRect(frame);
                    Rect scrollGlobal = new Rect();
                    scrollView.getGlobalVisibleRect(scrollGlobal);
                    // Offset of the focused view below the scroll view's top, less the
                    // notification bar's height so the field lands just under that bar. Example:
                    // view top 900, scroll top 100, bar 60 gives 740; with scrollY 200 the wanted
                    // scroll is 940.
                    int targetY = frame.top - scrollGlobal.top - notificationView.getHeight();
                    focusScroll = scrollView.getScrollY() + targetY;
                }
                // Largest scroll that keeps the save button's bottom at the viewport's bottom:
                // content height minus viewport height minus the content below the button.
                // Example: content 2000, viewport 1200, button bottom 1900 gives 2000 - 1200 - 100
                // = 700, so 940 is cut to 700.
                int maxScroll = scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight() - (scrollView.getChildAt(0).getHeight() - saveButton.getBottom());
                int scrollY = Math.min(focusScroll, maxScroll);
                // Only scrolls down; a target above the current position leaves the view where it
                // is.
                if (scrollY > scrollView.getScrollY()) {
                    scrollView.scrollTo(0, scrollY);
                }
            }
        });
    }

    private void setupLicensePlateInput() {
        TextView cityAlias = findViewById(R.id.city_alias);
        EditText number = findViewById(R.id.license_plate_text);
        RadioGroup rg = findViewById(R.id.license_H_M_switcher);
        licensePlateHelper = new PlateInputHelper();
        // Set editable before binding, so the bound plate fields accept input on this edit screen.
        licensePlateHelper.setEditable(true);
        licensePlateHelper.bindViews(cityAlias, number, rg, newPowerView);
    }

    protected void loadVehicle() {
        // -1 is the fallback when the extra is missing; it only leads anywhere if VehicleManager
        // returns a vehicle for that id.
        int vehicleId = getIntent().getIntExtra(EXTRA_VEHICLE_ID, -1);
        Vehicle v = VehicleManager.getInstance().findVehicle(vehicleId);
        if (v == null) {
            finish();
            return;
        }
        if (getIntent().hasExtra(EXTRA_FROM)) {
            fromType = (FromType) getIntent().getSerializableExtra(EXTRA_FROM);
        }
        // The form works on a new Vehicle constructed from the one found, not on the manager's
        // object; the manager only gets the server's returned vehicle in saveAndFinish.
        vehicle = new Vehicle(v);
        // Marks the copy as coming from the edit page before any submission.
        vehicle.setVehicle_complete_type(VehicleCompleteType.EDIT_PAGE);
    }

    protected void populateViews() {
        if (vehicle == null) return;

        // refreshViews calls setText on the remark, body and engine fields, whose watchers set
        // hasChanges; that is why the flag is cleared again below.
        refreshViews();

        // With vehicle_info_ok equal to 0 the live validation colouring is applied at once; for
        // other values refreshViews already applied updateFieldStatus.
        if (vehicle.getVehicle_info_ok() == 0) {
            updateErrorTips();
        }

        hasChanges = false;

        boolean isLogin = AccountManager.getInstance().isLoggedIn();

        // Each licence row appears only for a logged-in user whose image status for that licence
        // is not 3; its text switches to the uploaded label when an image path is already stored.
        if (isLogin && vehicle.getVehicle_license_image_status() != 3) {
            vehicleLicenseRow.setVisibility(View.VISIBLE);
            vehicleLicenseDivider.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(vehicle.getVehicle_license_image_0())) {
                vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
            }
        }

        if (isLogin && vehicle.getDrive_license_image_status() != 3) {
            driverLicenseRow.setVisibility(View.VISIBLE);
            driverLicenseDivider.setVisibility(View.VISIBLE);
            if (StringUtils.isNotEmpty(vehicle.getDrive_license_image())) {
                driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
            }
        }

        if (vehicle.isNeed_vehicle_mileage()) {
            vehicleMileageRow.setVisibility(View.VISIBLE);
            vehicleMileageDivider.setVisibility(View.VISIBLE);
            // Only a positive mileage is prefilled, with two decimals; 0 leaves the field empty,
            // which fillVehicleFromInputs maps back to 0.
            if (vehicle.getVehicle_mileage() > 0)
                mileageText.setText(StringUtils.formatNumber(vehicle.getVehicle_mileage(), 2));
            // Attached after the prefill and only when the row is shown, so the initial value does
            // not mark the form dirty.
            mileageText.addTextChangedListener(dirtyWatcher);
        }

        RadioGroup rg = findViewById(R.id.radio_group_series_type);
        // The initial check is set before the listener is attached, so it neither marks the form
        // dirty nor rewrites the series type.
        rg.check(vehicle.getVehicle_series_type() == VehicleSeriesType.SMALL
                ? R.id.radio_small_car : R.id.radio_large_car);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_small_car:
                        // The dirty flag and the vehicle change only when the selection really
                        // differs; the plate licence type is refreshed either way.
                        if (vehicle.getVehicle_series_type() != VehicleSeriesType.SMALL) {
                            hasChanges = true;
                            vehicle.setVehicle_series_type(VehicleSeriesType.SMALL);
                        }
                        licenseType = VehicleLicenseType.VEHICLE_TYPE_SMALL;
                        refreshLicenseType();
                        break;
                    case R.id.radio_large_car:
                        if (vehicle.getVehicle_series_type() != VehicleSeriesType.LARGE) {
                            hasChanges = true;
                            vehicle.setVehicle_series_type(VehicleSeriesType.LARGE);
                        }
                        licenseType = VehicleLicenseType.VEHICLE_TYPE_LARGE;
                        refreshLicenseType();
                        break;
                }
            }
        });
        // Seeds the licence type from the stored series type, since the radio listener did not
        // fire for the initial check.
        licenseType = vehicle.getVehicle_series_type() == VehicleSeriesType.SMALL
                ? VehicleLicenseType.VEHICLE_TYPE_SMALL : VehicleLicenseType.VEHICLE_TYPE_LARGE;

        refreshLicenseType();
    }

    private void refreshLicenseType() {
        if (licensePlateHelper == null) {
            return;
        }
        // A plate number that passes isValidVehicleCode forces the new-power type; otherwise the
        // small or large type from the radio group is used.
        VehicleLicenseType type = VehicleUtils.isValidVehicleCode(licensePlateHelper.getPlateNum()) ? VehicleLicenseType.VEHICLE_TYPE_NEW_POWER : licenseType;
        licensePlateHelper.setLicenseType(type);
    }

    @Override
    public void _onCreateAndInitialized(List<RxJob> allDoneJobs) {
        super._onCreateAndInitialized(allDoneJobs);
        // Loading must come first: populateViews returns at once when loadVehicle finished the
        // activity and left the vehicle null.
        loadVehicle();
        populateViews();
    }

    private void updateErrorTips() {
        int secondary = getResources().getColor(R.color.text_color_secondary);
        boolean hasError = false;
        // Validates body and engine without toasts; each failing field has its label and text
        // turned red, and passing ones get the secondary colour back.
        if (validateField(bodyText, VehicleNum.BODY, false)) {
            setTextColors(secondary, bodyLabel, bodyText);
        } else {
            setTextColors(Color.RED, bodyLabel, bodyText);
            hasError = true;
        }


        if (validateField(engineText, VehicleNum.ENGINE, false)) {
            setTextColors(secondary, engineLabel, engineText);
        } else {
            setTextColors(Color.RED, engineLabel, engineText);
            hasError = true;
        }

        String error = buildErrorMessage();
        // The tip is shown only when at least one field fails and buildErrorMessage gives a
        // non-empty text; the notification bar is then made INVISIBLE so it keeps its space in the
        // layout.
        if (hasError && StringUtils.isNotEmpty(error)) {
            errorTips.setText(error);
            errorTips.setVisibility(View.VISIBLE);
            notificationView.setVisibility(View.INVISIBLE);
        } else {
            notificationView.setVisibility(View.VISIBLE);
            errorTips.setVisibility(View.GONE);
        }
    }

    private boolean checkMileage(boolean showToast) {
        // An empty mileage is allowed and is saved as 0 by fillVehicleFromInputs.
        if (StringUtils.isEmpty(mileageText.getText().toString().trim())) {
            return true;
        }

        boolean valid = true;

        float mileage = Float.parseFloat(mileageText.getText().toString().trim());
        // Accepts values in the range (0, 100]: 100 passes, while 0, negatives and 100.5 fail.
        if (mileage > 100 || mileage <= 0) {
            valid = false;
            if (showToast) {
                ToastMaker.make(this, "行驶里程必须在0-100万公里之间").show();
            }
        }

        return valid;
    }

    private boolean checkRegistrationTime() {
        // This check only applies when a mileage has been entered.
        if (StringUtils.isEmpty(mileageText.getText().toString().trim())) {
            return true;
        }

        // With a mileage, both a brand/type name and a non-zero registration time are required; if
        // either is missing the tip dialog is shown and saving stops here.
        String brand = VehicleUtils.getBrandAndTypeName(vehicle);
        if (brand == null || brand.length() == 0) {
            showRegistrationTimeDialog();
            return false;
        }

        if (vehicle.getRegistration_time() == 0) {
            showRegistrationTimeDialog();
            return false;
        }

        return true;
    }

    private void showRegistrationTimeDialog() {
        // Records the event code with ServiceLogger; the two buttons log their own codes.
        ServiceLogger.getInstance(EditVehicleActivity.this).log("2202");
        new TipDialog.TipDialogBuilder(this)
                .setTitle("")
                .setMessage("需同时完善“车型”和“注册时间”，才可获取爱车最新报价哦")
                .setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitVehicle();
                        ServiceLogger.getInstance(EditVehicleActivity.this).log("2203");
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ServiceLogger.getInstance(EditVehicleActivity.this).log("2204");
            }
        }).create().show();
    }

    private boolean validateField(EditText v, VehicleNum vn, boolean showToast) {
        // A null hint from VehicleUtils means the field is valid; the toast is shown only when
        // requested and an error exists.
        String error = VehicleUtils.getInputErrorHint(this, v, vehicle, vn);
        if (showToast && error != null) {
            ToastMaker.make(this, error).show();
        }
        return error == null;
    }

    private boolean validateInput() {
        // Short-circuit order is plate, engine, body, mileage, registration time; the first
        // failure stops the chain, so the user sees at most one toast or the registration dialog.
        return licensePlateHelper.validate()
                && validateField(engineText, VehicleNum.ENGINE, true)
                && validateField(bodyText, VehicleNum.BODY, true)
                && checkMileage(true)
                && checkRegistrationTime();
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.agreement:
                openUserAgreement();
                break;
            case R.id.save:
                saveVehicle();
                break;
            case R.id.delete:
                confirmDeleteVehicle();
                break;
            case R.id.city_alias:
                Intent intent = new Intent(this, ChooseProvinceAlias.class);
                intent.putExtra("extra_choosed_alias", licensePlateHelper.getCityAlias());
                // Request code 107 is matched in onActivityResult, which applies the chosen
                // province alias to the plate helper.
                startActivityForResult(intent, 107);
                break;
            case R.id.type_row:
                Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_CHOOSE_BRAND");
                String brand = VehicleUtils.getBrandAndTypeName(vehicle);
                intent = new Intent(EditVehicleActivity.this, ChooseVehicleBrandCompatActivity.class);
                // The brand chooser is told to offer deletion only when a brand or type name is
                // already set; its result returns under request code 105.
                intent.putExtra("extra_show_delete", brand != null && brand.trim().length() > 0);
                EditVehicleActivity.this.startActivityForResult(intent, 105);
                break;
            case R.id.time_row:
            case R.id.time_text:
                pickRegistrationTime();
                break;
            case R.id.text_vehicle_license:
            case R.id.vehicle_license_row:
                openVehicleLicenseImage();
                break;
            case R.id.time_info:
                Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_TIME");
                showHelpDialog();
                break;
            case R.id.mileage_info:
                showMileageHelpDialog();
                break;
            case R.id.engine_info:
                Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_ENGINE");
                showHelpDialog();
                break;
            case R.id.body_info:
                Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_BODY");
                showHelpDialog();
                break;
            case R.id.series_type_info:
                showSeriesTypeDialog();
                break;
            case R.id.license_plate_text:
                // Tapping the plate number text only shows a toast.
                ToastMaker.make(this, "").show();
                break;
            case R.id.text_driver_license:
            case R.id.driver_license_row:
                openDriverLicenseImage();
                break;
            default:
                super._onClick(v);
        }
    }

    private void openUserAgreement() {
        Analytics.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
        // Opens the user agreement as a web page with the given title.
        RedirectUtils.openWebPage(this, "https://link.example/D8", "畅行用户使用协议", 1);
    }

    private void showSeriesTypeDialog() {
        // The dialog is built and prepared once and reused on later taps.
        if (seriesTypeDialog == null) {
            seriesTypeDialog = new SeriesTypeDialog(this);
            seriesTypeDialog.setCanceledOnTouchOutside(true);
            DialogHelper.prepare(seriesTypeDialog);
        }
        seriesTypeDialog.show();
    }

    private void openVehicleLicenseImage() {
        Intent i = new Intent(this, OneImageLicenceActivity.class);
        // The error flag is true when the stored image status is 1. Licence type 1 with request
        // code 108 is for the vehicle licence, and licence type 2 with 109 for the driver licence.
        i.putExtra("extra_licence_error", vehicle.getVehicle_license_image_status() == 1);
        i.putExtra("extra_vehicle_licence_path", vehicle.getVehicle_license_image_0());
        i.putExtra("extra_licence_type", 1);
        startActivityForResult(i, 108);
    }

    private void openDriverLicenseImage() {
        Intent i = new Intent(this, OneImageLicenceActivity.class);
        i.putExtra("extra_licence_error", vehicle.getDrive_license_image_status() == 1);
        i.putExtra("extra_driver_licence_right_path", vehicle.getDrive_license_image());
        i.putExtra("extra_licence_type", 2);
        startActivityForResult(i, 109);
    }

    @Override
    public void onBackPressed() {
        // Leaves directly when nothing was edited; otherwise the user must choose between saving
        // and discarding.
        if (hasChanges) {
            confirmExitWithoutSave();
        } else {
            super.onBackPressed();
        }
    }

    private void confirmExitWithoutSave() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Goes through saveVehicle, so a failed validation keeps the activity open with
                // its toast or dialog instead of leaving.
                saveVehicle();
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Calls the base implementation directly, skipping this class's dirty check, so
                // discarding really leaves.
                EditVehicleActivity.super.onBackPressed();
            }
        });
        AlertDialog dialog = builder.create();
        DialogHelper.prepare(dialog);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that arrive before a vehicle is loaded are ignored, and the base class is not
        // called in that case.
        if (vehicle == null) {
            return;
        }

        if (requestCode == 105 && resultCode == Activity.RESULT_OK) {
            handleBrandResult(requestCode, data);
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            // The alias chooser returns a ProAlias; only its alias string is passed to the plate
            // helper.
            ChooseProvinceAlias.ProAlias proAlias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra(
                    "extra_result_alias");
            licensePlateHelper.setCityAlias(proAlias.getAlias());
            hasChanges = true;
        } else if (resultCode == RESULT_OK && requestCode == 108) {
            String path = data.getStringExtra("extra_out_vehicle_licence_url");
            // An empty returned path leaves the stored image, the row text and the dirty flag
            // unchanged.
            if (StringUtils.isNotEmpty(path)) {
                vehicle.setVehicle_license_image_0(path);
                vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
                hasChanges = true;
            }
        } else if (resultCode == RESULT_OK && requestCode == 109) {
            String path = data.getStringExtra("extra_out_driver_licence_right_url");
            if (StringUtils.isNotEmpty(path)) {
                vehicle.setDrive_license_image(path);
                driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
                hasChanges = true;
            }
        }
        // The base class sees every result after this class has handled it.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleBrandResult(int requestCode, Intent data) {
        SelectedVehicleBrandInfo selectedInfo = null;
        // A missing result intent shows a toast and still calls brandChanged with null, which
        // clears the vehicle's brand fields.
        if (data != null) {
            selectedInfo = (SelectedVehicleBrandInfo) data
                    .getSerializableExtra("extra_result_selected_info");
        } else {
            ToastMaker.make(EditVehicleActivity.this, "", Toast.LENGTH_SHORT).show();
        }
        brandChanged(selectedInfo);
    }

    private void brandChanged(SelectedVehicleBrandInfo brandInfo) {
        // A null selection clears type, brand and sub type together, so the brand views fall back
        // to the hint state.
        vehicle.setVehicle_type(brandInfo == null ? null : brandInfo.getVehicleType());
        vehicle.setVehicle_brand(brandInfo == null ? null : brandInfo.getVehicleBrand());
        vehicle.setVehicle_sub_type(brandInfo == null ? null : brandInfo.getVehicleSubType());
        updateBrandViews();
        hasChanges = true;
    }

    protected void saveVehicle() {
        // Inputs are copied into the vehicle before validation, so the checks and the later
        // submission see the values on screen; a failed check leaves those values in the copy but
        // sends nothing.
        fillVehicleFromInputs();
        if (!validateInput()) {
            return;
        }

        submitVehicle();
    }

    private void pickRegistrationTime() {
        // Registration time is kept in seconds; it is widened to milliseconds for the picker.
        // Example: 1,600,000,000 s becomes 1,600,000,000,000 ms, and a picked date is divided by
        // 1000 and cast back to int.
        DialogHelper.showDatePicker(this, vehicle.getRegistration_time() * 1000l,
                new DialogHelper.DatePickedListener() {
                    @Override
                    public void onDatePicked(DatePicker datePicker, long dateMills) {
                        vehicle.setRegistration_time((int) (dateMills / 1000));
                        updateRegistrationTimeText();
                    }
                });
        hasChanges = true;
    }

    private void showHelpDialog() {
        HelpDialog dialog = new HelpDialog(this);
        dialog.show();
    }

    private void showMileageHelpDialog() {
        MileageHelpDialog dialog = new MileageHelpDialog(this);
        dialog.show();
    }

    protected void fillVehicleFromInputs() {
        vehicle.setBody_num(bodyText.getText().toString());
        vehicle.setEngine_num(engineText.getText().toString());
        vehicle.setComment(remarkText.getText().toString());
        // A blank mileage is stored as 0; otherwise the trimmed text is parsed as a float.
        if (StringUtils.isNotEmpty(mileageText.getText().toString().trim())) {
            vehicle.setVehicle_mileage(Float.parseFloat(mileageText.getText().toString().trim()));
        } else {
            vehicle.setVehicle_mileage(0);
        }
        // The plate number comes from the helper, which owns the alias and number views.
        String licensePlateNumber = licensePlateHelper.getPlateNum();
        vehicle.setLicense_plate_num(licensePlateNumber);
    }

    /**
     * Applies one colour to any number of labels and inputs.
     */
    private void setTextColors(int color, TextView... views) {
        for (TextView v : views) {
            v.setTextColor(color);
        }
    }

    private String buildErrorMessage() {
        boolean hasBody = false;
        boolean hasEngine = false;

        // Scans the number types that apply to this vehicle to learn whether body, engine or both
        // are relevant, then picks the matching message; neither relevant leaves the empty
        // default.
        for (VehicleNum vn : VehicleUtils.getAvailableNumTypes(vehicle)) {
            if (vn == VehicleNum.BODY) hasBody = true;
            if (vn == VehicleNum.ENGINE) hasEngine = true;
        }

        String error = "";
        if (hasEngine && !hasBody) {
            error = "";
        } else if (!hasEngine && hasBody) {
            error = "";
        } else if (hasEngine) {
            error = "";
        }
        return error;
    }

    private void updateFieldStatus() {
        int textCM = getResources().getColor(R.color.text_color_secondary);
        // Colours the fields from the stored vehicle_info_ok flag. Values 1 and 3 turn body,
        // engine and their labels red; only 1 builds an error message, so 3 keeps the tip hidden
        // and the notification shown.
        int ok = vehicle.getVehicle_info_ok();
        if (ok == 1 || ok == 3) {
            setTextColors(Color.RED, bodyText, engineText, bodyLabel, engineLabel);
            String error = "";
            if (ok == 1) {
                error = buildErrorMessage();
            }
            if (StringUtils.isEmpty(error)) {
                errorTips.setVisibility(View.GONE);
                notificationView.setVisibility(View.VISIBLE);
            } else {
                errorTips.setText(error);
                errorTips.setVisibility(View.VISIBLE);
                notificationView.setVisibility(View.INVISIBLE);
            }
        } else {
            notificationView.setVisibility(View.VISIBLE);
            errorTips.setVisibility(View.GONE);
            setTextColors(textCM, bodyText, engineText, bodyLabel, engineLabel);
        }
    }

    private void refreshViews() {
        // Hints are computed before the fields receive text, because setFieldHint only sets a hint
        // on an empty field.
        updateBrandViews();
        refreshFieldHints();
        bodyText.setText(vehicle.getBody_num());
        engineText.setText(vehicle.getEngine_num());
        remarkText.setText(vehicle.getComment());
        updateRegistrationTimeText();
        // The plate is given to the helper so its alias and number views show the stored plate.
        licensePlateHelper.setPlateNum(vehicle.getLicense_plate_num());
        // Applies the stored status colouring last, after the inputs have their text.
        updateFieldStatus();
    }

    private void updateBrandViews() {
        String brand = VehicleUtils.getBrandAndTypeName(vehicle);
        // With a brand/type name the name, the recall tip, the sub type's detail type (when
        // non-empty) and the type image are shown; without one the row falls back to a hint and
        // the image is cleared and hidden.
        if (brand != null && brand.length() != 0) {
            typeText.setText(brand);
            recallTipsText.setVisibility(StringUtils.isNotEmpty(brand) ? View.VISIBLE : View.GONE);
            String detailType = vehicle.getVehicle_sub_type() == null ? null : vehicle.getVehicle_sub_type().getDetail_type();
            modelText.setVisibility(StringUtils.isNotEmpty(detailType) ? View.VISIBLE : View.GONE);
            modelText.setText(detailType);
            VehicleUtils.loadVehicleTypeImage(vehicle, vehicleImage);
        } else {
            typeText.setHint("车型选择后可享汽车召回提醒");
            typeText.setText(null);
            modelText.setVisibility(View.GONE);
            recallTipsText.setVisibility(View.GONE);
            vehicleImage.setImageBitmap(null);
            vehicleImage.setVisibility(View.GONE);
        }
    }

    private void updateRegistrationTimeText() {
        if (vehicle == null) {
            return;
        }
        registrationTimeText.setHint("填写后可享车辆年检提醒");
        // A zero registration time leaves the text alone, so the hint shows instead of a date.
        if (vehicle.getRegistration_time() != 0) {
            String registrationTime = TimeUtils.formatDate(vehicle.getRegistration_time() * 1000l);
            registrationTimeText.setText(registrationTime);
        }
    }

    private void refreshFieldHints() {
        setFieldHint(engineText, VehicleNum.ENGINE);
        setFieldHint(bodyText, VehicleNum.BODY);
        showRequiredRows();
    }

    private void showRequiredRows() {
        // Only makes the rows and dividers of the applicable number types visible; rows for other
        // types are never hidden here.
        for (VehicleNum vn : VehicleUtils.getAvailableNumTypes(vehicle)) {
            ViewGroup row = null;
            View divider = null;
            switch (vn) {
                case BODY:
                    row = bodyRow;
                    divider = findViewById(R.id.divider_body);
                    break;
                case ENGINE:
                    row = engineRow;
                    divider = findViewById(R.id.divider_engine);
                    break;
            }
            if (row != null) row.setVisibility(View.VISIBLE);
            if (divider != null) divider.setVisibility(View.VISIBLE);
        }
    }


    private void setFieldHint(TextView et, VehicleNum vn) {
        String hint = null;
        // Leaves the hint untouched on a field that already has text. For an empty field, required
        // length 0 gives a name-only hint, a positive length such as 6 adds that length, and a
        // negative length uses a separate hint.
        if (et.getText().toString().length() == 0) {
            int requiredLength = VehicleUtils.getNumLength(vehicle, vn);
            if (requiredLength == 0) {
                hint = "" + vn.getName();
            } else if (requiredLength > 0) {
                hint = "" + vn.getName() + "" + requiredLength + "";
            } else {
                hint = "";
            }
        }
        if (hint != null) {
            et.setHint(hint);
        }
    }

    private void confirmDeleteVehicle() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("")
                .setMessage("您确定要删除这辆车吗？")
                .setPositiveButton("",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                deleteVehicle();
                            }
                        })
                .setNegativeButton("", null);
        Dialog dialog = builder.create();
        DialogHelper.prepare(dialog);
        dialog.show();
    }

    private void submitVehicle() {
        final ModifyVehicleInfoTask submitTask = new ModifyVehicleInfoTask(this, vehicle);
        submitTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                try {
                    // An empty mileage field at success time logs event code 2201.
                    if (StringUtils.isEmpty(mileageText.getText().toString().trim())) {
                        ServiceLogger.getInstance(EditVehicleActivity.this).log("2201");
                    }
                    // The updated vehicle is taken from the task's own result, not the listener's
                    // argument.
                    Vehicle updated = (Vehicle) submitTask.getResult();
                    saveAndFinish(updated);
                    // The update event is posted after saveAndFinish; finish() only schedules
                    // closing, so this line still runs. An exception anywhere here is logged and
                    // swallowed.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new VehicleUpdatedEvent(updated));
                } catch (Exception e) {
                    Log.e("AddVechile", "BdError", e);
                }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
            }
        });
        submitTask.execute();
    }

    private void saveAndFinish(Vehicle updated) {
        // The alarm flag is cleared under the submitted vehicle's plate, before the manager
        // receives the updated vehicle.
        clearAlarmFlag();
        VehicleManager.getInstance().updateVehicle(updated, false);
        // When opened from that list page the caller just gets RESULT_OK; other callers are sent
        // to the violation list with the updated vehicle.
        if (fromType != null && fromType == FromType.FROM_MY_LOVE_CAR_LIST_PAGE) {
            setResult(Activity.RESULT_OK);
            finish();
            return;
        }
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", updated);
        intent.putExtra("extra_add_vehicle", true);
        // CLEAR_TOP brings an existing violation list back to the front and removes activities
        // above it; the extras carry the updated vehicle.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(Activity.RESULT_OK);
        // An extra toast is shown only when evaluation info is flagged and the evaluation value is
        // exactly -1.0.
        if (updated != null && updated.isVehicle_evaluation_info() && updated.getVehicle_evaluation() == -1.0) {
            ToastMaker.make(this, "")
                    .show();
        }
        finish();
    }

    private void deleteVehicle() {
        // Deletion is requested by the vehicle id; only a successful task continues to
        // onDeleteSucceeded, and exceptions there are logged and swallowed.
        DeleteVehicleTask deleteTask = new DeleteVehicleTask(this, vehicle.getVehicle_id());
        deleteTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                try {
                    EditVehicleActivity.this.onDeleteSucceeded();
                } catch (Exception e) {
                    Log.e("AddVehicle", "BdError", e);
                }
            }

            @Override
            public void onFailure(BaseTask task, Object result) {
            }
        });
        deleteTask.execute();
    }

    private void onDeleteSucceeded() {
        // Calendar events and the alarm flag are cleared while the vehicle copy still holds its
        // reminder ids and plate; then the manager drops the vehicle and listeners receive the
        // deleted event.
        removeCalendarEvents();
        clearAlarmFlag();
        VehicleManager.getInstance().removeVehicle(vehicle.getVehicle_id());
        org.greenrobot.eventbus.EventBus.getDefault().post(new VehicleDeletedEvent(vehicle));
        // The keyboard is hidden before finishing when some view still has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (im != null)
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    // Resets a pending completion alarm stored for this plate and notifies the server about it.
    private void clearAlarmFlag() {

        // The alarm key is the shared constant followed by the plate number, so each plate has its
        // own stored time.
        String key = AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + vehicle.getLicense_plate_num();
        // Refreshes the cached preference for this key before it is read.
        PrefsCache.refresh(key);

        long lastTime = PreferenceUtils.getLong(key, 0l);
        // Only a stored time later than now counts as pending; it is reset to 0 and a clear
        // request is started without waiting for its result.
        if (lastTime > System.currentTimeMillis()) {
            PreferenceUtils.putLong(key, 0l);
            ApiRequest req = VehicleApi.clearAlarmRequest(vehicle.getLicense_plate_num());
            new ApiJob<>(req).start();
        }
    }

    private void removeCalendarEvents() {
        // Without WRITE_CALENDAR permission no events are deleted and the method returns quietly.
        if (ContextCompat.checkSelfPermission(EditVehicleActivity.this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        VehicleInsuranceInfo insuranceInfo = vehicle.getInsurance_info();
        VehicleInspectionInfo inspectionInfo = vehicle.getInspection_info();
        List<CustomRemind> customRemindList = vehicle.getCustom_reminders();
        if (insuranceInfo != null) {
            // Insurance and inspection reminders each hold a list of calendar ids, deleted as a
            // batch when the info object exists.
            CalendarHelper.getInstance(AppContext.get()).deleteEvents(insuranceInfo.getCalendar_ids());
        }

        if (inspectionInfo != null) {
            CalendarHelper.getInstance(AppContext.get()).deleteEvents(inspectionInfo.getCalendar_ids());
        }

        if (customRemindList != null) {
            for (CustomRemind customRemind : customRemindList) {
                // Each custom reminder's calendar id is a string, parsed with 0 as the fallback
                // when it cannot be read as a long.
                CalendarHelper.getInstance(EditVehicleActivity.this).deleteEvent(StringUtils.parseLong(customRemind.getCalendar_id(), 0L));
            }
        }

    }
}
