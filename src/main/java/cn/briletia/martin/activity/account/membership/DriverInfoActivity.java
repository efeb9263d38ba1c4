/*
 * Collects a driver's name, phone, plate and three proof images into one DriverInfo record. That
 * record is shared by the form, a saved draft, the picker results and the submit task. On create,
 * unless the per-user committed flag is set, a JSON draft saved by onBackPressed is restored and
 * shown through fillForm; then the city alias is prefilled and a server query is started. Picker
 * activities return images through onActivityResult, matched by request code. Plate edits drive a
 * new-energy check that restyles the alias view and may show a toast.
 */
package cn.briletia.martin.activity.account.membership;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.util.JsonUtils2;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.data.CityStore;
import cn.briletia.map.city.model.City;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.violation.vehicle.ChooseProvinceAlias;
import cn.briletia.martin.activity.violation.vehicle.VehicleLicenceActivity;
import cn.briletia.martin.model.json.DriverInfo;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.task.account.QueryDriverInfoTask;
import cn.briletia.martin.task.account.SubmitDriverInfoTask;
import cn.briletia.martin.util.PlateInputHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtil;
import cn.briletia.martin.util.VehicleUtils;

public class DriverInfoActivity extends BaseActivity implements PlateInputHelper.Listener {
    /**
     * Request codes for the three upload pickers, matched in onActivityResult; the province alias
     * picker uses the literal 4, so all four codes must stay distinct.
     */
    private static int vehicleLicenceRequestCode = 1;
    private static int identityRequestCode = 2;
    private static int incomeRequestCode = 3;
    /**
     * Text shown in a field once its image URL or path is set, both after a picker result and when
     * fillForm restores a record.
     */
    private static String uploadSuccessText = "已上传成功";

    EditText nameEdit;
    private EditText phoneEdit;
    private EditText plateEdit;
    private TextView cityAliasView;
    private TextView vehicleLicenseView;
    private RadioGroup licenceTypeGroup;
    private View newPowerView;
    private TextView specialCarLicenseView;
    private TextView specialCarIncomeView;


    private PlateInputHelper plateHelper;
    /**
     * Per-user flag key, built at construction from the current user id. While the flag is false,
     * drafts are restored in onCreate and saved in onBackPressed; once it is true, both steps are
     * skipped.
     */
    final String committedKey = PrefKeys.buildKey(UserRepository.getInstance().getUserId() + "pref_has_committed");
    /**
     * Single record shared by the form, the draft, the picker results and the submit task.
     * onCreate may replace it with the restored draft, and collectInput overwrites its name, phone
     * and plate.
     */
    DriverInfo driverInfo = new DriverInfo();

    private SubmitDriverInfoTask submitTask;
    QueryDriverInfoTask queryTask;

    /**
     * Current user id, prefixed to the draft's preference key so each user keeps a separate draft.
     */
    private String userPrefix;
    private PreferenceUtils prefs;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_driver_info;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceUtils.getInstance(this);
        userPrefix = UserRepository.getInstance().getUserId();

        // A null parse result keeps the empty record and still runs fillForm, while a thrown
        // exception skips fillForm; either way creation continues.
        if (!PreferenceUtils.getBoolean(committedKey)) {
            String jsonString = prefs.getString(userPrefix + "pref_driver_info");
            try {
                DriverInfo info = JsonUtils2.fromJson(jsonString, DriverInfo.class);
                if (info != null) {
                    driverInfo = info;
                }
                fillForm();
            } catch (Exception e) {
            }
        }
        // Runs after the draft is restored, so its check can see whether the alias and plate
        // already hold text.
        prefillCityAlias();
        queryDriverInfo();
    }

    @Override
    protected void initViews() {
        super.initViews();
        setTitle("司机认证");
        // Colour that showFieldError applies to hints carrying an error message.
        errorHintColor = getResources().getColor(R.color.text_red);
        nameEdit = (EditText) findViewById(R.id.et_name);
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        plateEdit = (EditText) findViewById(R.id.et_plate);
        cityAliasView = (TextView) findViewById(R.id.tv_city_alias);
        vehicleLicenseView = (TextView) findViewById(R.id.tv_vehicle_license);
        newPowerView = findViewById(R.id.tv_new_power);
        specialCarLicenseView = (TextView) findViewById(R.id.tv_special_car_license);
        specialCarIncomeView = (TextView) findViewById(R.id.tv_special_car_income);
        licenceTypeGroup = (RadioGroup) findViewById(R.id.license_H_M_switcher);

        plateHelper = new PlateInputHelper();
        plateHelper.bindViews(cityAliasView, plateEdit, licenceTypeGroup);
        // Registers this activity as the helper's listener; its afterTextChanged below runs the
        // new-energy check.
        plateHelper.setListener(this);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit:
                submit();
                break;
            case R.id.tv_city_alias:
                openCityAliasPicker();
                break;
            case R.id.tv_vehicle_license:
                openVehicleLicencePicker();
                break;
            case R.id.tv_special_car_license:
                openIdentityProofPicker();
                break;
            case R.id.tv_special_car_income:
                openIncomeProofPicker();
                break;
            default:
                super.onClick(v);
        }
    }

    private int errorHintColor;

    private void openCityAliasPicker() {
        Intent intent = new Intent(this, ChooseProvinceAlias.class);
        // Passes the alias currently shown to the picker; the chosen alias comes back in
        // onActivityResult under request code 4.
        intent.putExtra("extra_choosed_alias", cityAliasView.getText().toString());
        startActivityForResult(intent, 4);
    }

    private void openVehicleLicencePicker() {
        Intent intent = new Intent(this, VehicleLicenceActivity.class);
        // The error flag is true whenever the record carries a vehicle licence error message; both
        // current image URLs are passed along even if null.
        intent.putExtra("extra_licence_error", StringUtils2.isNotEmpty(driverInfo.getVehicle_license_error_message()));
        intent.putExtra("extra_licence_path_left", driverInfo.getVehicle_license_image_0());
        intent.putExtra("extra_licence_path_right", driverInfo.getVehicle_license_image_1());
        intent.putExtra("extra_licence_type", 1);
        startActivityForResult(intent, vehicleLicenceRequestCode);
    }

    private void openIdentityProofPicker() {
        Intent intent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
        intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH, driverInfo.getIdentity_image());
        // One screenshot activity serves both proofs; false here selects identity mode, and the
        // current path is passed so an existing upload can be reloaded.
        intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_UPLOAD_INCOME_PROOF, false);
        startActivityForResult(intent, identityRequestCode);
    }

    private void openIncomeProofPicker() {
        Intent intent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
        intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH, driverInfo.getIncome_proof_image());
        intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_UPLOAD_INCOME_PROOF, true);
        startActivityForResult(intent, incomeRequestCode);
    }

    private void submit() {
        if (validateInput()) {
            // Any submission still running is cancelled before a new one starts with the current
            // record.
            TaskUtil.cancel(submitTask);
            submitTask = new SubmitDriverInfoTask(this, driverInfo);
            submitTask.setCallback(new SubmitDriverInfoCallback(this));
            submitTask.execute();
        }
    }

    /**
     * Copies the form into driverInfo first, then checks fields in a fixed order and toasts only
     * the first failure. For example, with an empty name and a bad phone, only the name prompt
     * appears. Returns true only when every check passes.
     */
    private boolean validateInput() {
        collectInput();
        String errorMsg = null;
        if (StringUtils2.isEmpty(driverInfo.getUser_name())) {
            errorMsg = "请填写您的姓名";
        } else if (!StringUtils2.isPhoneNumber(driverInfo.getPhone())) {
            errorMsg = "请填写11位手机号码";
        } else if (!plateHelper.isPlateComplete()) {
            errorMsg = "请输入完整的车牌号码";
        } else if (StringUtils2.isEmpty(driverInfo.getVehicle_license_image_0()) ||
                StringUtils2.isEmpty(driverInfo.getVehicle_license_image_1())) {
            errorMsg = "请上传车辆行驶证截图";
        } else if (StringUtils2.isEmpty(driverInfo.getIdentity_image())) {
            errorMsg = "请上传专车司机身份证明截图";
        } else if (StringUtils2.isEmpty(driverInfo.getIncome_proof_image())) {
            errorMsg = "请上传专车司机收入证明截图";
        }
        if (StringUtils2.isEmpty(errorMsg)) {
            return true;
        } else {
            ToastUtils.makeText(this, errorMsg).show();
            return false;
        }
    }

    /**
     * Only the three typed fields are copied; image URLs and paths come from onActivityResult or
     * from a restored record.
     */
    private void collectInput() {
        String userName = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String plate = plateHelper.getPlateNumber();
        driverInfo.setUser_name(userName);
        driverInfo.setPhone(phone);
        driverInfo.setLicense_plate_num(plate);
    }

    private void queryDriverInfo() {
        TaskUtil.cancel(queryTask);
        queryTask = new QueryDriverInfoTask(this);
        queryTask.setCallback(new QueryDriverInfoCallback(this));
        queryTask.execute();
    }

    /**
     * Writes the record into the views, which initViews must already have bound. Each value is set
     * only when non-empty, then showFieldError runs, so an error message clears the just-filled
     * text and shows in the hint instead.
     */
    final void fillForm() {
        if (StringUtils2.isNotEmpty(driverInfo.getUser_name())) {
            nameEdit.setText(driverInfo.getUser_name());
            // Puts the cursor after the restored name.
            nameEdit.setSelection(nameEdit.getText().length());
        }
        // Posted to the name field's queue, so it runs later on the UI thread whether or not a
        // name was restored.
        nameEdit.post(new NameSelectRunnable(this));


        if (StringUtils2.isNotEmpty(driverInfo.getPhone())) {
            phoneEdit.setText(driverInfo.getPhone());
        }
        showFieldError(phoneEdit, driverInfo.getPhone_error_message());

        String licensePlateNum = driverInfo.getLicense_plate_num();
        if (StringUtils2.isNotEmpty(licensePlateNum)) {
            plateHelper.setPlateNumber(licensePlateNum);
            // Restyles the alias view at once if the restored plate is new-energy.
            refreshNewPowerUi();
        }
        showFieldError(plateEdit, driverInfo.getLicense_plate_num_error_message());

        if (StringUtils2.isNotEmpty(driverInfo.getVehicle_license_image_0()) &&
                StringUtils2.isNotEmpty(driverInfo.getVehicle_license_image_1())) {
            // Both licence images must be present for the field to show as uploaded.
            vehicleLicenseView.setText(uploadSuccessText);
        }
        showFieldError(vehicleLicenseView, driverInfo.getVehicle_license_error_message());

        if (StringUtils2.isNotEmpty(driverInfo.getIdentity_image())) {
            specialCarLicenseView.setText(uploadSuccessText);
        }
        showFieldError(specialCarLicenseView, driverInfo.getIdentity_error_message());

        if (StringUtils2.isNotEmpty(driverInfo.getIncome_proof_image())) {
            specialCarIncomeView.setText(uploadSuccessText);
        }
        showFieldError(specialCarIncomeView, driverInfo.getIncome_proof_error_message());
    }

    /**
     * Does nothing when the error is null or empty. Otherwise it clears the text and shows the
     * error as a red hint. The original hint and hint colours are captured before being
     * overwritten, so the listeners receive them. Only EditText fields get a focus listener, and
     * only the name field also gets a click listener.
     */
    private void showFieldError(TextView view, String error) {
        if (StringUtils2.isNotEmpty(error)) {
            view.setText("");
            CharSequence hint = view.getHint();
            ColorStateList defaultHintColors = view.getHintTextColors();
            view.setHintTextColor(errorHintColor);
            view.setHint(error);
            if (view instanceof EditText) {
                if (view == nameEdit) {
                    view.setOnClickListener(new HintClickListener(this, view, defaultHintColors, hint));
                }
                view.setOnFocusChangeListener(new HintFocusListener(this, view, defaultHintColors, hint));
            }
        }
    }

    private void prefillCityAlias() {
        // Uses the currently selected city; if the store has no city for that id, nothing is
        // prefilled.
        int id = CityManager.getInstance().getCurrentCity().getId();
        City city = CityStore.getInstance().getCity(id);

        if (city != null) {
            boolean aliasFilled = cityAliasView.getText().length() > 0;
            boolean plateFilled = plateEdit.getText().length() > 0;

            // The alias is overwritten unless both alias and plate already hold text, so a
            // restored alias with an empty plate is still replaced.
            if (!(aliasFilled && plateFilled)) {
                String[] alias = city.getLicense_prefixes();
                if (alias != null && alias.length > 0) {
                    String str = alias[0];
                    if (str != null && str.length() > 0) {
                        // Only the first character of the first prefix is used; a prefix "Q5"
                        // would show as "Q".
                        str = str.substring(0, 1);
                        cityAliasView.setText(str);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored; on RESULT_OK each branch expects the picker to have
        // returned a data Intent.
        if (resultCode == RESULT_OK) {
            if (requestCode == vehicleLicenceRequestCode) {
                String leftLicence = data.getStringExtra("extra_out_licence_url_left");
                String rightLicence = data.getStringExtra("extra_out_licence_url_right");
                // Both sides are stored as returned, and the field is marked uploaded regardless
                // of their values.
                driverInfo.setVehicle_license_image_0(leftLicence);
                driverInfo.setVehicle_license_image_1(rightLicence);
                vehicleLicenseView.setText(uploadSuccessText);
            } else if (requestCode == identityRequestCode) {
                String path = data.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH);
                driverInfo.setIdentity_image(path);
                specialCarLicenseView.setText(uploadSuccessText);
            } else if (requestCode == incomeRequestCode) {
                String path = data.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH);
                driverInfo.setIncome_proof_image(path);
                specialCarIncomeView.setText(uploadSuccessText);
            } else if (requestCode == 4) {
                // After the alias changes, trimPlateNumber shortens an over-long plate and re-runs
                // the new-energy check.
                ChooseProvinceAlias.ProAlias alias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra
                        ("extra_result_alias");
                cityAliasView.setText(alias.getAlias());

                trimPlateNumber();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any query or submission still in flight when the screen goes away.
        TaskUtil.cancel(queryTask);
        TaskUtil.cancel(submitTask);
    }

    @Override
    public void onBackPressed() {
        // Unless the user has committed, saves the typed fields and picked images as a JSON draft
        // under the user's key. Error messages are cleared first because fillForm turns any stored
        // error into a red hint, so a restored draft would otherwise reopen with stale errors.
        if (!PreferenceUtils.getBoolean(committedKey)) {
            collectInput();
            driverInfo.setUser_name_error_message(null);
            driverInfo.setPhone_error_message(null);
            driverInfo.setIncome_proof_error_message(null);
            driverInfo.setIdentity_error_message(null);
            driverInfo.setLicense_plate_num_error_message(null);
            driverInfo.setVehicle_license_error_message(null);
            String jsonString = JsonUtils2.toJson(driverInfo);
            prefs.putString(userPrefix + "pref_driver_info", jsonString);
        }

        super.onBackPressed();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Remembers that the new-energy toast has already been shown for the current plate.
     */
    private boolean newPowerNotified;

    @Override
    public void afterTextChanged(Editable s) {
        updateNewPowerState();
    }

    private void updateNewPowerState() {
        if (plateHelper != null) {
            // The toast fires once when the plate becomes new-energy, and the flag resets only
            // when the plate stops being new-energy. The UI refresh runs either way.
            if (!newPowerNotified && VehicleUtils.isNewPowerPlate(plateHelper.getPlateNumber())) {
                newPowerNotified = true;
                ToastUtils.makeText(this, "赞！新能源专属车牌～").show();
            } else if (!VehicleUtils.isNewPowerPlate(plateHelper.getPlateNumber())) {
                newPowerNotified = false;
            }
            refreshNewPowerUi();
        }
    }

    /**
     * New-energy plates show the badge view and give the alias view the new-energy colour and
     * background; all other plates hide the badge and get the small-vehicle styling.
     */
    private void refreshNewPowerUi() {
        if (plateHelper != null) {
            boolean isNewPower = VehicleUtils.isNewPowerPlate(plateHelper.getPlateNumber());
            if (isNewPower) {
                newPowerView.setVisibility(View.VISIBLE);
                cityAliasView.setTextColor(getResources().getColor(R.color.new_power_vehicle_color));
                cityAliasView.setBackgroundResource(R.drawable.bkg_new_power);
            } else {
                newPowerView.setVisibility(View.GONE);
                cityAliasView.setTextColor(getResources().getColor(R.color.small_vehicle_color));
                cityAliasView.setBackgroundResource(R.drawable.bkg_small_vehicle);
            }
        }
    }

    /**
     * 修改车牌号码简称后若车牌号码过长，只保留前七位和最后一位
     */
    private void trimPlateNumber() {
        if (plateHelper != null) {
            String plate = plateHelper.getPlateNumber();
            if (StringUtils2.isNotEmpty(plate)) {
                // Plates of up to eight characters are left alone. A nine-character plate
                // "ABCDEFGHI" becomes "ABCDEFG" plus "I", which is eight characters.
                if (plate.length() > 8) {
                    plate = plate.substring(0, 7) + plate.substring(plate.length() - 1);
                    plateHelper.setPlateNumber(plate);
                }
            }

            // Runs whether or not trimming happened, so the toast flag and the alias styling
            // follow the plate after an alias change.
            updateNewPowerState();
        }
    }
}
