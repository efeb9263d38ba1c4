/*
 * Lets the user enter or edit a plate number and pick a gasoline grade for one oil station, then
 * stores both locally and sends them to the server. onCreate reads the station and any saved plate
 * and oil, builds the form and adds one selectable label per station oil. When not editing, it
 * also fills the province prefix from the current city. Saving validates the form, writes the
 * config, runs the update request and finishes with RESULT_OK on success. A back press goes
 * through confirmExit, which in edit mode offers to save changed info.
 */
package cn.briletia.oil.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.location.city.model.City;
import cn.briletia.location.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.UserOilOrderInfo;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.CityListTask;
import cn.briletia.martin.util.PlateInputBinder;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.martin.widget.LimitTextView;
import cn.briletia.martin.widget.PlateNumView;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.OilStation;
import cn.briletia.violation.activity.vehicle.ChooseProvinceAlias;

import java.util.List;

import rx.functions.Action1;

public class RefuelInfoSettingActivity extends BaseFrameActivity {
    public static final String EXTRA_OIL_STATION = "extra_oil_station";
    public static final String EXTRA_IS_EDIT_INFO = "extra_is_edit_info";
    public static final String STR_PLEASE_SELECT_OIL_NUM = "请选择加油油号";
    public static final String STR_NEED_RESELECT_OIL_NUM = "该油站没有您的常用油号，请重新选择吧";
    private DialogHelper tipDialog;
    private TextView stationNameView, plateHintView, oilHintView, provinceAliasView;
    private View weichePriceView;
    private PlateNumView plateNumView;
    private RadioGroup plateTypeGroup;
    private FlowLayout oilFlowLayout;

    private OilStation oilStation;
    private Gasoline selectedGasoline;

    private PlateInputBinder plateInputHelper;
    /**
     * Saved oil name and plate from the stored order info; both stay null unless the config held a
     * non-blank plate and a non-blank oil name.
     */
    private String savedOilName;
    private String savedPlateNum;
    private boolean isEditMode = false;
    /**
     * Number of characters required after the one-character province prefix; with 6, the whole
     * plate needs at least 7 characters.
     */
    private double minPlateLength = 6;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_refuel_info_setting;
    }

    // a screen setting the base screens do not read
    protected boolean usesDefaultTitleBar() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as cancelled, so leaving by any path other than a successful save reports
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        // Must run before initFormViews, which reads the station, the edit flag and the saved
        // plate. Without a station the screen closes before any view is bound.
        if (!loadInitialData()) {
            finish();
            return;
        }

        setTitle(isEditMode ? "车辆信息修改" : "设置车辆信息");
        initFormViews();
        // Runs after initFormViews because it adds labels to the flow layout and may change the
        // weiche price view through selectOil.
        populateOilOptions(oilStation.getOils());
        if (!isEditMode) {
            // The city lookup runs only for first-time setup. Success and failure both set the
            // prefix, so a failed lookup still gets one from getDefaultPlatePrefix.
            cityLocateTask = new CityListTask(this);
            cityLocateTask.setSilent(true);
            cityLocateTask.setTaskListener(new BaseTask.TaskListener() {
                @Override
                public void onSuccess(BaseTask task, Object o) {
                    provinceAliasView.setText(getDefaultPlatePrefix());
                }

                @Override
                public void onFailure(BaseTask task, Object o) {
                    provinceAliasView.setText(getDefaultPlatePrefix());
                }
            });
            cityLocateTask.execute();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_save:
                saveRefuelInfo();
                break;
            case R.id.province_alias:
                openProvinceChooser();
                break;
            case R.id.weiche_price:
                showWeichePrice();
                break;
            case R.id.refuel_info_setting_oil_name:
                // selectOil works from the clicked view itself, using its position in the flow
                // layout.
                selectOil(v);
                break;
            default:
                break;
        }
        // The base class still receives every click after this screen's own handling.
        super.onClick(v);
    }

    /**
     * Takes the first character of the current city's licence prefix. It falls back to 京 when the
     * city is missing from the city data or its prefix is blank.
     */
    private String getDefaultPlatePrefix() {
        ICity currentCity = LocationManager2.getInstance().getCurrentCity();
        City city = CityDataManager.getInstance().getCityById(currentCity.getId());
        if (city == null || !StringUtils.isNotBlank(city.getCityLicencePrefix())) {
            return "京";
        }
        return city.getCityLicencePrefix().substring(0, 1);
    }

    private CityListTask cityLocateTask;

    /**
     * Adds one label per gasoline in list order, so a label's child index equals its index in the
     * station's oil list, which selectOil relies on. A label is preselected when its full oil name
     * equals the saved one; with duplicate names the last match wins. A null or empty list adds
     * nothing and shows no tip.
     */
    private void populateOilOptions(List<Gasoline> gasolines) {
        if (gasolines == null || gasolines.isEmpty()) {
            return;
        }

        boolean match = false;
        int selectIndex = 0;
        String oilName = savedOilName;

        for (int i = 0; i < gasolines.size(); i++) {
            Gasoline gasoline = gasolines.get(i);
            LimitTextView labelView = (LimitTextView) getLayoutInflater().inflate(R.layout.button_label_middle, null);
            labelView.setText(gasoline.fullOilName());
            labelView.setOnClickListener(this);
            boolean selected = !StringUtils.isBlank(oilName) && !StringUtils.isBlank(gasoline.fullOilName()) && gasoline.fullOilName().equals(oilName);
            labelView.setSelected(selected);
            if (selected) {
                match = true;
                selectIndex = i;
            }
            oilFlowLayout.addView(labelView);
        }

        if (match) {
            // Routing the match through selectOil also sets selectedGasoline and the weiche price
            // visibility, not just the highlight.
            selectOil(oilFlowLayout.getChildAt(selectIndex));
        }
        // In edit mode, a saved oil that this station does not offer means the user must pick
        // again. First-time setup never shows this tip.
        if (isEditMode && !match) {
            showTip(STR_NEED_RESELECT_OIL_NUM);
        }
    }

    private void showTip(String message) {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle("温馨提示")
                .setMessage(message)
                .setPositiveButton("好的", null);
        builder.show();
    }

    private void selectOil(View v) {
        // The view's position maps straight into getOils(). This holds only while the flow layout
        // contains exactly the labels added by populateOilOptions.
        int index = oilFlowLayout.indexOfChild(v);
        selectedGasoline = oilStation.getOils().get(index);
        // Clearing every label first keeps the selection to a single label.
        for (int i = 0; i < oilFlowLayout.getChildCount(); i++) {
            oilFlowLayout.getChildAt(i).setSelected(false);
        }
        v.setSelected(true);

        //有无微车价均针对所点击的油号
        if (StringUtils.isBlank(selectedGasoline.getWeiche_price_summary())) {
            // INVISIBLE keeps the view's space, so the layout does not shift between oils.
            weichePriceView.setVisibility(View.INVISIBLE);
        } else {
            weichePriceView.setVisibility(View.VISIBLE);
        }
    }

    private void showWeichePrice() {
        MessageDialog.Builder builder = new MessageDialog.Builder(this);
        builder.setTitle("微车价")
                .setMessage(selectedGasoline.getWeiche_price_summary()).setPositiveButton(
                "知道了", null);

        builder.show();
    }

    private ApiJob<UserOilOrderInfo> saveRequest;

    private void saveRefuelInfo() {
        if (!validatePlateAndOil()) {
            return;
        }

        // The choice is written into the local config before the request, so it stays stored even
        // if the network update fails.
        GlobalConfig config = RemoteConfig.getInstance().getConfig();
        UserOilOrderInfo oilOrderInfo = new UserOilOrderInfo();
        oilOrderInfo.setLicense_plate_num(plateInputHelper.getPlateText());
        oilOrderInfo.setOil_name(selectedGasoline.fullOilName());
        config.setUser_oil_order_info(oilOrderInfo);
        RemoteConfig.getInstance().applyConfig(config, false);


        saveRequest = new ApiJob<>(ApiRequests.updateUserOilOrderInfo(plateInputHelper.getPlateText(), selectedGasoline.getOil_name()));
        DialogOptions options = saveRequest.getStatusConfig();
        options.setShowing(true);
        options.setCancelable(true);

        // These status codes get their own failure text in the request's dialog options.
        options.putMessage(999, "保存失败，请重试");
        options.putMessage(1000, "保存失败，请重试");
        options.putMessage(21, "保存失败，请检查网络链接是否正常");

        options.setDialog(new LoadingDialog(this), true);
        saveRequest.addCallback(tipDialog);
        // Only a successful response closes the screen with RESULT_OK. On failure the user stays
        // on the form and can retry.
        saveRequest.setOnSuccess(new Action1<UserOilOrderInfo>() {
            @Override
            public void call(UserOilOrderInfo userOilOrderInfo) {
                setResult(Activity.RESULT_OK); //完成加油信息的保存
                finish();
            }
        });
        saveRequest.execute();
    }

    private boolean validatePlateAndOil() {
        String plate = plateInputHelper.getPlateText();
        // A length of 1 or less means nothing was typed beyond the province prefix.
        if (plate.length() <= 1) {
            tipDialog.showMessage("请输入车牌号", true);
            return false;
        }
        //车牌长度不足或第二位不是大写字母
        if (plate.length() < minPlateLength + 1
                || (plate.charAt(1) < 'A' || plate.charAt(1) > 'Z')) {
            showTip("您输入的车牌号有误，请重新输入");
            return false;
        }

        // Checked after the plate, so plate errors are reported first.
        if (selectedGasoline == null) {
            tipDialog.showMessage("请选择油号", true);
            return false;
        }
        return true;
    }

    private void openProvinceChooser() {
        Intent intent = new Intent(this, ChooseProvinceAlias.class);
        intent.putExtra("extra_choosed_alias", provinceAliasView.getText().toString());
        // Request code 1 ties the chosen alias back to onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 && resultCode == RESULT_OK) {
            ChooseProvinceAlias.ProAlias region = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
            // Choosing a new province clears the typed number before the new alias is shown.
            plateNumView.clear();
            provinceAliasView.setText(region.getAlias());
        }
    }

    private boolean hasInfoChanged() {
        String plate = plateInputHelper.getPlateText();
        // A blank plate or no selected oil counts as unchanged, so leaving then skips the save
        // prompt.
        String oilName = selectedGasoline != null ? selectedGasoline.fullOilName() : "";
        if (StringUtils.isBlank(plate) || StringUtils.isBlank(oilName)) {
            return false;
        }

        // A difference in either the plate or the full oil name from the saved values counts as a
        // change.
        return !savedPlateNum.equals(plate) || !savedOilName.equals(oilName);
    }

    private void confirmExit() {
        // Only an edit with changed, complete info asks before leaving. Choosing save runs the
        // normal save path, which finishes the screen only when the request succeeds.
        if (isEditMode && hasInfoChanged()) {
            MessageDialog.Builder builder = new MessageDialog.Builder(this);
            builder.setTitle("温馨提示")
                    .setMessage("您是否保存本次修改？")
                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRefuelInfo();
                        }
                    })
                    .setNegativeButton("不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
            builder.show();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void initFormViews() {
        tipDialog = new DialogHelper(this);
        stationNameView = findViewById(R.id.refuel_info_setting_station_name);
        plateHintView = findViewById(R.id.refuel_info_setting_plate_hint);
        oilHintView = findViewById(R.id.refuel_info_setting_oil_num);
        provinceAliasView = findViewById(R.id.province_alias);
        weichePriceView = findViewById(R.id.weiche_price);
        plateNumView = findViewById(R.id.input_plate_num);
        plateTypeGroup = findViewById(R.id.normal_vs_arm_radio_group_container);

        stationNameView.setText(oilStation.getName());
        oilFlowLayout = findViewById(R.id.refuel_info_setting_oil_name_container);

        weichePriceView.setOnClickListener(this);
        provinceAliasView.setOnClickListener(this);

        plateInputHelper = new PlateInputBinder();
        plateInputHelper.bind(provinceAliasView, plateNumView, plateTypeGroup);

        oilHintView.setText(STR_PLEASE_SELECT_OIL_NUM);
        plateHintView.setText(isEditMode ? "请输入车牌号" : "首次使用请输入车牌号");
        // Edit mode prefills the saved plate; first-time setup starts empty.
        plateInputHelper.setPlateText(isEditMode ? savedPlateNum : "");
    }

    private boolean loadInitialData() {
        oilStation = (OilStation) getIntent().getSerializableExtra(EXTRA_OIL_STATION);
        isEditMode = getIntent().getBooleanExtra(EXTRA_IS_EDIT_INFO, false);
        UserOilOrderInfo orderInfo = RemoteConfig.getInstance().getConfig().getUser_oil_order_info();
        // Saved values are taken only as a pair, when both the plate and the oil name are
        // non-blank.
        if (orderInfo != null && !StringUtils.isBlank(orderInfo.getLicense_plate_num()) && !StringUtils.isBlank(orderInfo.getOil_name())) {
            savedOilName = orderInfo.getOil_name();
            savedPlateNum = orderInfo.getLicense_plate_num();
        }
        // Only the station is required; missing saved info just leaves no oil preselected.
        return oilStation != null;
    }
}
