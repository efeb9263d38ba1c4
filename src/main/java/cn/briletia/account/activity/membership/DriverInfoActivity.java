/*
 * Collects a driver's name, phone, plate number and three proof images into one DriverInfo, then
 * submits it. On creation, a locally stored draft is restored unless an earlier submit succeeded.
 * A server copy loaded by DriverInfoTask then replaces the draft whenever that task returns a
 * non-null object. Image URLs arrive through onActivityResult from the picker screens, and
 * collectDriverInfo copies the text fields into driverInfo just before validation or before the
 * draft is saved on back press. A per-account preference flag marks a successful submit and turns
 * off both draft restore and draft save.
 */
package cn.briletia.account.activity.membership;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.model.beans.membership.DriverInfo;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.JsonUtils2;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.city.model.City;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.martin.util.LicenceInputHelper;
import cn.briletia.violation.activity.vehicle.ChooseProvinceAlias;
import cn.briletia.martin.activity.violation.vehicle.VehicleLicenceActivity;
import cn.briletia.violation.util.VehicleUtils;

import app.task.DriverInfoTask;
import app.task.DriverInfoSubmitTask;

public class DriverInfoActivity extends BaseFrameActivity implements LicenceInputHelper.LicenceListener {

    /**
     * Request codes for the picker screens. The province chooser uses the literal 4 instead of a
     * field, and onActivityResult tells the four results apart only by these values.
     */
    private static int licenceRequestCode = 1;

    private static int identityRequestCode = 2;

    private static int incomeRequestCode = 3;

    private String userId;

    /**
     * Per-account flag, set only after a successful submit. While it is false, the draft is
     * restored in onCreate and saved in onBackPressed. The key is built when the instance is
     * constructed, so it follows the account signed in at that moment.
     */
    private final String committedKey = PrefKeys
            .buildKey(AccountManager.getInstance()
                    .getAccountKey() + "pref_has_committed");
    /**
     * Label put on an image view once its URL is known, both after a picker returns and when
     * initContent finds stored URLs.
     */
    private static String uploadedText = "已上传成功";


    private DriverInfoTask loadTask;
    private DriverInfoSubmitTask submitTask;

    private EditText nameInput;
    private EditText phoneInput;
    private EditText plateInput;

    private TextView provinceView;

    private TextView licenceView;
    private TextView identityView;
    private TextView incomeView;

    /**
     * One object shared by the whole screen: pickers write image URLs into it, collectDriverInfo
     * writes the text fields, and the submit task receives this same instance. It starts empty and
     * is replaced wholesale by a parsed draft or a non-null server result.
     */
    private DriverInfo driverInfo = new DriverInfo();

    private PreferenceUtils prefs;

    // 新能源专属号牌
    private boolean isNewEnergy;// 是否是新能源号牌
    private View newEnergyHint;
    private RadioGroup plateTypeGroup;
    /**
     * Error hint colour, resolved in initViews and applied by setErrorHint.
     */
    private int hintColor;

    /**
     * Holds the province view, plate input, plate type group and hint view; the full plate is read
     * and written through getFullLicense and setLicense rather than the text fields directly.
     */
    private LicenceInputHelper licenceHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_driver_info;
    }

    // a screen setting the base screens do not read
    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceUtils.getInstance(this);

        userId = AccountManager.getInstance().getAccountKey();

        // initContent uses the views found in initViews, so those must be bound by the time
        // super.onCreate returns. A parse failure skips initContent and leaves blank fields, while
        // a null parse result keeps the empty object but still fills the form.
        if (!PreferenceUtils.getBoolean(committedKey)) {
            String localJsonInfo = prefs.getString(userId + "pref_driver_info");
            try {
                DriverInfo cachedInfo = JsonUtils2.fromJson(localJsonInfo, DriverInfo.class);
                if (cachedInfo != null) {
                    driverInfo = cachedInfo;
                }
                initContent();
            } catch (Exception e) {
                // 本地暂存数据无法解析时忽略
            }
        }

        // Runs after the draft is applied, so a restored province and plate are kept; the server
        // load may then refill the form again.
        fillDefaultProvince();
        loadDriverInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any load or submit task still tied to this screen.
        TaskUtils.cancelTask(loadTask);
        TaskUtils.cancelTask(submitTask);
    }

    private void shortenLicencePlate() {
        if (licenceHelper == null) {
            return;
        }
        // 超过8位时只保留前7位和最后一位
        String plate = licenceHelper.getFullLicense();
        // For example, a 9-character plate ABCDEFGHI becomes ABCDEFG plus I, 8 characters. Plates
        // of 8 or fewer are left as they are, and the new-energy state is refreshed either way.
        if (StringUtils.isNotBlank(plate) && plate.length() > 8) {
            String pl = plate.substring(0, 7);
            plate = pl + plate.substring(plate.length() - 1 );
            licenceHelper.setLicense(plate);
        }
        refreshNewEnergyState();
    }

    private void fillDefaultProvince() {
        // getCurrentCity must return a city here; a city id unknown to CityDataManager leaves the
        // province untouched.
        int cityId = LocationManager2.getInstance().getCurrentCity().getId();
        // 取当前城市车牌前缀的第一个字
        City city = CityDataManager.getInstance().getCityById(cityId);
        if (city != null) {
            // The default is skipped only when both province and plate already hold text, as after
            // initContent restored a plate; otherwise the province is replaced by the city's
            // default.
            if(provinceView.getText().length() > 0 && plateInput.getText().length() > 0){
                return; // 存在记录的省，不清空
            }
            String[] licencePreList = city.getLicense_prefixes();
            if (licencePreList != null && licencePreList.length > 0) {
                String pre = licencePreList[0];
                if (pre != null && pre.length() > 0) {
                    // Takes just the first character of the first prefix, so a two-character
                    // prefix sets only its leading character. A missing or empty prefix leaves the
                    // view as it was.
                    String firstWord = pre.substring(0, 1);
                    provinceView.setText(firstWord);
                }
            }
        }
    }

    private void loadDriverInfo() {
        // Any earlier load is cancelled first, so only the newest task's result can replace
        // driverInfo.
        TaskUtils.cancelTask(loadTask);
        loadTask = new DriverInfoTask(this);
        loadTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Reads the result from the task field rather than the callback argument. A null
                // result keeps the current driverInfo but still reruns initContent, which
                // reapplies values and hints from it.
                DriverInfo verifiedInfo = (DriverInfo) loadTask.getResult();
                if (verifiedInfo != null) {
                    driverInfo = verifiedInfo;
                }
                initContent();
            }

            // On failure, the draft or empty form simply stays on screen.
            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });
        loadTask.execute();
    }


    @Override
    protected void initViews() {
        super.initViews();

        setTitle("司机认证");
        hintColor = getResources().getColor(R.color.yellow_900);
        nameInput = findViewById(R.id.name_input);
        phoneInput = findViewById(R.id.phone_input);
        plateInput = findViewById(R.id.plate_input);
        provinceView = findViewById(R.id.province_view);

        licenceView = findViewById(R.id.vehicle_licence_view);
        newEnergyHint = findViewById(R.id.newenergy_hint);

        identityView = findViewById(R.id.identity_view);
        incomeView = findViewById(R.id.income_view);
        plateTypeGroup = findViewById(R.id.plate_type_group);

        // The helper splits the plate between the province view and the input, and calls
        // afterLicenseChanged on edits, which drives the new-energy toast and styling.
        licenceHelper = new LicenceInputHelper();
        licenceHelper.init(provinceView, plateInput, plateTypeGroup ,newEnergyHint);
        licenceHelper.setChangeListener(this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled pickers are ignored, so the previous URLs stay in driverInfo.
        if (resultCode == RESULT_OK) {
            if (requestCode == licenceRequestCode) {
                // The left and right licence images map to image_0 and image_1; validateDriverInfo
                // needs both to be non-blank.
                String licenceUrlLeft = data.getStringExtra("extra_out_licence_url_left");
                String licenceUrlRight = data.getStringExtra("extra_out_licence_url_right");

                driverInfo.setVehicle_license_image_0(licenceUrlLeft);
                driverInfo.setVehicle_license_image_1(licenceUrlRight);

                licenceView.setText(uploadedText);
            } else if(requestCode == identityRequestCode){
                // The proof screen returns its uploaded URL under the same extra key that
                // pickIdentityImage and pickIncomeProofImage use to pass the current image in.
                String identityImgUrl = data.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH);
                driverInfo.setIdentity_image(identityImgUrl);
                identityView.setText(uploadedText);
            } else if(requestCode == incomeRequestCode){
                String incomeImgUrl = data.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH);
                driverInfo.setIncome_proof_image(incomeImgUrl);
                incomeView.setText(uploadedText);
            } else if (requestCode == 4) {
                // Request 4 is the province chooser. After the new province is set, the plate is
                // trimmed again to at most 8 characters and restyled.
                ChooseProvinceAlias.ProAlias alias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
                provinceView.setText(alias.getAlias());
                shortenLicencePlate();
            }
        }
        // super still runs for every request and result code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 已提交过的信息不再暂存
        if (!PreferenceUtils.getBoolean(committedKey)) {
            // The text fields are copied in first, because they reach driverInfo only here or
            // during validation.
            collectDriverInfo();

            // Server error messages are dropped from the draft; otherwise the next initContent
            // would show them again as hints and clear the restored text.
            driverInfo.setUser_name_error_message(null);
            driverInfo.setPhone_error_message(null);
            driverInfo.setIncome_proof_error_message(null);
            driverInfo.setIdentity_error_message(null);
            driverInfo.setLicense_plate_num_error_message(null);
            driverInfo.setVehicle_license_error_message(null);

            String localInfo = JsonUtils2.toJson(driverInfo);
            // Saved under the account key plus a fixed suffix, the same key onCreate reads.
            prefs.putString(userId + "pref_driver_info", localInfo);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                submitDriverInfo();
                break;
            case R.id.province_view:
                chooseProvince();
                break;
            case R.id.vehicle_licence_view:
                pickVehicleLicence();
                break;
            case R.id.identity_view:
                pickIdentityImage();
                break;
            case R.id.income_view:
                pickIncomeProofImage();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    private void pickIdentityImage() {
        Intent identityInfoIntent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
        // Passing the current URL lets the proof screen show the existing image. False selects
        // identity mode here, and true in pickIncomeProofImage selects income mode.
        identityInfoIntent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH, driverInfo.getIdentity_image());
        identityInfoIntent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_UPLOAD_INCOME_PROOF, false);
        startActivityForResult(identityInfoIntent, identityRequestCode);

    }

    private void pickIncomeProofImage() {
        Intent incomeInfoIntent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
        incomeInfoIntent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_SCREENSHOT_PATH, driverInfo.getIncome_proof_image());
        incomeInfoIntent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_UPLOAD_INCOME_PROOF, true);
        startActivityForResult(incomeInfoIntent, incomeRequestCode);
    }

    private void pickVehicleLicence() {
        Intent licenceIntent = new Intent(this, VehicleLicenceActivity.class);
        // The error flag is true only when a non-blank licence error message is stored; the
        // current image URLs and a licence type value of 1 go along with it.
        licenceIntent.putExtra("extra_licence_error", StringUtils.isNotBlank(driverInfo.getVehicle_license_error_message()));
        licenceIntent.putExtra("extra_licence_path_left", driverInfo.getVehicle_license_image_0());
        licenceIntent.putExtra("extra_licence_path_right", driverInfo.getVehicle_license_image_1());
        licenceIntent.putExtra("extra_licence_type", 1);
        startActivityForResult(licenceIntent, licenceRequestCode);
    }

    private void initContent() {
        // Each field is filled only when its stored value is non-blank, so a missing value never
        // blanks what is already shown; each error hint is applied afterwards.
        if (StringUtils.isNotBlank(driverInfo.getUser_name())) {
            nameInput.setText(driverInfo.getUser_name());
            nameInput.setSelection(nameInput.getText().length());
        }
        // The name hint is posted to the view's queue, so it runs after the rest of initContent
        // has finished, unlike the other hints.
        nameInput.post(new Runnable() {
            @Override
            public void run() {
                setErrorHint(nameInput, driverInfo.getUser_name_error_message());
            }
        });
        if (StringUtils.isNotBlank(driverInfo.getPhone())) {
            phoneInput.setText(driverInfo.getPhone());
        }
        setErrorHint(phoneInput, driverInfo.getPhone_error_message());

        String plate = driverInfo.getLicense_plate_num();
        // Setting the plate through the helper splits it across province and input.
        // updatePlateStyle then styles the restored plate without the toast that
        // refreshNewEnergyState shows.
        if(StringUtils.isNotBlank(plate)){
            licenceHelper.setLicense(plate);
            updatePlateStyle();
        }
        setErrorHint(plateInput, driverInfo.getLicense_plate_num_error_message());

        // The licence label changes only when both sides are present; one image alone keeps the
        // default label.
        if (StringUtils.isNotBlank(driverInfo.getVehicle_license_image_0()) &&
                StringUtils.isNotBlank(driverInfo.getVehicle_license_image_1())) {
            licenceView.setText(uploadedText);
        }
        setErrorHint(licenceView, driverInfo.getVehicle_license_error_message());

        if (StringUtils.isNotBlank(driverInfo.getIdentity_image())) {
            identityView.setText(uploadedText);
        }
        setErrorHint(identityView, driverInfo.getIdentity_error_message());

        if (StringUtils.isNotBlank(driverInfo.getIncome_proof_image())) {
            incomeView.setText(uploadedText);
        }
        setErrorHint(incomeView, driverInfo.getIncome_proof_error_message());

    }

    @Override
    public void afterLicenseChanged(Editable s) {
        // Each edit of the plate re-checks the new-energy state.
        refreshNewEnergyState();
    }

    @Override
    public void onLicenseCityChanged(City licenseCity) {

    }

    private void refreshNewEnergyState() {
        if (licenceHelper == null) {
            return;
        }
        // 识别为新能源号牌时提示一次
        if (!isNewEnergy && VehicleUtils.isValidVehicleCode(licenceHelper.getFullLicense())) {
            isNewEnergy = true;
            ToastUtils.makeToast(this, "赞！新能源专属车牌～").show();
        } else {
            isNewEnergy = false;
        }
        // Styling is recomputed from the plate on every call, independent of isNewEnergy.
        updatePlateStyle();
    }

    private void chooseProvince() {
        Intent intent = new Intent(this, ChooseProvinceAlias.class);
        // Passes the currently shown province; the chosen alias comes back under request 4.
        intent.putExtra("extra_choosed_alias", provinceView.getText().toString());
        startActivityForResult(intent, 4);
    }

    /**
     * 更新新能源专属提示
     */
    private void updatePlateStyle() {
        if (licenceHelper == null) {
            return;
        }

        // Styling is decided by VehicleUtils.isValidVehicleCode on the full plate. True shows the
        // hint and the blue province style; false restores the default colour and background.
        boolean newEnergyPlate = VehicleUtils.isValidVehicleCode(licenceHelper.getFullLicense()) ;

        if (newEnergyPlate) {
            newEnergyHint.setVisibility(View.VISIBLE);
            provinceView.setTextColor(getResources().getColor(R.color.blue_900));
            provinceView.setBackgroundResource(R.drawable.input_input_newenergy_blue);
        } else {
            newEnergyHint.setVisibility(View.GONE);
            provinceView.setTextColor(getResources().getColor(R.color.black_200_color));
            provinceView.setBackgroundResource(R.drawable.edit_background);
        }
    }

    private void setErrorHint(TextView target, String hint) {
        // A blank hint leaves the view unchanged, including any error hint set earlier. Otherwise
        // the text is cleared and the error is shown as a hint in hintColor, with the original
        // hint and colours captured for restoring.
        if (StringUtils.isNotBlank(hint)) {
            target.setText("");
            final CharSequence hintText = target.getHint();
            final ColorStateList hintColors = target.getHintTextColors();
            target.setHintTextColor(hintColor);
            target.setHint(hint);
            // Only the name input also restores on click, and every EditText restores when it
            // gains focus. Plain TextViews such as the image labels keep the error hint.
            if (target instanceof EditText && target == nameInput) {
                target.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        target.setHintTextColor(hintColors);
                        target.setHint(hintText);
                    }
                });
            }
            if (target instanceof EditText) {
                target.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            target.setHintTextColor(hintColors);
                            target.setHint(hintText);
                        }
                    }
                });
            }
        }
    }

    private void submitDriverInfo() {
        // Validation copies the inputs into driverInfo and toasts the first problem, so a false
        // result just stops here.
        if (!validateDriverInfo()) {
            return;
        }

        TaskUtils.cancelTask(submitTask);
        submitTask = new DriverInfoSubmitTask(this, driverInfo);
        submitTask.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                // Marking the account as committed stops later drafts from being restored or saved
                // before the screen closes. A failure does nothing and leaves the form for another
                // try.
                PreferenceUtils.putBoolean(committedKey, true);
                finish();
            }

            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });
        submitTask.execute();
    }

    private boolean validateDriverInfo() {
        // Checks run in a fixed order and only the first failure is reported; for example, a blank
        // name with a bad phone shows just the name message.
        collectDriverInfo();

        String errorMsg = null;
        if (StringUtils.isBlank(driverInfo.getUser_name())) {
            errorMsg = "请填写您的姓名";
        } else if (!StringUtils.isMobileNumber(driverInfo.getPhone())) {
            errorMsg = "请填写11位手机号码";
        } else if (!licenceHelper.isLicenseComplete()) {
            errorMsg = "请输入完整的车牌号码";
        }
        else if (StringUtils.isBlank(driverInfo.getVehicle_license_image_0()) ||
                StringUtils.isBlank(driverInfo.getVehicle_license_image_1())) {
            errorMsg = "请上传车辆行驶证截图";
        } else if (StringUtils.isBlank(driverInfo.getIdentity_image())){
            errorMsg = "请上传专车司机身份证明截图";
        } else if (StringUtils.isBlank(driverInfo.getIncome_proof_image())){
            errorMsg = "请上传专车司机收入证明截图";
        }

        if (StringUtils.isNotBlank(errorMsg)) {
            ToastUtils.makeToast(this, errorMsg).show();
            return false;
        }

        return true;
    }

    private void collectDriverInfo() {
        // Image URLs are not read here; they reach driverInfo only through onActivityResult or a
        // restored object.
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        String plate = licenceHelper.getFullLicense();

        driverInfo.setUser_name(name);
        driverInfo.setPhone(phone);
        driverInfo.setLicense_plate_num(plate);
    }
}
