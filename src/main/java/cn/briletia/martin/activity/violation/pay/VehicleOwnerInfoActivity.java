/*
 * Collects a vehicle owner's name, phone, ID card number and uploaded vehicle and driver licence
 * images, and returns them to the caller as an updated IntentArgs. The IntentArgs read from the
 * intent is the shared state that every handler reads and changes. On create the views are found
 * and the args loaded, and a vehicle fetch may be started whose result is merged into the args and
 * rebound. attachSubscriptions fills name and phone from the per-user cache and binds the args to
 * the views. The ID card and licence screens report back through onActivityResult, and confirm
 * validates, caches name and phone, then either returns at once or first sends the needed
 * documents to the server.
 */
package cn.briletia.martin.activity.violation.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.RequestBinder;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.map.city.CityManager;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseClickActivity;
import cn.briletia.martin.activity.violation.vehicle.IdCardActivity;
import cn.briletia.martin.activity.violation.vehicle.OneImageLicenceActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.User;
import cn.briletia.martin.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.repo.PaySuccessConfig;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.task.request.AddVehicleTask2;
import cn.briletia.martin.task.request.VehicleInfoTask;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.io.Serializable;
import java.util.List;

public class VehicleOwnerInfoActivity extends BaseClickActivity {

    /**
     * The containers and dividers are shown or hidden together per document in bindIntentArgs, so
     * a document that is not needed takes up no row.
     */
    private EditText nameInput;
    EditText phoneInput;
    private TextView vehicleLicenseText;
    private TextView idCardText;
    private View idCardContainer;
    private View vehicleLicenseContainer;
    private View vehicleLicenseDivider;
    private View idCardDivider;
    private View driveLicenseContainer;
    private View driveLicenseDivider;
    private TextView driveLicenseText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_owner_info;
    }
    /**
     * Must run before loadIntentArgs, because the vehicle fetch that loadIntentArgs may start
     * binds into these views from its callback.
     */
    private void initViews() {
        setTitle("车主信息");
        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone);
        vehicleLicenseText = (TextView) findViewById(R.id.tv_vehicle_license);
        idCardText = (TextView) findViewById(R.id.tv_id_card);
        idCardContainer = findViewById(R.id.id_card_container);
        vehicleLicenseContainer = findViewById(R.id.tv_vehicle_license_container);
        vehicleLicenseDivider = findViewById(R.id.vehicle_license_top_divider);
        idCardDivider = findViewById(R.id.id_card_top_divider);
        driveLicenseContainer = findViewById(R.id.drive_license_container);
        driveLicenseDivider = findViewById(R.id.driver_license_top_divider);
        driveLicenseText = (TextView) findViewById(R.id.tv_drive_license);


        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String text = phoneInput.getText().toString();
                    if (text.length() > 3) {
                        phoneInput.setText(text.substring(0, 3) + "********");
                        phoneInput.setSelection(3);
                    }
                }
            }
        });
        // nameInput shares the listener only nominally: the listener returns at once for any view
        // but phoneInput.
        nameInput.setOnFocusChangeListener(focusChangeListener);
        phoneInput.setOnFocusChangeListener(focusChangeListener);
    }

    /**
     * The field shows a formatted phone while unfocused, so the raw number lives in intentArgs;
     * focus swaps the raw number in for editing and blur stores the typed text back before
     * formatting it again.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v != phoneInput) {
                return;
            }
            // 编辑时显示完整号码，离开时保存并格式化显示
            if (hasFocus) {
                String phone = intentArgs.getPhone();
                if (StringUtils2.isNotEmpty(phone)) {
                    phoneInput.setText(phone);
                    phoneInput.setSelection(phone.length());
                }
            } else {
                // Whatever is typed is stored, even if empty, so clearing the field clears the
                // stored phone and validateInput will then reject it.
                intentArgs.setPhone(phoneInput.getText().toString());
                if (StringUtils2.isNotEmpty(intentArgs.getPhone())) {
                    phoneInput.setText(StringUtils2.formatPhoneNumber(intentArgs.getPhone()));
                }
            }
        }
    };
    /**
     * Views first, then args, since bindIntentArgs and the vehicle fetch callback both use the
     * views and intentArgs.
     */
    @Override
    public void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        initViews();
        loadIntentArgs();
    }

    @Override
    public void attachSubscriptions(List<Result> results) {
        super.attachSubscriptions(results);
        fillUserInfoFromCache();
        bindIntentArgs();
    }

    @Override
    public RequestBinder createRequestBinder() {
        return RequestBinder.create()
                .add(UserRepository.getInstance().getLoadTask())
                .add(PaySuccessConfig.getInstance().getLoadTask())
                .add(VehicleRepository.getInstance().getLoadTask());
    }

    @Override
    protected boolean isBackEnabled() {
        return false;
    }

    @Override
    public void _onClick(View v) {
        // Request codes 0, 1 and 2 here must match the branches in onActivityResult for the ID
        // card, vehicle licence and driver licence screens.
        switch (v.getId()) {
            case R.id.tv_id_card:
                Intent intent = new Intent(this, IdCardActivity.class);
                intent.putExtra("extra_id_card", intentArgs.getIdCard());
                startActivityForResult(intent, 0);
                break;
            case R.id.btn_sure:
                onConfirmClicked();
                break;
            case R.id.tv_vehicle_license:
                Intent intent2 = new Intent(this, OneImageLicenceActivity.class);
                // The picker only gets a flag saying whether the server reported an error, not the
                // message itself, plus the current image so it can show it.
                intent2.putExtra("extra_licence_error", StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseErrorMessage()));
                intent2.putExtra("extra_vehicle_licence_path", intentArgs.getVehicleLicenseUrlLeft());
                intent2.putExtra("extra_licence_type", 1);
                startActivityForResult(intent2, 1);
                break;
            case R.id.tv_drive_license:
                Intent intent3 = new Intent(this, OneImageLicenceActivity.class);
                intent3.putExtra("extra_licence_error", StringUtils2.isNotEmpty(intentArgs.getDriveLicenseErrorMessage()));
                intent3.putExtra("extra_licence_type", 2);
                intent3.putExtra("extra_driver_licence_right_path", intentArgs.getDriverLicenseImage());
                startActivityForResult(intent3, 2);
                break;
            default:
                super._onClick(v);
                break;
        }
    }

    /**
     * Name and phone are cached per user id; a cached value fills a field only when the caller
     * passed nothing for it.
     */
    private void fillUserInfoFromCache() {
        String userId = UserRepository.getInstance().getUserId();
        final ViolationPaymentActivity.UserNamePhone userNamePhone = PaySuccessConfig.getInstance().getUserNamePhone(userId);
        if (userNamePhone != null) {
            if (StringUtils2.isEmpty(intentArgs.getName())) {
                intentArgs.setName(userNamePhone.getName());
            }
            if (StringUtils2.isEmpty(intentArgs.getPhone())) {
                intentArgs.setPhone(userNamePhone.getPhoneNum());
            }
        }
        // The logged-in user's phone is a fallback whenever no phone was passed in or cached.
        if (StringUtils2.isEmpty(intentArgs.getPhone()) && UserRepository.getInstance().isLoggedIn()) {
            User user = UserRepository.getInstance().getUser();
            intentArgs.setPhone(user.getUser_phone());
        }
    }

    /**
     * Saved under the current user id so the next fillUserInfoFromCache for the same user finds
     * it.
     */
    private void cacheUserNamePhone(String name, String phone) {
        ViolationPaymentActivity.UserNamePhone userNamePhone = new ViolationPaymentActivity.UserNamePhone(name, phone);
        String userId = UserRepository.getInstance().getUserId();
        PaySuccessConfig.getInstance().saveUserNamePhone(userId, userNamePhone);
    }

    /**
     * Serializable carrier passed in under "extra_vehicle_owner_info" and sent back under
     * "extra_out_vehicle_owner_info"; vehicleId starts at -1 until a caller or the server sets it.
     */
    public static class IntentArgs implements Serializable {
        private static final long serialVersionUID = -6781609155006137170L;

        private boolean isHasBlockedOrder;
        private boolean isNeedIdCard;
        private boolean isNeedVehicleLicense;
        private boolean isNeedDriverLicense;
        private int vehicleId = -1;
        private String name;
        private String phone;

        private String idCardErrorMessage;
        private String vehicleLicenseErrorMessage;
        private String driveLicenseErrorMessage;

        private String idCard;
        private String vehicleLicenseUrlLeft;
        private String driverLicenseImage;

        private boolean isFromViolationPayment = false;
        private boolean isRequiredVehicleInfo;


        public IntentArgs() {
        }

        /**
         * True when the server sent an error for the image or none is set; for example a stored
         * image with an error message still counts as an error.
         */
        public boolean vehicleLicenseError() {
            return StringUtils2.isNotEmpty(vehicleLicenseErrorMessage) || StringUtils2.isEmpty(vehicleLicenseUrlLeft);
        }

        public boolean driverLicenseError() {
            return StringUtils2.isNotEmpty(driveLicenseErrorMessage) || StringUtils2.isEmpty(driverLicenseImage);
        }

        /**
         * Fails both on a server error and on a number that StringUtils2.isValidIdCard rejects, so
         * an empty or malformed number blocks confirm.
         */
        public boolean idCardError() {
            return StringUtils2.isNotEmpty(idCardErrorMessage) || !StringUtils2.isValidIdCard(idCard);
        }

        /**
         * Document values are overwritten only when the server has a usable one, so a value
         * already chosen survives an empty server field; error messages are always replaced,
         * possibly with null.
         */
        public void updateFromVehicle(Vehicle vehicle) {
            if (StringUtils2.isValidIdCard(vehicle.getIdentity_card())) {
                idCard = vehicle.getIdentity_card();
            }
            if (StringUtils2.isNotEmpty(vehicle.getVehicle_license_image_0())) {
                vehicleLicenseUrlLeft = vehicle.getVehicle_license_image_0();
            }
            if (StringUtils2.isNotEmpty(vehicle.getDrive_license_image())) {
                driverLicenseImage = vehicle.getDrive_license_image();
            }
            idCardErrorMessage = vehicle.getIdentity_card_error_message();
            vehicleLicenseErrorMessage = vehicle.getVehicle_license_image_error_message();
            driveLicenseErrorMessage = vehicle.getDrive_license_image_error_message();
            // 如果是外层传入的，确保不会被覆盖为-1
            if (vehicle.getVehicle_id() != -1) {
                vehicleId = vehicle.getVehicle_id();
            }
            isHasBlockedOrder = vehicle.isHas_blocked_order();
            // Any status other than 3 marks the document as needed, which shows its row and makes
            // validateInput check it.
            isNeedVehicleLicense = vehicle.getVehicle_license_image_status() != 3;
            isNeedIdCard = vehicle.getIdentity_card_status() != 3;
            isNeedDriverLicense = vehicle.getDrive_license_image_status() != 3;
        }


        public boolean isFromViolationPayment() {
            return isFromViolationPayment;
        }

        public void setFromViolationPayment(boolean fromViolationPayment) {
            isFromViolationPayment = fromViolationPayment;
        }

        public boolean isRequiredVehicleInfo() {
            return isRequiredVehicleInfo;
        }

        public void setIsRequiredVehicleInfo(boolean isRequiredVehicleInfo) {
            this.isRequiredVehicleInfo = isRequiredVehicleInfo;
        }

        public String getIdCardErrorMessage() {
            return idCardErrorMessage;
        }

        public void setIdCardErrorMessage(String idCardErrorMessage) {
            this.idCardErrorMessage = idCardErrorMessage;
        }

        public int getVehicleId() {
            return vehicleId;
        }

        public void setVehicleId(int vehicleId) {
            this.vehicleId = vehicleId;
        }

        public boolean isNeedVehicleLicense() {
            return isNeedVehicleLicense;
        }

        public void setIsNeedVehicleLicense(boolean isNeedVehicleLicense) {
            this.isNeedVehicleLicense = isNeedVehicleLicense;
        }

        public boolean isNeedIdCard() {
            return isNeedIdCard;
        }

        public void setIsNeedIdCard(boolean isNeedIdCard) {
            this.isNeedIdCard = isNeedIdCard;
        }

        public boolean isHasBlockedOrder() {
            return isHasBlockedOrder;
        }

        public void setIsHasBlockedOrder(boolean isHasBlockedOrder) {
            this.isHasBlockedOrder = isHasBlockedOrder;
        }

        public String getVehicleLicenseErrorMessage() {
            return vehicleLicenseErrorMessage;
        }

        public void setVehicleLicenseErrorMessage(String vehicleLicenseErrorMessage) {
            this.vehicleLicenseErrorMessage = vehicleLicenseErrorMessage;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getIdCard() {
            return idCard;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public String getVehicleLicenseUrlLeft() {
            return vehicleLicenseUrlLeft;
        }

        public void setVehicleLicenseUrlLeft(String vehicleLicenseUrlLeft) {
            this.vehicleLicenseUrlLeft = vehicleLicenseUrlLeft;
        }

        public void setNeedDriverLicense(boolean isNeedDriverLicense) {
            this.isNeedDriverLicense = isNeedDriverLicense;
        }

        public boolean isNeedDriverLicense() {
            return isNeedDriverLicense;
        }

        public String getDriveLicenseErrorMessage() {
            return driveLicenseErrorMessage;
        }

        public void setDriveLicenseErrorMessage(String driveLicenseErrorMessage) {
            this.driveLicenseErrorMessage = driveLicenseErrorMessage;
        }

        public String getDriverLicenseImage() {
            return driverLicenseImage;
        }

        public void setDriverLicenseImage(String driverLicenseImage) {
            this.driverLicenseImage = driverLicenseImage;
        }
    }

    /**
     * Shared state read by nearly every method here; it stays null until loadIntentArgs runs.
     */
    IntentArgs intentArgs;

    private void loadIntentArgs() {
        intentArgs = (IntentArgs) getIntent().getSerializableExtra("extra_vehicle_owner_info");

        int vehicleId = intentArgs.getVehicleId();
        // The server is asked for the vehicle only when the caller did not come from violation
        // payment and asked for vehicle info; otherwise the args are used as passed.
        if (!intentArgs.isFromViolationPayment() && intentArgs.isRequiredVehicleInfo()) {
            requestVehicleInfo(vehicleId);
        }
    }

    private void requestVehicleInfo(int vehicleId) {
        int cityId = CityManager.getInstance().getCurrentCity().getId();
        VehicleInfoTask task = new VehicleInfoTask(this, vehicleId, cityId);
        task.setShowLoading(true);
        task.setShowErrorToast(true);
        task.setCallback(new VehicleInfoTask.VehicleInfoResponseListener() {
            @Override
            public void onResult(Vehicle vehicle) {
                VehicleRepository.getInstance().saveVehicle(vehicle);
                intentArgs.updateFromVehicle(vehicle);
                bindIntentArgs();
            }

            @Override
            public void onError(String message) {
                // A failed fetch shows a dialog whose button sends the user back to the violation
                // tab, since the form cannot be filled without the vehicle data.
                showNoticeDialog(message, true);
            }
        });
        task.execute();
    }

    final void bindIntentArgs() {
        // The notice is shown on each bind that meets the condition, including the rebind after a
        // fetch.
        if (intentArgs.isHasBlockedOrder() && !intentArgs.isFromViolationPayment()) {
            showNoticeDialog("重新上传车主信息后，我们会为您重新办理违章，无需再次提交订单哦~", false);
        }
        // 姓名
        String name = intentArgs.getName();
        // The name field gets focus; when a name is already present the cursor goes to its end and
        // the soft keyboard starts hidden.
        nameInput.requestFocus();
        if (StringUtils2.isNotEmpty(name)) {
            nameInput.setText(name);
            nameInput.setSelection(name.length());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // 电话
        if (StringUtils2.isNotEmpty(intentArgs.getPhone())) {
            phoneInput.setText(StringUtils2.formatPhoneNumber(intentArgs.getPhone()));
        }
        // 行驶证
        if (intentArgs.isNeedVehicleLicense()) {
            if (StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseErrorMessage())) {
                setColoredText(vehicleLicenseText, intentArgs.getVehicleLicenseErrorMessage(), 0xFFFF5A5A);
            } else if (StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseUrlLeft())) {
                setColoredText(vehicleLicenseText, "已上传车主行驶证", 0xFF333333);
            }
        }
        vehicleLicenseContainer.setVisibility(intentArgs.isNeedVehicleLicense() ? View.VISIBLE : View.GONE);
        vehicleLicenseDivider.setVisibility(intentArgs.isNeedVehicleLicense() ? View.VISIBLE : View.GONE);
        //身份证
        if (intentArgs.isNeedIdCard()) {
            String idCardText = intentArgs.getIdCard();
            String idCardError = intentArgs.getIdCardErrorMessage();
            if (StringUtils2.isNotEmpty(idCardError)) {
                setColoredText(this.idCardText, idCardError, 0xFFFF5A5A);
            } else if (StringUtils2.isNotEmpty(idCardText)) {
                int color = 0xFF333333;
                // A valid number is shown formatted in dark text, while an invalid one is shown as
                // typed in red so the user sees what to correct.
                if (StringUtils2.isValidIdCard(idCardText)) {
                    idCardText = StringUtils2.formatIdCard(idCardText);
                } else {
                    color = 0xFFFF5A5A;
                }
                setColoredText(this.idCardText, idCardText, color);
            }
        }
        idCardContainer.setVisibility(intentArgs.isNeedIdCard() ? View.VISIBLE : View.GONE);
        idCardDivider.setVisibility(intentArgs.isNeedIdCard() ? View.VISIBLE : View.GONE);

        /** Drive licence */
        if (intentArgs.isNeedDriverLicense()) {
            if (StringUtils2.isNotEmpty(intentArgs.getDriveLicenseErrorMessage())) {
                setColoredText(driveLicenseText, intentArgs.getDriveLicenseErrorMessage(), 0xFFFF5A5A);
            } else if (StringUtils2.isNotEmpty(intentArgs.getDriverLicenseImage())) {
                setColoredText(driveLicenseText, getString(R.string.driver_licence_uploaded), 0xFF333333);
            }
        }
        driveLicenseContainer.setVisibility(intentArgs.isNeedDriverLicense() ? View.VISIBLE : View.GONE);
        driveLicenseDivider.setVisibility(intentArgs.isNeedDriverLicense() ? View.VISIBLE : View.GONE);
    }

    final void returnToViolationTab() {
        // Clears the task and reopens MainActivity on the violation tab, so back cannot return to
        // this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("extra_tab_index", "tag_violation");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * When finish is true the button leaves for the violation tab; otherwise it only dismisses the
     * notice.
     */
    private void showNoticeDialog(String message, final boolean finish) {
        MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
        builder.setTitle("注意")
                .setMessage(message)
                .setPositiveButton("我知道了", new MessageDialog.AlertDialogBuilder.AlertDialogListener() {
                    @Override
                    public void onClick(boolean check) {
                        if (finish) {
                            returnToViolationTab();
                        }
                    }
                });
        builder.show();
    }

    /**
     * The name is read again from the field so late edits reach the result; the phone comes from
     * intentArgs, where the focus listener and validateInput keep it.
     */
    final void submitOwnerInfoResult() {
        Intent intent = new Intent();
        String name = this.nameInput.getText().toString();
        intentArgs.setName(name);
        intent.putExtra("extra_out_vehicle_owner_info", intentArgs);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * When no document is needed nothing goes to the server and the args are returned at once.
     */
    private void onConfirmClicked() {
        if (validateInput()) {
            if (!intentArgs.isNeedVehicleLicense()
                    && !intentArgs.isNeedIdCard()
                    && !intentArgs.isNeedDriverLicense()) {
                submitOwnerInfoResult();
            } else {
                submitVehicleInfo();
            }
        }
    }

    /**
     * 校验输入的车主信息

     * @return 是否通过校验
     */
    private boolean validateInput() {
        String name = nameInput.getText().toString();
        intentArgs.setName(name);
        // While the phone field has focus its text is raw and not yet stored, so it is copied
        // here; unfocused, the field shows the formatted number and the stored value is used
        // instead.
        if (phoneInput.hasFocus()) {
            String phone = phoneInput.getText().toString();
            intentArgs.setPhone(phone);
        }

        String error = null;
        // Checks run in order name, phone, ID card, vehicle licence, driver licence, and only the
        // first failure is shown.
        if (StringUtils2.isEmpty(intentArgs.getName())) {
            error = "请填写您的姓名";
        } else if (!StringUtils2.isValidPhoneNumber(intentArgs.getPhone())) {
            error = "请填写11位手机号码";
        } else if (intentArgs.isNeedIdCard() && intentArgs.idCardError()) {
            error = "请填写行驶证中所有人身份证号";
        } else if (intentArgs.isNeedVehicleLicense() && intentArgs.vehicleLicenseError()) {
            error = "请上传车辆行驶证照片";
        } else if (intentArgs.isNeedDriverLicense() && intentArgs.driverLicenseError()) {
            error = "请上传驾驶证照片";
        }
        if (StringUtils2.isNotEmpty(error)) {
            ToastUtils.makeText(this, error).show();
            return false;
        } else {
            // Name and phone are cached only after all checks pass, so a failed confirm leaves the
            // cache as it was.
            cacheUserNamePhone(intentArgs.getName(), intentArgs.getPhone());
            return true;
        }
    }

    /**
     * 提交车辆信息
     */
    private void submitVehicleInfo() {
        final AddVehicleRequest request = new AddVehicleRequest();
        final Vehicle vehicle = VehicleRepository.getInstance().getVehicle(intentArgs.getVehicleId());
        if (intentArgs.isNeedVehicleLicense()) {
            request.setVehicle_license_image_0(intentArgs.getVehicleLicenseUrlLeft());
            if (vehicle != null) {
                vehicle.setVehicle_license_image_0(intentArgs.getVehicleLicenseUrlLeft());
                vehicle.setVehicle_license_image_status(0);
            }
        }
        if (intentArgs.isNeedIdCard()) {
            request.setIdentity_card(intentArgs.getIdCard());
            if (vehicle != null) {
                vehicle.setIdentity_card(intentArgs.getIdCard());
                vehicle.setIdentity_card_status(0);
            }
        }
        if (intentArgs.isNeedDriverLicense()) {
            request.setDrive_license_image(intentArgs.getDriverLicenseImage());
            if (vehicle != null) {
                vehicle.setDrive_license_image(intentArgs.getDriverLicenseImage());
                vehicle.setDrive_license_image_status(0);
            }
        }

        // The update targets intentArgs.getVehicleId(), which is -1 when neither the caller nor
        // the server set an id.
        AddVehicleTask2 task = new AddVehicleTask2(this, ApiRequests.updateVehicle(intentArgs.getVehicleId(), request));
        task.setCallback(new AddVehicleTask2.AddVehicleResponseListener() {
            @Override
            public void onSuccess() {
                if (vehicle != null) {
                    VehicleRepository.getInstance().saveVehicle(vehicle);
                }
                // The args are returned only from the success callback, so the screen stays open
                // when the update does not succeed.
                submitOwnerInfoResult();
            }
        });
        task.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch updates the args and label only when the returned value differs from the
        // current one, and clears that document's server error message so it is no longer flagged.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                String result = data.getStringExtra("extra_id_card");
                // Any non-null result is accepted here, while the driver licence branch also
                // ignores an empty result.
                if (result != null && !result.equals(intentArgs.getIdCard())) {
                    intentArgs.setIdCardErrorMessage(null);
                    intentArgs.setIdCard(result);
                    setColoredText(idCardText,
                            StringUtils2.formatIdCard(result),
                            0xFF333333);
                }
            } else if (requestCode == 1) {
                String result = data.getStringExtra("extra_out_vehicle_licence_url");
                boolean hasChange = result != null && !result.equals(intentArgs.getVehicleLicenseUrlLeft());
                if (hasChange) {
                    intentArgs.setVehicleLicenseUrlLeft(result);
                    intentArgs.setVehicleLicenseErrorMessage(null);
                    setColoredText(vehicleLicenseText,
                            "已上传车主行驶证",
                            0xFF333333);
                }
            } else if (requestCode == 2) {
                String result = data.getStringExtra("extra_out_driver_licence_right_url");
                boolean hasChange = StringUtils2.isNotEmpty(result) && !result.equals(intentArgs.getDriverLicenseImage());
                if (hasChange) {
                    intentArgs.setDriverLicenseImage(result);
                    intentArgs.setDriveLicenseErrorMessage(null);
                    setColoredText(driveLicenseText,
                            getString(R.string.driver_licence_uploaded),
                            0xFF333333);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Plain and full-width commas become line breaks, so a message with several parts is shown one
     * per line.
     */
    private void setColoredText(TextView textView, CharSequence text, int color) {
        textView.setText(text.toString().replace(",", "\n").replace("，", "\n"));
        textView.setTextColor(color);
    }


}
