/*
 * Lets a logged-in driver enter name, phone, license plate and three sets of proof images, then
 * submit them with SubmitDriverInfoTask. On create, unless the per-user committed flag is set, a
 * JSON draft saved under the user id is read from preferences and shown through fillFields. The
 * province alias is then guessed from the located city, and a profile fetch is started. Image
 * pickers and the province chooser report back through onActivityResult, which writes into the
 * shared driverInfo and updates the matching view. Back stores the current input as a draft with
 * every error message cleared. collectInput copies the views into driverInfo before both
 * validation and draft saving.
 */
package cn.briletia.martin.activity;

import cn.briletia.martin.activity.base.BaseActivity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.common.location.LocationTracker;

import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.profile.LoginDispatchActivity;
import cn.briletia.martin.activity.violation.VehicleLicenceActivity;
import cn.briletia.martin.model.UserManager;
import cn.briletia.martin.model.json.City;
import cn.briletia.martin.model.json.DriverInfo;
import cn.briletia.martin.task.restful.FetchProfileTask;
import cn.briletia.martin.task.restful.SubmitDriverInfoTask;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TaskUtils;

public class DriverInfoActivity extends BaseActivity {

	/**
	 * Request codes for the three image pickers; the province chooser uses the literal 4.
	 */
	private static int REQUEST_LICENSE = 1;

	private static int REQUEST_IDENTITY = 2;

	private static int REQUEST_INCOME = 3;

	private static String emptyText = "";

	/**
	 * Upper bound for the plate substring in fillFields and the minimum combined plate length in
	 * validateInfo.
	 */
	private static int maxPlateLength = 7;

	EditText nameInput;

	private EditText phoneInput;

	private EditText plateInput;

	private TextView provinceView;

	private TextView licenceView;

	private TextView identityView;

	private TextView incomeView;

	/**
	 * Built when the activity object is constructed, so it uses the user id known at that time,
	 * before onCreate checks login.
	 */
	final String committedKey = PrefKeys.getKey(UserManager.getInstance().getUserId()
			+ "pref_has_committed");

	/**
	 * The one record shared by the pickers, the draft restore, fillFields, collectInput and the
	 * submit task; onCreate may replace it with the restored draft.
	 */
	DriverInfo driverInfo = new DriverInfo();

	/**
	 * Error hint color, loaded in initViews and applied by setFieldError.
	 */
	private int hintColor;

	private String userId;

	private PreferenceUtils prefs;

	private RadioGroup plateTypeGroup;

	private RadioButton plateRadioOne;

	private RadioButton plateRadioTwo;

	/**
	 * Kept so a new fetch, or onDestroy, can cancel the one still running.
	 */
	FetchProfileTask profileTask;

	private SubmitDriverInfoTask submitTask;

	/**
	 * One branch shows the plate-type choice, caps input at 5 characters and cuts longer text to
	 * its first 5; the other hides the choice and allows 6. Called whenever the province text
	 * changes.
	 */
	final void updatePlateInput() {
		if (plateInput.getText().toString().startsWith("")
				&& provinceView.getText().toString().contains("")) {
			plateTypeGroup.setVisibility(View.VISIBLE);
			setPlateMaxLength(5);
			if (plateInput.getText().length() > 5) {
				plateInput.setText(plateInput.getText().toString()
						.substring(0, 5));
			}
		} else {
			plateTypeGroup.setVisibility(View.GONE);
			setPlateMaxLength(6);
		}
	}

	private void chooseProvince() {
		// The current alias is passed along so the chooser can show it as selected; the answer
		// comes back under request code 4.
		final Intent intent = new Intent(this, ChooseProvinceAlias.class);
		intent.putExtra("extra_choosed_alias",
				provinceView.getText().toString());
		this.startActivityForResult(intent, 4);
	}

	private void pickLicense() {
		final Intent intent = new Intent(this, VehicleLicenceActivity.class);
		// Both existing licence image paths are handed over so the picker can show what was
		// already chosen.
		intent.putExtra("extra_licence_path_left",
				driverInfo.getVehicle_license_image_0());
		intent.putExtra("extra_licence_path_right",
				driverInfo.getVehicle_license_image_1());
		intent.putExtra("extra_from_driver_info_activity",
				true);
		startActivityForResult(intent, REQUEST_LICENSE);

	}

	private void pickIdentity() {
		// Identity and income proofs share one picker screen; EXTRA_IS_INCOME_PROOF tells it which
		// proof is wanted, and the request code tells onActivityResult where to store the answer.
		final Intent intent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
		intent.putExtra(
				SpecialCarDriverProofScreenshotActivity.EXTRA_IMAGE,
				driverInfo.getIdentity_image());
		intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_IS_INCOME_PROOF,
				false);
		startActivityForResult(intent, REQUEST_IDENTITY);
	}

	private void pickIncome() {
		final Intent intent = new Intent(this, SpecialCarDriverProofScreenshotActivity.class);
		intent.putExtra(
				SpecialCarDriverProofScreenshotActivity.EXTRA_IMAGE,
				driverInfo.getIncome_proof_image());
		intent.putExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_IS_INCOME_PROOF, true);
		startActivityForResult(intent, REQUEST_INCOME);
	}

	private void submitInfo() {
		if (!validateInfo()) {
			return;
		}

		// Cancels any submit still in flight, so at most one submit task tracked by this field
		// runs at a time.
		TaskUtils.cancelTask(submitTask);

		submitTask = new SubmitDriverInfoTask(this, driverInfo);
		submitTask.setCallback(new AddressCallback(this));
		submitTask.execute();
	}

	private boolean validateInfo() {
		// validateInfo refreshes driverInfo from the views first, so the checks and the later
		// submit see the same values.
		collectInput();

		String alert = null;
		// The first failing check wins: name, phone, plate length, both licence images, identity
		// image, then income proof. Only one message is shown per attempt.
		if (StringUtils2.isBlank(driverInfo.getUser_name())) {
			alert = "";
		} else if (!StringUtils2.isPhoneNumber(driverInfo.getPhone())) {
			alert = "";
		} else if (provinceView.getText().toString().contains("")
				&& plateInput.getText().toString().startsWith("")
				&& driverInfo.getLicense_plate_num().length() < 6) {
			alert = "";
		} else if ((!provinceView.getText().toString().contains("")
				|| !plateInput.getText().toString().startsWith(""))
				&& driverInfo.getLicense_plate_num().length() < maxPlateLength) {
			alert = "";
		} else if (StringUtils2.isBlank(driverInfo.getVehicle_license_image_0())
				|| StringUtils2.isBlank(driverInfo.getVehicle_license_image_1())) {
			alert = "";
		} else if (StringUtils2.isBlank(driverInfo.getIdentity_image())) {
			alert = "";
		} else if (StringUtils2.isBlank(driverInfo.getIncome_proof_image())) {
			alert = "";
		}

		// A null alert means every check passed; the toast appears only on failure.
		final boolean result = StringUtils2.isBlank(alert);
		if (!result) {
			ToastUtils.makeText(this, alert).show();
		}
		return result;
	}

	private void collectInput() {
		final String driverName = nameInput.getText().toString();
		final String phone = phoneInput.getText().toString();
		// The plate is stored as the province alias followed by the typed characters; while the
		// plate-type choice is visible, a suffix picked by the first radio button is appended.
		String plateNum = provinceView.getText().toString()
				+ plateInput.getText().toString();
		if (plateTypeGroup.getVisibility() == View.VISIBLE) {
			plateNum += (plateRadioOne.isChecked() ? "" : "");
		}

		driverInfo.setUser_name(driverName);
		driverInfo.setPhone(phone);
		driverInfo.setLicense_plate_num(plateNum);
	}

	private void fetchProfile() {
		// Any earlier fetch is cancelled first, so at most one profile task tracked by this field
		// runs at a time.
		TaskUtils.cancelTask(profileTask);

		profileTask = new FetchProfileTask(this);
		profileTask.setCallback(new ModeCallback(this));
		profileTask.execute(new Void[0]);
	}

	final void fillFields() {
		// Each field is written only when the record has a value, so a partial draft never blanks
		// what is already on screen; setFieldError then applies any server-side error message for
		// that field.
		if (StringUtils2.isNotBlank(driverInfo.getUser_name())) {
			nameInput.setText(driverInfo.getUser_name());
			nameInput.setSelection(nameInput.getText().length());
		}
		nameInput.post(new LoginClickSpan(this));

		if (StringUtils2.isNotBlank(driverInfo.getPhone())) {
			phoneInput.setText(driverInfo.getPhone());
		}
		setFieldError(phoneInput, driverInfo.getPhone_error_message());

		// The first character of the stored plate goes to the province view; the rest, up to index
		// 7, goes to the plate input. "X123456" gives "X" and "123456"; a 9-character plate keeps
		// only characters 1 through 6.
		final String plateNum = driverInfo.getLicense_plate_num();
		if (StringUtils2.isNotBlank(plateNum)) {
			if (plateNum.length() > 0) {
				provinceView.setText(driverInfo.getLicense_plate_num()
						.substring(0, 1));
				// Runs before the plate text is set, so the length filter for the chosen province
				// is already in place.
				updatePlateInput();
			}
			final int max = Math.min(maxPlateLength, plateNum.length());
			plateInput.setText(driverInfo.getLicense_plate_num().substring(1,
					max));
		}
		setFieldError(plateInput, driverInfo.getLicense_plate_num_error_message());

		if (StringUtils2.isNotBlank(driverInfo.getVehicle_license_image_0())
				&& StringUtils2.isNotBlank(driverInfo.getVehicle_license_image_1())) {
			// A filled image field is marked by replacing the view's text; otherwise the layout's
			// prompt stays.
			licenceView.setText(emptyText);
		}
		setFieldError(licenceView, driverInfo.getVehicle_license_error_message());

		if (StringUtils2.isNotBlank(driverInfo.getIdentity_image())) {
			identityView.setText(emptyText);
		}
		setFieldError(identityView, driverInfo.getIdentity_error_message());

		if (StringUtils2.isNotBlank(driverInfo.getIncome_proof_image())) {
			incomeView.setText(emptyText);
		}
		setFieldError(incomeView, driverInfo.getIncome_proof_error_message());
	}

	private void autoFillProvince() {
		// Takes the city id of the tracked location and looks the city up; an unknown city leaves
		// the province untouched.
		final int cityId = LocationTracker.getInstance(this).getLocation().getCityId();
		final City city = cn.briletia.martin.util.CityManager.getInstance(this).getCity(cityId);
		if (city == null) {
			return;
		}

		// 只在未填的情况下自动填充省简称
		if ((provinceView.getText().length() > 0)
				&& (plateInput.getText().length() > 0)) {
			return;
		}

		final String[] prefixes = city.getLicense_prefixes();
		if ((prefixes == null) || (prefixes.length <= 0)) {
			return;
		}

		final String prefix = prefixes[0];
		if ((prefix == null) || (prefix.length() <= 0)) {
			return;
		}

		// Uses the first character of the city's first plate prefix, so prefixes {"AB"} give "A";
		// a null or empty list or prefix leaves the view as it is.
		final String alias = prefix.substring(0, 1);
		provinceView.setText(alias);
		updatePlateInput();
	}

	/**
	 * A blank message changes nothing, so a view that already shows an error keeps it. Otherwise
	 * the text is cleared and the hint becomes the error in hintColor. Edit fields also get a
	 * focus listener, and the name field a click listener, each built with the previous hint and
	 * hint colors.
	 */
	private void setFieldError(final TextView editText, final String errorMessage) {
		if (StringUtils2.isNotBlank(errorMessage)) {
			editText.setText("");
			final CharSequence oldHint = editText.getHint();
			final ColorStateList oldTextColor = editText.getHintTextColors();
			editText.setHintTextColor(hintColor);
			editText.setHint(errorMessage);
			if (editText instanceof EditText) {
				if (editText == nameInput) {
					editText.setOnClickListener(new ArticleLoadCallback(this,
							editText, oldTextColor, oldHint));
				}
				editText.setOnFocusChangeListener(new HintFocusListener(this, editText,
						oldTextColor, oldHint));
			}
		}
	}

	private void gotoLogin(final Class<?> cls) {
		final Intent i = new Intent(this, LoginDispatchActivity.class);
		i.putExtra("extra_intent_class", cls);
		this.startActivity(i);
	}

	private void setPlateMaxLength(final int max) {
		// setFilters replaces the whole set, so every call must pass the plate filter and
		// upper-casing again along with the new length.
		plateInput.setFilters(new InputFilter[] { LicensePlateFilter.getInstance(),
				new InputFilter.AllCaps(), new InputFilter.LengthFilter(max) });
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_profile_diver_info;
	}

	@Override
	protected void initViews() {
		super.initViews();

		setTitle("");

		hintColor = getResources().getColor(R.color.error_hint);

		nameInput = (EditText) findViewById(R.id.edit_driver_name);
		phoneInput = (EditText) findViewById(R.id.edit_phone);
		plateInput = (EditText) findViewById(R.id.edit_plate);
		provinceView = (TextView) findViewById(R.id.text_province);
		licenceView = (TextView) findViewById(R.id.image_license);
		identityView = (TextView) findViewById(R.id.image_identity);
		incomeView = (TextView) findViewById(R.id.image_income);
		plateTypeGroup = (RadioGroup) findViewById(R.id.plate_type_group);
		plateRadioOne = (RadioButton) findViewById(R.id.plate_radio_one);
		plateRadioTwo = (RadioButton) findViewById(R.id.plate_radio_two);

		// Starts at 6 characters until a province choice calls updatePlateInput.
		setPlateMaxLength(6);
		plateInput.addTextChangedListener(new PlateTextWatcher(this));
	}

	@Override
	protected void onActivityResult(final int request, final int result,
			final Intent data) {
		// Canceled or failed pickers leave driverInfo unchanged; every branch then reads the
		// extras from data.
		if (result == RESULT_OK) {
			if (request == REQUEST_LICENSE) {
				final String file0 = data
						.getStringExtra("extra_out_licence_url_left");
				final String file1 = data
						.getStringExtra("extra_out_licence_url_right");
				driverInfo.setVehicle_license_image_0(file0);
				driverInfo.setVehicle_license_image_1(file1);
				licenceView.setText(emptyText);

			} else if (request == REQUEST_IDENTITY) {
				final String fileName = data
						.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_IMAGE);
				driverInfo.setIdentity_image(fileName);
				identityView.setText(emptyText);
			} else if (request == REQUEST_INCOME) {
				final String fileName = data
						.getStringExtra(SpecialCarDriverProofScreenshotActivity.EXTRA_IMAGE);
				driverInfo.setIncome_proof_image(fileName);
				incomeView.setText(emptyText);
			} else if (request == 4) {
				final ChooseProvinceAlias.ProAlias alias = (ChooseProvinceAlias.ProAlias) data
						.getSerializableExtra("extra_result_alias");
				provinceView.setText(alias.getAlias());

				// A new province can change the allowed plate length, so the filter and plate-type
				// choice are refreshed.
				updatePlateInput();
			}
		}
		super.onActivityResult(request, result, data);
	}

	@Override
	public void onBackPressed() {
		// Once the committed flag is set, no draft is written any more, and onCreate stops
		// restoring one.
		if (!PreferenceUtils.isSet(committedKey)) {
			collectInput();

			// Error messages are cleared before saving, so a later restore passes blank messages
			// to setFieldError and shows no stale error hints.
			driverInfo.setUser_name_error_message(null);
			driverInfo.setPhone_error_message(null);
			driverInfo.setIncome_proof_error_message(null);
			driverInfo.setIdentity_error_message(null);
			driverInfo.setLicense_plate_num_error_message(null);
			driverInfo.setVehicle_license_error_message(null);

			final String s = JsonUtils2.toJson(driverInfo);
			// Stored under the user id, so each account has its own draft.
			prefs.putString(userId + "pref_driver_info", s);
		}

		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.text_province:
			chooseProvince();
			break;
		case R.id.image_license:
			pickLicense();
			break;
		case R.id.image_identity:
			pickIdentity();
			break;
		case R.id.image_income:
			pickIncome();
			break;
		case R.id.btn_commit:
			submitInfo();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!UserManager.getInstance().isLoggedIn()) {
			// Hands this class to the login dispatcher so it can come back here after login.
			gotoLogin(getClass());
			finish();
		}

		prefs = PreferenceUtils.getInstance(this);
		userId = UserManager.getInstance().getUserId();

		// A draft is restored only while the user has not committed; a parse failure skips
		// fillFields altogether.
		if (!PreferenceUtils.isSet(committedKey)) {
			final String string = prefs
					.getString(userId + "pref_driver_info");
			try {
				final DriverInfo info = JsonUtils2.fromJson(string,
						DriverInfo.class);
				// If the stored string yields null, the empty default record is kept and
				// fillFields still runs against it.
				if (info != null) {
					driverInfo = info;
				}
				fillFields();
			} catch (final Exception e) {
			}
		}

		// The guess runs after the draft is restored, so it only fills in an alias when the
		// restored province or plate is empty.
		autoFillProvince();

		fetchProfile();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops both network tasks so their callbacks do not reach a destroyed activity.
		TaskUtils.cancelTask(profileTask);
		TaskUtils.cancelTask(submitTask);
	}

	@Override
	protected boolean showsTitleBar() {
		return false;
	}
}
