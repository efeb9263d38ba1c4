/*
 * Runs the vehicle-owner form. onCreate reads the IntentArgs extra, fills a missing name and phone
 * from the saved store or the logged-in account, then draws the fields with refreshViews. Tapping
 * the ID or licence row opens a sub-screen, and onActivityResult writes its result back into
 * intentArgs. Submitting validates the inputs and saves name and phone, then either sends the
 * documents to the update-vehicle API or returns intentArgs to the caller at once. intentArgs is
 * the shared state that every step reads and writes.
 */
package cn.briletia.martin.activity.life;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.location.cache.CityManager;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.DialogBuilder;
import cn.briletia.martin.activity.violation.VehicleLicenceActivity;
import cn.briletia.martin.api.ApiUrls;
import cn.briletia.martin.model.UserInfoStore;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.AddVehicleRequest;
import cn.briletia.martin.task.restful.AddVehicleTask2;
import cn.briletia.martin.task.restful.VehicleInfoTask;
import cn.briletia.martin.util.StringUtils2;

public class VehicleOwnerInfoActivity extends BaseActivity3 {
	
	
	private EditText nameEdit;
	
	EditText phoneEdit;
	
	private TextView licenseText;
	
	private TextView idCardText;
	
	private View idCardLabel;
	
	private View licenseLabel;
	
	private View licenseImageRow;
	
	private View idCardImageRow;
		
	/**
	 * Shared form state. It stays null until readIntentArgs runs, so every method that reads it
	 * must come after that first step of onCreate.
	 */
	VehicleOwnerInfoActivity$IntentArgs intentArgs; 
	
	/**
	 * Draws the form from intentArgs. For each needed document a server error message wins over
	 * any other text, and with neither a message nor a value the text view keeps its layout text.
	 * Labels and image rows are hidden entirely when the document is not needed.
	 */
	final void refreshViews() {
		if (intentArgs.isHasBlockedOrder() && intentArgs.isNeedUpload()) {
			showNoticeDialog("重新上传车主信息后，我们会为您重新办理违章，无需再次提交订单哦~", false);
		}
		
		String customName = intentArgs.getName();
		
		// Focus goes to the name field. When a name is already filled, the cursor moves to its end
		// and the soft keyboard starts hidden.
		nameEdit.requestFocus();
		if (StringUtils2.isNotEmpty(customName)) {
			nameEdit.setText(customName);
			nameEdit.setSelection(customName.length());
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		if (StringUtils2.isNotEmpty(intentArgs.getPhone()))
			phoneEdit.setText(StringUtils2.formatPhone(intentArgs.getPhone()));

		
		if (intentArgs.isNeedVehicleLicense()) {
			if (StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseErrorMessage())) {
				showFieldMessage(licenseText, intentArgs.getVehicleLicenseErrorMessage(), 0xFFFF5A5A);
			} 
			else if (StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseUrlLeft()) && StringUtils2.isNotEmpty(intentArgs.getVehicleLicenseUrlRight()))
				showFieldMessage(licenseText, "已上传行驶证", 0xFF333333);
		}
		licenseLabel.setVisibility(intentArgs.isNeedVehicleLicense() ? View.VISIBLE : View.GONE);
		licenseImageRow.setVisibility(intentArgs.isNeedVehicleLicense() ? View.VISIBLE : View.GONE);
		
		if (intentArgs.isNeedIdCard()) {
			String idCard = intentArgs.getIdCard();
			
			
			String idCardErrorMessage = intentArgs.getIdCardErrorMessage();
			if (StringUtils2.isNotEmpty(idCardErrorMessage)) {
				showFieldMessage(idCardText, idCardErrorMessage, 0xFFFF5A5A);
			} 
			else if (StringUtils2.isNotEmpty(idCard)) {
				// A number that fails validation is still shown, raw and in the error colour. A
				// valid one is shown formatted, in the normal colour.
				int color = 0xFF333333;
				if (StringUtils2.isValidIdCard(idCard)) {
					idCard = StringUtils2.formatIdCard(idCard);
					color = 0xFF333333;
				}
				else 
					color = 0xFFFF5A5A;
				
				showFieldMessage(idCardText, idCard, color);
			}	
		}
		idCardLabel.setVisibility(intentArgs.isNeedIdCard() ? View.VISIBLE : View.GONE);
		idCardImageRow.setVisibility(intentArgs.isNeedIdCard() ? View.VISIBLE : View.GONE);
	}
	
	
	/**
	 * Fills only values that are empty, so a name or phone passed in the intent is never replaced
	 * by a saved one.
	 */
	private void prefillFromSavedUser() {
		ViolationPaymentActivity$UserNamePhone userNamePhone = UserInfoStore.getInstance().getUserNamePhone(UserManager.getInstance().getUserKey());
		if (userNamePhone != null) {
			if (StringUtils2.isEmpty(intentArgs.getName()))
				intentArgs.setName(userNamePhone.getName());
			if (StringUtils2.isEmpty(intentArgs.getPhone()))
				intentArgs.setPhone(userNamePhone.getPhoneNum());
		}
		// Falls back to the logged-in account phone whenever no phone was passed in or saved.
		if (StringUtils2.isEmpty(intentArgs.getPhone()) && UserManager.getInstance().isLoggedIn()) 
			intentArgs.setPhone(UserManager.getInstance().getUser().getUser_phone());
	}
	
	private void readIntentArgs() {
		
		// Expects the form state under "extra_vehicle_owner_info" in the starting intent.
		intentArgs = (VehicleOwnerInfoActivity$IntentArgs)getIntent().getSerializableExtra("extra_vehicle_owner_info");
		
		int vehicleId = intentArgs.getVehicleId();
		// Server details are fetched only when documents may be uploaded and vehicle info is
		// required. Otherwise the form uses the intent values alone.
		if (intentArgs.isNeedUpload() && intentArgs.isRequiredVehicleInfo())
			loadVehicleDetail(vehicleId);

	}

	/**
	 * A single listener instance, attached to the text fields in initViews.
	 */
	private View.OnFocusChangeListener focusListener = new NameFocusListener(this);
	
	/**
	 * Reads the name again from the edit text so the returned object carries the latest typing. It
	 * then returns intentArgs under "extra_out_vehicle_owner_info" with RESULT_OK.
	 */
	final void finishWithResult() {
		
		Intent intent = new Intent();
		String customName = nameEdit.getText().toString();
		intentArgs.setName(customName);
		intent.putExtra("extra_out_vehicle_owner_info", intentArgs);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	private void submitIfValid() {
		if (!validateInputs())
			return;
		
		// The API is called only when at least one document is needed and uploading is allowed.
		// For example, with neither document needed the form returns straight away with no network
		// call.
		if ((intentArgs.isNeedVehicleLicense() || intentArgs.isNeedIdCard()) && intentArgs.isNeedUpload())
			submitVehicleInfo();
		else {
			finishWithResult();
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is toasted: empty name, then a phone
	 * failing isValidPhone, then a needed ID with idCardError, then a needed licence with
	 * vehicleLicenseError. Name and phone are saved to the user store only when every check
	 * passes.
	 */
	private boolean validateInputs() {
		String customName = nameEdit.getText().toString();
		intentArgs.setName(customName);

		// The phone is copied from the field only while the field has focus. Otherwise the value
		// already in intentArgs is the one validated.
		if (phoneEdit.hasFocus()) {
			String phone = phoneEdit.getText().toString();
			intentArgs.setPhone(phone);
		}

		
		String errorMessage = null;
		
		if (StringUtils2.isEmpty(intentArgs.getName())) {
			errorMessage = "请填写您的姓名";
		} 
		else if (!StringUtils2.isValidPhone(intentArgs.getPhone())) {
			errorMessage = "请填写11位手机号码";
		} 
		else if (intentArgs.isNeedIdCard() && intentArgs.idCardError()) {
			errorMessage = "请填写行驶证中所有人身份证号";
		} 
		else if (intentArgs.isNeedVehicleLicense() && intentArgs.vehicleLicenseError()) {
			errorMessage = "请上传车辆行驶证照片";
		}
		
		if (StringUtils2.isNotEmpty(errorMessage)) {
			ToastUtils.makeText(this, errorMessage).show();
			return false;
		} 
		else {
			saveUserNamePhone(intentArgs.getName(), intentArgs.getPhone());
			return true;
		}
	}

	/**
	 * Sends only the needed documents, and request fields for a document that is not needed stay
	 * unset. AddVehicleCallback handles the reply.
	 */
	private void submitVehicleInfo() {
		AddVehicleRequest request = new AddVehicleRequest();
		
		if (intentArgs.isNeedVehicleLicense()) {
			request.setVehicle_license_image_0(intentArgs.getVehicleLicenseUrlLeft());
			request.setVehicle_license_image_1(intentArgs.getVehicleLicenseUrlRight());
		}
		
		if (intentArgs.isNeedIdCard())
			request.setIdentity_card(intentArgs.getIdCard());
		
		AddVehicleTask2 task = new AddVehicleTask2(this, ApiUrls.updateVehicle(intentArgs.getVehicleId(), request));
		task.setCallback(new AddVehicleCallback(this));
		task.execute();
	}

	/**
	 * Splits on both ASCII and full-width commas, so "a,b，c" becomes three lines before the colour
	 * is applied.
	 */
	private void showFieldMessage(TextView status, CharSequence info, int color) {
		String ss = info.toString().replace(",", "\n").replace("，", "\n");
		status.setText(ss);
		status.setTextColor(color);
	}
	
	/**
	 * Stores name and phone under the current user key, the same key prefillFromSavedUser reads
	 * back.
	 */
	private void saveUserNamePhone(String customName, String phone) {
		ViolationPaymentActivity$UserNamePhone userNamePhone = new ViolationPaymentActivity$UserNamePhone(customName, phone);
		String key = UserManager.getInstance().getUserKey();
		UserInfoStore.getInstance().saveUserNamePhone(key, userNamePhone);
	}
	
	
	/**
	 * The isCluster flag is only handed on to NoticeClickListener.
	 */
	private void showNoticeDialog(String msg,boolean isCluster) {
		DialogBuilder builder = new DialogBuilder(this);
		builder.setTitle("注意")
				.setMessage(msg)
				.setPositiveButton("我知道了", new NoticeClickListener(this, isCluster));
		builder.show();
	}
	
	@Override
	protected boolean usesDefaultTitle() {
		return false;
	}

	/**
	 * Passes the current city id from CityManager along with the vehicle id. The task shows
	 * progress and its own error messages.
	 */
	private void loadVehicleDetail(int vehicleId) {
		int cityId = CityManager.getInstance(this).getCurrentCity().getId();
		VehicleInfoTask task = new VehicleInfoTask(this, vehicleId, cityId);
		task.setShowProgress(true);
		task.setShowErrorMessage(true);
		task.setCallback(new VehicleInfoCallback(this, task));
		task.execute();
	}

	@Override
	protected int getLayoutResId() {
		return 2130903138;
	}
	
	@Override
	protected void initViews() {
		setTitle("车主信息");
		nameEdit = (EditText) findViewById(R.id.name_edit);
		phoneEdit = (EditText) findViewById(R.id.phone_edit);
		
		licenseText = (TextView) findViewById(R.id.license_text);
		idCardText = (TextView) findViewById(R.id.id_card_text);
		
		idCardLabel = findViewById(R.id.id_card_image_label);
		licenseLabel = findViewById(R.id.license_image_label);
		
		licenseImageRow = findViewById(R.id.license_image_row);
		idCardImageRow = findViewById(R.id.id_card_image_row);
		
		phoneEdit.setOnFocusChangeListener(new PhoneFocusListener(this));
		nameEdit.setOnFocusChangeListener(focusListener);
		phoneEdit.setOnFocusChangeListener(focusListener);	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with any other result code, such as a cancel, leaves intentArgs untouched.
		// super is called in every case.
		if (resultCode == Activity.RESULT_OK) {
			// request code 0: id card input
			if (requestCode == 0) {
				String idCard = data.getStringExtra("extra_id_card");
				// Only a new, non-null number replaces the old one. The server error message is
				// cleared with it, so idCardError no longer reports the stale message.
				if (idCard != null && !idCard.equals(intentArgs.getIdCard())) {
					intentArgs.setIdCardErrorMessage(null);
					intentArgs.setIdCard(idCard);
					showFieldMessage(idCardText, StringUtils2.formatIdCard(idCard), 0xFF333333);
				}
			}
			// request code 1: vehicle licence photos
			else if (requestCode == 1) {
				String urlLeft = data.getStringExtra("extra_out_licence_url_left");
				String urlRight = data.getStringExtra("extra_out_licence_url_right");
				// Both URLs must come back. If either is null, or both match the stored pair,
				// nothing changes.
				boolean isValid = urlLeft != null && urlRight != null;
				boolean isSame = isValid && urlLeft.equals(intentArgs.getVehicleLicenseUrlLeft()) && urlRight.equals(intentArgs.getVehicleLicenseUrlRight());
				if (isValid && !isSame) {
					// Clearing the message lets vehicleLicenseError pass once both URLs are set.
					intentArgs.setVehicleLicenseErrorMessage(null);
					intentArgs.setVehicleLicenseUrlLeft(urlLeft);
					intentArgs.setVehicleLicenseUrlRight(urlRight);
					showFieldMessage(licenseText, "已上传行驶证", 0xFF333333);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Request codes 0 and 1 used here must match the ones checked in onActivityResult.
		switch (v.getId()) {
			
			case R.id.id_card_text:
				intent = new Intent(this, IdCardActivity.class);
				intent.putExtra("extra_id_card", intentArgs.getIdCard());
				startActivityForResult(intent, 0);
				break;
			case R.id.submit_button:
				submitIfValid();
				break;
			case R.id.license_text:
				intent = new Intent(this, VehicleLicenceActivity.class);
				intent.putExtra("extra_licence_path_left", intentArgs.getVehicleLicenseUrlLeft());
				intent.putExtra("extra_licence_path_right", intentArgs.getVehicleLicenseUrlRight());
				startActivityForResult(intent, 1);
				break;
			default:
				super.onClick(v);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: prefilling needs intentArgs, and refreshViews shows the prefilled values.
		// refreshViews also uses the views that initViews assigns.
		readIntentArgs();
		prefillFromSavedUser();
		
		refreshViews();
	}
	

	
}
