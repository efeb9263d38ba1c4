/*
 * Runs the screen for adding a vehicle to tail-number restriction reminders, or editing one.
 * _onCreate takes an optional vehicle from the intent and picks add or edit mode from whether it
 * has a plate. _onBuildInitJobSet supplies loads for the vehicle and restriction-city caches, and
 * _onCreateAndInitialized then builds the views and fills them, fetching the city list first if
 * CityDataManager has none. The city and plate-prefix pickers return through onActivityResult,
 * which updates the shared vehicle, alias and modified fields. save validates, then calls the add
 * or update API, caches the vehicle on success and returns to TailLimitRemindActivity.
 */
package cn.briletia.martin.activity.life.taillimit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.CityList;
import cn.briletia.location.city.model.ICity;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.activity.life.TailLimitRemindActivity;
import cn.briletia.martin.cache.TailLimitCache;
import cn.briletia.martin.cache.TailLimitVehicleCache;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.mvp.presenter.ChooseCityActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.activity.vehicle.ChooseProvinceAlias;
import cn.briletia.violation.util.VehicleUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import rx.functions.Action1;

public class AddTailLimitVehicleActivity extends BaseFrameActivity2 {

    /**
     * Intent key for a serialized TailLimitVehicle; a vehicle that has a plate number under this
     * key opens the screen in edit mode.
     */
    public static final String EXTRA_TAILLIMIT_VEHICLE = "extra_taillimit_vehicle";
    /**
     * Never null after _onCreate; the city methods read its city ID collection and replace it with
     * a new int array rather than changing it in place.
     */
    private TailLimitVehicle vehicle; // 待展示车辆
    /**
     * Fixed once by determineMode before any view is built; it decides the plate's read-only
     * state, button label, title, what a city change may do to the alias, and which API save
     * calls.
     */
    private Mode mode = Mode.ADDMODE; //当前模式
    private DialogHelper loadingHelper; // 上网loading状态显示
    private EditText plateEdit; // 车牌输入框
    private TextView cityListText; // 所在地输入框
    private TextView actionButton; // 取消按钮｜删除车辆按钮
    private TextView saveButton; // 保存按钮｜添加按钮
    private TextView aliasText; // 车牌前缀输入框
    /**
     * Only onActivityResult sets this to true, and initContent resets it after the initial fill so
     * that filling does not count as an edit.
     */
    private boolean modified = false; // 记录车辆信息是否被用户编辑过，若被编辑过，在退出时显示提示框 

    private LicenceInputHelper plateHelper; // 车牌输入帮助类
    private List<ChooseProvinceAlias.ProAlias> provinceAliases; // 省-车牌前缀对照表
    /**
     * Compared by isCityAllowed with the province aliases of the chosen cities; it is written
     * together with aliasText so both hold the same prefix.
     */
    private String alias = ""; // 用户选择的车牌前缀，在添加车辆是需要校验有无重复

    // 将城市添加到车辆的城市列表，并刷新城市的显示
    private void addCity(int cityId) {
        Collection<Integer> cities = vehicle.getCity_ids(); //获取城市ID列表
        // 不允许重复添加
        if (cities == null || !cities.contains(cityId)) {
            // 只能添加包含尾号限行的城市
            for (TailLimitCity city : TailLimitCache.getInstance().getCities()) {
                // Only IDs found in TailLimitCache's cities are added; an unknown ID is dropped
                // silently, with no toast, unlike a duplicate.
                if (city.getCity_id() == cityId) {
                    // Copies into a mutable list, because the stored collection is replaced by an
                    // int array through toArray instead of being appended to.
                    List<Integer> ids = new ArrayList<>(vehicle.getCity_ids());
                    ids.add(cityId);
                    vehicle.setCity_ids(toArray(ids));
                    refreshCityText();
                    break;
                }
            }
        } else {
            ToastUtils.makeText(this, "该城市已经添加过了").show();
        }
    }

    // 应用城市选择器返回的结果，刷新结果的显示
    private void applyCityIds(List<Integer> cityIds) {
        vehicle.setCity_ids(toArray(cityIds));
        refreshCityText();
    }

    /**
     * Unboxes in list order into a new array, e.g. [3, 7] becomes {3, 7}; an empty list gives an
     * empty array.
     */
    private static int[] toArray(List<Integer> ids) {
        int[] array = new int[ids.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = ids.get(i);
        }
        return array;
    }

    // 若车牌长度大于8，则去除7-最后一位之间的字符，保持车牌长度为8
    private void shortenPlate() {
        // Does nothing when called before initPlateHelper has run.
        if (plateHelper == null) return;
        String license = plateHelper.getFullLicense();
        if (StringUtils.isNotBlank(license) && license.length() > 8) {
            // Keeps the first seven characters plus the last one, e.g. a nine-character
            // "ABCDEFGHI" becomes "ABCDEFGI"; plates of eight or fewer characters are left as they
            // are.
            license = license.substring(0, 7) + license.substring(license.length() - 1);
            plateHelper.setLicense(license);
        }
    }

    // 添加车辆到服务端，更新本地缓存
    private void addVehicle() {
        String license = vehicle.getLicense_plate_num();
        ArrayList<Integer> cities = new ArrayList<>(vehicle.getCity_ids());
        // The request sends the plate and city IDs; the success handler ignores the returned
        // vehicle and caches the local one instead.
        ApiJob<TailLimitVehicle> job = new ApiJob<>(ApiRequests.queryTailLimitVehicles(license, cities));
        DialogOptions options = job.getStatusConfig();
        options.setDialog(new LoadingDialog(this));
        // Server status codes 103 and 104 are mapped to user messages that the job's status dialog
        // shows instead of a generic error.
        options.putMessage(103, "您的输入信息不合法");
        options.putMessage(104, "您已经添加过相同的车辆");
        options.setShowing(true);
        job.setStatusConfig(options);
        // Binding registers the job's loading dialog with loadingHelper, which _onDestroy
        // releases.
        loadingHelper.bindJob(job);
        job.setSuccessHandler(new Action1<TailLimitVehicle>() {
            @Override
            public void call(TailLimitVehicle tailLimitVehicle) {
                try {
                    // The cache is written before navigating; if saving throws, the error is only
                    // logged and the screen stays open.
                    TailLimitVehicleCache.getInstance().saveVehicle(vehicle);
                    openRemindAndFinish();
                } catch (Exception e) {
                    Log.e("AddVechile", "BdError", e);
                }
            }
        }).execute();
    }

    // 尝试从服务器获取城市数据
    private void loadCities() {
        // compute is overridden so the fetched list is stored in CityDataManager before the
        // success handler runs, which means initContent sees the new data.
        ApiJob<CityList> job = new ApiJob<CityList>(ApiRequests.getCities(false)) {
            @Override
            protected CityList compute() throws Throwable {
                CityList cityList = super.compute();
                if (cityList != null) CityDataManager.getInstance().updateCities(cityList);
                return cityList;
            }
        };
        DialogOptions config = job.getStatusConfig();
        config.setDialog(new LoadingDialog(this));
        job.setStatusConfig(config);

        loadingHelper.bindJob(job);
        job.setSuccessHandler(new Action1<CityList>() {
            @Override
            public void call(CityList cityList) {
                // initContent is deferred until here when the cache started empty, so cities are
                // never preselected without city data.
                initContent();
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Without the city list the page can't be filled, so it closes.
                finish();
            }
        }).execute();
    }

    // 服务器删除车辆后，同步本地缓存
    private void deleteVehicle() {
        // The delete request is keyed only by plate number, which is why the plate can't be
        // changed in edit mode.
        ApiJob<?> job = new ApiJob<>(ApiRequests.deleteTailLimitVehicle(vehicle.getLicense_plate_num()));
        DialogOptions options = job.getStatusConfig();
        // Status codes 1000 and 103 get their own messages here.
        options.putMessage(1000, "车辆不存在");
        options.putMessage(103, "该车辆已经被删除");
        options.setDialog(new LoadingDialog(this));
        options.setShowing(true);
        loadingHelper.bindJob(job);
        // A raw Action1 is used because the delete response carries nothing the handler needs.
        job.setSuccessHandler(new Action1() {
            @Override
            public void call(Object o) {
                try {
                    // The local entry is removed by the same plate that was sent to the server,
                    // keeping cache and server in step.
                    TailLimitVehicleCache.getInstance().removeVehicleByPlate(vehicle.getLicense_plate_num());
                    openRemindAndFinish();
                } catch (Exception e) {
                    Log.e("AddVehicle", "BdError", e);
                }
            }
        }).execute();
    }

    // 服务器更新车辆后，同步本地缓存
    private void updateVehicle() {
        String license = vehicle.getLicense_plate_num();
        ArrayList<Integer> cities = new ArrayList<>(vehicle.getCity_ids());
        ApiJob<TailLimitVehicle> job = new ApiJob<>(ApiRequests.updateTailLimitVehicle(license, cities));
        DialogOptions options = job.getStatusConfig();
        options.setDialog(new LoadingDialog(this));
        options.putMessage(103, "您的输入信息不合法");
        options.setShowing(true);
        job.setStatusConfig(options);
        loadingHelper.bindJob(job);
        job.setSuccessHandler(new Action1<TailLimitVehicle>() {
            @Override
            public void call(TailLimitVehicle tailLimitVehicle) {
                try {
                    TailLimitVehicleCache.getInstance().saveVehicle(vehicle);
                    openRemindAndFinish();
                } catch (Exception e) {
                    Log.e("AddVechile", "BdError", e);
                }
            }
        }).execute();
    }

    // 获取当前用户所在城市ID
    private int getCurrentCityId() {
        // Used only in add mode, where this city is preselected through addCity, which drops it if
        // it has no tail restriction.
        return LocationManager2.getInstance().getCurrentCity().getId();
    }

    // 读取省份-车牌前缀的对应表
    private void loadProvinceAliases() {
        // Each line of the raw file is split on a single space: the first field is matched against
        // a city's pinyin, the second is the plate alias.
        provinceAliases = new ArrayList<>();
        java.io.InputStream is = getResources().openRawResource(R.raw.province_alias);
        java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(is));
        String line;
        try {
            // If reading fails partway, the pairs read so far stay in the list and the error is
            // only logged.
            while ((line = br.readLine()) != null) {
                String[] strs = line.split(" ");
                ChooseProvinceAlias.ProAlias p = new ChooseProvinceAlias.ProAlias(strs[0], strs[1]);
                provinceAliases.add(p);
            }
        } catch (IOException e) {
            Log.e("AddVehicle", "province alias read error", e);
        } finally {
            try {
                br.close();
            } catch (IOException ignored) {
            }
        }
    }

    // 根据用户选择的城市更新城市文本显示区域
    // 若用户只选择了一个城市，且添加模式下尚未填写车牌前缀，则根据该城市填充默认车牌前缀
    private void refreshCityText() {
        Collection<Integer> ids = vehicle.getCity_ids();
        // The cast requires the TextView to hold its text as a SpannableStringBuilder, which is
        // cleared and appended to in place rather than replaced.
        SpannableStringBuilder sb = (SpannableStringBuilder) cityListText.getText();
        if (sb != null) sb.clear();
        int i = 0;
        for (Integer id : ids) {
            String cityName = "";
            ICity city = CityManager.getInstance().getWeicheCityById(id);
            if (city != null) cityName = city.getName();
            i++;
            // i counts from 1, so a line break goes before the 6th, 11th, 16th name and so on,
            // e.g. seven cities show five on the first line and two on the second; each name gets
            // two trailing spaces, and an unknown ID adds an empty name.
            if (i > 5 && i % 5 == 1) {
                sb.append("\n").append(cityName).append("  ");
            } else {
                sb.append(cityName).append("  ");
            }
        }
        if (ids.size() == 1) {
            // The prefix comes from CityDataManager's city, while the display names above come
            // from CityManager.
            City city = CityDataManager.getInstance().getCityById(ids.iterator().next());
            // Autofill needs exactly one city, add mode and an empty alias, so a prefix the user
            // already has is never overwritten.
            if (city != null && mode == Mode.ADDMODE && aliasText.getText().length() == 0) {
                String licensePrefix = null;
                String[] prefixes = city.getLicense_prefixes();
                if (prefixes != null && prefixes.length > 0) {
                    licensePrefix = prefixes[0];
                }
                // For a first prefix of "AB", the alias becomes "A" and the plate field gets "B"
                // with the cursor after it, but only when the plate field is empty; a
                // one-character prefix fills only the alias.
                aliasText.setText(firstChar(licensePrefix));
                alias = firstChar(licensePrefix);
                licensePrefix = restAfterFirstChar(licensePrefix);
                if (licensePrefix != null && plateEdit.getText().length() == 0) {
                    plateEdit.setText(licensePrefix);
                    plateEdit.setSelection(licensePrefix.length());
                }
            }
        }
    }

    // 初始化车牌输入帮助类
    private void initPlateHelper() {
        View typePanel = findViewById(R.id.licence_type_panel);
        RadioGroup typeWrapper = findViewById(R.id.licence_type_wrapper);
        plateHelper = new LicenceInputHelper();
        // Edit mode makes the plate read-only because the server identifies the vehicle by its
        // plate.
        if (mode == Mode.EDITMODE) { //车牌输入框的读写状态与当前模式有关
            plateHelper.setReadOnly(true);
        }
        plateHelper.init(aliasText, plateEdit, typeWrapper, typePanel);
    }

    // 决定当前是添加车辆模式还是编辑车辆模式
    private void determineMode() {
        // A passed vehicle without a plate stays in add mode, keeping any city IDs it carried.
        if (vehicle != null && vehicle.isSetLicense_plate_num()) {
            mode = Mode.EDITMODE;
        } else {
            mode = Mode.ADDMODE;
        }
    }

    // 读取用户输入的车牌信息
    private void readPlateInput() {
        String license = plateHelper.getFullLicense();
        vehicle.setLicense_plate_num(license);
    }

    // 初始化所有视图
    private void setupViews() {
        // Aliases are loaded before any picker result can reach isCityAllowed, and initPlateHelper
        // comes last because it needs aliasText and plateEdit.
        loadProvinceAliases();
        cityListText = findViewById(R.id.city_list);
        plateEdit = findViewById(R.id.licence_plate);
        aliasText = findViewById(R.id.licence_alias);

        saveButton = findViewById(R.id.tv_top_right);
        actionButton = findViewById(R.id.tv_top_left);
        saveButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        // In edit mode the left button deletes, and _onClick branches on mode the same way.
        actionButton.setText(mode == Mode.EDITMODE ? "删除" : "取消");
        findViewById(R.id.layout_city_list).setOnClickListener(this);

        initPlateHelper();
    }

    // 用当前车辆数据填充UI上的车牌输入框
    private void fillPlate() {
        refreshCityText();
        String license = vehicle.getLicense_plate_num();
        plateHelper.setLicense(license);
        // The plate is always styled as the small-vehicle type, whatever type it has.
        plateHelper.updateStyleForType(VehicleUtils.VehicleLicenseType.VEHICLE_TYPE_SMALL);
    }

    // 添加模式下，若所选城市所在省份的车牌前缀均与当前前缀不同，返回true
    private boolean isCityAllowed(List<Integer> cities) {
        // Returns true only in add mode, with a non-empty list, when no chosen city's province
        // maps to the current alias; it returns false as soon as one does, e.g. if one of the
        // chosen cities' provinces already has the current alias, the alias is kept.
        if (cities == null || cities.size() == 0 || mode == Mode.EDITMODE) {
            // 不能为空, 或在编辑模式中, 都是不允许
            return false;
        }
        for (Integer id : cities) {
            ICity city = CityManager.getInstance().getWeicheCityById(id);
            // Cities that are not WeicheCity instances are skipped, so they can never block an
            // alias change.
            if (city instanceof WeicheCity) {
                for (ChooseProvinceAlias.ProAlias p : provinceAliases) {
                    if (((WeicheCity) city).getPinyin().equals(p.getProvince())) {
                        if (p.getAlias().equals(alias)) {
                            return false;
                        }
                    }
                }
            }

        }
        return true;
    }

    // 结束当前Activity，打开并刷新TailLimitRemindActivity
    private void openRemindAndFinish() {
        Intent intent = new Intent(this, TailLimitRemindActivity.class);
        // CLEAR_TOP closes the screens above an existing TailLimitRemindActivity so it is reached
        // again, and NO_ANIMATION removes the transition.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // The result is set before finish, so a caller that used startActivityForResult receives
        // RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    // 保存车辆相关数据到本地至缓存和服务器
    private void save() {
        // The plate is copied into vehicle first, so validation and the request both use what is
        // currently typed.
        readPlateInput();
        if (!validateInput()) return;
        if (mode == Mode.EDITMODE) {
            updateVehicle();
        } else {
            addVehicle();
        }
    }

    // 获取车牌前缀
    private String firstChar(String content) {
        // null gives null, "A" gives "A", and "AB" gives "A".
        if (content == null) {
            return null;
        } else if (content.length() == 1) {
            return content;
        } else {
            return content.substring(0, 1);
        }
    }

    // 获取车牌后续字符串
    private String restAfterFirstChar(String content) {
        // "AB" gives "B", while null, "" or a single character gives null.
        if (content == null || content.length() <= 1) {
            return null;
        } else {
            return content.substring(1);
        }
    }

    // 弹出警告框，提示用户是否删除当前车辆
    private void showDeleteDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("删除")
                .setMessage("您确定要删除这辆车吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion runs only after confirmation; "取消" just closes the dialog.
                        deleteVehicle();
                    }
                }).setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    // 提示用户未保存编辑
    private void showUnsavedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提醒");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("您有未保存的更改，确认返回吗？");
        builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calling the superclass directly bypasses this class's onBackPressed, so the
                // unsaved-changes check does not run again.
                AddTailLimitVehicleActivity.super.onBackPressed();
            }
        });
        builder.setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        Dialogs.applyDialogStyle(dialog);
        dialog.show();
    }

    // 校验输入项是否合法， 若不合法，给出提示
    private boolean validateInput() {
        // Cities are checked before the plate, so only the first problem is shown as a toast.
        if (vehicle.getCity_ids() == null || vehicle.getCity_ids().size() == 0) {
            ToastUtils.makeText(this, "请选择车辆归属地").show();
            return false;
        }
        if (!plateHelper.isLicenseComplete()) {
            ToastUtils.makeText(this, "请输入完整车牌号").show();
            return false;
        }
        return true;
    }

    // 当用户数据加载好时，根据用户数据填充UI
    private void initContent() {
        if (mode == Mode.EDITMODE) {
            // Besides the helper's read-only flag, the plate loses focus and the alias is
            // disabled, so neither can be edited.
            plateEdit.setFocusable(false);
            aliasText.setEnabled(false);
            fillPlate();
        } else {
            // 自动选择当前城市
            int id = getCurrentCityId();
            addCity(id);
        }
        modified = false;
    }

    // 初始化Activity的Layout界面ID
    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_taillimit_vehicle;
    }

    // 在基础数据加载Job中添加app城市还有车辆信息的加载Job
    @Override
    public JobSet _onBuildInitJobSet() {
        // The vehicle cache and the tail-restriction city cache are both needed before the views
        // fill, since addCity filters by TailLimitCache.
        return JobSet.create().add(TailLimitVehicleCache.getInstance().getLoadJob())
                .add(TailLimitCache.getInstance().getLoadJob());
    }

    // 处理点击事件
    @Override
    public void _onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_city_list:
                Intent intent = new Intent(this, ChooseCityActivity.class);
                intent.putExtra("EXTRA_MULTI_SELECT", true);
                intent.putExtra("EXTRA_SHOW_BOTTOM_TIPS", true);
                // The picker is limited to tail-restriction cities, opens with the vehicle's
                // current cities preselected, and returns under request 106.
                intent.putIntegerArrayListExtra("EXTRA_CUSTOM_CITY_IDS", getAllTailLimitCities());
                intent.putIntegerArrayListExtra("EXTRA_SELECTED_CITY_IDS", new ArrayList<>(vehicle.getCity_ids()));
                startActivityForResult(intent, 106);
                break;
            case R.id.licence_plate:
                // In add mode a tap on the plate does nothing here.
                if (mode == Mode.EDITMODE) {
                    ToastUtils.makeText(this, "如需更改车牌号，请删除车辆后重新添加").show();
                }
                break;
            case R.id.licence_alias:
                intent = new Intent(this, ChooseProvinceAlias.class);
                // The current alias is passed so the picker can start from it; the result returns
                // under request 107.
                intent.putExtra("extra_choosed_alias", aliasText.getText().toString());
                startActivityForResult(intent, 107);
                break;
            case R.id.tv_top_right:
                // 添加按钮
                save();
                break;
            case R.id.tv_top_left:
                // 取消\删除 按钮
                if (mode == Mode.EDITMODE) {
                    showDeleteDialog();
                } else {
                    onBackPressed();
                }
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    // 初始化数据，但不加载，等待底层服务数据加载完毕后再加载
    @Override
    public void _onCreate(Bundle savedInstanceState) {
        Object serializable = getIntent().getSerializableExtra(EXTRA_TAILLIMIT_VEHICLE);
        // Any other extra, or none, gives an empty vehicle, and determineMode then chooses add
        // mode.
        if (serializable instanceof TailLimitVehicle) {
            vehicle = (TailLimitVehicle) serializable;
        } else {
            vehicle = new TailLimitVehicle();
        }
        determineMode();
        // Created here so every job bound later and _onDestroy can use it.
        loadingHelper = new DialogHelper(this);
    }

    // 若基础数据加载成功，则加载Activity需要的数据
    @Override
    public void _onCreateAndInitialized(List<Result> flags) {
        super._onCreateAndInitialized(flags);
        setupViews(); // 初始化UI
        // When the city cache is empty, content waits for loadCities, which finishes the screen if
        // the fetch fails.
        if (CityDataManager.getInstance().getCities().size() == 0) {
            loadCities(); // 若本地缓存不存在城市数据，则尝试请求服务器
        } else {
            initContent(); // 若本地缓存存在城市数据，则直接加载数据
        }
        setTitle(mode == Mode.EDITMODE ? "编辑车辆" : "添加车辆");
    }

    // a screen setting the base screens do not read
    protected boolean shouldApplyThemeColor() {
        return false;
    }

    /**
     * ADDMODE creates a vehicle on the server; EDITMODE updates or deletes the one passed in.
     */
    private enum Mode {
        EDITMODE, ADDMODE
    }

    // 销毁Activity时，释放对话框
    @Override
    public void _onDestroy() {
        super._onDestroy();
        // Releases dialogs bound to the jobs so none stay attached after the activity is gone.
        loadingHelper.release();
    }

    /**
     * Collects city_id from each cached restriction city in cache order, for the picker's custom
     * city list.
     */
    public ArrayList<Integer> getAllTailLimitCities() {
        List<TailLimitCity> tailLimitCities = TailLimitCache.getInstance().getCities();
        ArrayList<Integer> cities = new ArrayList<>();
        for (TailLimitCity city : tailLimitCities) {
            cities.add(city.city_id);
        }
        return cities;
    }

    // 处理城市选择和车牌前缀选择返回后的逻辑
    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        // Request 106 returns the chosen city list. When isCityAllowed passes, the province alias
        // of the lowest city ID replaces the current alias. The loop stops at the first matching
        // province, and modified is then set as for any other result.
        if (reqCode == 106 && resCode == Activity.RESULT_OK) {
            ArrayList<Integer> resultCities = data.getIntegerArrayListExtra("EXTRA_RESULT_CITIES");
            if (isCityAllowed(resultCities)) {
                applyCityIds(resultCities);
                List<Integer> sortedCityList = new ArrayList<>();
                for (Integer i : resultCities) {
                    sortedCityList.add(i);
                }
                Collections.sort(sortedCityList);
                if (sortedCityList.size() > 0) {
                    ICity city = CityManager.getInstance().getWeicheCityById(sortedCityList.get(0));
                    if (city instanceof WeicheCity) {
                        for (ChooseProvinceAlias.ProAlias p : provinceAliases) {
                            if (((WeicheCity) city).getPinyin().equals(p.getProvince())) {
                                aliasText.setText(p.getAlias());
                                alias = p.getAlias();
                                break;
                            }
                        }
                    }
                }
            } else {
                // Cities are still applied, but the alias stays as it was.
                applyCityIds(resultCities);
            }
        } else if (reqCode == 107 && resCode == Activity.RESULT_OK) {
            ChooseProvinceAlias.ProAlias proAlias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
            // A picked alias replaces both the visible text and the alias field.
            aliasText.setText(proAlias.getAlias());
            alias = proAlias.getAlias();
            // Shortening follows the alias change so the full plate stays within eight characters.
            shortenPlate();
        }
        modified = true;
        super.onActivityResult(reqCode, resCode, data);
    }

    @Override
    public void onBackPressed() {
        // With unsaved picker results a confirmation appears; otherwise the screen closes
        // directly.
        if (modified) {
            showUnsavedDialog();
        } else {
            super.onBackPressed();
        }
    }
}
