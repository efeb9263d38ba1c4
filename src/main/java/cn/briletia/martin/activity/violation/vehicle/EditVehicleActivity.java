/*
 * Lets the user edit a vehicle already held in VehicleRepository. The editable parts are brand and
 * model, driving cities, registration date, body and engine numbers, remark and license images;
 * the plate is shown read-only. buildLoadObservable loads the repository, then onDataReady runs
 * loadVehicle, loadProvinceAliases and bindVehicle, in that order, to copy the stored vehicle into
 * the form. Child activities report picks back through onActivityResult, which writes them into
 * the same vehicle instance and sets the shared modified flag that onBackPressed checks. Saving
 * runs readFormIntoVehicle, validateAll and submitVehicle. Deleting goes from confirmDelete
 * through deleteVehicleRemote to onVehicleDeleted, which clears calendar events, the repository
 * entry and the screen.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.DateUtil;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.lookup.CityIdLookup;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.activity.base.SeriesTypeDialog;
import cn.briletia.martin.activity.violation.vehicle.ChooseProvinceAlias.ProAlias;
import cn.briletia.martin.activity.violation.vio.ViolationListActivity;
import cn.briletia.martin.model.beans.violation.vehicle.CustomRemind;
import cn.briletia.martin.model.beans.violation.vehicle.SelectedVehicleBrandInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInspectionInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleInsuranceInfo;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.martin.model.event.violation.VehicleDeletedEvent;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.task.vehicle.AddVehicleTask2;
import cn.briletia.martin.task.vehicle.DeleteVehicleTask;
import cn.briletia.martin.util.CalendarReminderManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.EditTextSpacingWatcher;
import cn.briletia.martin.util.PlateInputHelper;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.AutoResizeTextView;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EditVehicleActivity extends BaseClickActivity {
    /**
     * Working vehicle for the form, built in loadVehicle from the repository item; it stays null
     * if the id is not found, and bindVehicle and onActivityResult then do nothing.
     */
    Vehicle vehicle;

    EditText bodyEdit;
    EditText engineEdit;
    EditText remarkEdit;
    TextView saveButton;
    private TextView add_car_city_container;
    private TextView timeText;
    private EditText licensePlateEdit;

    private TextView addProvinceAlias;
    private ViewGroup engineRow;
    private ViewGroup bodyRow;
    private TextView bodyLabel;
    private TextView engineLabel;

    private AutoResizeTextView typeText;
    private AutoResizeTextView modelText;
    private TextView recallTipsText;
    /**
     * Plate style used when the plate is not new-power; starts at VEHICLE_SIZE_STATE_SMALL's value
     * and is reset from the vehicle's series type in bindVehicle.
     */
    int defaultSizeState = 2;
    private View newPowerView;
    private View cityTipsView;
    ScrollView scrollView;
    private EditTextSpacingWatcher keyboardScrollHelper;
    /**
     * Dirty flag read by onBackPressed. The text watchers, activity results and the date picker
     * set it to true, and bindVehicle resets it to false once the form is filled.
     */
    boolean modified = false;
    private View.OnFocusChangeListener focusListener = new FocusScrollListener(this);
    /**
     * Posts the scroll rather than scrolling at once, so it runs from the scroll view's message
     * queue after pending layout work; nothing is scrolled while the keyboard is hidden.
     */
    final void scrollWhenKeyboardShown() {
        if (keyboardScrollHelper.isKeyboardShown()) {
            scrollView.post(new ScrollToFocusRunnable(this));
        }
    }

    private EditTextSpacingWatcher.KeyboardListener keyboardListener = new KeyboardStateListener(this);
    private AsyncImageView carImage;
    View notificationView;

    private TextView deleteButton;
    private TextView errorTipsText;
    private View vehicleLicenseRow;
    private View vehicleLicenseDivider;
    private TextView vehicleLicenseText;
    private View driverLicenseRow;
    private View driverLicenseDivider;
    private TextView driverLicenseText;
    private RadioGroup licenseSwitcher;
    private PlateInputHelper plateInputHelper;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitle("编辑车辆");

        addTextAction(R.id.delete, "删除", R.color.text_color_delete_vehicle);

        newPowerView = findViewById(R.id.tv_new_power);
        cityTipsView = findViewById(R.id.tv_select_city_tips);
        saveHintView = findViewById(R.id.save_hint);
        saveHintView.setVisibility(View.GONE);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        notificationView = findViewById(R.id.notification);
        add_car_city_container = (TextView) findViewById(R.id.city_container);

        // The helper watches the scroll view and reports keyboard show and hide to
        // keyboardListener; releaseListeners must call release on it.
        keyboardScrollHelper = new EditTextSpacingWatcher(scrollView);
        keyboardScrollHelper.setKeyboardListener(keyboardListener);

        engineRow = (ViewGroup) findViewById(R.id.row_engine);
        bodyRow = (ViewGroup) findViewById(R.id.row_body);

        licensePlateEdit = (EditText) findViewById(R.id.license_plate_text);
        engineEdit = (EditText) findViewById(R.id.engine_text);
        bodyEdit = (EditText) findViewById(R.id.body_text);
        typeText = (AutoResizeTextView) findViewById(R.id.type_text);
        modelText = (AutoResizeTextView) findViewById(R.id.model_text);
        recallTipsText = (TextView) findViewById(R.id.tv_recall_tips);
        timeText = (TextView) findViewById(R.id.time_text);
        remarkEdit = (EditText) findViewById(R.id.remark_text);
        remarkEdit.addTextChangedListener(new RemarkTextWatcher(this));
        addProvinceAlias = (TextView) findViewById(R.id.city_alias);

        carImage = (AsyncImageView) findViewById(R.id.image);

        errorTipsText = (TextView) findViewById(R.id.tv_error_tips);

        deleteButton = (TextView) findViewById(R.id.delete);
        deleteButton.setOnClickListener(this);
        saveButton = (TextView) findViewById(R.id.save);
        saveButton.setOnClickListener(this);

        engineLabel = (TextView) findViewById(R.id.engine_label);
        bodyLabel = (TextView) findViewById(R.id.body_label);

        // bind events.
        bodyEdit.setFilters(new InputFilter[]{VehicleUtils.bodyNumFilter(), new InputFilter.AllCaps()});
        engineEdit.setFilters(new InputFilter[]{VehicleUtils.engineNumFilter(), new InputFilter.AllCaps()});

        // Plate and remark only mark the form dirty. Body and engine use validationWatcher, which
        // also marks it dirty because it inherits onTextChanged, and revalidates after each edit.
        licensePlateEdit.addTextChangedListener(dirtyWatcher);
        remarkEdit.addTextChangedListener(dirtyWatcher);
        bodyEdit.addTextChangedListener(validationWatcher);
        engineEdit.addTextChangedListener(validationWatcher);

        vehicleLicenseRow = findViewById(R.id.vehicle_license_row);
        vehicleLicenseDivider = findViewById(R.id.vehicle_license_divider);
        vehicleLicenseText = (TextView) findViewById(R.id.text_vehicle_license);

        licenseSwitcher = (RadioGroup) findViewById(R.id.license_H_M_switcher);
        plateInputHelper = new PlateInputHelper();
        plateInputHelper.setEnabled(true);
        // PlateInputHelper ties the province alias view, the plate number field and the H/M
        // switcher together; updatePlateStyle reads the combined plate text from it.
        plateInputHelper.bind(addProvinceAlias, licensePlateEdit, licenseSwitcher);

        // layoutListener is registered on the scroll view's tree observer here and has to be
        // removed in releaseListeners, or it keeps firing for this view tree.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        bodyEdit.setOnFocusChangeListener(focusListener);
        engineEdit.setOnFocusChangeListener(focusListener);
        remarkEdit.setOnFocusChangeListener(focusListener);

        driverLicenseRow = findViewById(R.id.driver_license_row);
        driverLicenseDivider = findViewById(R.id.driver_license_divider);
        driverLicenseText = (TextView) findViewById(R.id.text_driver_license);
    }

    /**
     * Undoes the registrations made in initViews. From API 16 the observer method is
     * removeOnGlobalLayoutListener; older releases only have the deprecated
     * removeGlobalOnLayoutListener.
     */
    @Override
    public void releaseListeners() {
        super.releaseListeners();
        keyboardScrollHelper.release();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public JobSet buildLoadObservable() {
        // The only load job is the repository load, so onDataReady runs only after
        // VehicleRepository can answer getVehicle.
        return JobSet.create().add(VehicleRepository.getInstance().createLoadJob());
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new GlobalLayoutHandler(this);

    protected void loadVehicle() {
        Intent launchIntent = getIntent();
        // A missing extra gives -1. If the repository has no vehicle for the id, the activity
        // finishes and vehicle stays null.
        int id = launchIntent.getIntExtra("extra_vehicle_id", -1);
        Vehicle dbItem = VehicleRepository.getInstance().getVehicle(id);
        if (dbItem == null) {
            this.finish();
        } else {
            vehicle = new Vehicle(dbItem);
        }
    }

    /**
     * Copies the loaded vehicle into the views and sets up the series-type radio group. It does
     * nothing when loadVehicle found no vehicle.
     */
    protected void bindVehicle() {
        if (vehicle != null) {
            licensePlateEdit.setFocusable(false);  // 已添加车辆不允许修改车牌
            addProvinceAlias.setEnabled(false);
            fillViews();
            // Number fields are checked on open only when vehicle_info_ok is 0. fillViews has
            // already applied the colours for the value 1 through updateValidationState.
            if (vehicle.getVehicle_info_ok() == 0) {
                validateNumbers();
            }
            // fillViews calls setText on the plate and remark fields, which fires dirtyWatcher.
            // Resetting here keeps a freshly opened form from counting as unsaved.
            modified = false;

            boolean isLogin = UserRepository.getInstance().isLoggedIn();
            // License rows start hidden and are shown only for a logged-in user whose image status
            // is not 3. A non-empty stored image path switches the label to the uploaded text.
            if (isLogin && vehicle.getVehicle_license_image_status() != 3) {
                vehicleLicenseRow.setVisibility(View.VISIBLE);
                vehicleLicenseDivider.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_0())) {
                    vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
                }
            }

            if (isLogin && vehicle.getDrive_license_image_status() != 3) {
                driverLicenseRow.setVisibility(View.VISIBLE);
                driverLicenseDivider.setVisibility(View.VISIBLE);
                if (StringUtils2.isNotEmpty(vehicle.getDrive_license_image())) {
                    driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
                }
            }

            // The stored series type picks the checked button, and any series type other than
            // SMALL checks the large-car button.
            RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radio_group_series_type);
            if (vehicle.getVehicle_series_type() == Vehicle.VehicleSeriesType.SMALL)
                radioGroup.check(R.id.radio_small_car);
            else
                radioGroup.check(R.id.radio_large_car);

            // The listener is attached after the initial check, so setting the stored value does
            // not call it.
            radioGroup.setOnCheckedChangeListener(new SeriesTypeCheckListener(this));

            // For example, a LARGE series type gives VEHICLE_SIZE_STATE_LARGER (3), and
            // updatePlateStyle applies the large-vehicle colours unless the plate counts as
            // new-power.
            defaultSizeState = vehicle.getVehicle_series_type() == Vehicle.VehicleSeriesType.SMALL ? VEHICLE_SIZE_STATE_SMALL : VEHICLE_SIZE_STATE_LARGER;
            updatePlateStyle();
        }
    }

    /**
     * Picks the alias view's colour and background and shows the new-power label. A plate that
     * VehicleUtils.isNewPower accepts always uses the new-power style, whatever defaultSizeState
     * holds; otherwise defaultSizeState decides.
     */
    final void updatePlateStyle() {
        if (plateInputHelper != null) {
            if (VehicleUtils.isNewPower(plateInputHelper.getPlateText())) {
                vehicleSizeState = VEHICLE_SIZE_STATE_NEW_POWER;
            } else {
                vehicleSizeState = defaultSizeState;
            }

            // Any state other than NEW_POWER or LARGER, including SMALL, falls to the
            // small-vehicle style in the last branch.
            if (vehicleSizeState == VEHICLE_SIZE_STATE_NEW_POWER) {
                newPowerView.setVisibility(View.VISIBLE);
                addProvinceAlias.setTextColor(getResources().getColor(R.color.new_power_vehicle_color));
                addProvinceAlias.setBackgroundResource(R.drawable.bkg_new_power);
            } else if (vehicleSizeState == VEHICLE_SIZE_STATE_LARGER) {
                newPowerView.setVisibility(View.INVISIBLE);
                addProvinceAlias.setTextColor(getResources().getColor(R.color.larger_vehicle_color));
                addProvinceAlias.setBackgroundResource(R.drawable.bkg_lager_vehicle);
            } else {
                newPowerView.setVisibility(View.INVISIBLE);
                addProvinceAlias.setTextColor(getResources().getColor(R.color.small_vehicle_color));
                addProvinceAlias.setBackgroundResource(R.drawable.bkg_small_vehicle);
            }
        }
    }

    @Override
    public void onDataReady(List<Result> data) {
        super.onDataReady(data);
        loadVehicle();
        loadProvinceAliases();
        bindVehicle();
    }

    private List<ProAlias> provinceAliases;

    /**
     * Reads the raw provinces_alias resource one line at a time. Each line is split on single
     * spaces, and its first two tokens make one ProAlias. The list is rebuilt on every call.
     */
    private void loadProvinceAliases() {
        provinceAliases = new ArrayList<ProAlias>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.provinces_alias)));
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                String[] alias = line.split(" ");
                ProAlias item = new ProAlias(alias[0], alias[1]);
                provinceAliases.add(item);
            }
        } catch (IOException e) {
        } finally {
            // The reader is closed in finally whether or not reading failed; a close failure is
            // ignored.
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Checks body and engine separately and colours each label and field red or the secondary
     * colour. Both checks always run, so both fields get coloured even when the first one fails.
     */
    private void validateNumbers() {
        int activeColor = getResources().getColor(R.color.text_color_secondary);
        boolean hasError = false;
        boolean success;
        // isSave is false, so checkField shows no toast here; only the colours change.
        success = checkField(bodyEdit, VehicleNum.BODY, false);
        if (success) {
            setTextColors(activeColor, new TextView[]{bodyLabel, bodyEdit});
        } else {
            hasError = true;
            setTextColors(Color.RED, new TextView[]{bodyLabel, bodyEdit});
        }
        success = checkField(engineEdit, VehicleNum.ENGINE, false);
        if (success) {
            setTextColors(activeColor, new TextView[]{engineLabel, engineEdit});
        } else {
            hasError = true;
            setTextColors(Color.RED, new TextView[]{engineLabel, engineEdit});
        }
        // Error tips replace the notification view only when a field failed and buildErrorMessage
        // returns text. An empty message keeps the notification showing even with red fields.
        String errorMsg = buildErrorMessage();
        if (hasError && StringUtils2.isNotEmpty(errorMsg)) {
            errorTipsText.setText(errorMsg);
            errorTipsText.setVisibility(View.VISIBLE);
            notificationView.setVisibility(View.INVISIBLE);
        } else {
            notificationView.setVisibility(View.VISIBLE);
            errorTipsText.setVisibility(View.GONE);
        }
    }

    /**
     * VehicleUtils.checkNum returns null for a valid field and an error message otherwise. The
     * toast is shown only on save, and the boolean result is whether the message was null.
     */
    private boolean checkField(EditText edit, VehicleNum type, boolean isSave) {
        String message = VehicleUtils.checkNum(this, edit, vehicle, type);
        if (isSave && message != null) {
            ToastUtils.makeToast(this, message).show();
        }
        return message == null;
    }

    /**
     * Order matters: missing cities fail first with their own toast. After that the && chain stops
     * at the first failing field, so a save shows at most one field toast, checking plate, then
     * body, then engine.
     */
    private boolean validateAll() {
        boolean valid = true;
        List<Integer> cities = vehicle.getDriving_cities();
        if (cities == null || cities.size() == 0) {
            ToastUtils.makeToast(this, "请选择车辆归属地").show();
            valid = false;
        } else if (checkField(licensePlateEdit, VehicleNum.LICENCE_PLATE, true) &&
                checkField(bodyEdit, VehicleNum.BODY, true) &&
                checkField(engineEdit, VehicleNum.ENGINE, true)) {
            valid = true;
        } else {
            valid = false;
        }
        return valid;
    }

    /**
     * One instance of each watcher is shared by every field it is attached to.
     */
    private DirtyTextWatcher dirtyWatcher = new DirtyTextWatcher();
    private ValidationTextWatcher validationWatcher = new ValidationTextWatcher();

    /**
     * Plate style states. 1 is new-power and 2 and 3 are the vehicle sizes; 2 also matches the
     * initial value of defaultSizeState and vehicleSizeState.
     */
    static final int VEHICLE_SIZE_STATE_NEW_POWER = 1;
    static final int VEHICLE_SIZE_STATE_SMALL = 2;
    static final int VEHICLE_SIZE_STATE_LARGER = 3;

    /**
     * Each child activity gets its own request code, which onActivityResult uses to decide how to
     * read the returned intent.
     */
    private static final int REQUEST_CODE_ADD_VEHICLE_TYPE = 105;
    private static final int REQUEST_CODE_ADD_VEHICLE_CITY = 106;
    private static final int REQUEST_CODE_ADD_VEHICLE_ALIAS = 107;
    private static final int REQUEST_VEHICLE_LICENSE = 108;
    private static final int REQUEST_DRIVER_LICENSE = 109;

    /**
     * Current plate style, recomputed by updatePlateStyle from the plate text and
     * defaultSizeState.
     */
    private int vehicleSizeState = VEHICLE_SIZE_STATE_SMALL;
    private SeriesTypeDialog seriesTypeDialog;

    /**
     * One click handler for every view that registers this activity as listener; ids not handled
     * here go to the base class.
     */
    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.delete:
                confirmDelete();
                break;
            case R.id.save:
                saveVehicle();
                break;
            case R.id.add_city:
                openCityPicker();
                break;
            case R.id.city_alias://省简称
                Intent aliasIntent = new Intent(EditVehicleActivity.this, ChooseProvinceAlias.class);
                aliasIntent.putExtra("extra_choosed_alias", addProvinceAlias.getText().toString());
                startActivityForResult(aliasIntent, REQUEST_CODE_ADD_VEHICLE_ALIAS);
                break;
            case R.id.type_row:
                EventTracker.onEvent(this, "ADD_VEHICLE_CHOOSE_BRAND");
                // The brand chooser is told to offer a delete option only when the current brand
                // name is non-blank after trimming.
                String brandName = VehicleUtils.getBrandName(vehicle);
                boolean showDelete = brandName != null && brandName.trim().length() > 0;
                Intent intent = new Intent(this, ChooseVehicleBrandCompatActivity.class);
                intent.putExtra("extra_show_delete", showDelete);
                this.startActivityForResult(intent, REQUEST_CODE_ADD_VEHICLE_TYPE);
                break;
            case R.id.time_row:
            case R.id.time_text:
                pickRegistrationTime();
                break;
            case R.id.agreement:
                EventTracker.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
                RedirectUtils.openWebPage(this, "http://m.yixing.example/terms.html", "易行用户使用协议", 1);
                break;
            case R.id.vehicle_license_row:
            case R.id.text_vehicle_license:
                openVehicleLicense();
                break;
            case R.id.driver_license_row:
            case R.id.text_driver_license:
                openDriverLicense();
                break;
            case R.id.time_info:
                EventTracker.onEvent(this, "ADD_VEHICLE_HELP_TIME");
                showHelpDialog();
                break;
            case R.id.series_type_info:
                showSeriesTypeHelp();
                break;
            case R.id.engine_info:
                EventTracker.onEvent(this, "ADD_VEHICLE_HELP_ENGINE");
                showHelpDialog();
                break;
            case R.id.body_info:
                EventTracker.onEvent(this, "ADD_VEHICLE_HELP_BODY");
                showHelpDialog();
                break;
            // The plate field is set non-focusable in bindVehicle, so a tap only brings up this
            // toast.
            case R.id.license_plate_text:
                ToastUtils.makeToast(this, "如需更改车牌号，请删除车辆后重新添加").show();
                break;
            default:
                super._onClick(v);
        }
    }

    /**
     * The help dialog is built and prepared on the first call only, then reused for later calls.
     */
    private void showSeriesTypeHelp() {
        if (seriesTypeDialog == null) {
            seriesTypeDialog = new SeriesTypeHelpDialog(this);
            seriesTypeDialog.setCanceledOnTouchOutside(true);
            DialogUtils.prepare(seriesTypeDialog);
        }
        seriesTypeDialog.show();
    }

    /**
     * The error flag is true only for image status 1; the stored image path goes along so the
     * license screen can show it. Type 1 marks a vehicle license, and openDriverLicense uses type
     * 2.
     */
    private void openVehicleLicense() {
        Intent intent = new Intent(EditVehicleActivity.this, OneImageLicenceActivity.class);
        intent.putExtra("extra_licence_error", vehicle.getVehicle_license_image_status() == 1);
        intent.putExtra("extra_vehicle_licence_path", vehicle.getVehicle_license_image_0());
        intent.putExtra("extra_licence_type", 1);
        startActivityForResult(intent, REQUEST_VEHICLE_LICENSE);
    }

    private void openDriverLicense() {
        Intent intent = new Intent(EditVehicleActivity.this, OneImageLicenceActivity.class);
        intent.putExtra("extra_licence_error", vehicle.getDrive_license_image_status() == 1);
        intent.putExtra("extra_driver_licence_right_path", vehicle.getDrive_license_image());
        intent.putExtra("extra_licence_type", 2);
        startActivityForResult(intent, REQUEST_DRIVER_LICENSE);
    }

    /**
     * The city picker opens in multi-select mode with the vehicle's current city ids preselected.
     */
    private void openCityPicker() {
        Intent chooseCitiesIntent = new Intent(this, ChooseCityActivity.class);
        chooseCitiesIntent.putExtra("EXTRA_MULTI_SELECT", true);
        chooseCitiesIntent.putExtra("EXTRA_SHOW_CITY_UNSUPPORT_TIP", true);
        chooseCitiesIntent.putExtra("EXTRA_SHOW_BOTTOM_TIPS", true);
        chooseCitiesIntent.putExtra("EXTRA_CHECK_CITY_SUPPORT", true);
        // The cast needs getDriving_cities to hold an ArrayList; applyCities always stores one.
        chooseCitiesIntent.putIntegerArrayListExtra("EXTRA_SELECTED_CITY_IDS", (ArrayList<Integer>) (vehicle.getDriving_cities()));
        this.startActivityForResult(chooseCitiesIntent, REQUEST_CODE_ADD_VEHICLE_CITY);
    }

    /**
     * With unsaved changes, back opens the save-or-discard dialog instead of closing.
     */
    @Override
    public void onBackPressed() {
        if (modified)
            showUnsavedDialog();
        else
            super.onBackPressed();
    }

    /**
     * The positive button goes to SaveUnsavedListener and the negative to DiscardListener, both
     * built around this activity.
     */
    private void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setTitle("提醒")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage("您的车辆信息还没有保存哦！先保存吧")
                .setPositiveButton("保存", new SaveUnsavedListener(this))
                .setNegativeButton("返回", new DiscardListener(this));
        Dialog dialog = builder.create();
        DialogUtils.prepare(dialog);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results are applied only while a vehicle is loaded, and the base class is called only
        // inside this branch. Results that are not RESULT_OK change nothing here.
        if (vehicle != null) {
            if (requestCode == REQUEST_CODE_ADD_VEHICLE_TYPE && resultCode == RESULT_OK) {
                applyBrandResult(requestCode, intent);
            } else if (requestCode == REQUEST_CODE_ADD_VEHICLE_CITY && resultCode == RESULT_OK) {
                // The picker's list goes through applyCities, which compares it with the current
                // cities before replacing them.
                List<Integer> cities = intent.getIntegerArrayListExtra("EXTRA_RESULT_CITIES");
                applyCities(cities);
                modified = true;
            } else if (requestCode == REQUEST_CODE_ADD_VEHICLE_ALIAS && resultCode == RESULT_OK) {
                // Only the alias text changes here; readFormIntoVehicle joins it with the plate
                // number when saving.
                ProAlias alias = (ProAlias) intent.getSerializableExtra("extra_result_alias");
                addProvinceAlias.setText(alias.getAlias());
                modified = true;
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_VEHICLE_LICENSE) {
                // An empty or missing URL leaves the vehicle, the label and the dirty flag
                // unchanged.
                String url = intent.getStringExtra("extra_out_vehicle_licence_url");
                if (StringUtils2.isNotEmpty(url)) {
                    vehicle.setVehicle_license_image_0(url);
                    vehicleLicenseText.setText(getString(R.string.vehicle_licence_uploaded));
                    modified = true;
                }
            } else if (resultCode == RESULT_OK && requestCode == REQUEST_DRIVER_LICENSE) {
                String url = intent.getStringExtra("extra_out_driver_licence_right_url");
                if (StringUtils2.isNotEmpty(url)) {
                    vehicle.setDrive_license_image(url);
                    driverLicenseText.setText(getString(R.string.driver_licence_uploaded));
                    modified = true;
                }
            }
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * A null intent means the brand was cleared: the toast is shown and type, brand and sub-type
     * are all set to null. Otherwise the three fields come from the returned
     * SelectedVehicleBrandInfo.
     */
    private void applyBrandResult(int requestCode, Intent intent) {
        SelectedVehicleBrandInfo result = null;
        if (intent != null) {
            result = (SelectedVehicleBrandInfo) intent.getSerializableExtra("extra_result_selected_info");
        } else {
            ToastUtils.makeTimedToast(this, "车型已清除", Toast.LENGTH_SHORT).show();
        }
        vehicle.setVehicle_type(result == null ? null : result.getVehicleType());
        vehicle.setVehicle_brand(result == null ? null : result.getVehicleBrand());
        vehicle.setVehicle_sub_type(result == null ? null : result.getVehicleSubType());
        refreshVehicleType();
        modified = true;
    }

    /**
     * Despite the local name, the result means the city set differs: true when exactly one list is
     * null, the sizes differ, or a current city is missing from the new list. Both null gives
     * false.
     */
    private boolean citiesChanged(List<Integer> cities) {
        List<Integer> currentCities = vehicle.getDriving_cities();
        boolean same = false;
        if (cities == null && currentCities == null) {
            same = false;
        } else if (cities == null && currentCities != null || cities != null && currentCities == null) {
            same = true;
        } else if (cities.size() != currentCities.size()) {
            same = true;
        } else {
            // For example, current [1, 2] against new [2, 1] gives false, and against [1, 3] gives
            // true. The check runs one way only, so current [1, 1] against new [1, 2] also gives
            // false.
            for (Integer city : currentCities) {
                if (!cities.contains(city)) {
                    same = true;
                    break;
                }
            }
        }
        return same;
    }

    /**
     * The form is copied into the vehicle first so validation and the submit task see what is on
     * screen.
     */
    protected void saveVehicle() {
        readFormIntoVehicle();
        if (validateAll()) {
            submitVehicle();
        }
    }

    private void applyCities(List<Integer> cities) {
        // compare against the current cities before they are replaced
        boolean changed = citiesChanged(cities);
        // A null list leaves the stored cities as they were, though the views are still refreshed.
        if (cities != null) {
            // Stores a fresh ArrayList, so the cast in openCityPicker holds and the vehicle does
            // not share the list from the result intent.
            ArrayList<Integer> newCities = new ArrayList<>(cities);
            vehicle.setDriving_cities(newCities);
        }
        // The number hints and required rows are refreshed because the requirements VehicleUtils
        // reports depend on the vehicle, including its cities.
        refreshNumberFields();
        if (changed) {
            validateNumbers();
        }
    }

    private void pickRegistrationTime() {
        // Registration time is stored in seconds; multiplying by 1000 gives the milliseconds the
        // date picker takes, e.g. 1500000000 becomes 1500000000000.
        DialogUtils.showDatePicker(this, vehicle.getRegistration_time() * 1000l, new RegistrationTimeListener(this));
        modified = true;
    }

    /**
     * The same TimeHelpDialog class serves the time, engine and body help clicks, and a new
     * instance is made for each click.
     */
    private void showHelpDialog() {
        Dialog dialog = new TimeHelpDialog(this);
        dialog.show();
    }

    /**
     * Copies the text fields into the vehicle. This is the reverse of fillViews: the plate is
     * rebuilt as alias plus number.
     */
    protected void readFormIntoVehicle() {
        vehicle.setBody_num(bodyEdit.getText().toString());
        vehicle.setEngine_num(engineEdit.getText().toString());
        vehicle.setComment(remarkEdit.getText().toString());
        // For example, alias "A" and number "12345" store "A12345".
        String plateNumber = addProvinceAlias.getText().toString() + licensePlateEdit.getText().toString();
        vehicle.setLicense_plate_num(plateNumber);
    }

    /**
     * Applies one colour to every given view, in order.
     */
    private void setTextColors(int color, TextView... views) {
        for (TextView v : views) {
            v.setTextColor(color);
        }
    }

    /**
     * Builds the error text from the fields listed by VehicleUtils.getRequiredNums: engine only,
     * body only, or both, each with its own message. If neither appears, it returns an empty
     * string, and callers treat that as no message.
     */
    private String buildErrorMessage() {
        boolean needFixBody = false, needFixEngine = false;
        List<VehicleNum> errorFields = VehicleUtils.getRequiredNums(this, vehicle);
        for (VehicleNum errorField : errorFields) {
            if (errorField == VehicleNum.BODY) {
                needFixBody = true;
            } else if (errorField == VehicleNum.ENGINE) {
                needFixEngine = true;
            }
        }
        String message = "";
        if (needFixEngine && !needFixBody) {
            message = "发动机号有误，请您认真核对";
        } else if (!needFixEngine && needFixBody) {
            message = "车架号有误，请您认真核对";
        } else if (needFixEngine && needFixBody) {
            message = "发动机号或车架号有误，请您认真核对";
        }
        return message;
    }

    /**
     * Colours the fields from the stored vehicle_info_ok flag rather than from the current text.
     * The value 1 marks both fields red; any other value restores the secondary colour and the
     * notification.
     */
    private void updateValidationState() {
        int activeColor = getResources().getColor(R.color.text_color_secondary);
        // Even when flagged, the tip text shows only if buildErrorMessage finds a body or engine
        // entry; otherwise the notification stays visible.
        boolean hasError = vehicle.getVehicle_info_ok() == 1;
        if (hasError) {
            setTextColors(Color.RED, new TextView[]{bodyEdit, engineEdit, bodyLabel, engineLabel});
            String errorMessage = buildErrorMessage();
            if (StringUtils2.isEmpty(errorMessage)) {
                errorTipsText.setVisibility(View.GONE);
                notificationView.setVisibility(View.VISIBLE);
            } else {
                errorTipsText.setText(errorMessage);
                errorTipsText.setVisibility(View.VISIBLE);
                notificationView.setVisibility(View.INVISIBLE);
            }
        } else {
            notificationView.setVisibility(View.VISIBLE);
            errorTipsText.setVisibility(View.GONE);
            setTextColors(activeColor, new TextView[]{bodyEdit, engineEdit, bodyLabel, engineLabel});
        }
    }

    /**
     * refreshNumberFields runs before the number fields are filled, so updateHint sees empty
     * fields and sets their hints from the vehicle.
     */
    private void fillViews() {
        refreshVehicleType();
        refreshNumberFields();
        bodyEdit.setText(vehicle.getBody_num());
        engineEdit.setText(vehicle.getEngine_num());
        remarkEdit.setText(vehicle.getComment());

        refreshRegistrationTime();

        String plateNumber = vehicle.getLicense_plate_num();
        // The first character of the stored plate is treated as the province alias and the rest as
        // the editable number. An empty plate skips both.
        if (plateNumber.length() > 0) {
            addProvinceAlias.setText(plateNumber.substring(0, 1));
            licensePlateEdit.setText(plateNumber.substring(1));
        }
        // Colours come from the stored flag here; bindVehicle may then recheck the actual values.
        updateValidationState();
    }

    /**
     * Without a brand name the type row shows the recall hint and hides the model, recall tips and
     * image. With a name it shows the name, the sub-type's detail text if present, and loads the
     * brand image.
     */
    private void refreshVehicleType() {
        String brandName = VehicleUtils.getBrandName(vehicle);
        if (brandName == null || brandName.length() == 0) {
            typeText.setHint("车型选择后可享汽车召回提醒");
            typeText.setText(null);
            modelText.setVisibility(View.GONE);
            recallTipsText.setVisibility(View.GONE);

            carImage.setImageBitmap(null);
            carImage.setVisibility(View.GONE);
        } else {
            typeText.setText(brandName);
            // brandName is already non-empty in this branch, so the recall tips always show here.
            recallTipsText.setVisibility(StringUtils2.isNotEmpty(brandName) ? View.VISIBLE : View.GONE);

            // A missing sub-type leaves detailModel null, which hides the model view.
            String detailModel = null;
            if (vehicle.getVehicle_sub_type() != null)
                detailModel = vehicle.getVehicle_sub_type().getDetail_type();
            modelText.setVisibility(StringUtils2.isNotEmpty(detailModel) ? View.VISIBLE : View.GONE);
            modelText.setText(detailModel);

            // The brand image is loaded by VehicleUtils into carImage.
            VehicleUtils.loadBrandImage(vehicle, carImage);
        }
    }

    /**
     * The hint is always set, and a registration time of 0 counts as unset and leaves the text
     * alone. Stored seconds are turned into milliseconds before formatting.
     */
    final void refreshRegistrationTime() {
        if (vehicle != null) {
            timeText.setHint("请选择发照时间");
            if (vehicle.getRegistration_time() != 0) {
                String timeString = DateUtil.formatDate(vehicle.getRegistration_time() * 1000L);
                timeText.setText(timeString);
            }
        }
    }

    /**
     * Refreshes everything that depends on the chosen cities: tips, the city list, the number
     * hints and which number rows are visible.
     */
    private void refreshNumberFields() {
        refreshCityTips();
        refreshCityText();
        updateHint(engineEdit, VehicleNum.ENGINE);
        updateHint(bodyEdit, VehicleNum.BODY);
        showRequiredRows();
    }

    /**
     * The tips view shows when there are zero or one cities, and hides from two cities up.
     */
    private void refreshCityTips() {
        List<Integer> cities = vehicle.getDriving_cities();
        if (cities == null || cities.isEmpty() || cities.size() == 1) {
            cityTipsView.setVisibility(View.VISIBLE);
        } else {
            cityTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Only makes the engine and body rows and their dividers visible, never hides them;
     * LICENCE_PLATE entries are skipped. So a row shown once stays visible after a later city
     * change.
     */
    private void showRequiredRows() {
        List<VehicleNum> errorFields = VehicleUtils.getRequiredNums(this, vehicle);
        for (VehicleNum type : errorFields) {
            ViewGroup row = null;
            View divider = null;
            switch (type) {
                case ENGINE:
                    row = engineRow;
                    divider = findViewById(R.id.divider_engine);
                    break;
                case BODY:
                    row = bodyRow;
                    divider = findViewById(R.id.divider_body);
                    break;
                case LICENCE_PLATE:
                default:
                    break;
            }
            if (row != null)
                row.setVisibility(View.VISIBLE);
            if (divider != null)
                divider.setVisibility(View.VISIBLE);
        }
    }

    private void refreshCityText() {
        List<Integer> cities = vehicle.getDriving_cities();
        // Expects the city view's text to be a SpannableStringBuilder, which it clears and refills
        // in place; if getText returns null, nothing is written.
        SpannableStringBuilder ssb = (SpannableStringBuilder) add_car_city_container.getText();
        if (ssb != null) {
            ssb.clear();
            // A null city list counts as empty and leaves the view blank after the clear.
            int size = cities == null ? 0 : cities.size();
            for (int i = 0; i < size; i++) {
                int cityId = cities.get(i);
                ICity city = CityIdLookup.getInstance().getCity(cityId);
                String cityName = "";
                if (city != null) {
                    cityName = city.getName();
                }
                // Line breaks go before indexes 6, 11, 16 and so on: with 12 cities, names 0 to 5
                // share the first line, 6 to 10 the second, and 11 starts a third. An id the
                // lookup does not know adds only the spacing.
                if ((i > 5) && (i % 5 == 1)) {
                    ssb.append("\n" + cityName + "  ");
                } else {
                    ssb.append(cityName + "  ");
                }
            }
        }
    }

    /**
     * Hints are set only on empty fields. VehicleUtils.getRequiredLength returns -1 for the full
     * number, a positive N for the last N characters (e.g. 6 asks for the last 6 of the field's
     * name), and anything else makes the field optional.
     */
    private void updateHint(TextView textField, VehicleNum type) {
        String msg = null;
        String edit = textField.getText().toString();
        if (edit.length() == 0) {
            int required = VehicleUtils.getRequiredLength(this, vehicle, type);
            if (required == -1) {
                msg = "输入完整" + type.getName();
            } else if (required > 0) {
                msg = "输入" + type.getName() + "后" + required + "位";
            } else {
                msg = "选填";
            }
        }
        if (msg != null)
            textField.setHint(msg);
    }

    /**
     * Cancel just closes the dialog; the delete button's action is handled by
     * DeleteConfirmListener.
     */
    private void confirmDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("删除")
                .setMessage("您确定要删除这辆车吗？").setPositiveButton("删除", new DeleteConfirmListener(this)).
                setNegativeButton("取消", null);
        Dialog dlg = builder.create();
        DialogUtils.prepare(dlg);
        dlg.show();
    }

    /**
     * The task runs on the vehicle as read from the form. Its outcome is handled by
     * AddVehicleCallback, which gets both this activity and the task.
     */
    private void submitVehicle() {
        AddVehicleTask2 addVehicleTask = new AddVehicleTask2(this, vehicle);
        addVehicleTask.setCallback(new AddVehicleCallback(this, addVehicleTask));
        addVehicleTask.execute();
    }

    /**
     * Stores the saved vehicle in the repository, then opens the violation list with it. CLEAR_TOP
     * finishes any activities above an existing list instance. The result is set to OK before this
     * activity closes.
     */
    private void finishWithVehicle(Vehicle vehicle) {
        VehicleRepository.getInstance().putVehicle(vehicle, false);
        Intent intent = new Intent(this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the server call happens here; local cleanup waits for DeleteVehicleCallback, which is
     * built around this activity.
     */
    final void deleteVehicleRemote() {
        DeleteVehicleTask deleteTask = new DeleteVehicleTask(this, vehicle.getVehicle_id());
        deleteTask.setCallback(new DeleteVehicleCallback(this));
        deleteTask.execute();
    }

    /**
     * Runs the local cleanup, in this order: calendar events, repository entry, then a
     * VehicleDeletedEvent on the default EventBus. Then it hides the keyboard if a view has focus,
     * and closes with RESULT_OK.
     */
    final void onVehicleDeleted() {
        // This runs first, while the vehicle still holds its reminder info; the vehicle object is
        // also what the deleted event carries.
        removeCalendarEvents();
        VehicleRepository.getInstance().removeVehicle(vehicle.getVehicle_id());
        EventBus.getDefault().post(new VehicleDeletedEvent(vehicle));
        if (this.getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Deletes the calendar events linked to the vehicle's insurance and inspection info and each
     * custom reminder. Null sections are skipped.
     */
    private void removeCalendarEvents() {
        VehicleInsuranceInfo insurance = vehicle.getInsurance_info();
        VehicleInspectionInfo inspection = vehicle.getInspection_info();
        List<CustomRemind> customs = vehicle.getCustom_reminders();
        if (insurance != null) {
            CalendarReminderManager.getInstance(Application.getAppContext()).deleteEvents(insurance.getCalendar_ids());
        }
        if (inspection != null) {
            CalendarReminderManager.getInstance(Application.getAppContext()).deleteEvents(inspection.getCalendar_ids());
        }
        if (customs != null) {
            for (CustomRemind remind : customs) {
                // Custom reminders store the calendar id as a string; parseLong falls back to 0
                // when it cannot be read.
                CalendarReminderManager.getInstance(this).deleteEvent(StringUtils2.parseLong(remind.getCalendar_id(), 0L));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_vehicle;
    }

    @Override
    protected Class getListClass() {
        return ViolationListActivity.class;
    }

    @Override
    protected boolean isStatusBarEnabled() {
        return false;
    }

    /**
     * Sets modified on any text change; the other two callbacks do nothing.
     */
    private class DirtyTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            modified = true;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Inherits the dirty marking in onTextChanged and revalidates body and engine after every
     * edit, so colours and tips follow the text as it is typed.
     */
    private class ValidationTextWatcher extends DirtyTextWatcher {
        @Override
        public void afterTextChanged(Editable s) {
            validateNumbers();
        }
    }

    /**
     * Save hint view, looked up and hidden in initViews.
     */
    private View saveHintView;
}
