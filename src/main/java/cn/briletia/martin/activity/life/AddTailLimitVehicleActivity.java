/*
 * Screen for adding or editing a vehicle tracked for tail-number limits: its chosen cities, its
 * province alias and its plate number. onCreate takes the vehicle from the intent extra or creates
 * an empty one, and sets the mode before super.onCreate; initViews reads that mode for the button
 * text and which inputs are enabled. If the app's city list is empty it is fetched first;
 * otherwise setupInitialState runs at once. The city and alias choosers report back through
 * onActivityResult, which updates the vehicle, the alias view and the unsaved-changes flag. Save
 * reads the plate from LicensePlateHelper, validates, and runs the add or edit task; delete
 * confirms in a dialog first.
 */
package cn.briletia.martin.activity.life;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseProvinceAlias;
import cn.briletia.martin.activity.ChooseProvinceAlias.ProAlias;
import cn.briletia.martin.controller.CityLoader;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.json.City;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.task.restful.AddVehicleTask;
import cn.briletia.martin.task.restful.CityListTask;
import cn.briletia.martin.task.restful.DeleteVehicleTask;
import cn.briletia.martin.task.restful.EditVehicleTask;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class AddTailLimitVehicleActivity extends BaseActivity3 {
    /**
     * Filled from a raw text resource by loadProvinceAliases; used to match a city's province to
     * its plate alias.
     */
    private List<ProAlias> provinceAliases;
    CityLoader cityLoader;
    /**
     * Never null after onCreate; the chosen city ids and the plate number are written into it, and
     * it is sent as-is to the add, edit and delete tasks.
     */
    TailLimitVehicle vehicle;
    /**
     * Set by onActivityResult and cleared by setupInitialState; while true, onBackPressed asks
     * before leaving.
     */
    private boolean hasUnsavedChanges = false;

    private TextView cityNamesView;

    private EditText plateNumberInput;

    private TextView aliasView;

    private RadioGroup plateRadioGroup;
    private RadioButton firstPlateRadio;
    private RadioButton secondPlateRadio;
    private LicensePlateHelper plateInputHelper;

    private TextView deleteOrCancelButton;
    private TextView saveButton;

    /**
     * Last alias the code wrote into aliasView; checkAliasAvailable compares it with the province
     * aliases of the chosen cities.
     */
    private String currentAlias = "";

    private Mode mode = Mode.ADDMODE;

    /**
     * Fetches the city list with a progress dialog; CityListLoadedCallback receives this activity
     * and handles the result.
     */
    private void loadCityList() {
        CityListTask cityListTask = new CityListTask(this);
        cityListTask.setShowProgressDialog(true);
        cityListTask.setCallback(new CityListLoadedCallback(this));
        cityListTask.execute();
    }

    /**
     * In edit mode the plate input and alias view are locked and filled from the vehicle. In add
     * mode the user's current city is preselected, but only if addCity finds it among the
     * tail-limit cities.
     */
    final void setupInitialState() {
        if (mode == Mode.EDITMODE) {
            plateNumberInput.setFocusable(false);
            aliasView.setEnabled(false);
            fillLicensePlate();
        } else {
            City currentCity = getCurrentCity();
            if (currentCity != null) {
                addCity(currentCity.getCity_id());
            }
        }
        // Cleared last so the screen starts with nothing to discard.
        hasUnsavedChanges = false;
    }

    /**
     * Maps the location module's current city id to the app's City model; the result may be null,
     * which setupInitialState checks.
     */
    private City getCurrentCity() {
        ICity currentCity = CityManager.getInstance(this).getCurrentCity();
        cn.briletia.martin.util.CityManager cityManager = cn.briletia.martin.util.CityManager.getInstance(this);
        int currentCityId = currentCity.getId();
        City city = cityManager.getCity(currentCityId);
        return city;
    }

    private void loadProvinceAliases() {
        provinceAliases = new ArrayList<ProAlias>();

        // Each line is split on single spaces, and its first two tokens go to the ProAlias
        // constructor. On an IOException the list keeps the lines read so far.
        BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(2131099651)));
        try {
            String line = null;
            while ((line = reader.readLine()) != null) {
                String[] contents = line.split(" ");
                ProAlias aliases = new ProAlias(contents[0], contents[1]);
                provinceAliases.add(aliases);
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
            }
        }
    }

    private void showDiscardDialog() {
        AlertDialog.Builder discardDialogBuilder = new AlertDialog.Builder(this);
        discardDialogBuilder.setTitle("提醒");
        discardDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        discardDialogBuilder.setMessage("您有未保存的更改，确认返回吗？");
        discardDialogBuilder.setPositiveButton("返回", new DiscardChangesClickListener(this));
        discardDialogBuilder.setNegativeButton("取消", null);
        Dialog discardDialog = discardDialogBuilder.create();
        DialogUtils.prepare(discardDialog);
        discardDialog.show();
    }

    /**
     * The plate is copied into the vehicle before validation, so both remote tasks send the
     * current input.
     */
    private void saveVehicle() {
        readLicensePlate();
        if (validateInput()) {
            if (mode == Mode.EDITMODE) {
                updateVehicleRemote();
            } else {
                submitNewVehicle();
            }
        }
    }

    /**
     * A vehicle that already carries a plate number is being edited; the empty TailLimitVehicle
     * made in onCreate has none, so it gets add mode.
     */
    private void updateMode() {
        if (vehicle != null && vehicle.isSetLicense_plate_num()) {
            mode = Mode.EDITMODE;
        } else {
            mode = Mode.ADDMODE;
        }
    }

    private void readLicensePlate() {
        String plateNumber = plateInputHelper.getLicensePlate();
        vehicle.setLicense_plate_num(plateNumber);
    }

    private void fillLicensePlate() {
        updateCityText();
        String plateNumber = vehicle.getLicense_plate_num();
        plateInputHelper.setLicensePlate(plateNumber);
    }

    /**
     * Rebuilds the city names text from scratch. Ids unknown to the city database add an empty
     * name but still take a slot.
     */
    private void updateCityText() {
        Set<Integer> cityIds = vehicle.getCity_ids();
        SpannableStringBuilder spannableStringBuilder = (SpannableStringBuilder) cityNamesView.getText();
        if(spannableStringBuilder!= null){
            spannableStringBuilder.clear();
        }
        int size = 0;
        for (int cityId : cityIds) {
            String cityName = "";
            ICity city = CityManager.getInstance(this).getCityDatabase().getCity(cityId);
            if (city != null) {
                cityName = city.getName();
            }
            size++;
            // Puts five names per line: the 6th name gives 6 > 5 and 6 % 5 == 1, so a line break
            // goes before it; the 11th name does the same.
            if (size > 5 && size % 5 == 1) {
                spannableStringBuilder.append("\n" + cityName + "  ");
            } else {
                spannableStringBuilder.append(cityName + "  ");
            }
        }
        // With no cities, the alias and plate are cleared. With exactly one city in add mode and
        // an empty alias view, the alias is prefilled from the city's first license prefix, as
        // traced below.
        if (cityIds.size() == 0) {
            aliasView.setText("");
            plateNumberInput.setText("");
        } else if (cityIds.size() == 1) {
            cn.briletia.martin.model.json.City city = cn.briletia.martin.util.CityManager.getInstance(this).getCity(cityIds.iterator().next());
            if (city != null && mode == Mode.ADDMODE
                    && aliasView.getText().length() == 0) {
                String[] alias_array = city.getLicense_prefixes();
                String alias = null;
                if (alias_array != null && alias_array.length > 0) {
                    alias = alias_array[0];
                }
                // For a prefix "XY", the alias becomes "X" and "Y" goes into the plate input if it
                // is empty, with the cursor at the end; a one-character prefix leaves the plate
                // untouched.
                aliasView.setText(firstCharOrNull(alias));
                currentAlias = firstCharOrNull(alias);
                String myAlias = dropFirstChar(alias);
                if (myAlias != null && plateNumberInput.getText().length() == 0) {
                    plateNumberInput.setText(myAlias);
                    plateNumberInput.setSelection(myAlias.length());
                }
            }
        }
    }

    /**
     * Checks for a city first, then a complete plate, and shows a toast only for the first
     * failure.
     */
    private boolean validateInput() {
        Set<Integer> city_ids = vehicle.getCity_ids();
        if (city_ids == null || city_ids.size() == 0) {
            ToastUtils.make(this, "请选择车辆归属地").show();
            return false;
        }
        boolean valid = false;
        if (plateInputHelper.isComplete()) {
            valid = true;
        } else {
            ToastUtils.make(this, "请输入完整车牌号").show();
        }
        return valid;
    }

    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("删除").
                setMessage("您确定要删除这辆车吗？").
                setPositiveButton("删除", new DeleteVehicleClickListener(this)).
                setNegativeButton("取消", null);
        Dialog dialog = builder.create();
        DialogUtils.prepare(dialog);
        dialog.show();
    }

    private void submitNewVehicle() {
        AddVehicleTask task = new AddVehicleTask(this, vehicle);
        // The task gets messages for server codes 103 (invalid input) and 104 (vehicle already
        // added); the edit task below maps only 103.
        task.addErrorMessage(Integer.valueOf(103), "您的输入信息不合法");
        task.addErrorMessage(Integer.valueOf(104), "您已经添加过相同的车辆");
        task.setCallback(new AddVehicleCallback(this));
        task.execute();
    }

    private void updateVehicleRemote() {
        EditVehicleTask task = new EditVehicleTask(this, vehicle);
        task.addErrorMessage(Integer.valueOf(103), "您的输入信息不合法");
        task.setCallback(new EditVehicleCallback(this));
        task.execute();
    }

    /**
     * CLEAR_TOP returns to the list activity already in the stack instead of stacking a new one;
     * RESULT_OK is set before finish so the caller sees it.
     */
    final void returnToList() {
        Intent list = new Intent(this, TailLimitRemindActivity.class);
        list.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        list.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(list);
        setResult(RESULT_OK);
        finish();
    }

    final void deleteVehicleRemote() {
        DeleteVehicleTask task = new DeleteVehicleTask(this, vehicle);
        // For delete, code 103 is shown as "vehicle already deleted".
        task.addErrorMessage(Integer.valueOf(103), "该车辆已经被删除");
        task.setCallback(new DeleteVehicleCallback(this));
        task.execute();
    }

    /**
     * Returns true only in add mode, with a non-empty selection, when no chosen city's province
     * has an alias equal to currentAlias. That means the shown alias fits none of the cities and
     * onActivityResult replaces it. With currentAlias still empty, no alias matches, so it returns
     * true.
     */
    private boolean checkAliasAvailable(Set<Integer> cityIds) {
        if (cityIds == null || cityIds.size() == 0) {
            return false;
        }

        if (mode == Mode.EDITMODE) {
            return false;
        }

        for (int cityId : cityIds) {
            // The cast assumes the city database returns the common.location.City type for every
            // chosen id.
            cn.briletia.common.location.City city = (cn.briletia.common.location.City) CityManager.getInstance(this).getCityDatabase().getCity(cityId);
            for (ProAlias pro : provinceAliases) {
                if (city.getProvince().equals(pro.getProvince()) && pro.getAlias().equals(currentAlias)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A one-character string is returned as is; a longer one gives its first character.
     */
    private String firstCharOrNull(String str) {
        if (str == null) {
            return null;
        }

        if (str.length() == 1) {
            return str;
        }

        return str.substring(0, 1);
    }

    /**
     * Copies the set into an int array for the vehicle setter. A null set leaves the vehicle's ids
     * unchanged, but the text is still refreshed.
     */
    private void saveCityIds(Set<Integer> cityIds) {
        if (cityIds != null) {
            int[] cityIdArray = new int[cityIds.size()];
            int index = 0;
            for (int item : cityIds) {
                cityIdArray[index] = item;
                index++;
            }
            vehicle.setCity_ids(cityIdArray);
        }
        updateCityText();
    }

    /**
     * Returns null for null or one-character input, which makes updateCityText skip the plate
     * prefill.
     */
    private String dropFirstChar(String str) {
        if (str != null && str.length() > 1) {
            return str.substring(1);
        }
        return null;
    }

    /**
     * A new id is added only if it appears in UserInfoStore's tail-limit city list; any other id
     * is ignored without a message. An id already chosen shows a toast instead.
     */
    private void addCity(int cityId) {
        Set<Integer> myCityIds = vehicle.getCity_ids();
        if (myCityIds == null || !myCityIds.contains(cityId)) {
            List<TailLimitCity> taillimitcityList = UserInfoStore.getInstance().getTailLimitCities();
            for (TailLimitCity taillimit : taillimitcityList) {
                if (taillimit.getCity_id() == cityId) {
                    vehicle.addToCity_ids(cityId);
                    updateCityText();
                    break;
                }
            }
        } else {
            ToastUtils.make(this, "该城市已经添加过了").show();
        }
    }

    @Override
    protected int getLayoutId() {
        return 2130903042;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Aliases are loaded here, before any city result needs them.
        loadProvinceAliases();
        cityLoader = new CityLoader(this);
        cityNamesView = (TextView) findViewById(R.id.et_add_city_name);
        plateNumberInput = ((EditText) findViewById(R.id.et_input_license_plate));
        aliasView = ((TextView) findViewById(R.id.et_input_alias));
        saveButton = ((TextView) findViewById(R.id.save_add_taillimit_vehicle));
        deleteOrCancelButton = ((TextView) findViewById(R.id.cancel_add_taillimit_vehicle));
        saveButton.setOnClickListener(this);
        deleteOrCancelButton.setOnClickListener(this);
        deleteOrCancelButton.setText(mode == Mode.EDITMODE ? "删除" : "取消");
        plateRadioGroup = ((RadioGroup) findViewById(R.id.taillimit_plate_type));
        firstPlateRadio = ((RadioButton) findViewById(R.id.plate_type_1));
        secondPlateRadio = ((RadioButton) findViewById(R.id.plate_type_2));
        // In edit mode the plate type cannot change, and the helper is put into edit mode before
        // it binds the views.
        if (mode == Mode.EDITMODE) {
            firstPlateRadio.setEnabled(false);
            secondPlateRadio.setEnabled(false);
        }
        plateInputHelper = new LicensePlateHelper();
        if (mode == Mode.EDITMODE) {
            plateInputHelper.setEditMode(true);
        }
        plateInputHelper.bindViews(aliasView, plateNumberInput, plateRadioGroup);
        findViewById(R.id.add_tail_limit_city).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 106 is the city chooser started from onClick; a result that is not a Set
        // leaves cityIds null. checkAliasAvailable then returns false, and saveCityIds(null) keeps
        // the old ids.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            Serializable extra = data.getSerializableExtra("extra_result_city");
            Set<Integer> cityIds = null;
            if (extra instanceof Set) {
                cityIds = (Set<Integer>) extra;
            }
            if (checkAliasAvailable(cityIds)) {
                saveCityIds(cityIds);
                List<Integer> cityIdList = new ArrayList<Integer>();
                for (int cityId : cityIds) {
                    cityIdList.add(cityId);
                }
                // The alias comes from the smallest chosen id: for {310, 110}, the sorted list is
                // [110, 310], so city 110's province picks the first matching alias.
                Collections.sort(cityIdList);
                if (cityIdList.size() > 0) {
                    int topCityId = cityIdList.get(0);
                    ICity city = CityManager.getInstance(this).getCityDatabase().getCity(topCityId);
                    if (city instanceof cn.briletia.common.location.City) {
                        cn.briletia.common.location.City cityObject = (cn.briletia.common.location.City) city;
                        for (ProAlias pro : provinceAliases) {
                            if (cityObject.getProvince().equals(pro.getProvince())) {
                                aliasView.setText(pro.getAlias());
                                currentAlias = pro.getAlias();
                                // A matching province alias marks changes and ends handling here
                                hasUnsavedChanges = true;
                                return;
                            }
                        }
                    }
                }
            } else {
                saveCityIds(cityIds);
            }
        } else if (requestCode == 107 && resultCode == RESULT_OK) {
            // Request code 107 is the alias chooser, which returns the chosen ProAlias.
            ProAlias alias = (ProAlias) data.getSerializableExtra("extra_result_alias");
            aliasView.setText(alias.getAlias());
            currentAlias = alias.getAlias();
        }
        // Reached for every result not handled by the early return, including cancelled ones, so
        // any return from a chooser marks changes.
        hasUnsavedChanges = true;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (hasUnsavedChanges) {
            showDiscardDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // In edit mode this button is labelled delete and asks for confirmation; in add mode
            // it acts as back.
            case R.id.cancel_add_taillimit_vehicle:
                if (mode == Mode.EDITMODE) {
                    showDeleteDialog();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.save_add_taillimit_vehicle:
                saveVehicle();
                break;
            case R.id.add_tail_limit_city:
                intent = new Intent(this, ChooseTailLimitCityActivity.class);
                // The chooser receives the current ids and allows choosing several cities.
                intent.putExtra("extra_cityids", (Serializable) vehicle.getCity_ids());
                intent.putExtra("extra_choose_multiple_city", true);
                startActivityForResult(intent, 106);
                break;
            case R.id.et_input_license_plate:
                // The plate input is not focusable in edit mode, so a tap only explains that
                // changing the plate needs delete and re-add.
                if (mode == Mode.EDITMODE) {
                    ToastUtils.make(this, "如需更改车牌号，请删除车辆后重新添加").show();
                }
                break;
            case R.id.et_input_alias:
                intent = new Intent(this, ChooseProvinceAlias.class);
                intent.putExtra("extra_choosed_alias", aliasView.getText().toString());
                startActivityForResult(intent, 107);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Serializable extra = getIntent().getSerializableExtra("extra_taillimit_vehicle");
        if (extra instanceof TailLimitVehicle) {
            vehicle = (TailLimitVehicle) extra;
        } else {
            vehicle = new TailLimitVehicle();
        }
        updateMode();
        super.onCreate(savedInstanceState);
        // With no cached cities, setup is left to the city list load instead of running now.
        if (cn.briletia.martin.util.CityManager.getInstance(this).getCities().size() == 0) {
            loadCityList();
        } else {
            setupInitialState();
        }
        setTitleText(mode == Mode.EDITMODE ? "编辑车辆" : "添加车辆");
    }

    @Override
    protected boolean isNavigationEnabled() {
        return false;
    }
}
