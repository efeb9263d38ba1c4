/*
 * Runs an add-vehicle form that works either as a short guide step or as a full single page. In
 * guide mode only the plate and series type show. Saving there posts them through
 * VehicleApi.addVehicle, and on success the same screen switches to the full layout with the
 * engine and body rows. The full page copies the inputs into the shared vehicle and validates
 * them. It then runs AddVehicleTask, clears the remembered draft and offers to complete the
 * vehicle before handing it to the violation list. Request codes 108 to 111 tie each screen
 * started from here to its branch in onActivityResult.
 */
package cn.briletia.violation.activity.vehicle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.util.KeyboardUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastMaker;
import cn.briletia.map.city.CityLocator;
import cn.briletia.location.cache.CityManager;
import cn.briletia.map.city.model.City;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity2;
import cn.briletia.martin.activity.base.PopupDialog;
import cn.briletia.martin.mvp.input.SimpleTextWatcher;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.VehicleApi;
import cn.briletia.martin.servicelog.ServiceLogger;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.TimePrefs;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.util.KeyboardWatcher;
import cn.briletia.martin.util.PlateInputHelper;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.dialog.OptionDialog;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.tip.TipDialogBuilder;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import app.violation.vehicle.task.AddVehicleTask;
import app.vehicle.manager.VehicleManager;
import cn.briletia.violation.model.beans.recall.ReCallVehicle;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleNum;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleSourceType;
import cn.briletia.violation.model.event.violation.VehicleChangedEvent;
import cn.briletia.violation.util.FromType;
import cn.briletia.violation.util.VehicleUtils;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.greenrobot.eventbus.EventBus;

import java.util.List;
import java.util.Set;

import rx.functions.Action1;

/**
 * Every step writes into the single vehicle field, which is replaced by the server result after a
 * full save; the underscore methods are the BaseActivity2 entry points this screen overrides.
 */
public class AddVehicleActivity extends BaseActivity2 {
    /**
     * Boolean extra; true starts in guide mode and also sets fromGuide, which stays true after the
     * guide step is left.
     */
    public static final String EXTRA_ADD_VEHICLE_GUIDE = "extra_add_vehicle_guide";
    /**
     * Boolean extra; when true the violation list is opened with the mine-tab origin, and it takes
     * priority over the vehicle-list flag.
     */
    public static final String EXTRA_ADD_MINE_FROM = "extra_add_me_from";
    /**
     * Boolean extra; used for the violation list origin only when the mine-tab flag is false.
     */
    public static final String EXTRA_ADD_MY_LOVE_CAR_LIST_FROM = "extra_add_my_love_car_list_from";
    /**
     * Serializable ReCallVehicle whose VIN, brand, type and sub type prefill the new vehicle.
     */
    public static final String EXTRA_ADD_RECALL_VEHICLE = "extra_add_recall_vehicle";
    /**
     * VehicleSourceType copied onto the new vehicle before anything else is filled in.
     */
    public static final String EXTRA_VEHICLE_SOURCE = "extra_vehicle_source";

    /**
     * Int extra decoded by VehicleSeriesType.valueOf; it wins over the remembered preference, and
     * any value other than LARGE checks the small car radio.
     */
    public static final String EXTRA_CAR_SERIES_TYPE = "extra_car_series_type";
    /**
     * Written on every guide save and removed after a successful full save, so an unfinished
     * attempt is restored on the next visit.
     */
    private static final String LAST_SERIES_TYPE_KEY = PrefKeys.key("pref_add_vehicle_last_car_series_type");
    /**
     * Plate string applied after the remembered plate, so it overrides it.
     */
    public static final String EXTRA_VEHICLE_PLATENUM = "extra_vehicle_platenum";

    /**
     * Remembered plate with the same lifecycle as the series type key: written by the guide save,
     * removed after a full save.
     */
    private static final String LAST_LICENSE_KEY = PrefKeys.key("pref_add_vehicle_last_license");
    /**
     * Read with a default of true and set to false once the alarm tip intent is built, so only the
     * first visit gets the tip page variant.
     */
    public static final String KEY_FIRST_ENTRY = PrefKeys.key("key_first_entry");
    /**
     * Type chosen by the series radios; updateLicenseType replaces it with the new power type
     * whenever the plate passes the vehicle code check.
     */
    private VehicleUtils.VehicleLicenseType licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;
    private Vehicle vehicle;
    private DialogHelper loadingIndicator;
    private PopupDialog seriesTypeDialog;
    private ScrollView scrollView;
    private View titleDivider;
    private EditText engineText, bodyText, licensePlateText;
    private ViewGroup engineRow, bodyRow;
    private View engineDivider, bodyDivider;

    //acts as first and second page at the same time
    private boolean guideMode;
    /**
     * Together with fromMine, this only chooses the origin extra handed to the violation list.
     */
    private boolean fromMyLoveCarList;
    private boolean fromMine;
    /**
     * Cleared after launch and whenever the alarm setting page is opened, so back press shows the
     * alarm page at most once.
     */
    private Intent pendingAlarmIntent; // intent to go to alarm setting when leave without saving
    private boolean fromGuide;
    /**
     * Only ever set to true here; it decides whether back press asks about unsaved data or goes to
     * the alarm page.
     */
    private boolean hasChanges;
    /**
     * Created lazily and shown only while the guide save request is running.
     */
    private LoadingDialog tipDialog;

    /**
     * Attached to the engine and body fields; plate edits are tracked through the PlateInputHelper
     * callback instead.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasChanges = true;
        }
    };

    private PlateInputHelper plateInput;
    private View saveHintView;
    private KeyboardWatcher keyboardWatcher;
    /**
     * Scrolls when the soft keyboard opens, because the focused field may then be covered.
     */
    private KeyboardWatcher.Listener keyboardListener = new KeyboardWatcher.Listener() {
        @Override
        public void onSoftKeyboardOpened(int keyboardHeight) {
            scrollToFocusedView();
        }

        @Override
        public void onSoftKeyboardClosed() {

        }
    };
    /**
     * Runs on every layout pass of the scroll view; scrollToFocusedView returns at once while the
     * keyboard is closed, so most calls are cheap. It is removed again in _onDestroy.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            scrollToFocusedView();
        }
    };
    private View notificationView;
    private TextView setAlarmText;
    private Button saveButton;

    /**
     * Hides the alarm link, engine and body rows with their dividers, the title divider, the
     * notification and the save hint, leaving only plate and series input, and relabels the save
     * button as the next step. Each visibility change is paired with a VdsAgent call so the
     * tracking library sees it.
     */
    private void setGuideLayout() {
        setAlarmText.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(setAlarmText, View.GONE);
        bodyDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bodyDivider, View.GONE);
        engineDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(engineDivider, View.GONE);
        bodyRow.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(bodyRow, View.GONE);
        engineRow.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(engineRow, View.GONE);
        saveButton.setText("下一步");
        titleDivider.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(titleDivider, View.GONE);
        notificationView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(notificationView, View.GONE);
        saveHintView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(saveHintView, View.GONE);
    }

    /**
     * Leaves guide mode. The log fires only on the switch out of guide mode, and guideMode must be
     * false before showInputRows and later refreshInputHints calls reveal the rows.
     */
    private void setNormalLayout() {
        if (guideMode) {
            ServiceLogger.of(this).log("1570");
        }
        guideMode = false;
        setAlarmText.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(setAlarmText, View.VISIBLE);
        // The alarm link label depends on whether a positive alarm time is stored;
        // onActivityResult repeats the same choice.
        long alarmTime = TimePrefs.getLong(this, AlarmDialogActivity.KEY_ALARM_TIME);
        if (alarmTime > 0) {
            setAlarmText.setText("重置闹钟");
        } else {
            setAlarmText.setText("行驶证不在身边");
        }
        saveButton.setText("保存并查询");

        saveHintView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(saveHintView, View.VISIBLE);
        titleDivider.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(titleDivider, View.VISIBLE);
        notificationView.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(notificationView, View.VISIBLE);

        // Only makes the rows for the vehicle's available number types visible; it never hides a
        // row.
        showInputRows();
    }

    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        @Instrumented
        public void onFocusChange(View v, boolean hasFocus) {
            VdsAgent.onFocusChange(this, v, hasFocus);
            // Other views gaining focus are ignored so that only the three inputs move the scroll
            // position.
            if (hasFocus && (v == bodyText || v == engineText || v == licensePlateText)) {
                scrollToFocusedView();
            }
        }
    };

    /**
     * Reuses one dialog and skips show when it is already visible, so repeated saves do not stack
     * dialogs.
     */
    private void showTipDialog() {
        if (tipDialog == null) {
            tipDialog = new LoadingDialog(this);
        }
        if (!tipDialog.isShowing()) {
            tipDialog.show();
            VdsAgent.showDialog((Dialog) tipDialog);
        }
    }

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Replaces the driving city list with the single chosen city; a null city leaves the list
     * unchanged.
     */
    private void setDrivingCity(City city) {
        if (city == null) {
            return;
        }
        int cityId = city.getCity_id();
        List<Integer> cities = vehicle.getDriving_cities();
        cities.clear();
        cities.add(cityId);
    }

    /**
     * The VIN is written only when non-empty, but brand, type and sub type are copied whenever a
     * recall vehicle was passed. The body text watcher is already attached at that point, so a VIN
     * prefill sets hasChanges.
     */
    private void fillRecallVehicle() {
        ReCallVehicle recallVehicle = (ReCallVehicle) getIntent().getSerializableExtra(EXTRA_ADD_RECALL_VEHICLE);
        if (recallVehicle != null) {
            if (StringUtils.isNotEmpty(recallVehicle.getVin())) {
                bodyText.setText(recallVehicle.getVin());
            }
            vehicle.setVehicle_brand(recallVehicle.getVehicle_brand());
            vehicle.setVehicle_type(recallVehicle.getVehicle_type());
            vehicle.setVehicle_sub_type(recallVehicle.getVehicle_sub_type());
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        // A stored alarm time already in the past is reset to 0, so the label logic below treats
        // it as no alarm.
        long currentTime = System.currentTimeMillis();
        if (TimeUtils.getAlarmTime(this) < currentTime) {
            PreferenceUtils.put(AlarmDialogActivity.KEY_ALARM_TIME, 0L);
        }

        vehicle = new Vehicle();
        // Set before any input so the source travels with the vehicle to every later request.
        vehicle.setVehicle_source((VehicleSourceType) getIntent().getSerializableExtra(EXTRA_VEHICLE_SOURCE));
        setTitle("添加车辆");
        loadingIndicator = new DialogHelper(this);
        // The chained assignment gives both flags the same start value; only guideMode changes
        // afterwards.
        fromGuide = guideMode = getIntent().getBooleanExtra(EXTRA_ADD_VEHICLE_GUIDE, false);
        fromMine = getIntent().getBooleanExtra(EXTRA_ADD_MINE_FROM, false);
        fromMyLoveCarList = getIntent().getBooleanExtra(EXTRA_ADD_MY_LOVE_CAR_LIST_FROM, false);
        View cancelView = findViewById(R.id.tv_title_cancel);
        // In guide mode the title bar offers cancel instead of back; both route through _onClick.
        int cancelVisibility = guideMode ? View.VISIBLE : View.GONE;
        cancelView.setVisibility(cancelVisibility);
        VdsAgent.onSetViewVisibility(cancelView, cancelVisibility);
        View backView = findViewById(R.id.tv_title_back);
        int backVisibility = guideMode ? View.GONE : View.VISIBLE;
        backView.setVisibility(backVisibility);
        VdsAgent.onSetViewVisibility(backView, backVisibility);
        // The alarm intent is built only for the full-page entry, while hasChanges is still false.
        if (!fromGuide) {
            pendingAlarmIntent = buildAlarmIntent();
        } else {
            ServiceLogger.of(this).log("1564");
        }
        saveHintView = findViewById(R.id.save_hint);
        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        keyboardWatcher = new KeyboardWatcher(scrollView);
        keyboardWatcher.setListener(keyboardListener);
        titleDivider = findViewById(R.id.title_divider);
        notificationView = findViewById(R.id.notification);
        setAlarmText = (TextView) findViewById(R.id.set_alarm);
        // Adds the underline flag while keeping the paint's existing flags.
        setAlarmText.getPaint().setFlags(setAlarmText.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        engineRow = (ViewGroup) findViewById(R.id.row_engine);
        bodyRow = (ViewGroup) findViewById(R.id.row_body);
        licensePlateText = (EditText) findViewById(R.id.license_plate_text);
        engineText = (EditText) findViewById(R.id.engine_text);
        bodyText = (EditText) findViewById(R.id.body_text);
        engineText.addTextChangedListener(textWatcher);
        bodyText.addTextChangedListener(textWatcher);
        // The body field uses the plate character filter and the engine field a space trim filter;
        // both are then upper-cased.
        bodyText.setFilters(new InputFilter[] {VehicleUtils.getPlateCharFilter(), new InputFilter.AllCaps()});
        engineText.setFilters(new InputFilter[] {VehicleUtils.getSpaceTrimFilter(), new InputFilter.AllCaps()});
        fillRecallVehicle();

        View newPowerIcon = findViewById(R.id.tv_new_power);
        TextView cityAliasView = (TextView) findViewById(R.id.city_alias);
        RadioGroup headGroup = (RadioGroup) findViewById(R.id.license_H_M_switcher);
        plateInput = new PlateInputHelper();
        // The helper owns the alias view, plate text, head radio group and new power icon; this
        // screen reads the plate only through it.
        plateInput.bind(cityAliasView, licensePlateText, headGroup, newPowerIcon);
        RadioGroup seriesTypeGroup = (RadioGroup) findViewById(R.id.radio_group_series_type);
        seriesTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @Instrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                VdsAgent.onCheckedChanged(this, group, checkedId);
                // Each branch updates the vehicle series and the fallback license type, then
                // reapplies the type to the plate input.
                switch (checkedId) {
                    case R.id.radio_large_car:
                        vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.LARGE);
                        licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_LARGE;
                        updateLicenseType();
                        break;
                    case R.id.radio_small_car:
                        vehicle.setVehicle_series_type(Vehicle.VehicleSeriesType.SMALL);
                        licenseType = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL;
                        updateLicenseType();
                        break;
                }
            }
        });
        // Falls back to -1 when nothing is stored.
        int defaultSeriesType = PreferenceUtils.getInt(LAST_SERIES_TYPE_KEY, -1);
        Vehicle.VehicleSeriesType seriesType = Vehicle.VehicleSeriesType.valueOf(
                getIntent().getIntExtra(EXTRA_CAR_SERIES_TYPE, defaultSeriesType));
        if (seriesType == Vehicle.VehicleSeriesType.LARGE) {
            seriesTypeGroup.check(R.id.radio_large_car);
        } else {
            seriesTypeGroup.check(R.id.radio_small_car);
        }

        // Restores the plate from an unfinished guide save; the callback is registered only
        // further down, so this prefill does not set hasChanges.
        String lastLicense = PreferenceUtils.getString(LAST_LICENSE_KEY);
        if (StringUtils.isNotEmpty(lastLicense)) {
            plateInput.setPlate(lastLicense);
            updateLicenseType();
        }

        bodyDivider = findViewById(R.id.divider_body);
        engineDivider = findViewById(R.id.divider_engine);

        dismissTipDialog();

        // Runs after the remembered plate, so an intent plate and the located city override it.
        initDrivingData();

        // Plate and city edits mark the form changed. A plate change can flip the new power type
        // and the required number lengths, so hints are refreshed too.
        plateInput.setCallback(new PlateInputHelper.Callback() {
            @Override
            public void afterLicenseChanged(Editable s) {
                hasChanges = true;
                updateLicenseType();
                refreshInputHints();
            }

            @Override
            public void onLicenseCityChanged(City city) {
                hasChanges = true;
                setDrivingCity(city);
            }
        });
        bodyText.setOnFocusChangeListener(focusListener);
        engineText.setOnFocusChangeListener(focusListener);
        licensePlateText.setOnFocusChangeListener(focusListener);
        if (fromGuide) {
            setGuideLayout();
        } else {
            setNormalLayout();
        }
    }

    /**
     * Returns early when the helper is not yet created. A plate that passes isValidVehicleCode is
     * forced to the new power type; otherwise the radio choice applies.
     */
    private void updateLicenseType() {
        if (plateInput == null) {
            return;
        }
        String licensePlate = plateInput.getPlate();
        VehicleUtils.VehicleLicenseType type;
        if (VehicleUtils.isValidVehicleCode(licensePlate)) {
            type = VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_NEW_POWER;
        } else {
            type = licenseType;
        }
        plateInput.setLicenseType(type);
    }

    @Override
    public void _onDestroy() {
        super._onDestroy();
        keyboardWatcher.release();
        // API 16 renamed the removal method, so older devices use the deprecated name.
        if (Build.VERSION.SDK_INT >= 16) {
            scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        } else {
            scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        }
    }

    /**
     * Gives the base activity the vehicle manager's load job as this screen's init work.
     */
    @Override
    public JobSet _onBuildInitJobSet() {
        return JobSet.create()
                .add(VehicleManager.getInstance().getLoadJob());
    }

    private void loadPlateNumFromIntent() {
        String plateNum = getIntent().getStringExtra(EXTRA_VEHICLE_PLATENUM);
        if (StringUtils.isNotEmpty(plateNum)) {
            plateInput.setPlate(plateNum);
            updateLicenseType();
        }
    }

    /**
     * Posted so that the measurements run after layout. The target puts the focused view just
     * under the notification bar but never scrolls past the save button, and it only scrolls down.
     * Example: scrollY 100, focus top 600, scroll view top 200 and notification 50 give a target
     * of 450. Content 1500, viewport 800 and save bottom 1400 give a limit of 1500 - 800 - 100 =
     * 600, so it scrolls to 450.
     */
    private void scrollToFocusedView() {
        if (!keyboardWatcher.isKeyboardOpen()) {
            return;
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                View newFocusedView = getCurrentFocus();
                int newFocusedViewTop = 0;
                // With no focused view the target stays 0, which is never above the current
                // scroll, so nothing moves.
                if (newFocusedView != null) {
                    Rect focusViewRect = new Rect();
                    newFocusedView.getGlobalVisibleRect(focusViewRect);
                    Rect scrollViewRect = new Rect();
                    scrollView.getGlobalVisibleRect(scrollViewRect);
                    int offsetToScrollTop = focusViewRect.top - scrollViewRect.top - notificationView.getHeight();
                    newFocusedViewTop = scrollView.getScrollY() + offsetToScrollTop;
                }
                int maxScroll = scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getHeight() - (scrollView.getChildAt(0).getHeight() - saveButton.getBottom());
                int targetScroll = Math.min(newFocusedViewTop, maxScroll);
                if (targetScroll > scrollView.getScrollY()) {
                    scrollView.scrollTo(0, targetScroll);
                }
            }
        });
    }

    /**
     * Appends the located city to the vehicle, then recomputes hints and rows from the updated
     * vehicle.
     */
    private void loadCurrentCity() {
        ICity iCurrentCity = CityLocator.getInstance().getCurrentCity();
        vehicle.addToDriving_cities(iCurrentCity.getCity_id());
        refreshInputHints();
    }

    /**
     * The order matters: the plate first, then the located city is added, then the first driving
     * city is pushed into the plate helper.
     */
    private void initDrivingData() {
        loadPlateNumFromIntent();
        loadCurrentCity();
        loadDrivingCity();
    }

    /**
     * Guide entries always go through cancel. Otherwise an unused alarm intent is shown only when
     * nothing changed and is then dropped. Changes raise the unsaved dialog, and in any other case
     * the screen closes normally.
     */
    @Override
    public void onBackPressed() {
        if (fromGuide) {
            onCancelAction();
        } else {
            if (pendingAlarmIntent != null && !hasChanges) {
                startActivityForResult(pendingAlarmIntent, 109);
                overridePendingTransition(R.anim.fade_in_fast, 0);
                pendingAlarmIntent = null;
            } else if (hasChanges) {
                showUnsavedDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Save runs the full validation and submit path. Back calls the superclass directly, skipping
     * this class's onBackPressed so the dialog is not raised again.
     */
    private void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                trySaveFirstPage();
            }
        });
        builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                AddVehicleActivity.super.onBackPressed();
            }
        });
        Dialog dialog = builder.create();
        DialogHelper.applyStyle(dialog);
        dialog.show();
        VdsAgent.showDialog(dialog);
    }

    @Override
    protected Class getHomeActivityClass() {
        return MainActivity.class;
    }

    /**
     * 108 comes from openAlarmSetting and 109 from the back press alarm intent. 110 is the
     * province chooser and 111 the completion screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            // alarm setting
            if (resultCode == 19) {
                ServiceLogger.of(this).log("1574");
            } else if (resultCode == RESULT_OK) {
                ServiceLogger.of(this).log("1575");
            } else if (resultCode == RESULT_CANCELED) {
                ServiceLogger.of(this).log("1576");
            }
            long alarmTime = TimePrefs.getLong(this, AlarmDialogActivity.KEY_ALARM_TIME);
            if (alarmTime > 0) {
                setAlarmText.setText("重置闹钟");
            } else {
                setAlarmText.setText("行驶证不在身边");
            }
            // Any result other than cancel from the alarm page closes this screen; cancel returns
            // to the form.
            if (resultCode != RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == 109 && resultCode == RESULT_OK) {
            setAlarmText.setText("重置闹钟");
            finish();
        } else if (requestCode == 110 && resultCode == RESULT_OK) {
            // Only the OK branch reads the data, and the chosen alias counts as a change.
            ChooseProvinceAlias.ProAlias alias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
            plateInput.setAlias(alias.getAlias());
            hasChanges = true;
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else {
                openViolationList(vehicle);
            }
        }
    }

    /**
     * Opens the reset page variant when an alarm is stored and the default page otherwise, and
     * drops the pending back press intent so it is not shown again.
     */
    private void openAlarmSetting() {
        if (fromGuide) {
            ServiceLogger.of(this).log("1573");
        }
        Intent intent = new Intent(this, AlarmDialogActivity.class);
        long alarmTime = TimePrefs.getLong(this, AlarmDialogActivity.KEY_ALARM_TIME);
        if (alarmTime > 0) {
            intent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.RESET_ALARM);
            Analytics.trackEvent(this, "ADD_VEHICLE_CHANGE_ALARM");
        } else {
            Analytics.trackEvent(this, "ADD_VEHICLE_FIRST_PAGE_SET_ALARM");
        }
        startActivityForResult(intent, 108);
        overridePendingTransition(R.anim.fade_in_fast, 0);
        pendingAlarmIntent = null;
    }

    /**
     * Returns null when an alarm is already set; on the first entry returns the alarm tip page.
     */
    private Intent buildAlarmIntent() {
        long alarmTime = TimePrefs.getLong(this, AlarmDialogActivity.KEY_ALARM_TIME);
        if (alarmTime > 0) {
            return null;
        }
        Intent intent = null;
        // If not the first entry, a plain alarm page intent without a page extra is returned only
        // when nothing changed and canShowReminder allows it; otherwise null.
        if (PreferenceUtils.getBoolean(KEY_FIRST_ENTRY, true)) {
            intent = new Intent(this, AlarmDialogActivity.class);
            intent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);
            PreferenceUtils.put(KEY_FIRST_ENTRY, false);
        } else if (!hasChanges && canShowReminder()) {
            intent = new Intent(this, AlarmDialogActivity.class);
        }
        return intent;
    }

    @Override
    public void _onClick(View v) {
        // Both help buttons open the same help dialog and differ only in the analytics event;
        // unknown ids go to the base class.
        switch (v.getId()) {
            case R.id.agreement:
                openUserAgreement();
                break;
            case R.id.engine_info:
                Analytics.trackEvent(this, "ADD_VEHICLE_HELP_ENGINE");
                showHelpDialog();
                break;
            case R.id.body_info:
                Analytics.trackEvent(this, "ADD_VEHICLE_HELP_BODY");
                showHelpDialog();
                break;
            case R.id.city_alias:
                openProvinceChooser();
                break;
            case R.id.save:
                onSaveClicked();
                break;
            case R.id.tv_title_cancel:
                onCancelAction();
                break;
            case R.id.tv_title_back:
                onBackPressed();
                break;
            case R.id.series_type_info:
                showSeriesTypeDialog();
                break;
            case R.id.set_alarm:
                if (fromGuide) {
                    ServiceLogger.of(this).log("1577");
                }
                openAlarmSetting();
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    /**
     * In guide mode cancel offers to save the basics. After the guide step, when fromGuide is
     * still true but guideMode is false, it opens the alarm setting page instead.
     */
    private void onCancelAction() {
        if (guideMode) {
            ServiceLogger.of(this).log("1565");
            showSaveHintDialog();
        } else {
            ServiceLogger.of(this).log("1572");
            openAlarmSetting();
        }
    }

    /**
     * Later closes the screen without saving; save runs the guide save request.
     */
    private void showSaveHintDialog() {
        OptionDialog dialog = new OptionDialog(this);
        dialog.setTitle("喵车提示");
        dialog.setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                ServiceLogger.of(AddVehicleActivity.this).log("1567");
                finish();
            }
        });
        dialog.setPositiveButton("保存信息", new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                ServiceLogger.of(AddVehicleActivity.this).log("1568");
                saveAndQuery();
            }
        });
        dialog.setMessage("您可以先保存基础信息\n我们稍后会提醒您完善违章查询信息");
        dialog.applyStyle();
        dialog.show();
        ServiceLogger.of(this).log("1566");
    }

    /**
     * Guide mode uses the light request that needs only a plate; the full page validates every
     * field and creates the vehicle.
     */
    private void onSaveClicked() {
        if (guideMode) {
            ServiceLogger.of(this).log("1569");
            saveAndQuery();
        } else {
            if (fromGuide) {
                ServiceLogger.of(this).log("1571");
            }
            trySaveFirstPage();
        }
    }

    /**
     * Only the plate is checked here. Series type and plate are remembered before the request, so
     * a failed or abandoned attempt is prefilled next time.
     */
    private void saveAndQuery() {
        if (!checkLicensePlate()) {
            return;
        }
        PreferenceUtils.put(LAST_SERIES_TYPE_KEY, vehicle.getVehicle_series_type().getValue());
        PreferenceUtils.put(LAST_LICENSE_KEY, plateInput.getPlate());
        KeyboardUtils.hideKeyboard(this);
        showTipDialog();
        ApiJob<Object> reqAddVehicle = new ApiJob<>(VehicleApi.addVehicle(plateInput.getPlate(), vehicle.getVehicle_series_type()));
        reqAddVehicle.setLoading(loadingIndicator);
        reqAddVehicle.setCancelable(true);
        // Server error 1016 is mapped to the duplicate vehicle message.
        reqAddVehicle.addErrorMessage(1016, "您已经添加过相同的车辆");
        reqAddVehicle.onSuccess(new Action1<Object>() {
            @Override
            public void call(Object o) {
                notifyDataChanged();
                dismissTipDialog();
                setNormalLayout();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                dismissTipDialog();
            }
        }).execute();
    }

    /**
     * Created once and reused on later taps.
     */
    private void showSeriesTypeDialog() {
        if (seriesTypeDialog == null) {
            seriesTypeDialog = new SeriesTypeDialog(this);
            DialogHelper.applyStyle(seriesTypeDialog);
        }
        seriesTypeDialog.show();
    }

    private void showHelpDialog() {
        HelpDialog helpDialog = new HelpDialog(this);
        helpDialog.show();
    }

    /**
     * Passes the current alias so the chooser can mark it; the result comes back under 110.
     */
    private void openProvinceChooser() {
        Intent intent = new Intent(this, ChooseProvinceAlias.class);
        intent.putExtra("extra_choosed_alias", plateInput.getAlias());
        startActivityForResult(intent, 110);
    }

    /**
     * Hints are always updated, but rows are revealed only outside guide mode, so they stay hidden
     * during the guide step.
     */
    private void refreshInputHints() {
        updateHint(engineText, VehicleNum.ENGINE);
        updateHint(bodyText, VehicleNum.BODY);
        if (guideMode) {
            return;
        }
        showInputRows();
    }

    /**
     * Only the engine and body cases map to views; any other number type leaves row and divider
     * null and is skipped.
     */
    private void showInputRows() {
        Set<VehicleNum> vehicleNums = VehicleUtils.getAvailableNumTypes(vehicle);
        for (VehicleNum num : vehicleNums) {
            ViewGroup row = null;
            View divider = null;
            switch (num) {
                case ENGINE:
                    row = engineRow;
                    divider = engineDivider;
                    break;
                case BODY:
                    row = bodyRow;
                    divider = bodyDivider;
                    break;
            }
            if (row != null) {
                row.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(row, View.VISIBLE);
            }
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(divider, View.VISIBLE);
            }
        }
    }

    /**
     * Uses only the first driving city, which after initDrivingData is the located one unless the
     * list already held entries.
     */
    private void loadDrivingCity() {
        List<Integer> cities = vehicle.getDriving_cities();
        if (cities == null || cities.size() == 0) {
            return;
        }
        int cityId = cities.get(0);
        City cityInfo = CityManager.getInstance().getCityById(cityId);
        plateInput.setCity(cityInfo);
        updateLicenseType();
    }

    /**
     * Fields that already hold text keep their hint. A length of 0 asks for the full number, and a
     * positive length asks for that many trailing digits, for example 6 gives the last 6 digits. A
     * negative length marks the field optional.
     */
    private void updateHint(TextView target, VehicleNum num) {
        String hint = null;
        if (target.getText().toString().length() == 0) {
            int count = VehicleUtils.getNumLength(vehicle, num);
            if (count == 0) {
                hint = "输入完整" + num.getName();
            } else if (count > 0) {
                hint = "输入" + num.getName() + "后" + count + "位";
            } else {
                hint = "选填";
            }
        }
        if (hint != null) {
            target.setHint(hint);
        }
    }

    /**
     * Copies the raw texts before validation because the validation helper reads the vehicle as
     * well as the view.
     */
    private void collectInputs() {
        vehicle.setBody_num(bodyText.getText().toString());
        vehicle.setEngine_num(engineText.getText().toString());
        vehicle.setLicense_plate_num(plateInput.getPlate());
    }

    /**
     * The analytics event is recorded even when validation then fails.
     */
    private void trySaveFirstPage() {
        Analytics.trackEvent(this, "ADD_VEHICLE_FIRST_PAGE_SAVE_BUTTON");
        collectInputs();
        if (!validateInputs()) {
            return;
        }
        submitVehicle();
    }

    /**
     * Completing starts the completion screen under 111; both later and cancel go straight to the
     * violation list with the saved vehicle.
     */
    private void showCompleteDialog() {
        new TipDialogBuilder(this)
                .setTitle("喵车提示")
                .setMessage(Html.fromHtml(getResources().getString(R.string.complete_vehicle_tips)))
                .setPositiveButton("马上完善", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        Intent intent = new Intent(AddVehicleActivity.this, CompleteVehicleActivity.class);
                        intent.putExtra("extra_vehicle", vehicle);
                        startActivityForResult(intent, 111);
                    }
                })
                .setNegativeButton("稍后再说", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        openViolationList(vehicle);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        openViolationList(vehicle);
                    }
                }).show();
    }


    /**
     * Short-circuits, so only the first failing field shows a toast, checked in the order plate,
     * engine, body.
     */
    private boolean validateInputs() {
        return checkLicensePlate() &&
                validateField(engineText, VehicleNum.ENGINE, true) &&
                validateField(bodyText, VehicleNum.BODY, true);
    }

    private boolean checkLicensePlate() {
        if (!plateInput.isComplete()) {
            ToastMaker toast = ToastMaker.make(this, "请输入完整的车牌号码");
            toast.show();
            VdsAgent.showToast((Toast) toast);
            return false;
        }
        return true;
    }

    /**
     * A null error hint means valid; the toast flag only controls whether the message is shown.
     */
    private boolean validateField(EditText targetView, VehicleNum type, boolean toast) {
        String errorMsg = VehicleUtils.getInputErrorHint(this, targetView, vehicle, type);
        if (toast && errorMsg != null) {
            ToastMaker errorToast = ToastMaker.make(this, errorMsg);
            errorToast.show();
            VdsAgent.showToast((Toast) errorToast);
        }
        return errorMsg == null;
    }

    /**
     * On success the remembered draft keys are cleared and the vehicle is replaced by the task
     * result, so completion and the violation list receive the server copy. The stored alarm is
     * reset because the vehicle is now saved.
     */
    private void submitVehicle() {
        final AddVehicleTask task = new AddVehicleTask(this, vehicle);
        task.setListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask finishedTask, Object result) {
                PreferenceUtils.remove(LAST_LICENSE_KEY);
                PreferenceUtils.remove(LAST_SERIES_TYPE_KEY);
                vehicle = (Vehicle) task.getResult();
                resetAlarm();
                showCompleteDialog();
            }

            @Override
            public void onFailure(BaseTask finishedTask, Object result) {

            }
        });
        task.execute();
    }

    /**
     * Updates the vehicle manager and posts the change event before opening the list. CLEAR_TOP
     * reuses an existing list screen, and OK is returned to the caller before finishing.
     */
    private void openViolationList(Vehicle vehicle) {
        VehicleManager.getInstance().updateVehicle(vehicle, false);
        EventBus.getDefault().post(new VehicleChangedEvent(vehicle));
        Intent intent = new Intent(AddVehicleActivity.this, ViolationListActivity.class);
        intent.putExtra("extra_vehicle", vehicle);
        intent.putExtra("extra_add_vehicle", true);
        if (fromMine) {
            intent.putExtra("extra_from", FromType.fromMineTab);
        } else if (fromMyLoveCarList) {
            intent.putExtra("extra_from", FromType.fromMyVehcle);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Records the event, then hands the agreement page and its title to RedirectUtils.
     */
    private void openUserAgreement() {
        Analytics.trackEvent(this, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
        RedirectUtils.openWebPage(this, "https://u.sample-host.example/D8", "喵车用户使用协议", 1);
    }

    /**
     * Zeroes the stored alarm time and restores the label used when no alarm is set.
     */
    private void resetAlarm() {
        TimePrefs.putLong(this, AlarmDialogActivity.KEY_ALARM_TIME, 0L);
        setAlarmText.setText("行驶证不在身边");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_vehicle;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }
}
