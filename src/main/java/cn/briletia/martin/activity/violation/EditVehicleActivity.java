/*
 * Lets the user edit a stored vehicle. The vehicle is read from VehicleDao by the id in the
 * intent. The form is filled from it, but only once CityDataManager holds cities; otherwise
 * CityListTask is run first. Choices made on the brand, city, province-alias and licence screens
 * come back through onActivityResult and are written into the one shared vehicle object. Saving
 * copies the text fields into that object, validates it and submits it with AddVehicleTask2, while
 * deleting runs DeleteVehicleTask after a confirmation dialog. The modified flag decides whether
 * Back offers to save first.
 */
package cn.briletia.martin.activity.violation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.util.TimeUtils;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseCity;
import cn.briletia.martin.activity.ChooseProvinceAlias;
import cn.briletia.martin.activity.ChooseProvinceAlias.ProAlias;
import cn.briletia.martin.activity.ChooseVehicleBrand;
import cn.briletia.martin.db.VehicleDao;
import cn.briletia.martin.model.VehicleStore;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.VehicleBrand;
import cn.briletia.martin.model.json.VehicleNum;
import cn.briletia.martin.model.json.VehicleType;
import cn.briletia.martin.task.restful.AddVehicleTask2;
import cn.briletia.martin.task.restful.CityListTask;
import cn.briletia.martin.task.restful.DeleteVehicleTask;
import cn.briletia.martin.util.CityDataManager;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.LicensePlateHelper;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.analytics.Analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditVehicleActivity extends BaseActivity3 {
	/**
	 * Request codes that tell onActivityResult which chooser screen is returning; each value must
	 * differ from the others.
	 */
	private static final int REQUEST_BRAND_CODE = 105;
	private static final int REQUEST_CODE_CITY = 106;
	private static final int REQUEST_CODE_PROVINCE_ALIAS = 107;
	private static final int REQUEST_CODE_LICENCE = 108;
	private TextView citiesText;
	private ViewGroup engineGroup;
	private ViewGroup bodyGroup;
	private EditText plateNumEdit;
	private EditText engineNumEdit;
	private EditText bodyNumEdit;
	private TextView brandText;
	private TextView registrationTimeText;
	EditText commentEdit;
	private TextView provinceText;
	private AsyncImageView brandImage;
	private View moreView;
	private TextView errorText;
	private TextView deleteButton;
	private TextView showMoreButton;
	private TextView saveButton;
	private TextView engineErrorText;
	private TextView bodyErrorText;
	private View licenseLayout;
	private TextView licenseStatusText;
	private RadioGroup radioGroup;
	private LicensePlateHelper plateHelper;

	/**
	 * The vehicle being edited. It is loaded in loadVehicle and changed in place by chooser
	 * results and by collectInput, and AddVehicleTask2 receives this same object.
	 */
	Vehicle vehicle;
	private VehicleDao vehicleDao;
	/**
	 * Set by the city, alias and brand results and by opening the date picker. While it is true,
	 * onBackPressed shows the unsaved-changes dialog. populateForm resets it to false after
	 * filling the form.
	 */
	boolean modified = false;
	/**
	 * Registered in initViews as a text-change listener on the plate and comment fields, while
	 * dateHandler listens on the body and engine number fields.
	 */
	private SummaryRunnable summaryRunnable = new SummaryRunnable(this);
	private DateHandler dateHandler = new DateHandler(this);
	/**
	 * Set true in populateForm when the licence image status is anything but 3. validateInput
	 * copies the licence paths into the vehicle only while this is true.
	 */
	private boolean licenseChanged;
	/**
	 * Left and right licence image paths. They start from the stored vehicle and are replaced by
	 * the result of VehicleLicenceActivity. licenseUploaded holds only when both are non-empty.
	 */
	private String licensePathLeft;
	private String licensePathRight;
	private boolean licenseUploaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadVehicle may call finish() and leave vehicle null. onCreate still goes on, and
		// populateForm skips its work in that case.
		loadVehicle();
		loadProvinceAliases();

		// When CityDataManager holds no cities, the city list is requested with a progress dialog
		// instead of filling the form here; otherwise the form is filled at once.
		if (CityDataManager.getInstance(this).getCities().size() == 0) {
			loadVehicleInfo();
		} else
			populateForm();

		setTitle("编辑车辆");
	}

	private void loadVehicleInfo() {
		CityListTask task = new CityListTask(this);
		task.setShowProgressDialog(true);
		task.setCallback(new CityListCallback(this));
		task.execute();
	}

	private List<ProAlias> proAliasList;

	/**
	 * Each line of the raw resource must hold at least two space-separated tokens; a shorter line
	 * throws ArrayIndexOutOfBoundsException, which the IOException catch does not handle. The
	 * reader is closed once loading ends.
	 */
	private void loadProvinceAliases() {
		BufferedReader in = null;
		proAliasList = new ArrayList<ProAlias>();
		try {
			in = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.province_alias)));
			String line;
			while ((line = in.readLine()) != null) {
				String str[] = line.split(" ");
				ProAlias proAlias = new ProAlias(str[0], str[1]);
				proAliasList.add(proAlias);
			}

		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Re-checks the body and engine numbers without toasts. A field is valid when
	 * LicensePlateFilter.validate returns null; each field and its label turns red on failure and
	 * black otherwise, and the shared banner shows if either field fails.
	 */
	final void refreshInputErrors() {
		int black = getResources().getColor(R.color.black);
		boolean error = false;
		if (checkField(bodyNumEdit, VehicleNum.BODY, false))
			setTextColors(black, bodyErrorText, bodyNumEdit);
		else {
			setTextColors(Color.RED, bodyErrorText, bodyNumEdit);
			error = true;
		}

		if (checkField(engineNumEdit, VehicleNum.ENGINE, false))
			setTextColors(black, engineErrorText, engineNumEdit);
		else {
			setTextColors(Color.RED, engineErrorText, engineNumEdit);
			error = true;
		}
		errorText.setVisibility(error ? View.VISIBLE : View.GONE);
	}

	/**
	 * At least one driving city is required, so a null or empty list shows a toast and fails. The
	 * licence paths are written into the vehicle before the field checks run, so they are set even
	 * if a field then fails.
	 */
	private boolean validateInput() {
		boolean result = true;
		List<Integer> drivingCities = vehicle.getDriving_cities();
		if (drivingCities != null && drivingCities.size() != 0) {
			if (licenseChanged && licenseUploaded) {
				vehicle.setVehicle_license_image_0(licensePathLeft);
				vehicle.setVehicle_license_image_1(licensePathRight);
			}

			// stops at the first invalid field so only one message is shown
			if (!checkField(plateNumEdit, VehicleNum.LICENCE_PLATE, true)
					|| !checkField(bodyNumEdit, VehicleNum.BODY, true)
					|| !checkField(engineNumEdit, VehicleNum.ENGINE, true))
				result = false;
		} else {
			ToastUtils.makeText(this, "请选择车辆归属地").show();
			result = false;
		}
		return result;
	}

	/**
	 * Passes the current paths so the licence screen can show what is already set; its answer
	 * arrives under REQUEST_CODE_LICENCE.
	 */
	private void openLicenceActivity() {
		Intent intent = new Intent(this, VehicleLicenceActivity.class);
		intent.putExtra("extra_licence_path_left",
				licensePathLeft);
		intent.putExtra("extra_licence_path_right",
				licensePathRight);
		startActivityForResult(intent, REQUEST_CODE_LICENCE);

	}

	/**
	 * Passes the current city ids as a set so the chooser can preselect them; a null
	 * getDriving_cities() passes an empty set.
	 */
	private void chooseCities() {
		Set<Integer> cityIds = new HashSet<Integer>();
		if (vehicle.getDriving_cities() != null)
			for (Integer id : vehicle.getDriving_cities())
				cityIds.add(id);
		Intent intent = new Intent(this, ChooseCity.class);
		intent.putExtra("extra_show_tips", true);
		intent.putExtra("extra_cityids", (Serializable) cityIds);
		intent.putExtra("extra_choose_multiple_city", true);
		startActivityForResult(intent, REQUEST_CODE_CITY);
	}

	/**
	 * Shown from onBackPressed while modified is true; the two buttons are handled by
	 * SaveChangesClickListener and DiscardChangesClickListener.
	 */
	private void showUnsavedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(EditVehicleActivity.this);
		builder.setTitle("提醒");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
		builder.setPositiveButton("保存", new SaveChangesClickListener(this));
		builder.setNegativeButton("返回", new DiscardChangesClickListener(this));
		Dialog dialog = builder.create();
		DialogUtils.applyStyle(dialog);
		dialog.show();
	}

	/**
	 * The registration time is stored in seconds and the picker takes milliseconds, so
	 * 1,500,000,000 s becomes 1,500,000,000,000 ms. modified is set as soon as the picker opens,
	 * even if it is then dismissed.
	 */
	private void chooseRegistrationTime() {
		DialogUtils.showDatePickerDialog(EditVehicleActivity.this,
				vehicle.getRegistration_time() * 1000L,
				new DateSetListener(EditVehicleActivity.this));
		modified = true;
	}

	/**
	 * Shared by the three help icons. CLEAR_TOP together with SINGLE_TOP reuses a VehicleNumHelp
	 * already on top of the task instead of stacking a new one.
	 */
	private void showPlateHelp() {
		Intent intent = new Intent(EditVehicleActivity.this, VehicleNumHelp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	/**
	 * Turns the list from LicensePlateFilter.getRequiredNums into one message: one for engine
	 * only, one for body only, one for both, or "" when neither appears. Other VehicleNum values
	 * are ignored.
	 */
	private String buildVehicleNumError() {
		boolean engineError = false;
		boolean bodyError = false;
		List<VehicleNum> invalidFileds = LicensePlateFilter
				.getRequiredNums(this, vehicle);
		for (VehicleNum vehicleNum : invalidFileds) {
			if (vehicleNum == VehicleNum.BODY)
				bodyError = true;
			else if (vehicleNum == VehicleNum.ENGINE)
				engineError = true;
		}
		String result;
		if (engineError && !bodyError)
			result = "发动机号有误，请您认真核对";
		else if (!engineError && bodyError)
			result = "车架号有误，请您认真核对";
		else if (engineError && bodyError)
			result = "发动机号或车架号有误，请您认真核对";
		else
			result = "";
		return result;
	}

	/**
	 * A vehicle_info_ok of 1 paints both number fields and their labels red and shows the
	 * buildVehicleNumError text, hiding the banner when that text is empty. Any other value hides
	 * the banner and paints them black.
	 */
	private void refreshVehicleInfoErrors() {
		int black = getResources().getColor(R.color.black);

		int vehicleInfoOk = vehicle.getVehicle_info_ok();
		if (vehicleInfoOk == 1) {
			setTextColors(Color.RED, bodyNumEdit, engineNumEdit, bodyErrorText,
					engineErrorText);

			String error = buildVehicleNumError();
			if (StringUtils2.isEmpty(error))
				errorText.setVisibility(View.GONE);
			else {
				errorText.setText(error);
				errorText.setVisibility(View.VISIBLE);
			}

		} else {
			errorText.setVisibility(View.GONE);
			setTextColors(black, bodyNumEdit, engineNumEdit, bodyErrorText,
					engineErrorText);
		}
	}

	/**
	 * updateHint only sets a hint on an empty field, so refreshFieldHints runs before the
	 * vehicle's numbers are written into the fields.
	 */
	private void fillViews() {
		showBrand();
		refreshFieldHints();
		bodyNumEdit.setText(vehicle.getBody_num());
		engineNumEdit.setText(vehicle.getEngine_num());
		commentEdit.setText(vehicle.getComment());

		showRegistrationTime();
		// The plate is stored as alias plus number, for example "X" + "A12345" = "XA12345";
		// collectInput joins the two parts back together.
		String plateNum = vehicle.getLicense_plate_num();
		// The first character of the plate is the province alias and the rest is the number. An
		// empty plate skips both the alias and the number.
		if (plateNum.length() > 0) {
			provinceText.setText(plateNum.substring(0, 1));
			plateNumEdit.setText(plateNum.substring(1));
		}
		// Runs last so the error colours override whatever colour the fields had before.
		refreshVehicleInfoErrors();
	}

	/**
	 * Shows a prompt instead of the type name when LicensePlateFilter.getTypeName returns null or
	 * "".
	 */
	private void showBrand() {
		String typeName = LicensePlateFilter.getTypeName(vehicle);
		if (typeName == null || typeName.length() == 0)
			typeName = "您还没有选择车型";
		brandText.setText(typeName);
		LicensePlateFilter.showBrandImage(vehicle, brandImage);
	}

	/**
	 * A registration time of 0 means unset and shows a prompt; otherwise the seconds are turned
	 * into milliseconds for TimeUtils.formatDate. Nothing happens while vehicle is null.
	 */
	final void showRegistrationTime() {
		if (vehicle != null) {
			String registrationDate;
			if (vehicle.getRegistration_time() == 0)
				registrationDate = "请选择发照时间";
			else
				registrationDate = TimeUtils.formatDate(vehicle
						.getRegistration_time() * 1000L);
			registrationTimeText.setText(registrationDate);
		}

	}

	/**
	 * Called again from onCitiesChosen, because the city list and the digit requirements that
	 * updateHint and showInvalidGroups read from the vehicle depend on the chosen cities.
	 */
	private void refreshFieldHints() {
		showCityNames();
		updateHint(engineNumEdit, VehicleNum.ENGINE);
		updateHint(bodyNumEdit, VehicleNum.BODY);

		showInvalidGroups();
	}

	/**
	 * Only reveals views. An ENGINE or BODY entry makes that group and its hint visible, other
	 * values are skipped, and nothing here hides a group that is no longer listed.
	 */
	private void showInvalidGroups() {
		List<VehicleNum> invalidFileds = LicensePlateFilter
				.getRequiredNums(this, vehicle);
		for (VehicleNum vehicleNum : invalidFileds) {
			ViewGroup group = null;
			View hintText = null;
			switch (vehicleNum) {
			case ENGINE:
				group = engineGroup;
				hintText = findViewById(R.id.engine_num_hint);
				break;
			case BODY:
				group = bodyGroup;
				hintText = findViewById(R.id.body_num_hint);
				break;
			default:
				break;
			}
			if (group != null)
				group.setVisibility(View.VISIBLE);
			if (hintText != null)
				hintText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Refills the TextView's own text buffer in place, so getText must return a
	 * SpannableStringBuilder or the cast throws. If it returns null, nothing is shown. Each name
	 * is followed by two spaces, and an id missing from CityManager's store adds an empty name.
	 */
	private void showCityNames() {
		List<Integer> drivingCities = vehicle.getDriving_cities();
		SpannableStringBuilder ssb = (SpannableStringBuilder) citiesText
				.getText();
		if (ssb != null) {
			ssb.clear();
			int size = drivingCities == null ? 0 : drivingCities.size();
			for (int i = 0; i < size; i++) {
				int cityId = drivingCities.get(i);
				String cityName = "";
				ICity city = CityManager.getInstance(this).getCityStore().getCity(cityId);
				if (city != null) {
					cityName = city.getName();
				}
				// line break before the 7th, 12th, ... city
				if (i > 5 && i % 5.0 == 1.0)
					ssb.append("\n" + cityName + "  ");
				else
					ssb.append(cityName + "  ");
			}
		}
	}

	/**
	 * Only the positive button acts, through DeleteClickListener; the negative button has no
	 * listener and just dismisses the dialog.
	 */
	private void confirmDelete() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog = builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("删除").setMessage("您确定要删除这辆车吗？")
				.setPositiveButton("删除", new DeleteClickListener(this))
				.setNegativeButton("取消", null).create();
		DialogUtils.applyStyle(dialog);
		dialog.show();
	}

	/**
	 * A missing extra gives id -1. When the DAO returns null the activity finishes and vehicle
	 * stays null. vehicleDao is created only here.
	 */
	protected void loadVehicle() {
		int vehicleId = getIntent().getIntExtra("extra_vehicle_id", -1);
		vehicleDao = new VehicleDao(this);
		Vehicle vehicle = vehicleDao.getVehicle(vehicleId);
		if (vehicle == null)
			finish();
		else
			this.vehicle = vehicle;
	}

	/**
	 * The plate field is made unfocusable and the alias disabled before filling, so the plate
	 * cannot be changed on this screen.
	 */
	protected void populateForm() {
		if (vehicle != null) {
			plateNumEdit.setFocusable(false);
			provinceText.setEnabled(false);
			fillViews();
			// With vehicle_info_ok 0, the black state set by refreshVehicleInfoErrors inside
			// fillViews is replaced by a local re-check of the entered numbers.
			if (vehicle.getVehicle_info_ok() == 0)
				refreshInputErrors();
			modified = false;
			// Any status other than 3 shows the licence row and sets licenseChanged; when both
			// stored paths are non-empty the licence counts as uploaded and is labelled as such.
			if (vehicle.getVehicle_license_image_status() != 3) {
				licenseChanged = true;
				licenseLayout.setVisibility(View.VISIBLE);
				licensePathLeft = vehicle.getVehicle_license_image_0();
				licensePathRight = vehicle.getVehicle_license_image_1();
				if (StringUtils2.isNotEmpty(licensePathLeft)
						&& StringUtils2.isNotEmpty(licensePathRight)) {
					licenseUploaded = true;
					licenseStatusText.setText("已上传");
				}
			}
		}
	}

	/**
	 * collectInput must come first so validation sees the current text. The vehicle is submitted
	 * only when validateInput passes.
	 */
	protected void saveVehicle() {
		collectInput();
		if (validateInput())
			submitVehicle();
	}

	private void submitVehicle() {
		AddVehicleTask2 task = new AddVehicleTask2(this, vehicle);
		task.setCallback(new VehicleSaveCallback(this, task));
		task.execute();
	}

	/**
	 * Caches the returned vehicle in VehicleStore, then opens VehicleViolations, which is told to
	 * skip its cache. CLEAR_TOP closes any activities above an existing VehicleViolations.
	 * RESULT_OK is set before finishing.
	 */
	private void onVehicleSaved(Vehicle vehicle) {
		VehicleStore.getInstance().putVehicle(vehicle, false);
		Intent intent = new Intent(this, VehicleViolations.class);
		intent.putExtra("extra_vehicle", vehicle);
		intent.putExtra("extra_skip_cache", true);
		intent.putExtra("extra_add_vehicle", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Sends only the vehicle id to DeleteVehicleTask. The local store is updated separately, in
	 * deleteVehicleConfirmed.
	 */
	final void deleteVehicle() {
		DeleteVehicleTask deleteVehicleTask = new DeleteVehicleTask(this,
				vehicle.getVehicle_id());
		deleteVehicleTask.setCallback(new VehicleDeleteCallback(this));
		deleteVehicleTask.execute();
	}

	/**
	 * Drops the vehicle from VehicleStore. The keyboard is hidden only when some view has focus,
	 * since getCurrentFocus returns null otherwise. Then RESULT_OK is returned.
	 */
	final void deleteVehicleConfirmed() {
		VehicleStore.getInstance().removeVehicle(vehicle.getVehicle_id());

		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Copies the text fields into the vehicle. Driving cities, brand, type and registration time
	 * are not set here; they are already set by their own handlers.
	 */
	protected void collectInput() {
		vehicle.setBody_num(bodyNumEdit.getText().toString());
		vehicle.setEngine_num(engineNumEdit.getText().toString());
		vehicle.setComment(commentEdit.getText().toString());
		String plateNum = provinceText.getText().toString()
				+ plateNumEdit.getText().toString();
		vehicle.setLicense_plate_num(plateNum);

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_edit_vehicle;
	}

	@Override
	protected boolean shouldShowNavBar() {
		return false;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The delete button added to the title bar is looked up below by the same id and wired to
		// onClick.
		addTitleButton(R.id.delete_button, "删除", R.color.vehicle_delete);

		citiesText = (TextView) findViewById(R.id.choose_vehicle_city_name);
		engineGroup = (ViewGroup) findViewById(R.id.engine_num_group);
		bodyGroup = (ViewGroup) findViewById(R.id.body_num_group);
		plateNumEdit = (EditText) findViewById(R.id.plate_num_edit);
		engineNumEdit = (EditText) findViewById(R.id.engine_num_edit);
		bodyNumEdit = (EditText) findViewById(R.id.body_num_edit);
		brandText = (TextView) findViewById(R.id.vehicle_brand_text);
		registrationTimeText = (TextView) findViewById(R.id.registration_time_text);
		commentEdit = (EditText) findViewById(R.id.vehicle_comment_edit);
		// The comment field gets two listeners: CommentWatcher here and summaryRunnable further
		// down.
		commentEdit.addTextChangedListener(new CommentWatcher(this));

		provinceText = (TextView) findViewById(R.id.province_text);
		brandImage = (AsyncImageView) findViewById(R.id.vehicle_brand_image);
		moreView = findViewById(R.id.more_layout);
		errorText = (TextView) findViewById(R.id.vehicle_info_errors);

		deleteButton = (TextView) findViewById(R.id.delete_button);
		deleteButton.setOnClickListener(this);
		showMoreButton = (TextView) findViewById(R.id.show_more_button);
		showMoreButton.setOnClickListener(this);
		saveButton = (TextView) findViewById(R.id.save_add_vehicle_button);
		saveButton.setOnClickListener(this);

		engineErrorText = (TextView) findViewById(R.id.engine_num_error);
		bodyErrorText = (TextView) findViewById(R.id.body_num_error);

		// setFilters replaces any filters set in the layout. The filters run in array order, so
		// AllCaps upper-cases what the LicensePlateFilter filter lets through.
		bodyNumEdit.setFilters(new InputFilter[] { LicensePlateFilter.getBodyNumFilter(),
				new InputFilter.AllCaps() });
		engineNumEdit.setFilters(new InputFilter[] {
				LicensePlateFilter.getEngineNumFilter(), new InputFilter.AllCaps() });

		plateNumEdit.addTextChangedListener(summaryRunnable);
		commentEdit.addTextChangedListener(summaryRunnable);
		bodyNumEdit.addTextChangedListener(dateHandler);
		engineNumEdit.addTextChangedListener(dateHandler);

		licenseLayout = findViewById(R.id.vehicle_license_layout);
		licenseStatusText = (TextView) findViewById(R.id.vehicle_license_edit);

		radioGroup = (RadioGroup) findViewById(R.id.radio_group);

		plateHelper = new LicensePlateHelper();
		plateHelper.setEnabled(true);
		// plateHelper ties the province alias, the plate field and the radio group together and is
		// enabled before binding.
		plateHelper.bind(provinceText, plateNumEdit, radioGroup);

	}

	@Override
	protected Class getParentActivityClass() {
		return VehicleViolations.class;
	}

	/**
	 * Every branch needs RESULT_OK; a cancelled chooser changes nothing here. super is always
	 * called afterwards.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_BRAND_CODE && resultCode == RESULT_OK)
			onBrandResult(requestCode, data);
		else if (requestCode == REQUEST_CODE_CITY && resultCode == RESULT_OK) {
			// Assumes data is non-null and that the chooser puts a HashSet under
			// extra_result_city; any other type fails the cast.
			HashSet<Integer> cityIds = (HashSet<Integer>) data
					.getSerializableExtra("extra_result_city");
			onCitiesChosen(cityIds);
			modified = true;
		} else if (requestCode == REQUEST_CODE_PROVINCE_ALIAS
				&& resultCode == RESULT_OK) {
			ProAlias proAlias = (ProAlias) data
					.getSerializableExtra("extra_result_alias");
			// Only the shown alias changes here; it reaches the vehicle's plate when collectInput
			// runs.
			provinceText.setText(proAlias.getAlias());
			
			modified = true;
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_CODE_LICENCE) {
			licensePathLeft = data
					.getStringExtra("extra_out_licence_url_left");
			licensePathRight = data
					.getStringExtra("extra_out_licence_url_right");
			// The label is updated only on success. A partial result clears licenseUploaded but
			// leaves the old label text.
			licenseUploaded = StringUtils2.isNotEmpty(licensePathLeft)
					&& StringUtils2.isNotEmpty(licensePathRight);
			if (licenseUploaded)
				licenseStatusText.setText("已上传");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * RESULT_OK with null data means the type was cleared: brand and type are both set to null and
	 * a toast says so.
	 */
	private void onBrandResult(int requestCode, Intent data) {
		VehicleType selected_type = null;
		VehicleBrand selected_brand = null;
		if (data != null) {
			selected_brand = (VehicleBrand) data
					.getSerializableExtra("extra_result_brand");

			selected_type = (VehicleType) data
					.getSerializableExtra("extra_result_type");
		} else {
			ToastUtils.makeTextForDuration(this, "车型已清除", Toast.LENGTH_SHORT).show();
		}
		vehicle.setVehicle_type(selected_type);
		vehicle.setVehicle_brand(selected_brand);
		showBrand();
		modified = true;
	}

	/**
	 * A null set leaves the stored cities as they are, but the hints are still refreshed.
	 */
	private void onCitiesChosen(Set<Integer> cityIds) {
		boolean changed = citiesChanged(cityIds);
		if (cityIds != null) {
			List<Integer> cities = new ArrayList<Integer>(cityIds);
			vehicle.setDriving_cities(cities);
		}
		refreshFieldHints();
		// cityIds is compared with the list stored before it was copied in.
		if (changed)
			refreshInputErrors();
	}

	@Override
	public void onBackPressed() {
		if (modified)
			showUnsavedDialog();
		else
			super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_city_layout:
			chooseCities();
			break;
		case R.id.time_img:
			Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_TIME");
			showPlateHelp();
			break;
		case R.id.body_num_img:
			Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_BODY");
			showPlateHelp();
			break;
		case R.id.engine_num_img:
			Analytics.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_HELP_ENGINE");
			showPlateHelp();
			break;
		case R.id.delete_button:
			confirmDelete();
			break;
		case R.id.show_more_button:
			Analytics
					.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_SHOW_MORE_BUTTON");
			moreView.setVisibility(View.VISIBLE);
			showMoreButton.setVisibility(View.GONE);
			break;
		// The brand chooser is asked to offer a delete option only when a non-blank type name
		// already exists.
		case R.id.vehicle_brand_text:
		case R.id.choose_brand_layout:
			Analytics
					.onEvent(EditVehicleActivity.this, "ADD_VEHICLE_CHOOSE_BRAND");
			String typeName = LicensePlateFilter.getTypeName(vehicle);
			Intent intent = new Intent(this, ChooseVehicleBrand.class);
			intent.putExtra("extra_show_delete", typeName != null
					&& typeName.trim().length() > 0);
			startActivityForResult(intent, REQUEST_BRAND_CODE);
			break;
		case R.id.registration_time_text:
		case R.id.date_group:
			chooseRegistrationTime();
			break;
		case R.id.vehicle_license_edit:
		case R.id.vehicle_license_layout:
			openLicenceActivity();
			break;
		// The plate field is unfocusable while editing, so tapping it only explains how to change
		// a plate.
		case R.id.plate_num_edit:
			ToastUtils.makeText(this, "如需更改车牌号，请删除车辆后重新添加").show();
			break;
		case R.id.province_text:
			Intent proAliasIntent = new Intent(this,
					ChooseProvinceAlias.class);
			proAliasIntent.putExtra("extra_choosed_alias",
					provinceText.getText().toString());
			startActivityForResult(proAliasIntent, REQUEST_CODE_PROVINCE_ALIAS);
			break;
		case R.id.save_add_vehicle_button:
			saveVehicle();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * Example: stored [3, 5] and chosen {5, 3} have the same size and every id is found, so the
	 * result is false; chosen {3} differs in size, so the result is true. Both null also returns
	 * true.
	 */
	private boolean citiesChanged(Set<Integer> cityIds) {
		boolean changed = false;
		List<Integer> drivingCities = vehicle.getDriving_cities();
		if (cityIds == null && drivingCities == null)
			changed = true;
		else if (cityIds == null && drivingCities != null
				|| cityIds != null && drivingCities == null)
			changed = true;
		else if (cityIds.size() != drivingCities.size())
			changed = true;
		else
			for (Integer id : drivingCities) {
				if (!cityIds.contains(id)) {
					changed = true;
					break;
				}
			}
		return changed;
	}

	/**
	 * LicensePlateFilter.validate returns null for a valid field or a message otherwise. showMsg
	 * only controls whether that message is shown as a toast.
	 */
	private boolean checkField(EditText plateEdit, VehicleNum num,
			boolean showMsg) {
		String msg = LicensePlateFilter.validate(this, plateEdit,
				vehicle, num);
		if (showMsg && msg != null)
			ToastUtils.makeText(this, msg).show();
		return msg == null;
	}

	private void setTextColors(int color, TextView... textViews) {
		for (TextView textView : textViews) {
			textView.setTextColor(color);
		}
	}

	/**
	 * Only an empty field gets a hint. getRequiredDigits returns -1 to ask for the whole number
	 * and n > 0 to ask for the last n characters, for example 6 gives the "last 6" hint. 0 or any
	 * other negative value gives the optional hint.
	 */
	private void updateHint(TextView edit, VehicleNum num) {
		String text = edit.getText().toString();
		String hint = null;
		if (text.length() == 0) {
			int left = LicensePlateFilter.getRequiredDigits(this, vehicle,
					num);
			if (left == -1)
				hint = "输入完整" + num.getName();
			else if (left > 0)
				hint = "输入" + num.getName() + "后" + left + "位";
			else
				hint = "选填";
		}
		if (hint != null)
			edit.setHint(hint);
	}
}
