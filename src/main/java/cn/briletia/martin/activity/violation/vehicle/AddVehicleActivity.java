/*
 * Collects a new vehicle's licence plate, driving cities, and engine and body numbers, then saves
 * it, in one of two modes chosen by an intent extra. In guide mode only the plate row shows, and
 * saving posts the plate and series type straight to the API. In full mode every field is checked,
 * and an AddVehicleTask does the save. The shared Vehicle holds the driving-city list, and
 * editingCityId marks the one entry that was derived from the plate prefix, so a later alias or
 * plate change replaces that entry instead of adding another. Separate listener and callback
 * classes call back into the package-private methods here. The alarm, city and alias pickers
 * report back through onActivityResult, keyed by request codes 106 to 111.
 */
package cn.briletia.martin.activity.violation.vehicle;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.model.City;
import cn.briletia.map.city.model.ICity;
import cn.briletia.map.city.store.CityIdLookup;
import cn.briletia.map.city.store.CityStore;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.activity.base.SeriesTypeDialog;
import cn.briletia.martin.activity.violation.vio.ViolationListActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.recall.ReCallVehicle;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.martin.model.event.violation.VehicleAddedEvent;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.task.vehicle.AddVehicleTask;
import cn.briletia.martin.util.AlarmPrefs;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.EditTextSpacingWatcher;
import cn.briletia.martin.util.PlateInputHelper;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.VehicleUtils;
import cn.briletia.martin.util.analytics.EventTracker;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.martin.widget.dialog.builder.ConfirmDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加车辆Activity
 */
public class AddVehicleActivity extends BaseActivity2 {
    /**
     * The model being built. setDrivingCity changes its driving-city list in place, while
     * removeEditingCity and updateDrivingCities give it a new list.
     */
    Vehicle vehicle;
    /**
     * Set to true when the city or alias picker returns OK. onBackPressed uses it to choose
     * between the unsaved-changes dialog and leaving, and createAlarmIntent only prompts when it
     * is false.
     */
    boolean modified;

    /**
     * One watcher shared by the plate, engine and body fields; onInit attaches it to all three.
     */
    private TextWatcher textWatcher = new PlateTextWatcher(this);

    private View selectCityTips;
    private View newPowerTip;
    private TextView cityAlias;
    private TextView cityContainer;
    private View bodyDivider, engineDivider, cityDivider;
    private RadioGroup plateTypeSwitcher;
    private PlateInputHelper plateHelper;
    private DialogHelper loadingIndicator;
    private SeriesTypeDialog seriesTypeDialog;

    /**
     * Written by submitVehicle and read in onInit, so the next visit starts with the last plate
     * and series type.
     */
    static final String lastLicenseKey = PrefKeys.buildKey("pref_add_vehicle_last_license");
    static final String lastSeriesTypeKey = PrefKeys.buildKey("pref_add_vehicle_last_car_series_type");
    private View titleDivider;

    EditText bodyText, engineText;
    private View addCityView;
    EditText licensePlateText;

    ScrollView scrollView;
    private EditTextSpacingWatcher keyboardWatcher;
    private EditTextSpacingWatcher.KeyboardListener keyboardListener = new AddVehicleKeyboardListener(this);

    // 1: 新能源, 2: 小型车, 3: 大型车
    private int seriesType = 2;
    /**
     * The value updateSeriesStyle falls back to whenever the plate is not a new-power plate.
     */
    int defaultSeriesType = 2;

    /**
     * Id of the city added from the plate prefix, or -1 if there is none. It lets the next prefix
     * change swap that one entry rather than append a second city.
     */
    private int editingCityId = -1;

    private View saveHint;

    /**
     * Fixed for the whole life of the activity, whereas guideMode is cleared by showFullFields;
     * the two start out equal in onInit.
     */
    private boolean firstRun; // 表示是否从添加车辆引导进入
    private boolean guideMode;
    /**
     * Built in onInit only outside the first run, and may be null. It is used once by
     * onBackPressed, and openAlarmSettings clears it so a later back press does not open the alarm
     * page again.
     */
    private Intent pendingIntent; // 返回时要启动的Intent

    /**
     * Loaded in onInit before the plate-change listener is attached, because findCityByPrefix
     * scans this list.
     */
    private List<City> cities;

    /**
     * Registered on the scroll view in onInit and removed in onRelease.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new LayoutChangeListener(this);

    public static final String firstEntryKey = PrefKeys.buildKey("key_first_entry");
    private LoadingDialog loadingDialog;
    private TextView setAlarmView;
    View notificationView;
    Button saveButton;

    /**
     * Turns the alias plus the first plate character into a city lookup key and hands the result
     * to setDrivingCity. For example, alias "浙" with plate "A12345" gives the key "浙A", alias "粤"
     * with plate "Z1234" gives "粤A", and alias "京" gives just "京" whatever the plate is.
     */
    final void selectCityFromPlate() {
        String alias = cityAlias.getText().toString();
        String plate = licensePlateText.getText().toString();

        // With no alias there is no key, so the city list is left as it is.
        if (StringUtils2.isEmpty(alias)) {
            return;
        }

        char firstCh = alias.charAt(0);
        switch (firstCh) {
            case '京':
            case '津':
            case '沪':
            case '渝':
                setDrivingCity(findCityByPrefix(alias));
                return;
            default:
                // An empty plate passes null, which takes out the previously derived city rather
                // than looking anything up.
                if (plate.length() == 0) {
                    setDrivingCity(null);
                } else if (plate.length() > 0 && firstCh == '粤' && plate.charAt(0) == 'Z') {
                    // 粤Z开头的车牌按粤A查找城市
                    setDrivingCity(findCityByPrefix(alias + "A"));
                } else {
                    setDrivingCity(findCityByPrefix(alias + plate.charAt(0)));
                }
        }
    }

    /**
     * Used on the first run, so that only the plate row and the title actions remain and the save
     * button reads as a next step.
     */
    private void hideExtraFields() {
        // 隐藏除车牌号以外的输入项
        setAlarmView.setVisibility(View.GONE);
        titleDivider.setVisibility(View.GONE);
        cityDivider.setVisibility(View.GONE);
        engineDivider.setVisibility(View.GONE);
        engineRow.setVisibility(View.GONE);
        bodyRow.setVisibility(View.GONE);
        bodyDivider.setVisibility(View.GONE);
        addCityView.setVisibility(View.GONE);
        saveButton.setText("下一步");
        notificationView.setVisibility(View.GONE);
        saveHint.setVisibility(View.GONE);
    }

    /**
     * The engine and body rows are not shown here directly; updateRowVisibility shows only the
     * rows the vehicle requires.
     */
    final void showFullFields() {
        // The log is written only on the change from guide mode to full mode, not on a normal
        // full-mode start.
        if (guideMode) {
            ServiceLogger.getInstance(this).log("1570");
        }
        guideMode = false;
        setAlarmView.setVisibility(View.VISIBLE);
        // The alarm link text depends on whether a stored alarm time is positive; a value of 0
        // means no alarm is set.
        if (AlarmPrefs.getLong(AddVehicleActivity.this, AlarmDialogActivity.alarmTimeKey) > 0L) {
            setAlarmView.setText("重置闹钟");
        } else {
            setAlarmView.setText("行驶证不在身边");
        }
        saveButton.setText("保存并查询");
        cityDivider.setVisibility(View.VISIBLE);
        addCityView.setVisibility(View.VISIBLE);
        saveHint.setVisibility(View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);
        notificationView.setVisibility(View.VISIBLE);
        updateRowVisibility();
    }

    /**
     * Creates the dialog lazily, and the isShowing check keeps a second call from showing it
     * twice.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    final void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Rebuilds the list without every occurrence of the derived id, then resets editingCityId so
     * the next derived city is appended. It does nothing when there is no derived city.
     */
    private void removeEditingCity() {
        if (editingCityId != -1) {
            List<Integer> cityIds = vehicle.getDriving_cities();
            ArrayList<Integer> result = new ArrayList<>();
            for (int id : cityIds) {
                if (editingCityId != id) {
                    result.add(id);
                }
            }

            editingCityId = -1;
            vehicle.setDriving_cities(result);
            refreshCityFields();
        }
    }

    /**
     * Keeps at most one plate-derived city in the list. For example, with current city 10 and list
     * [10], deriving city 20 gives [10, 20] with editing id 20. Deriving 30 next replaces it in
     * place, giving [10, 30]. Deriving 10 removes 30 and gives [10] with editing id -1. Deriving
     * the same city again changes nothing.
     */
    private void setDrivingCity(City pickedCity) {
        if (pickedCity == null) {
            removeEditingCity();
            return;
        }


        int pickedCityId = pickedCity.getCity_id();
        List<Integer> cityIds = vehicle.getDriving_cities();
        ICity localCity = CityManager.getInstance().getCurrentCity();
        // When there is no current city, -1 never matches a real id, so the picked city is always
        // treated as non-local.
        int localCityId = localCity != null ? localCity.getId() : -1;

        // The current city was already added by addCurrentCity, so deriving it only has to drop
        // the older derived entry.
        if (pickedCityId == localCityId) {
            // 删除可能的旧选择
            removeEditingCity();
        } else if (pickedCityId != editingCityId) {
            if (editingCityId == -1) {
                cityIds.add(pickedCityId);
                vehicle.setDriving_cities(cityIds);
            } else {
                // Replaces every occurrence of the old derived id so that the list order is kept.
                for (int i = 0; i < cityIds.size(); ++i) {
                    int id = cityIds.get(i);
                    if (id == editingCityId) {
                        cityIds.set(i, pickedCityId);
                    }
                }
            }
            editingCityId = pickedCityId;
            refreshCityFields();
        }
    }

    /**
     * A linear scan that returns the first city whose first licence prefix equals the key, or null
     * if none does. A city without prefixes yields a null prefix and never matches.
     */
    private City findCityByPrefix(String prefix) {
        for (City city : cities) {
            if (prefix.equals(getCityPrefix(city))) {
                return city;
            }
        }
        return null;
    }

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        // An alarm time already in the past is reset to 0, so the screen behaves as if no alarm is
        // set.
        if (TimeUtils.getAlarmTime(this) < System.currentTimeMillis()) {
            AlarmPrefs.putLong(AddVehicleActivity.this, AlarmDialogActivity.alarmTimeKey, 0L);
        }

        vehicle = new Vehicle();

        setTitle("添加车辆");
        loadingIndicator = new DialogHelper(this);
        firstRun = guideMode = getIntent().getBooleanExtra("extra_add_vehicle_guide", false);

        // Guide mode offers cancel in the title bar instead of back; both go through _onClick.
        findViewById(R.id.tv_title_cancel).setVisibility(guideMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_title_back).setVisibility(guideMode ? View.GONE : View.VISIBLE);

        if (firstRun) {
            ServiceLogger.getInstance(this).log("1564");
        } else {
            // May stay null when createAlarmIntent decides no prompt is needed.
            pendingIntent = createAlarmIntent();
        }

        newPowerTip = findViewById(R.id.tv_new_power);
        selectCityTips = findViewById(R.id.tv_select_city_tips);
        saveHint = findViewById(R.id.save_hint);
        saveButton = ((Button) findViewById(R.id.save));
        saveButton.setOnClickListener(this);

        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        keyboardWatcher = new EditTextSpacingWatcher(scrollView);
        keyboardWatcher.setKeyboardListener(keyboardListener);

        titleDivider = findViewById(R.id.title_divider);
        notificationView = findViewById(R.id.notification);
        setAlarmView = ((TextView) findViewById(R.id.set_alarm));
        // ORs in the underline flag so that the paint flags already set are kept.
        setAlarmView.getPaint().setFlags(setAlarmView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        addCityView = findViewById(R.id.add_city);
        cityContainer = ((TextView) findViewById(R.id.city_container));
        engineRow = ((ViewGroup) findViewById(R.id.row_engine));
        bodyRow = ((ViewGroup) findViewById(R.id.row_body));
        licensePlateText = ((EditText) findViewById(R.id.license_plate_text));
        engineText = ((EditText) findViewById(R.id.engine_text));
        bodyText = ((EditText) findViewById(R.id.body_text));
        cityAlias = ((TextView) findViewById(R.id.city_alias));

        licensePlateText.addTextChangedListener(textWatcher);
        engineText.addTextChangedListener(textWatcher);
        bodyText.addTextChangedListener(textWatcher);

        // The number filter runs first and AllCaps second, so the field text ends up upper-case.
        bodyText.setFilters(new InputFilter[]{VehicleUtils.getBodyNumFilter(), new InputFilter.AllCaps()});
        engineText.setFilters(new InputFilter[]{VehicleUtils.getEngineNumFilter(), new InputFilter.AllCaps()});

        // Needs both bodyText and the new vehicle, which is why it comes after they are set up.
        fillFromRecallVehicle();

        plateTypeSwitcher = ((RadioGroup) findViewById(R.id.license_H_M_switcher));
        plateHelper = new PlateInputHelper();
        // The helper must be bound before any setPlate call below.
        plateHelper.bind(cityAlias, licensePlateText, plateTypeSwitcher);

        RadioGroup seriesTypeSwitcher = ((RadioGroup) findViewById(R.id.radio_group_series_type));
        seriesTypeSwitcher.setOnCheckedChangeListener(new SeriesTypeCheckListener(this));

        // An intent extra overrides the last saved type, and -1 is used when neither exists. Only
        // LARGE checks the large radio; any other value, -1 included, checks small.
        int lastType = PreferenceUtils.getInt(lastSeriesTypeKey, -1);
        Intent intent = getIntent();
        int type = intent.getIntExtra("extra_car_series_type", lastType);

        if (Vehicle.VehicleSeriesType.valueOf(type) == Vehicle.VehicleSeriesType.LARGE) {
            seriesTypeSwitcher.check(R.id.radio_large_car);
        } else {
            seriesTypeSwitcher.check(R.id.radio_small_car);
        }

        // The saved plate is restored here, before initFromExtras, so a plate passed in the intent
        // overwrites it.
        String lastPlate = PreferenceUtils.getString(lastLicenseKey);
        if (StringUtils2.isNotEmpty(lastPlate)) {
            plateHelper.setPlate(lastPlate);
            updateSeriesStyle();
        }

        bodyDivider = findViewById(R.id.divider_body);
        cityDivider = findViewById(R.id.divider_city);
        engineDivider = findViewById(R.id.divider_engine);

        // Loaded before initFromExtras and before the plate listener, both of which lead to city
        // lookups.
        cities = CityStore.getInstance().getCities();
        hideLoading();
        // The dividers are looked up just above because this call reaches updateRowVisibility
        // through refreshCityFields.
        initFromExtras();

        // Attached only after the prefills above.
        plateHelper.setOnPlateChangeListener(new PlateChangeListener(this));

        // focusListener is a field initialiser, so it is already set when onInit runs, even though
        // it is declared further down.
        bodyText.setOnFocusChangeListener(focusListener);
        engineText.setOnFocusChangeListener(focusListener);
        licensePlateText.setOnFocusChangeListener(focusListener);

        if (firstRun) {
            hideExtraFields();
        } else {
            showFullFields();
        }
    }

    /**
     * The toast appears only when the type changes to new-power, not on every edit;
     * updateSeriesStyle then recomputes the type and applies the styling.
     */
    final void refreshSeriesType() {
        if (plateHelper != null) {
            if (seriesType != 1 && VehicleUtils.isNewPowerPlate(plateHelper.getPlate())) {
                seriesType = 1;
                ToastUtils.makeText(this, "赞！新能源专属车牌～").show();
            }
            updateSeriesStyle();
        }
    }

    private void fillFromRecallVehicle() {
        ReCallVehicle recallVehicle = (ReCallVehicle) getIntent().getSerializableExtra("extra_add_recall_vehicle");
        if (recallVehicle != null) {
            if (StringUtils2.isNotEmpty(recallVehicle.getVin())) {
                bodyText.setText(recallVehicle.getVin());
            }
            vehicle.setVehicle_brand(recallVehicle.getVehicle_brand());
            vehicle.setVehicle_type(recallVehicle.getVehicle_type());
            vehicle.setVehicle_sub_type(recallVehicle.getVehicle_sub_type());
        }
    }

    /**
     * Recomputes seriesType from the plate on every call (1 for a new-power plate, otherwise
     * defaultSeriesType), so any other assignment to seriesType lasts only until the next call. It
     * then styles the alias badge: 1 for new-power, 3 for large, and anything else as small.
     */
    final void updateSeriesStyle() {
        if (plateHelper == null) {
            return;
        }

        if (VehicleUtils.isNewPowerPlate(plateHelper.getPlate())) {
            seriesType = 1;
        } else {
            seriesType = defaultSeriesType;
        }
        if (seriesType == 1) {
            newPowerTip.setVisibility(View.VISIBLE);
            cityAlias.setTextColor(getResources().getColor(R.color.new_power_vehicle_color));
            cityAlias.setBackgroundResource(R.drawable.bkg_new_power);
        } else if (seriesType == 3) {
            newPowerTip.setVisibility(View.GONE);
            cityAlias.setTextColor(getResources().getColor(R.color.larger_vehicle_color));
            cityAlias.setBackgroundResource(R.drawable.bkg_lager_vehicle);
        } else {
            newPowerTip.setVisibility(View.GONE);
            cityAlias.setTextColor(getResources().getColor(R.color.small_vehicle_color));
            cityAlias.setBackgroundResource(R.drawable.bkg_small_vehicle);
        }
    }

    @Override
    public void onRelease() {
        super.onRelease();
        keyboardWatcher.release();
        // API 16 renamed the removal method; the older name is used below that level.
        if (Build.VERSION.SDK_INT >= 16) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    public JobSet createRxRequest() {
        return JobSet.create().add(VehicleRepository.getInstance().loadVehicles());
    }

    /**
     * Reads the plate passed in the intent and applies it along with its styling; an empty or
     * absent extra changes nothing.
     */
    private void fillPlateFromIntent() {
        String phone = getIntent().getStringExtra("extra_vehicle_platenum");
        if (StringUtils2.isNotEmpty(phone)) {
            plateHelper.setPlate(phone);
            updateSeriesStyle();
        }
    }

    /**
     * Posting defers the scroll until after the pending layout pass, and it happens only while the
     * keyboard is up.
     */
    final void scrollToFocus() {
        if (keyboardWatcher.isKeyboardShown()) {
            scrollView.post(new ScrollToFocusRunnable(this));
        }
    }

    /**
     * Adds the current city id when one is known, then refreshes the city fields.
     */
    private void addCurrentCity() {
        ICity currCity = CityManager.getInstance().getCurrentCity();
        if (currCity != null) {
            vehicle.addToDriving_cities(currCity.getId());
            refreshCityFields();
        }
    }

    private void initFromExtras() {
        // The plate is set first, so prefillPlateFromCity finds a non-empty alias and does not
        // overwrite it.
        fillPlateFromIntent();
        addCurrentCity();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vehicle;
    }

    /**
     * On the first run this cancels. Otherwise a pending alarm prompt is shown once (request 109)
     * if nothing was modified, unsaved changes bring up the dialog, and any other case leaves
     * normally.
     */
    @Override
    public void onBackPressed() {
        if (firstRun) {
            handleCancel();
        } else {
            if (pendingIntent != null && !modified) {
                startActivityForResult(pendingIntent, 109);
                overridePendingTransition(R.anim.fade_in_fast, 0);
                pendingIntent = null;
            } else if (modified) {
                showUnsavedDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
        builder.setPositiveButton("保存", new UnsavedSaveListener(this));
        builder.setNegativeButton("返回", new UnsavedBackListener(this));

        Dialog dialog = builder.create();
        DialogUtils.setupDialog(dialog);
        dialog.show();
    }

    @Override
    protected Class getBackTargetClass() {
        return MainActivity.class;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 108 comes from openAlarmSettings. Every result code refreshes the alarm link
        // text, and only a cancel keeps the screen open.
        if (requestCode == 108) {
            if (resultCode == 19) {
                ServiceLogger.getInstance(this).log("1574");
            } else if (resultCode == Activity.RESULT_OK) {
                ServiceLogger.getInstance(this).log("1575");
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ServiceLogger.getInstance(this).log("1576");
            }
            if (AlarmPrefs.getLong(AddVehicleActivity.this, AlarmDialogActivity.alarmTimeKey) > 0L) {
                setAlarmView.setText("重置闹钟");
            } else {
                setAlarmView.setText("行驶证不在身边");
            }
            if (resultCode != Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 109) {
            if (resultCode == Activity.RESULT_OK) {
                setAlarmView.setText("重置闹钟");
                finish();
            }
        } else if (requestCode == 106) {
            if (resultCode == Activity.RESULT_OK) {
                List<Integer> cityIds = data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES");
                updateDrivingCities(cityIds);
                modified = true;
            }
        } else if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                ChooseProvinceAlias.ProAlias cityAliasSerializable = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
                cityAlias.setText(cityAliasSerializable.getAlias());
                selectCityFromPlate();
                trimPlateLength();
                modified = true;
            }
        } else if (requestCode == 111) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                openViolationList(vehicle);
            }
        }
    }

    /**
     * Keeps a plate of more than 8 characters to its first seven plus its last. For example,
     * "A123456789" becomes "A1234569". It always rechecks the series type afterwards.
     */
    private void trimPlateLength() {
        if (plateHelper != null) {
            String plate = plateHelper.getPlate();
            if (StringUtils2.isNotEmpty(plate) && plate.length() > 8) {
                String realPlate = plate.substring(0, 7) + plate.substring(plate.length() - 1);
                plateHelper.setPlate(realPlate);
            }
            refreshSeriesType();
        }
    }

    /**
     * Opens the reset page when an alarm is already set, and the default page otherwise, under
     * request 108.
     */
    private void openAlarmSettings() {
        if (firstRun) {
            ServiceLogger.getInstance(this).log("1573");
        }
        Intent alarmIntent = new Intent(AddVehicleActivity.this, AlarmDialogActivity.class);
        if (AlarmPrefs.getLong(AddVehicleActivity.this, AlarmDialogActivity.alarmTimeKey) > 0L) {
            alarmIntent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.RESET_ALARM);
            EventTracker.onEvent(this, "ADD_VEHICLE_CHANGE_ALARM");
        } else {
            EventTracker.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_SET_ALARM");
        }
        startActivityForResult(alarmIntent, 108);
        overridePendingTransition(R.anim.fade_in_fast, 0);
        // Clears the pending prompt so the back key does not open the alarm page a second time.
        pendingIntent = null;
    }

    /**
     * Returns null when an alarm is already set. On the very first entry it returns the tip page
     * and clears the first-entry flag, so that branch runs once per install. After that it prompts
     * only when nothing was modified and shouldPromptOnExit agrees.
     */
    private Intent createAlarmIntent() {
        Intent alarmIntent = null;
        if (AlarmPrefs.getLong(AddVehicleActivity.this, AlarmDialogActivity.alarmTimeKey) <= 0L) {
            boolean needAlarm = true;
            alarmIntent = new Intent(AddVehicleActivity.this, AlarmDialogActivity.class);
            if (PreferenceUtils.getBoolean(firstEntryKey, true)) {
                alarmIntent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);
                needAlarm = true;
                PreferenceUtils.putBoolean(firstEntryKey, false);
            } else if (!modified && shouldPromptOnExit()) {
                needAlarm = true;
            } else {
                needAlarm = false;
            }
            if (!needAlarm) {
                alarmIntent = null;
            }
        }
        return alarmIntent;
    }

    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                onSaveClicked();
                break;
            case R.id.add_city:
                chooseCity();
                break;
            case R.id.tv_title_cancel:
                handleCancel();
                break;
            case R.id.tv_title_back:
                onBackPressed();
                break;
            case R.id.set_alarm:
                if (firstRun) {
                    ServiceLogger.getInstance(this).log("1577");
                }
                openAlarmSettings();
                break;
            case R.id.city_alias:
                chooseAlias();
                break;
            case R.id.agreement:
                openUserAgreement();
                break;
            case R.id.series_type_info:
                showSeriesTypeInfo();
                break;
            case R.id.engine_info:
                EventTracker.onEvent(AddVehicleActivity.this, "ADD_VEHICLE_HELP_ENGINE");
                showHelpDialog();
                break;
            case R.id.body_info:
                EventTracker.onEvent(AddVehicleActivity.this, "ADD_VEHICLE_HELP_BODY");
                showHelpDialog();
                break;
            default:
                super._onClick(v);
        }
    }

    /**
     * In guide mode this offers to save the basic info; otherwise it leads to the alarm page.
     */
    private void handleCancel() {
        if (guideMode) {
            ServiceLogger.getInstance(this).log("1565");
            showSaveHintDialog();
        } else {
            ServiceLogger.getInstance(this).log("1572");
            openAlarmSettings();
        }
    }

    private void showSaveHintDialog() {
        MessageDialog dialog = new MessageDialog(this);
        dialog.setTitle("行易提示");
        dialog.setNegativeButton("稍后再说", new LaterClickListener(this));
        dialog.setPositiveButton("保存信息", new SaveInfoClickListener(this));
        dialog.setMessage("您可以先保存基础信息\n我们稍后会提醒您完善违章查询信息");
        dialog.setupLayout();
        dialog.show();
        ServiceLogger.getInstance(this).log("1566");
    }

    /**
     * Guide mode submits the plate only; full mode validates every field first.
     */
    private void onSaveClicked() {
        if (guideMode) {
            ServiceLogger.getInstance(this).log("1569");
            submitVehicle();
        } else {
            if (firstRun) {
                ServiceLogger.getInstance(this).log("1571");
            }
            onSaveAction();
        }
    }

    /**
     * Checks only the plate. The last series type and plate are stored before the request is sent,
     * so they persist even if it fails. Error code 1016 is shown as the duplicate-vehicle message.
     */
    final void submitVehicle() {
        if (!validatePlate()) {
            return;
        }

        PreferenceUtils.putInt(lastSeriesTypeKey, vehicle.getVehicle_series_type().getValue());
        PreferenceUtils.putString(lastLicenseKey, plateHelper.getPlate());

        hideKeyboard();
        showLoading();
        ApiJob request = new ApiJob<>(ApiRequests.addVehicleByPlate(plateHelper.getPlate(), vehicle.getVehicle_series_type()));
        request.setLoadingIndicator(loadingIndicator);
        request.setShowErrorToast(true);
        request.addErrorMessage(1016, "您已经添加过相同的车辆");
        request.setSuccessCallback(new SubmitSuccessCallback(this))
               .setFailureCallback(new SubmitFailureCallback(this))
               .execute();
    }

    /**
     * Built once and reused on later taps.
     */
    private void showSeriesTypeInfo() {
        if (seriesTypeDialog == null) {
            seriesTypeDialog = new SeriesTypeInfoDialog(this);
            DialogUtils.setupDialog(seriesTypeDialog);
        }
        seriesTypeDialog.show();
    }

    private void showHelpDialog() {
        new TimeHelpDialog(this).show();
    }

    /**
     * Passes the current alias so the picker can preselect it.
     */
    private void chooseAlias() {
        Intent intent = new Intent(AddVehicleActivity.this, ChooseProvinceAlias.class);
        intent.putExtra("extra_choosed_alias", cityAlias.getText().toString());
        startActivityForResult(intent, 110);
    }

    /**
     * Opens the city picker in multi-select mode, seeded with the current driving cities, under
     * request 106.
     */
    private void chooseCity() {
        Intent intent = new Intent(AddVehicleActivity.this, ChooseCityActivity.class);
        intent.putExtra("EXTRA_MULTI_SELECT", true);
        intent.putExtra("EXTRA_SHOW_CITY_UNSUPPORT_TIP", true);
        intent.putExtra("EXTRA_SHOW_BOTTOM_TIPS", true);
        intent.putExtra("EXTRA_CHECK_CITY_SUPPORT", true);
        intent.putIntegerArrayListExtra("EXTRA_SELECTED_CITY_IDS", (ArrayList<Integer>) vehicle.getDriving_cities());
        startActivityForResult(intent, 106);
    }

    /**
     * A null or empty result leaves the list as it was. Otherwise the ids are copied into a new
     * list before being stored.
     */
    private void updateDrivingCities(List<Integer> cityIds) {
        if (cityIds != null && cityIds.size() > 0) {
            List<Integer> newList = new ArrayList<>();
            newList.addAll(cityIds);
            vehicle.setDriving_cities(newList);
        }
        refreshCityFields();
    }

    /**
     * Refreshes the tips, city names, plate prefill and field hints in that order, and row
     * visibility only outside guide mode so the guide stays limited to the plate.
     */
    private void refreshCityFields() {
        updateCityTips();
        updateCityText();
        prefillPlateFromCity();
        showFieldHint(engineText, VehicleNum.ENGINE);
        showFieldHint(bodyText, VehicleNum.BODY);
        if (!guideMode) {
            updateRowVisibility();
        }
    }

    private void updateCityTips() {
        List<Integer> cityIds = vehicle.getDriving_cities();
        // The tip stays visible for zero or one city and is hidden from two cities on.
        if (cityIds == null || cityIds.isEmpty() || cityIds.size() == 1) {
            selectCityTips.setVisibility(View.VISIBLE);
        } else {
            selectCityTips.setVisibility(View.GONE);
        }
    }

    /**
     * Only ever makes rows visible and never hides them, so a row shown once stays shown.
     */
    private void updateRowVisibility() {
        for (VehicleNum num : VehicleUtils.getRequiredNums(this, vehicle)) {
            View row = null;
            View divider = null;
            switch (num) {
                case BODY:
                    row = bodyRow;
                    divider = bodyDivider;
                    break;
                case ENGINE:
                    row = engineRow;
                    divider = engineDivider;
                    break;
                default:
                    break;
            }
            if (row != null) {
                row.setVisibility(View.VISIBLE);
            }
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Clears the field's text buffer in place and appends each city name followed by two spaces.
     * An id that cannot be resolved adds only the spaces.
     */
    private void updateCityText() {
        List<Integer> cityIds = vehicle.getDriving_cities();
        SpannableStringBuilder editable = (SpannableStringBuilder) cityContainer.getText();
        if (editable != null) {
            editable.clear();
        }
        int size = cityIds == null ? 0 : cityIds.size();
        for (int i = 0; i < size; ++i) {
            int cityId = cityIds.get(i);
            ICity city = CityIdLookup.getInstance().getCity(cityId);
            String name = "";
            if (city != null) {
                name = city.getName();
            }
            editable.append(name + "  ");
        }
    }

    /**
     * Uses the first driving city, and only when no alias is chosen yet. A prefix "浙A" sets the
     * alias to "浙" and, if the plate field is empty, the plate to "A". A one-character prefix sets
     * only the alias.
     */
    private void prefillPlateFromCity() {
        List<Integer> cityIds = vehicle.getDriving_cities();
        if (cityIds == null || cityIds.size() == 0) {
            return;
        }
        int cityId = cityIds.get(0);
        City city = CityStore.getInstance().getCity(cityId);
        if (city == null) {
            return;
        }
        if (cityAlias.getText().length() != 0) {
            return;
        }
        String alias = getCityPrefix(city);

        String aliasFirstWord = firstCharOf(alias);
        plateHelper.setAlias(aliasFirstWord);

        String plateRestFields = plateTail(alias);
        if (plateRestFields == null) {
            return;
        }
        if (licensePlateText.getText().length() != 0) {
            return;
        }
        plateHelper.setPlate(plateRestFields);
        updateSeriesStyle();
    }

    /**
     * Returns the city's first licence prefix, or null for a null city or an empty prefix array.
     */
    private String getCityPrefix(City city) {
        String prefix = null;
        if (city != null) {
            String[] prefixes = city.getLicense_prefixes();
            if (prefixes != null && prefixes.length > 0) {
                prefix = prefixes[0];
            }
        }
        return prefix;
    }

    /**
     * Returns null for null input, otherwise the first character as a string.
     */
    private String firstCharOf(String alias) {
        String aliasFirstWord = null;
        if (alias == null) {
        } else if (alias.length() == 1) {
            aliasFirstWord = alias;
        } else {
            aliasFirstWord = alias.substring(0, 1);
        }
        return aliasFirstWord;
    }

    /**
     * Returns what follows the first character, or null when there is nothing after it.
     */
    private String plateTail(String alias) {
        String plateRestFields = null;
        if (alias == null) {
        } else if (alias.length() <= 1) {
        } else {
            plateRestFields = alias.substring(1);
        }
        return plateRestFields;
    }

    /**
     * Changes the hint only while the field is empty. A required length of -1 asks for the full
     * number, a positive count asks for that many trailing digits (for example "输入" + name +
     * "后6位"), and 0 or any other value marks the field optional.
     */
    private void showFieldHint(TextView textView, VehicleNum num) {
        String curText = textView.getText().toString();
        String hint = null;
        if (curText.length() == 0) {
            int left = VehicleUtils.getRequiredLength(this, vehicle, num);
            if (left == -1) {
                hint = "输入完整" + num.getName();
            } else if (left > 0) {
                hint = "输入" + num.getName() + "后" + left + "位";
            } else {
                hint = "选填";
            }
        }
        if (hint != null) {
            textView.setHint(hint);
        }
    }

    private View.OnFocusChangeListener focusListener = new FocusChangeListener(this);

    private ViewGroup engineRow;
    private ViewGroup bodyRow;

    /**
     * Copies the three inputs into the vehicle just before validation.
     */
    private void collectInputs() {
        vehicle.setBody_num(bodyText.getText().toString());
        vehicle.setEngine_num(engineText.getText().toString());
        vehicle.setLicense_plate_num(plateHelper.getPlate());
    }

    /**
     * The inputs must be collected first, because validation reads them from the vehicle.
     */
    final void onSaveAction() {
        EventTracker.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_SAVE_BUTTON");
        collectInputs();
        if (!validateInputs()) {
            return;
        }
        startAddTask();
    }

    /**
     * The message is an HTML string resource, parsed so that its markup shows as styled text.
     */
    final void showCompleteTipsDialog() {
        new ConfirmDialogBuilder(this).setTitle("行易提示").setMessage(Html.fromHtml(getResources().getString(R.string.complete_vehicle_tips)))
                .setPositiveButton("马上完善", new CompleteNowListener(this))
                .setNegativeButton("稍后再说", new CompleteLaterListener(this))
                .setOnDismissListener(new CompleteDialogDismissListener(this)).show();
    }

    /**
     * Cities are checked first, then plate, body and engine. Short-circuiting means only the first
     * failure raises a toast.
     */
    private boolean validateInputs() {
        List<Integer> cityIds = vehicle.getDriving_cities();
        if (cityIds == null || cityIds.size() == 0) {
            ToastUtils.makeText(this, "请选择车辆归属地").show();
            return false;
        }

        boolean valid = true;
        valid = valid && validatePlate();
        valid = valid && validateField(bodyText, VehicleNum.BODY, true);
        valid = valid && validateField(engineText, VehicleNum.ENGINE, true);

        return valid;
    }

    private boolean validatePlate() {
        boolean valid = true;
        if (!plateHelper.isComplete()) {
            ToastUtils.makeText(this, "请输入完整的车牌号码").show();
            valid = false;
        }
        return valid;
    }

    /**
     * Valid exactly when VehicleUtils returns no error message; the toast flag only controls
     * whether that message is shown.
     */
    private boolean validateField(EditText field, VehicleNum num, boolean toast) {
        String errorMsg = VehicleUtils.checkInput(this, field, vehicle, num);
        if (toast && errorMsg != null) {
            ToastUtils.makeText(this, errorMsg).show();
        }
        return errorMsg == null;
    }

    /**
     * The callback is given the task as well as the activity.
     */
    private void startAddTask() {
        AddVehicleTask addVehicleTask = new AddVehicleTask(this, vehicle);
        addVehicleTask.setCallback(new AddTaskCallback(this, addVehicleTask));
        addVehicleTask.execute();
    }

    /**
     * Stores the vehicle in the repository and announces it on the event bus before opening the
     * list. CLEAR_TOP removes the screens above an existing list instance, and this screen then
     * returns OK and closes.
     */
    private void openViolationList(Vehicle vehicle) {
        VehicleRepository.getInstance().addVehicle(vehicle, false);

        VehicleAddedEvent event = new VehicleAddedEvent();
        event.setVehicle(this.vehicle);
        EventBus.getDefault().post(event);

        Intent intent = new Intent(AddVehicleActivity.this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        setResult(Activity.RESULT_OK);
        finish();
    }

    private void openUserAgreement() {
        EventTracker.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
        RedirectUtils.openWebPage(this, "http://m.xingyi.example/terms.html", "行易用户使用协议", 1);
    }

    /**
     * Sets the stored alarm time back to 0, which elsewhere means no alarm, and resets the link
     * text to match.
     */
    final void clearAlarmFlag() {
        AlarmPrefs.putLong(this, AlarmDialogActivity.alarmTimeKey, 0L);
        setAlarmView.setText("行驶证不在身边");
    }
}
