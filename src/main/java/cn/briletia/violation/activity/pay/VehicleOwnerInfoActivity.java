/*
 * Collects the owner details that handling a vehicle's violations needs: name, phone, ID card,
 * vehicle licence image, driver licence image, document number and licence bar code. They go back
 * to the caller as an activity result, or to the server. _onCreate binds the views and reads an
 * IntentArgs extra, and may fetch the vehicle from the server, which re-renders the screen. Once
 * the init jobs finish, saved name and phone fill any blanks and initContent draws each row.
 * IntentArgs holds the full values shared by every step, while the edit texts may show masked
 * copies. Sub-screens report back through onActivityResult using request codes 0 to 3.
 */
package cn.briletia.violation.activity.pay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import app.violation.vehicle.task.ModifyVehicleTask;
import app.violation.vehicle.task.ViolationListTask;
import app.vehicle.manager.VehicleManager;
import app.vehicle.manager.ViolationRepo;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.Result;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseFrameActivity2;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.MartinStringUtils;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.ImageResDialog;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.activity.vehicle.IdCardActivity;
import cn.briletia.violation.activity.vehicle.OneImageLicenceActivity;
import cn.briletia.violation.model.beans.violation.vehicle.EditOwnerInfoRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.FinalVehicleEvent;
import cn.briletia.violation.mvp.presenter.InputDriverLicenseBarCodeActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;

public class VehicleOwnerInfoActivity extends BaseFrameActivity2 {
    /**
     * Key of the IntentArgs extra that loadIntentArgs reads. Callers must put an IntentArgs under
     * this key, because the value is cast and used at once.
     */
    public static final String EXTRA_VEHICLE_OWNER_INFO = "extra_vehicle_owner_info";
    /**
     * Key under which finishWithResult returns the edited IntentArgs to the caller.
     */
    public static final String EXTRA_OUT_VEHICLE_OWNER_INFO = "extra_out_vehicle_owner_info";
    /**
     * Result flag. It is true only when the caller of finishWithResult asked for the point check
     * and violationPoints is non-zero.
     */
    public static final String EXTRA_IS_NEED_CHECK_LICENSE_POINT = "extra_is_need_check_license_point";
    private TextView vehicleLicenseMessage;
    private TextView idCardMessage;
    private View idCardIcon;
    private View vehicleLicenseRow;
    private View idCardRow;
    private View driverLicenseRow;
    private View driverLicenseIcon;
    private View driveLicenseIdRow;
    private View documentNumRow;
    private View documentNumIcon;
    private View driveLicenseIdIcon;
    private EditText idCardEdit;
    private EditText documentNumEdit;
    private TextView driverLicenseMessage;
    private View barCodeRow;
    private View barCodeIcon;
    private View vehicleLicenseIcon;
    private TextView barCodeMessage;
    private EditText nameEdit;
    private EditText phoneEdit;
    /**
     * Holds the full, unmasked values. The phone, ID and document edit texts often show masked
     * text, so validation and submission read from here and not from those views.
     */
    private IntentArgs intentArgs;
    /**
     * Set once submit passes validation. After that, onBackPressed still returns the arguments as
     * a result, even if the upload never finished.
     */
    private boolean pendingSubmit = false;
    /**
     * Built on the first showPointsDialog call and reused afterwards, so its message keeps the
     * point count read at that first build.
     */
    private MessageDialog confirmDialog;

    /**
     * One listener is shared by the name, phone, ID and document fields. When a field gains focus
     * it shows the full stored value. When it loses focus, the typed text is copied into
     * intentArgs and the view is masked if the text passes its format check. So intentArgs gets a
     * field's value only when the field loses focus, or from validateInput while it still has
     * focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == phoneEdit) {
                if (hasFocus) {
                    // 展示完整手机号码
                    if (StringUtils.isNotBlank(intentArgs.getPhone())) {
                        phoneEdit.setText(intentArgs.getPhone());
                    }
                } else {
                    // 手机号打码
                    String inputText = phoneEdit.getText().toString();
                    // The value is stored before masking, so intentArgs keeps the raw digits. If
                    // the text is not a valid mobile number it stays unmasked, so the user can see
                    // what to fix.
                    intentArgs.setPhone(inputText);
                    if (StringUtils.isMobileNumber(inputText)) {
                        phoneEdit.setText(MartinStringUtils.maskMobile(inputText));
                    }
                }
            } else if (v == idCardEdit) {
                if (hasFocus) {
                    // 展示完整身份证
                    resetDriveLicenseError();
                    if (StringUtils.isNotBlank(intentArgs.getIdCard())) {
                        idCardEdit.setText(intentArgs.getIdCard());
                    }
                } else {
                    String inputText = idCardEdit.getText().toString();
                    intentArgs.setIdCard(inputText);
                    if (MartinStringUtils.isValidIdCard(inputText)) {
                        idCardEdit.setText(MartinStringUtils.maskIdCard(inputText));
                    }

                }
            } else if (v == documentNumEdit) {
                if (hasFocus) {
                    // 展示documentNumber
                    resetDriveLicenseError();
                    if (StringUtils.isNotBlank(intentArgs.getDocumentNum())) {
                        documentNumEdit.setText(intentArgs.getDocumentNum());
                    }
                } else {
                    String inputText = documentNumEdit.getText().toString();
                    intentArgs.setDocumentNum(inputText);
                    // Any non-blank text is passed to the mask, but maskDocumentNum changes only
                    // 12-character values. Other lengths stay readable.
                    if (StringUtils.isNotBlank(inputText)) {
                        documentNumEdit.setText(maskDocumentNum(inputText));
                    }
                }
            }

            // Puts the cursor at the end, so typing continues after the full value that was just
            // restored.
            if (hasFocus) {
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    editText.setSelection(editText.getText().length());
                }
            }
        }
    };

    /**
     * Acts only while the status error flag is set. It clears the flag and rewrites both the ID
     * and document edit texts in masked form with the normal color. Later focus changes then leave
     * the text alone.
     */
    private void resetDriveLicenseError() {
        if (intentArgs.isDriveLicenseStatusError()) {
            intentArgs.setDriveLicenseStatusError(false);
            showMessage(idCardEdit, MartinStringUtils.maskIdCard(intentArgs.getIdCard()), 0xFF333333);
            showMessage(documentNumEdit, maskDocumentNum(intentArgs.getDocumentNum()), 0xFF333333);
        }
    }

    /**
     * The fetch runs only when this screen was not opened from violation payment and the caller
     * asked for vehicle info. Its success callback calls initContent a second time with the server
     * data.
     */
    private void loadIntentArgs() {
        intentArgs = (IntentArgs) getIntent().getSerializableExtra(EXTRA_VEHICLE_OWNER_INFO);
        int vid = intentArgs.getVehicleId();

        if (!intentArgs.isFromViolationPayment() && intentArgs.isRequiredVehicleInfo()) {
            fetchVehicleInfo(vid);
        }
    }

    /**
     * Only fills the blank name and phone, so values passed in by the caller win over saved ones.
     * The account phone is a fallback whenever no phone was passed in or saved.
     */
    private void fillUserInfo() {
        // Saved name and phone are stored per account key, so each account gets its own defaults.
        String accountKey = AccountManager.getInstance().getAccountKey();
        ViolationPaymentActivity.UserNamePhone userNamePhone = ViolationRepo.getInstance().getSavedUserNamePhone(accountKey);
        if (userNamePhone != null) {
            if (StringUtils.isBlank(intentArgs.getName())) {
                intentArgs.setName(userNamePhone.getName());
            }

            if (StringUtils.isBlank(intentArgs.getPhone())) {
                intentArgs.setPhone(userNamePhone.getPhoneNum());
            }
        }
        // This fallback is checked last. It applies only when neither the caller nor the saved
        // store gave a phone, and only for a logged-in user.
        if (StringUtils.isBlank(intentArgs.getPhone())) {
            if (AccountManager.getInstance().isLoggedIn()) {
                User user = AccountManager.getInstance().getUser();
                intentArgs.setPhone(user.getUser_phone());
            }
        }
    }

    /**
     * Copies the current text into intentArgs first. Name is always copied. Phone, ID and document
     * are copied only if focused, because an unfocused field may hold masked text and already gave
     * its value on focus loss. Then the checks run in a fixed order, and only the first failure is
     * shown as a toast. On success the name and phone are saved as next time's defaults.
     */
    private boolean validateInput() {
        final String name = nameEdit.getText().toString();
        intentArgs.setName(name);

        if (phoneEdit.hasFocus()) {
            final String phone = phoneEdit.getText().toString();
            intentArgs.setPhone(phone);
        }
        if (idCardEdit.hasFocus()) {
            final String idCard = idCardEdit.getText().toString();
            intentArgs.setIdCard(idCard);
        }

        if (documentNumEdit.hasFocus()) {
            final String documentNum = documentNumEdit.getText().toString();
            intentArgs.setDocumentNum(documentNum);
        }

        String error = null;
        // The first match wins. For example, a blank name together with an invalid phone shows
        // only the empty-name message.
        if (StringUtils.isBlank(intentArgs.getName())) {
            error = getString(R.string.owner_name_empty);
        } else if (!StringUtils.isMobileNumber(intentArgs.getPhone())) {
            error = getString(R.string.phone_invalid);
        } else if (intentArgs.isNeedIdCard() && intentArgs.idCardError()) {
            error = getString(R.string.id_card_invalid);
        } else if (intentArgs.isNeedVehicleLicense() && intentArgs.vehicleLicenseError()) {
            error = getString(R.string.vehicle_licence_invalid);
        } else if (intentArgs.isNeedDriverLicense() && intentArgs.driverLicenseError()) {
            error = getString(R.string.driver_licence_invalid);
        } else if (intentArgs.isNeedDriveLicensId() && intentArgs.idCardError()) {
            error = getString(R.string.drive_licence_id_invalid);
        } else if (intentArgs.isNeedDocumentNum() && intentArgs.isDocumentNumError()) {
            error = getString(R.string.document_num_invalid);
        } else if (intentArgs.isNeedDriverLicenseBarCode() && intentArgs.isInputDriverLicenseBarCodeError()) {
            error = getString(R.string.bar_code_invalid);
        }
        if (StringUtils.isNotBlank(error)) {
            ToastUtils.makeText(this, error).show();
            return false;
        }
        // Saved only after every check passes, so rejected input never becomes the default.
        saveUserNamePhone(intentArgs.getName(), intentArgs.getPhone());
        return true;
    }

    /**
     * Only sets the result. Each caller calls finish itself, either directly or from a dialog
     * button. The name is read again from the view, so edits made after validation still count.
     */
    private void finishWithResult(boolean checkPoints) {
        Intent intent = new Intent();

        final String name = nameEdit.getText().toString();
        intentArgs.setName(name);
        // For example, violationPoints 6 with checkPoints true gives true. violationPoints 0 gives
        // false whatever checkPoints is.
        intent.putExtra(EXTRA_IS_NEED_CHECK_LICENSE_POINT, intentArgs.getViolationPoints() != 0 && checkPoints);
        intent.putExtra(EXTRA_OUT_VEHICLE_OWNER_INFO, intentArgs);
        setResult(RESULT_OK, intent);
    }

    /**
     * Queries with the current city id, and the task shows its own progress and error messages. On
     * success the returned vehicle is merged into intentArgs and the content is redrawn. On
     * failure the user is sent back to the main screen.
     */
    private void fetchVehicleInfo(int vehicleId) {
        int cid = LocationManager2.getInstance().getCurrentCity().getId();
        final ViolationListTask vlt = new ViolationListTask(this, vehicleId, cid);
        vlt.setShowProgress(true);
        vlt.setShowErrorMessage(true);
        vlt.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                Vehicle vehicle = (Vehicle) vlt.getResult();
                if (vehicle != null) {
                    // Images, ID, document and bar code are overwritten only by non-blank or valid
                    // server values. The error messages and need-flags are always replaced.
                    intentArgs.updateFromVehicle(vehicle);
                    initContent();
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {
                backToMain();
                finish();
            }

        });
        vlt.execute();
    }

    private void saveUserNamePhone(String name, String phone) {
        ViolationPaymentActivity.UserNamePhone info = new ViolationPaymentActivity.UserNamePhone(name, phone);
        String accountKey = AccountManager.getInstance().getAccountKey();
        ViolationRepo.getInstance().saveUserNamePhone(accountKey, info);
    }

    /**
     * Turns both ASCII and full-width commas into line breaks. For example, "a,b，c" shows as three
     * lines. Null text clears the view.
     */
    private void showMessage(TextView view, CharSequence text, int color) {
        view.setText(text == null ? null : text.toString().replace(",", "\n").replace("，", "\n"));
        view.setTextColor(color);
    }

    private void setViewVisible(View view, boolean isVisible) {
        // A missing view is skipped, so rows left out of a layout don't crash the visibility
        // updates.
        if (view == null) return;
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void setViewsVisible(boolean isVisible, View... views) {
        if (views == null || views.length == 0) return;
        for (View view : views)
            setViewVisible(view, isVisible);
    }

    private void showNoticeDialog() {
        ImageResDialog dialog = new ImageResDialog(this);
        dialog.setImageRes(R.drawable.owner_notice_image);
        dialog.show();
    }

    private void showOtherNoticeDialog() {
        ImageResDialog dialog = new ImageResDialog(this);
        dialog.setImageRes(R.drawable.owner_other_notice_image);
        dialog.show();
    }

    /**
     * Callers set the result before showing this dialog, so its button only has to finish. The
     * message is built as HTML, so the warning text and the point count are highlighted.
     */
    private void showPointsDialog() {
        if (confirmDialog == null) {
            confirmDialog = new MessageDialog.Builder(this).setTitle("提 示")
                    .setMessage(Html.fromHtml("扣分缴费只有<font color='#ff5a5a'>车主本人驾驶证</font>才可办理<br/>本次缴费将会扣除<font color='#ff5a5a'>车主本人驾驶证" + intentArgs.getViolationPoints() + "</font>分"))
                    .setPositiveButton("确认提交", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
        }
        confirmDialog.show();
    }

    /**
     * With finiseOnConfirm true, confirming returns the arguments without the point-check flag and
     * closes the screen. With false, the dialog only informs the user.
     */
    private void showTipDialog(String message, final boolean finiseOnConfirm) {
        AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
        builder.setTitle2("注意").setMessage(message).setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (finiseOnConfirm) {
                    finishWithResult(false);
                    finish();
                }
            }
        });
        builder.show();
    }

    /**
     * Returns the arguments without calling the server when the vehicle licence, ID card and
     * driver licence are all not needed and there is no points violation. For example, if only a
     * phone change is needed, the screen closes at once. Only these four flags decide this.
     */
    private void submit() {
        if (validateInput()) {
            pendingSubmit = true;
            if (!intentArgs.isNeedVehicleLicense() && !intentArgs.isNeedIdCard() && !intentArgs.isNeedDriverLicense() && !intentArgs.isContainPointsViolation()) {
                finishWithResult(false);
                finish();
            } else {
                submitOwnerInfo();
            }
        }
    }

    /**
     * Brings back an existing MainActivity by clearing the activities above it, and selects the
     * violation tab through the extra.
     */
    private void backToMain() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.putExtra("extra_tab_index", BaseTabController.TabType.TAB_VIOLATION.value);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Builds a request that carries only the needed fields. Each field is also copied onto the
     * locally cached vehicle, and its matching status field is set to 0. The local copy is stored
     * and broadcast only after the server call succeeds.
     */
    private void submitOwnerInfo() {
        EditOwnerInfoRequest request = new EditOwnerInfoRequest();

        // The result can be null when the vehicle isn't in the local store. The request is then
        // still sent, but nothing local is updated.
        final Vehicle vehicle = VehicleManager.getInstance().findVehicle(intentArgs.getVehicleId());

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
        // Sends the same ID card value as the isNeedIdCard block, but sets the drive-licence id
        // status instead of the identity-card status.
        if (intentArgs.isNeedDriveLicensId()) {
            request.setIdentity_card(intentArgs.getIdCard());
            if (vehicle != null) {
                vehicle.setIdentity_card(intentArgs.getIdCard());
                vehicle.setDrive_license_id_status(0);
            }
        }

        if (intentArgs.isNeedDocumentNum()) {
            request.setDocument_num(intentArgs.getDocumentNum());
            if (vehicle != null) {
                vehicle.setDocument_num(intentArgs.getDocumentNum());
            }
        }

        if (intentArgs.isNeedDriverLicenseBarCode()) {
            request.setDrive_license_bar_code(intentArgs.getDriverLicenseBarCode());
            if (vehicle != null) {
                vehicle.setDrive_license_bar_code(intentArgs.getDriverLicenseBarCode());
            }
        }

        ModifyVehicleTask task = new ModifyVehicleTask(this, ApiRequests.updateOwnerInfo(intentArgs.getVehicleId(), request));
        task.setTaskListener(new BaseTask.TaskListener() {
            @Override
            public void onSuccess(BaseTask task, Object result) {
                if (vehicle != null) {
                    //更新 vehicle，post event
                    VehicleManager.getInstance().updateVehicle(vehicle, false);
                    // Other screens listening on the event bus get the updated vehicle.
                    EventBus.getDefault().post(new FinalVehicleEvent(vehicle));
                }

                // In the payment flow the result includes the point check. With a points violation
                // the screen stays open behind the points dialog, and its button finishes the
                // screen.
                if (intentArgs.isFromViolationPayment()) {
                    finishWithResult(true);
                    if (intentArgs.isContainPointsViolation()) {
                        showPointsDialog();
                    } else {
                        finish();
                    }
                } else {
                    //显示确认弹窗
                    String tip = intentArgs.isHasBlockedOrder() ? "上传成功，我们会为您重新办理违章，无需再次提交订单哦~" : "信息更新成功，下次办理违章会更顺利哦~";
                    showTipDialog(tip, true);
                }
            }

            @Override
            public void onFail(BaseTask task, Object result) {

            }
        });
        task.execute();

    }

    /**
     * Can run twice, once after the init jobs and again after a successful vehicle fetch, so it
     * must be safe to repeat. For each needed row it shows the error message in the error color,
     * or else the stored value or "uploaded" text in the normal color. Rows that are not needed
     * are hidden.
     */
    private void initContent() {
        // This tip about a blocked order is shown only outside the payment flow, since there the
        // order is still being placed.
        if (intentArgs.isHasBlockedOrder() && !intentArgs.isFromViolationPayment()) {
            showTipDialog("重新上传车主信息后，我们会为您重新办理违章，无需再次提交订单哦~", false);
        }

        String name = intentArgs.getName();
        // The name field always takes focus. When it is prefilled, the cursor goes to the end and
        // the soft keyboard starts hidden.
        nameEdit.requestFocus();
        if (StringUtils.isNotBlank(name)) {
            nameEdit.setText(name);
            nameEdit.setSelection(name.length());
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        if (StringUtils.isNotBlank(intentArgs.getPhone())) {
            phoneEdit.setText(MartinStringUtils.maskMobile(intentArgs.getPhone()));
        }

        if (intentArgs.isNeedVehicleLicense()) {
            if (StringUtils.isNotBlank(intentArgs.getVehicleLicenseErrorMessage())) {
                showMessage(vehicleLicenseMessage, intentArgs.getVehicleLicenseErrorMessage(), 0xFFFF5A5A);
            } else {
                if (StringUtils.isNotBlank(intentArgs.getVehicleLicenseUrlLeft())) {
                    showMessage(vehicleLicenseMessage, "已上传车主行驶证", 0xFF333333);
                }
            }
        }
        setViewsVisible(intentArgs.isNeedVehicleLicense(), vehicleLicenseRow, vehicleLicenseIcon);

        if (intentArgs.isNeedIdCard()) {
            String idCard = intentArgs.getIdCard();
            String error = intentArgs.getIdCardErrorMessage();
            if (StringUtils.isNotBlank(error)) {
                showMessage(idCardMessage, error, 0xFFFF5A5A);
            } else if (StringUtils.isNotBlank(idCard)) {
                // A valid ID is masked and shown in the normal color. An invalid one is shown raw
                // in the error color, so the user can see what is wrong.
                int color = 0;
                if (MartinStringUtils.isValidIdCard(idCard)) {
                    idCard = MartinStringUtils.maskIdCard(idCard);
                    color = 0xFF333333;
                } else {
                    color = 0xFFFF5A5A;
                }
                showMessage(idCardMessage, idCard, color);
            }
        }
        setViewsVisible(intentArgs.isNeedIdCard(), idCardIcon, idCardRow);

        if (intentArgs.isNeedDriverLicense()) {
            if (StringUtils.isNotBlank(intentArgs.getDriveLicenseErrorMessage())) {
                showMessage(driverLicenseMessage, intentArgs.getDriveLicenseErrorMessage(), 0xFFFF5A5A);
            } else {
                if (StringUtils.isNotBlank(intentArgs.getDriverLicenseImage())) {
                    showMessage(driverLicenseMessage, getString(R.string.driver_licence_uploaded), 0xFF333333);
                }
            }
        }
        setViewsVisible(intentArgs.isNeedDriverLicense(), driverLicenseRow, driverLicenseIcon);

        // For a points violation the masked ID goes into the edit text, colored by the
        // driving-licence status error. resetDriveLicenseError later sets that color back to
        // normal.
        if (intentArgs.isContainPointsViolation()) {
            if (intentArgs.isDriveLicenseStatusError()) {
                if (StringUtils.isNotBlank(intentArgs.getIdCard())) {
                    showMessage(idCardEdit, MartinStringUtils.maskIdCard(intentArgs.getIdCard()), 0xFFFF5A5A);
                }
            } else {
                if (StringUtils.isNotBlank(intentArgs.getIdCard())) {
                    showMessage(idCardEdit, MartinStringUtils.maskIdCard(intentArgs.getIdCard()), 0xFF333333);
                }
            }
        }
        //驾驶证id
        setViewsVisible(intentArgs.isNeedDriveLicensId(), driveLicenseIdIcon, driveLicenseIdRow);

        //documentNum
        if (intentArgs.isContainPointsViolation()) {
            if (intentArgs.isDriveLicenseStatusError()) {
                if (StringUtils.isNotBlank(intentArgs.getDocumentNum())) {
                    showMessage(documentNumEdit, maskDocumentNum(intentArgs.getDocumentNum()), 0xFFFF5A5A);
                }
            } else {
                if (StringUtils.isNotBlank(intentArgs.getDocumentNum())) {
                    showMessage(documentNumEdit, maskDocumentNum(intentArgs.getDocumentNum()), 0xFF333333);
                }
            }
        }
        setViewsVisible(intentArgs.isNeedDocumentNum(), documentNumIcon, documentNumRow);

        //条形码
        if (intentArgs.isNeedDriverLicenseBarCode()) {
            if (intentArgs.isDriverLicenseBarCodeStatusError()) {
                if (StringUtils.isNotBlank(intentArgs.getDriverLicenseBarCodeErrorMsg())) {
                    showMessage(barCodeMessage, intentArgs.getDriverLicenseBarCodeErrorMsg(), 0xFFFF5A5A);
                }
            } else {
                if (StringUtils.isNotBlank(intentArgs.getDriverLicenseBarCode())) {
                    showMessage(barCodeMessage, MartinStringUtils.maskMiddle(intentArgs.getDriverLicenseBarCode()), 0xFF333333);
                }
            }
        }
        setViewsVisible(intentArgs.isNeedDriverLicenseBarCode(), barCodeIcon, barCodeRow);
    }

    /**
     * Binds every view field. It must run before loadIntentArgs, because the fetch callback draws
     * into these views.
     */
    private void setupViews() {

        setTitle(getString(R.string.vehicle_owner_info_title));
        nameEdit = findViewById(R.id.edit_name);
        phoneEdit = findViewById(R.id.edit_phone);
        vehicleLicenseMessage = findViewById(R.id.message_text_vehicle_license_message);
        idCardMessage = findViewById(R.id.message_text_idcard);
        idCardIcon = findViewById(R.id.icon_id);
        vehicleLicenseRow = findViewById(R.id.row_vehicle_license);
        vehicleLicenseIcon = findViewById(R.id.icon_vehicle_license);
        idCardRow = findViewById(R.id.row_id);
        driverLicenseRow = findViewById(R.id.row_driverlicence);
        driverLicenseIcon = findViewById(R.id.icon_driver_license);
        driveLicenseIdRow = findViewById(R.id.row_jashi_passport_number);
        documentNumRow = findViewById(R.id.row_documents_number);
        documentNumIcon = findViewById(R.id.icon_document_license);
        driveLicenseIdIcon = findViewById(R.id.icon_jashi_passport_number);
        findViewById(R.id.btn_other_reason).setOnClickListener(this);
        findViewById(R.id.btn_reason).setOnClickListener(this);
        idCardEdit = findViewById(R.id.edit_jashi_passport_number);
        documentNumEdit = findViewById(R.id.edit_documents_number);
        driverLicenseMessage = findViewById(R.id.message_text_driverlicense);
        barCodeIcon = findViewById(R.id.icon_driver_licence_bar_code);
        barCodeRow = findViewById(R.id.row_driver_licence_bar_code);
        barCodeMessage = findViewById(R.id.message_text_bar_code);
        // The name field shares the focus listener only to get the cursor-at-end behavior. It has
        // no masking branch.
        nameEdit.setOnFocusChangeListener(focusListener);
        phoneEdit.setOnFocusChangeListener(focusListener);
        idCardEdit.setOnFocusChangeListener(focusListener);
        documentNumEdit.setOnFocusChangeListener(focusListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vehicle_owner_info;
    }

    protected boolean isFeatureEnabled() {
        return false;
    }

    @Override
    public JobSet _onBuildInitJobSet() {
        // Loads the account, violation and vehicle stores. fillUserInfo, saveUserNamePhone and
        // submitOwnerInfo read from these.
        return JobSet.create().add(AccountManager.getInstance().getLoadJob()).add(ViolationRepo.getInstance().getLoadJob()).add(VehicleManager.getInstance().getLoadJob());
    }

    @Override
    public void _onClick(View v) {
        // Request codes: 0 for the ID card, 1 for the vehicle licence, 2 for the driver licence
        // and 3 for the bar code. onActivityResult branches on the same numbers.
        switch (v.getId()) {
            case R.id.message_text_idcard:
                Intent intent = new Intent(this, IdCardActivity.class);
                intent.putExtra("extra_id_card", intentArgs.getIdCard());
                startActivityForResult(intent, 0);
                break;
            case R.id.message_text_vehicle_license_message:
                Intent intentVehicleLicence = new Intent(this, OneImageLicenceActivity.class);
                // The sub-screen is told whether the current image was rejected, by checking for a
                // non-blank error message.
                boolean isVehicleLicenseError = StringUtils.isNotBlank(intentArgs.getVehicleLicenseErrorMessage());
                intentVehicleLicence.putExtra("extra_licence_error", isVehicleLicenseError);
                intentVehicleLicence.putExtra("extra_vehicle_licence_path", intentArgs.getVehicleLicenseUrlLeft());
                intentVehicleLicence.putExtra("extra_licence_type", 1);
                startActivityForResult(intentVehicleLicence, 1);
                break;
            case R.id.message_text_driverlicense:
                Intent intentDriverLicence = new Intent(this, OneImageLicenceActivity.class);
                boolean isDriveLicenseError = StringUtils.isNotBlank(intentArgs.getDriveLicenseErrorMessage());
                intentDriverLicence.putExtra("extra_licence_error", isDriveLicenseError);
                intentDriverLicence.putExtra("extra_licence_type", 2);
                intentDriverLicence.putExtra("extra_driver_licence_right_path", intentArgs.getDriverLicenseImage());
                startActivityForResult(intentDriverLicence, 2);
                break;
            case R.id.btn_reason:
                showNoticeDialog();
                break;
            case R.id.btn_other_reason:
                showOtherNoticeDialog();
                break;
            case R.id.message_text_bar_code:
                InputDriverLicenseBarCodeActivity.startForResult(this, 3, intentArgs.getDriverLicenseBarCode());
                break;
            case R.id.btn_confirm:
                submit();
                break;
            default:
                super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        // Views are bound before the arguments are read, so a vehicle fetch started by
        // loadIntentArgs can draw into them.
        super._onCreate(savedInstanceState);
        setupViews();
        loadIntentArgs();
    }

    @Override
    public void _onCreateAndInitialized(List<Result> results) {
        super._onCreateAndInitialized(results);
        // fillUserInfo runs before initContent, so the saved name and phone are shown on the first
        // draw.
        fillUserInfo();
        initContent();
    }

    /**
     * Masks only 12-character values, replacing the characters at indices 5 to 8. For example,
     * "123456789012" becomes "12345****012" and keeps its length. Blank values and other lengths
     * are returned unchanged.
     */
    public String maskDocumentNum(String documentNum) {
        if (StringUtils.isBlank(documentNum)) return documentNum;
        else if (documentNum.length() != 12) return documentNum;
        else {
            StringBuilder idBuilder = new StringBuilder(documentNum);
            return idBuilder.replace(5, 9, "****").toString();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch updates intentArgs only when a usable value came back. It clears the
        // matching error, so the row shows in the normal color and validation no longer fails on
        // the old server message.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                String idCard = data.getStringExtra("extra_id_card");
                // An unchanged ID keeps its existing error message. Only a different value resets
                // it.
                if (idCard != null && !idCard.equals(intentArgs.getIdCard())) {//值改变时，才重置
                    intentArgs.setIdCardErrorMessage(null);
                    intentArgs.setIdCard(idCard);
                    showMessage(idCardMessage, MartinStringUtils.maskIdCard(idCard), 0xFF333333);
                }
            } else if (requestCode == 1) {

                String vehicleLeftPath = data.getStringExtra("extra_out_vehicle_licence_url");

                // Any non-null path that differs counts, even an empty one. The driver branch
                // below also requires the path to be non-blank.
                boolean vehicleDiff = vehicleLeftPath != null && !vehicleLeftPath.equals(intentArgs.getVehicleLicenseUrlLeft());
                if (vehicleDiff) {
                    intentArgs.setVehicleLicenseUrlLeft(vehicleLeftPath);
                    intentArgs.setVehicleLicenseErrorMessage(null);
                    showMessage(vehicleLicenseMessage, "已上传车主行驶证", 0xFF333333);
                }

            } else if (requestCode == 2) {
                String driverRightPath = data.getStringExtra("extra_out_driver_licence_right_url");


                boolean driverLicenseDiff = StringUtils.isNotBlank(driverRightPath) && (!driverRightPath.equals(intentArgs.getDriverLicenseImage()));

                if (driverLicenseDiff) {
                    intentArgs.setDriverLicenseImage(driverRightPath);
                    intentArgs.setDriveLicenseErrorMessage(null);
                    showMessage(driverLicenseMessage, getString(R.string.driver_licence_uploaded), 0xFF333333);

                }
            } else if (requestCode == 3) {
                String driverLicenseBarCode = data.getStringExtra("driver_license_bar_code");
                // Any non-blank bar code is accepted even if unchanged, and it always clears the
                // bar code status error.
                if (StringUtils.isNotBlank(driverLicenseBarCode)) {
                    intentArgs.setDriverLicenseBarCode(driverLicenseBarCode);
                    intentArgs.setDriverLicenseBarCodeStatusError(false);
                    showMessage(barCodeMessage, MartinStringUtils.maskMiddle(driverLicenseBarCode), 0xFF333333);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // After a validation has passed, leaving with back still returns the arguments, without
        // the point-check flag.
        if (pendingSubmit) {
            finishWithResult(false);
        }
        super.onBackPressed();
    }

    /**
     * A serializable carrier passed into this screen and returned from it. It holds the full field
     * values, the server error messages, and flags that say which fields are needed. The error
     * methods combine a server message with a local format check.
     */
    public static class IntentArgs implements Serializable {

        private static final long serialVersionUID = -6781609155006137170L;
        private String vehicleLicenseUrlLeft, idCard, driverLicenseImage, name, phone, vehicleLicenseErrorMessage, idCardErrorMessage, driveLicenseErrorMessage;
        private String documentNum;
        private String documentNumErrorMsg;

        private String driverLicenseBarCode;

        private String driverLicenseBarCodeErrorMsg;//条形码错误

        /**
         * -1 stays until updateFromVehicle gets a vehicle id other than -1.
         */
        private int vehicleId = -1;
        private boolean isNeedVehicleLicense, isNeedIdCard, isNeedDriverLicense;
        private boolean isHasBlockedOrder;
        /**
         * These two WithPointsVio flags count only together with isContainPointsViolation. See
         * isNeedDriveLicensId and isNeedDocumentNum.
         */
        private boolean isNeedDriveLicenseIdWithPointsVio, isNeedDocumentNumWithPointsVio, isRequiredVehicleInfo;
        private boolean isFromViolationPayment = false;//标记是否从违章支付进入
        private boolean isShouldCheckDriveLicenseScore = false;//驾驶证分数检测

        private boolean isContainPointsViolation = false;
        private int violationPoints = 0;//记分

        private boolean isDriveLicenseStatusError = false;

        private boolean isNeedDriverLicenseBarCode = false;
        /**
         * setDriverLicenseBarCodeError and setDriverLicenseBarCodeStatusError both write this one
         * field.
         */
        private boolean isDriverLicenseBarCodeError = false;

        /**
         * An error exists when the server sent a message or no image is set. For example, an
         * uploaded image with a blank message is not an error.
         */
        public boolean driverLicenseError() {
            return StringUtils.isNotBlank(driveLicenseErrorMessage) || StringUtils.isBlank(driverLicenseImage);
        }

        public String getDocumentNum() {
            return documentNum;
        }

        public String getDocumentNumErrorMsg() {
            return documentNumErrorMsg;
        }

        public String getDriveLicenseErrorMessage() {
            return driveLicenseErrorMessage;
        }

        public String getDriverLicenseBarCode() {
            return driverLicenseBarCode;
        }

        public String getDriverLicenseBarCodeErrorMsg() {
            return driverLicenseBarCodeErrorMsg;
        }

        public String getDriverLicenseImage() {
            return driverLicenseImage;
        }

        public String getIdCard() {
            return idCard;
        }

        public String getIdCardErrorMessage() {
            return idCardErrorMessage;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public int getVehicleId() {
            return vehicleId;
        }

        public String getVehicleLicenseErrorMessage() {
            return vehicleLicenseErrorMessage;
        }

        public String getVehicleLicenseUrlLeft() {
            return vehicleLicenseUrlLeft;
        }

        public int getViolationPoints() {
            return violationPoints;
        }

        /**
         * An error exists when the server sent a message, or the stored ID fails the format check
         * even with no message.
         */
        public boolean idCardError() {
            return (StringUtils.isNotBlank(idCardErrorMessage) || !MartinStringUtils.isValidIdCard(idCard));
        }

        public boolean isContainPointsViolation() {
            return isContainPointsViolation;
        }

        /**
         * Blank is tested before length, so a null document number returns true without calling
         * length(). For example, an 11-character value is an error.
         */
        public boolean isDocumentNumError() {
            return StringUtils.isNotBlank(documentNumErrorMsg) || (StringUtils.isBlank(documentNum)) || documentNum.length() != 12;
        }

        public boolean isDriveLicenseStatusError() {
            return isDriveLicenseStatusError;
        }

        public boolean isDriverLicenseBarCodeStatusError() {
            return isDriverLicenseBarCodeError;
        }

        public boolean isFromViolationPayment() {
            return isFromViolationPayment;
        }

        public boolean isHasBlockedOrder() {
            return isHasBlockedOrder;
        }

        /**
         * Beyond the status flag, the bar code must be non-blank and fully match the alphanumeric
         * pattern.
         */
        public boolean isInputDriverLicenseBarCodeError() {
            return isDriverLicenseBarCodeError || StringUtils.isBlank(driverLicenseBarCode) || !driverLicenseBarCode.matches(MartinStringUtils.alnumPattern);
        }

        public boolean isNeedDocumentNum() {
            return isContainPointsViolation && isNeedDocumentNumWithPointsVio;
        }

        public boolean isNeedDocumentNumWithPointsVio() {
            return isNeedDocumentNumWithPointsVio;
        }

        public boolean isNeedDriveLicensId() {
            return isContainPointsViolation && isNeedDriveLicenseIdWithPointsVio;
        }

        public boolean isNeedDriveLicenseIdWithPointsVio() {
            return isNeedDriveLicenseIdWithPointsVio;
        }

        public boolean isNeedDriverLicense() {
            return isNeedDriverLicense;
        }

        public boolean isNeedDriverLicenseBarCode() {
            return isNeedDriverLicenseBarCode;
        }

        public boolean isNeedIdCard() {
            return isNeedIdCard;
        }

        public boolean isNeedVehicleLicense() {
            return isNeedVehicleLicense;
        }

        public boolean isRequiredVehicleInfo() {
            return isRequiredVehicleInfo;
        }

        public boolean isShouldCheckDriveLicenseScore() {
            return isShouldCheckDriveLicenseScore;
        }

        public void setContainPointsViolation(boolean isContainPointsViolation) {
            this.isContainPointsViolation = isContainPointsViolation;
        }

        public void setDocumentNum(String documentNum) {
            this.documentNum = documentNum;
        }

        public void setDocumentNumErrorMsg(String documentNumErrorMsg) {
            this.documentNumErrorMsg = documentNumErrorMsg;
        }

        public void setDriveLicenseErrorMessage(String driveLicenseErrorMessage) {
            this.driveLicenseErrorMessage = driveLicenseErrorMessage;
        }

        public void setDriveLicenseStatusError(boolean isDriveLicenseStatusError) {
            this.isDriveLicenseStatusError = isDriveLicenseStatusError;
        }

        public void setDriverLicenseBarCode(String driverLicenseBarCode) {
            this.driverLicenseBarCode = driverLicenseBarCode;
        }

        public void setDriverLicenseBarCodeError(boolean isDriverLicenseBarCodeError) {
            this.isDriverLicenseBarCodeError = isDriverLicenseBarCodeError;
        }

        public void setDriverLicenseBarCodeErrorMsg(String driverLicenseBarCodeErrorMsg) {
            this.driverLicenseBarCodeErrorMsg = driverLicenseBarCodeErrorMsg;
        }

        public void setDriverLicenseBarCodeStatusError(boolean isDriverLicenseBarCodeError) {
            this.isDriverLicenseBarCodeError = isDriverLicenseBarCodeError;
        }

        public void setDriverLicenseImage(String driverLicenseImage) {
            this.driverLicenseImage = driverLicenseImage;
        }

        public void setFromViolationPayment(boolean isFromViolationPayment) {
            this.isFromViolationPayment = isFromViolationPayment;
        }

        public void setIdCard(String idCard) {
            this.idCard = idCard;
        }

        public void setIdCardErrorMessage(String idCardErrorMessage) {
            this.idCardErrorMessage = idCardErrorMessage;
        }

        public void setIsHasBlockedOrder(boolean isHasBlockedOrder) {
            this.isHasBlockedOrder = isHasBlockedOrder;
        }

        public void setIsNeedIdCard(boolean isNeedIdCard) {
            this.isNeedIdCard = isNeedIdCard;
        }

        public void setIsNeedVehicleLicense(boolean isNeedVehicleLicense) {
            this.isNeedVehicleLicense = isNeedVehicleLicense;
        }

        public void setIsRequiredVehicleInfo(boolean isRequiredVehicleInfo) {
            this.isRequiredVehicleInfo = isRequiredVehicleInfo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setNeedDocumentNumWithPointsVio(boolean isNeedDocumentNumWithPointsVio) {
            this.isNeedDocumentNumWithPointsVio = isNeedDocumentNumWithPointsVio;
        }

        public void setNeedDriveLicenseIdWithPointsVio(boolean isNeedDriveLicenseIdWithPointsVio) {
            this.isNeedDriveLicenseIdWithPointsVio = isNeedDriveLicenseIdWithPointsVio;
        }

        public void setNeedDriverLicense(boolean isNeedDriverLicense) {
            this.isNeedDriverLicense = isNeedDriverLicense;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public void setShouldCheckDriveLicenseScore(boolean isShouldCheckDriveLicenseScore) {
            this.isShouldCheckDriveLicenseScore = isShouldCheckDriveLicenseScore;
        }

        public void setVehicleId(int vehicleId) {
            this.vehicleId = vehicleId;
        }

        public void setVehicleLicenseErrorMessage(String vehicleLicenseErrorMessage) {
            this.vehicleLicenseErrorMessage = vehicleLicenseErrorMessage;
        }

        public void setVehicleLicenseUrlLeft(String vehicleLicenseUrlLeft) {
            this.vehicleLicenseUrlLeft = vehicleLicenseUrlLeft;
        }

        public void setViolationPoints(int violationPoints) {
            this.violationPoints = violationPoints;
        }

        /**
         * Merges a server vehicle into these arguments. Values are copied only when valid or
         * non-blank, so good local values survive empty server fields. Error messages and
         * need-flags are replaced every time.
         */
        public void updateFromVehicle(Vehicle vehicle) {
            if (MartinStringUtils.isValidIdCard(vehicle.getIdentity_card()))
                idCard = vehicle.getIdentity_card();
            if (StringUtils.isNotBlank(vehicle.getVehicle_license_image_0()))
                vehicleLicenseUrlLeft = vehicle.getVehicle_license_image_0();
            if (StringUtils.isNotBlank(vehicle.getDrive_license_image()))
                driverLicenseImage = vehicle.getDrive_license_image();

            if (StringUtils.isNotBlank(vehicle.getDocument_num()))
                documentNum = vehicle.getDocument_num();

            if (StringUtils.isNotBlank(vehicle.getDrive_license_bar_code()))
                driverLicenseBarCode = vehicle.getDrive_license_bar_code();

            idCardErrorMessage = vehicle.getIdentity_card_error_message();
            vehicleLicenseErrorMessage = vehicle.getVehicle_license_image_error_message();
            driveLicenseErrorMessage = vehicle.getDrive_license_image_error_message();


            if (vehicle.getVehicle_id() != -1)
                vehicleId = vehicle.getVehicle_id();
            isHasBlockedOrder = vehicle.isHas_blocked_order();
            // Any status other than 3 marks the field as needed. Status 3 hides the row and skips
            // its validation.
            isNeedVehicleLicense = vehicle.getVehicle_license_image_status() != 3;
            isNeedIdCard = vehicle.getIdentity_card_status() != 3;
            isNeedDriverLicense = vehicle.getDrive_license_image_status() != 3;

            isNeedDriveLicenseIdWithPointsVio = vehicle.getDrive_license_id_status() != 3;
            isNeedDocumentNumWithPointsVio = vehicle.getDocument_num_status() != 3;

            isNeedDriverLicenseBarCode = vehicle.getDrive_license_bar_code_status() != 3;
            isDriverLicenseBarCodeError = vehicle.getDrive_license_bar_code_status() == 1;//状态为 1，显示错误信息

            driverLicenseBarCodeErrorMsg = vehicle.getDrive_license_bar_code_error_message();
        }

        public boolean vehicleLicenseError() {
            return StringUtils.isNotBlank(vehicleLicenseErrorMessage) || StringUtils.isBlank(vehicleLicenseUrlLeft);
        }
    }
}
