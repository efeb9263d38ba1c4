/*
 * Lets the user add a new vehicle or edit a saved one for violation lookup, choosing the mode by
 * whether a vehicle id arrives in the intent. onCreate builds the shared RecognizeResult, then
 * fills the form once city rules are present, loading those rules first when the list is empty.
 * The rules of the chosen cities drive most of the screen: the union of their check fields and the
 * longest required suffix length decide which engine and body rows show, their hints and label
 * notes, the edit-mode warning colors and the checks run on save. Brand, city and alias pickers
 * return through onActivityResult and update the vehicle, and save copies the form into it before
 * an add or update task runs.
 */
package cn.briletia.martin.activity.violation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.text.InputFilter.LengthFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.location.city.model.ICity;
import cn.briletia.common.location.LocationManager;
import cn.briletia.common.util.Clock;
import cn.briletia.common.util.DateFormats;
import cn.briletia.common.widget.AsyncImageView;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.AliasResult;
import cn.briletia.martin.activity.BaseActivity2;
import cn.briletia.martin.activity.ChooseCity;
import cn.briletia.martin.activity.ChooseProvinceAlias;
import cn.briletia.martin.activity.violation.vehicle.ChooseVehicleBrand;
import cn.briletia.martin.activity.LicensePhotoTake;
import cn.briletia.martin.activity.RecognizeData;
import cn.briletia.martin.activity.butterfly.ButterflyActivity;
import cn.briletia.martin.analytics.EventTracker;
import cn.briletia.martin.data.Vehicle;
import cn.briletia.martin.data.VehicleCache;
import cn.briletia.martin.db.VehicleDao;
import cn.briletia.martin.model.CityVehicleRule;
import cn.briletia.martin.model.RecognizeResult;
import cn.briletia.martin.model.VehicleBrand;
import cn.briletia.martin.model.VehicleField;
import cn.briletia.martin.model.VehicleType;
import cn.briletia.martin.task.CityLoadTask;
import cn.briletia.martin.util.CityVehicleManager;
import cn.briletia.martin.util.FeatureFlags;
import cn.briletia.martin.util.VehicleTypeHelper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddVehicle extends BaseActivity2{
	
	private static final int REQUEST_CHOOSE_BRAND = 105;
	private static final int REQUEST_ADD_CITY = 106;
	/**
	 * The alias chooser and the photo screen both start with this code, so both results go through
	 * the same branch, which reads the alias extra.
	 */
	private static final int REQUEST_SELECT_ALIAS = 107;
	
	/**
	 * Bounds on an entered engine or body number's length, used when a field has no positive
	 * suffix length to check against.
	 */
	private static final int GLOBAL_VEHICLE_REQUIRED_LENGTH_MIN = 3;
	private static final int GLOBAL_VEHICLE_REQUIRED_LENGTH_MAX = 25;
	
	/**
	 * When true, the back key asks for confirmation instead of leaving; initForm clears it after
	 * filling the form.
	 */
	boolean pendingChanges=false;
	
	private EditText licensePlateText,engineText,bodyText;
	private TextView typeText,timeText;
	private TextView cityAlias;
	private TextView licensePlateLabel,engineLabel,bodyLabel,cityLabel,timeRow;
	private ViewGroup engineRow,bodyRow;
	private ViewGroup cityContainer; 
	private EditText remarkText;
	private AsyncImageView imageView;
	
	/**
	 * The record being built or edited; every form refresh and the final save read and write it.
	 */
	RecognizeResult vehicle;
	private VehicleDao vehicleDao;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CHOOSE_BRAND && resultCode == Activity.RESULT_OK){
			VehicleBrand brand = (VehicleBrand) data.getSerializableExtra("extra_result_brand");
			VehicleType type = (VehicleType) data.getSerializableExtra("extra_result_type");
			// Type and brand come back together from the brand chooser and are both replaced
			// before the type row and brand image are redrawn.
			vehicle.type = type;
			vehicle.brand = brand;
			refreshTypeText();
		}else if (requestCode == REQUEST_ADD_CITY && resultCode == Activity.RESULT_OK){
			ICity city = (ICity)data.getParcelableExtra("extra_result_city");
			if (city != null){
				// Goes through addCity so that a city already in the set is refused with a toast
				// rather than added twice.
				addCity(city.getId());
			}
		}else if (requestCode == REQUEST_SELECT_ALIAS && resultCode == Activity.RESULT_OK){
			AliasResult result = (AliasResult)data.getSerializableExtra("extra_result_alias");
			cityAlias.setText(result.getAlias());
		}
		pendingChanges = true;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.activity_add_vehicle;
	}
	
	@Override
	protected void initViews() {
		super.initViews();
		cityContainer = (ViewGroup)findViewById(R.id.city_container);
		
		engineRow = (ViewGroup)findViewById(R.id.row_engine);
		bodyRow = (ViewGroup)findViewById(R.id.row_body);
		
		cityLabel = (TextView)findViewById(R.id.city_label);
		timeRow = (TextView)findViewById(R.id.time_row);
		licensePlateLabel = (TextView)findViewById(R.id.license_plate_label);
		engineLabel = (TextView)findViewById(R.id.engine_label);
		bodyLabel = (TextView)findViewById(R.id.body_label);
		
		licensePlateText = (EditText)findViewById(R.id.license_plate_text);
		engineText = (EditText)findViewById(R.id.engine_text);
		bodyText = (EditText)findViewById(R.id.body_text);
		typeText = (TextView)findViewById(R.id.type_text);
		timeText = (TextView)findViewById(R.id.time_text);
		remarkText = (EditText)findViewById(R.id.remark_text);
		
		cityAlias = (TextView)findViewById(R.id.city_alias);
		
		imageView = (AsyncImageView)findViewById(R.id.image);
		
		// Body and engine share one filter array; the plate gets its own copy with a
		// seven-character cap added, and filters run in array order.
		InputFilter[] inputFilters = { plateFilter,
				new AllCaps() };
		licensePlateText.setFilters(new InputFilter[] { plateFilter,
				new AllCaps(), new LengthFilter(7) });
		bodyText.setFilters(inputFilters);
		engineText.setFilters(inputFilters);
		
		setupButtons();
		setupRemarkWatcher();
		
		// The engine/body watchers are attached only when editing a saved vehicle, matching
		// refreshFieldColors, which does nothing outside edit mode.
		if (isEditMode()) {
			bodyText.addTextChangedListener(engineBodyWatcher);
			engineText.addTextChangedListener(engineBodyWatcher);
		}
	}

	private void setupRemarkWatcher() {
		RemarkWatcher watcher = new RemarkWatcher(this);
		remarkText.addTextChangedListener(watcher);
	}
	
	private TextWatcher engineBodyWatcher = new EngineBodyWatcher(this);
	
	/**
	 * 初始化时,对于没有输入的发动机号/车架号,显示提示信息
	 */
	private void setFieldHint(TextView textView, VehicleField fieldType) {
		// Shows a hint only on an empty field: -1 from getRequiredLength asks for the full number,
		// a positive value asks for that many last characters, and 0 marks the field optional.
		String fieldName = (String) fieldLabels.get(fieldType);
		String text = textView.getText().toString();
		if (text.length() != 0) {
			return;
		}

		int checkLength = getRequiredLength(fieldType);
		if (checkLength == -1) {
			textView.setHint("输入完整" + fieldName);
		} else if (checkLength > 0) {
			textView.setHint("输入" + fieldName + "后" + checkLength + "位");
		} else {
			textView.setHint("选填");
		}
	}
	
	/**
	 * Hides the row if given and strips everything from the first '[' on, undoing the note added
	 * by showRestrictedLabel; a label with no '[' keeps its text.
	 */
	private void resetFieldLabel(ViewGroup row, TextView view) {
		if (row != null) {
			row.setVisibility(View.GONE);
		}
		String temp = view.getText().toString();
		int index = temp.indexOf('[');
		if (index >= 0) {
			temp = temp.substring(0, index).trim();
		}
		view.setText(temp);
	}

	/**
	 * Makes the row visible, then, for a positive length, rebuilds the label as its base text plus
	 * a new line and a bracketed last-N note tinted blue. Resetting first keeps repeated calls
	 * from stacking notes. With a length of 0 or -1 only the row's visibility changes.
	 */
	private void showRestrictedLabel(ViewGroup row, TextView view,
			int checkLength) {
		if (row != null) {
			row.setVisibility(View.VISIBLE);
		}
		if (view != null && checkLength > 0) {
			resetFieldLabel(null, view);
			String text = view.getText().toString();
			SpannableStringBuilder span = new SpannableStringBuilder();
			span.append(text);
			span.append("\n[");
			span.append("后" + checkLength + "位");
			span.append("]");

			int color = getResources().getColor(R.color.blue);
			span.setSpan(new ForegroundColorSpan(color), text.length(),
					span.length(), 0);

			view.setText(span);
		}
	}
	
	/**
	 * 判断该输入框是否满足最低的输入长度
	 */
	private boolean isFieldLengthOk(TextView editText, VehicleField fieldType){
		// A field that no chosen city requires always passes. A required one needs at least the
		// required suffix length and must also fall within 3 to 25 characters; with length 6
		// required, 5 characters fail and 8 pass. A result of -1 never fails the first test, so
		// only the bounds apply.
		boolean isOK = false;
		Set<VehicleField> requiredFields = getRequiredFields();
		
		int length = editText.getText() == null ? 0 : editText.getText().length();
		
		//先判断最低输入要求的长度
		if (requiredFields == null || !requiredFields.contains(fieldType) 
				|| (length >= getRequiredLength(fieldType) && length>=GLOBAL_VEHICLE_REQUIRED_LENGTH_MIN && length <= GLOBAL_VEHICLE_REQUIRED_LENGTH_MAX)){
			isOK = true;
		}
		
		return isOK;
	}
	
	/**
	 * 为一些易漏的发动机号/车架号显示不同颜色图标
	 */
	final void refreshFieldColors() {
		// Outside edit mode the fields keep their default look.
		if (!isEditMode()) {
			return;
		}

		// Each field shows gray text and no icon when its length passes, and red text with an
		// attention icon when it does not.
		if (isFieldLengthOk(bodyText, VehicleField.BODY)) {
			bodyText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			bodyText.setTextColor(getResources().getColor(R.color.listitem_text_gray));
		} else {
			bodyText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_attention_circle_small, 0, 0, 0);
			bodyText.setTextColor(Color.RED);
		}

		if (isFieldLengthOk(engineText, VehicleField.ENGINE)) {
			engineText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			engineText.setTextColor(getResources().getColor(R.color.listitem_text_gray));
		} else {
			engineText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_attention_circle_small, 0, 0, 0);
			engineText.setTextColor(Color.RED);
		}

	}
	
	@Override
	public void onBackPressed() {
		// Any picker result or opening the date picker sets the flag, so leaving then needs
		// confirmation.
		if (pendingChanges){
			showUnsavedDialog();
		}else{
			super.onBackPressed();
		}
	}
	
	private void showUnsavedDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("您有未保存的更改，确认返回吗？");
		builder.setPositiveButton("返回", new ReturnConfirmListener(this));
		builder.setNegativeButton("取消", null);
		
		builder.show();
	}
	
	@SuppressLint("NewApi")
	private void showDatePicker() {
		// Launch Date Picker Dialog
		
		long time = vehicle.getLicenseTime();
		if (time == 0){
			time = Clock.now();
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		DatePickerDialog.OnDateSetListener listener = new DateSetListener(this);
		
		DatePickerDialog dp = new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		
		// DatePickerDialog.getDatePicker exists only from API 11, hence the version check; below
		// it no date range is enforced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			// Dates later than now cannot be picked.
			dp.getDatePicker().setMaxDate(System.currentTimeMillis());
			dp.getDatePicker().setMinDate(-638997140571L);
		}
		
		dp.show();
		
		// Set when the dialog opens, before any date is picked.
		pendingChanges = true;
		
		if (FeatureFlags.isFlagOn(this, "new_license_time")){
			// Under this flag the time label loses any bracketed note.
			resetFieldLabel(null, timeRow);
		}
	}

	private void openVehicleNumHelp() {
		Intent intent = new Intent(this, VehicleNumHelp.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
	
	/**
	 * A vehicle with an id is a saved one, so the screen edits it; otherwise a new vehicle is
	 * being added.
	 */
	private boolean isEditMode(){
		return vehicle != null && vehicle.hasId();
	}
	
	private void collectInput() {
		vehicle.setBodyNum(bodyText.getText().toString());
		vehicle.setEngineNum(engineText.getText().toString());
		vehicle.setRemark(remarkText.getText().toString());
		// The stored plate is the alias character followed by the typed text; loadFormFromVehicle
		// splits it back the same way.
		String plate = cityAlias.getText().toString()+licensePlateText.getText().toString();
		vehicle.setLicensePlate(plate);
	}
	
	private void loadFormFromVehicle(){
		refreshTypeText();
		refreshCities();
		
		bodyText.setText(vehicle.getBodyNum());
		engineText.setText(vehicle.getEngineNum());
		remarkText.setText(vehicle.getRemark());
		
		refreshTimeText();
		
		// The first character goes to the alias view and the rest to the plate field, so a stored
		// "AB1234" shows as alias "A" and text "B1234".
		String plate = vehicle.getLicensePlate();
		if (plate.length()>0){
			cityAlias.setText(plate.substring(0,1));
		}
		licensePlateText.setText(plate.substring(1));
	}

	private void refreshTypeText() {
		String text = VehicleTypeHelper.getTypeName(vehicle);
		// An empty or missing type name is replaced by a prompt to choose a type.
		if (text == null || text.length() == 0) {
			text = "您还没有选择车型";
		}
		typeText.setText(text);
		VehicleTypeHelper.loadBrandImage(vehicle,imageView);
	}
	
	final void refreshTimeText() {
		if (vehicle == null){
			return;
		}
		String text;
		if (vehicle.getLicenseTime() == 0) {
			text = "请选择发照时间";
		} else {
			text = DateFormats.DATE.format(new Date(vehicle.getLicenseTime()));
		}
		timeText.setText(text);
	}

	static List specialChars = Arrays.asList('*', '#', '+', '-', '_', '.', ' '); 
	
	private InputFilter plateFilter = new PlateInputFilter(this);
	
	
	/**
	 * Rebuilds the city buttons and everything that depends on the chosen cities; it runs after
	 * each city is added and when the form is loaded.
	 */
	final void refreshCities(){
		if (isEditMode()){
			refreshFieldColors();
		}
		Set<Integer> cities = vehicle.getCityIds();
		cityContainer.removeAllViews();
		
		for (Integer cityId : cities){
			ICity city = LocationManager.getInstance(this).getCityStore().getCity(cityId);
			String cityName = city != null ? city.getName() : "";
			
			TextView btn = (TextView) getLayoutInflater().inflate(R.layout.item_add_vehicle_city_button, null);
			btn.setText(cityName);
			// Each button is tagged with its city id so CityClickListener can tell which city was
			// tapped.
			btn.setTag(city.getId());
			btn.setOnClickListener(new CityClickListener(this));
			
			cityContainer.addView(btn);
		}
		
		// With no city left, the plate and both field labels are cleared, since no rule applies
		// any more.
		if (cities.size() == 0){
			cityAlias.setText("");
			licensePlateText.setText("");
			resetFieldLabel(null, licensePlateLabel);
			resetFieldLabel(engineRow, engineLabel);
			resetFieldLabel(bodyRow, bodyLabel);
		}
		
		// With exactly one city while adding, an empty alias is filled from the first character of
		// the rule's plate prefix, and the rest of the prefix, if any, goes into an empty plate
		// field with the cursor after it. A prefix "XY" gives alias "X" and plate text "Y".
		if (cities.size() == 1){
			CityVehicleRule rule = CityVehicleManager.getInstance().getRule(cities.iterator().next());
			if (rule != null && !isEditMode()){
				if (cityAlias.getText().length()==0){
					String alias = firstChar(rule.getPlatePrefix());
					cityAlias.setText(alias);
					alias = skipFirstChar(rule.getPlatePrefix());
					if (alias != null&&licensePlateText.getText().length()==0){
						licensePlateText.setText(alias);
						licensePlateText.setSelection(alias.length());
					}
				}
			}
		}
		
		setFieldHint(engineText, VehicleField.ENGINE);
		setFieldHint(bodyText, VehicleField.BODY);
		
		// Both rows are hidden first, so only fields some city requires end up visible.
		resetFieldLabel(engineRow, engineLabel);
		resetFieldLabel(bodyRow, bodyLabel);
		Set<VehicleField> requiredFields = getRequiredFields(); 
		for (VehicleField fieldType : requiredFields){
			ViewGroup row = null;
			TextView label = null;
			// The plate has no row to show, so only its label receives the note; for any other
			// field type both stay null and nothing changes.
			switch (fieldType){
			case BODY: 
				row = bodyRow; label = bodyLabel; 
				break;
			case ENGINE: 
				row = engineRow; label = engineLabel; 
				break;
			case LICENCE_PLATE: 
				label = licensePlateLabel; 
				break;
			}
			showRestrictedLabel(row, label, getRequiredLength(fieldType));
		}
	}

	/**
	 * Returns null for null or strings of one character or fewer, which the caller takes as
	 * nothing to prefill.
	 */
	private String skipFirstChar(String str) {
		if ( str == null || str.length() <= 1){
			return null;
		}
		return str.substring(1);
	}

	private String firstChar(String str) {
		if (str == null || str.length() == 1) {
			return str;
		} else {
			return str.substring(0, 1);
		}
	}


	private boolean validateField(TextView textView, VehicleField fieldType) {
		String text = textView.getText().toString();
		Set<VehicleField> requiredFields = getRequiredFields();
		// Checked when some city requires the field or the user typed into it anyway.
		if ((requiredFields != null && requiredFields.contains(fieldType)) || text.length()>0){
			int checkLength = getRequiredLength(fieldType);
			String fieldName = (String) fieldLabels.get(fieldType);
			int textLen = textView.getText().length();
			// A positive length sets only a minimum, with no upper bound; with 6 required, 5
			// characters fail. For 0 or -1 the field must be non-empty and 3 to 25 characters, so
			// a typed 2-character optional engine number is rejected.
			if (checkLength > 0) {
				if (textLen < checkLength) {
					ToastUtils.make(
							this,
							String.format("请输入%s后%d位",
									fieldName, checkLength)).show();
					return false;
				}
			} else {
				if (textLen == 0) {
					ToastUtils.make(this, String.format("请输入%s", fieldName))
							.show();
					return false;
				} else {
					if (textLen < GLOBAL_VEHICLE_REQUIRED_LENGTH_MIN || textLen > GLOBAL_VEHICLE_REQUIRED_LENGTH_MAX){
						ToastUtils.make(
								this,
								String.format("%s最少输入后%s位,最多输入%s位", fieldName,GLOBAL_VEHICLE_REQUIRED_LENGTH_MIN,GLOBAL_VEHICLE_REQUIRED_LENGTH_MAX)).show();
						return false;
					}
				}
			}
		}
		
		return true;
	}

	private boolean validateInput() {
		Set<Integer> cities = vehicle.getCityIds();
		// At least one city is needed, because the rules of the chosen cities define what the
		// fields require.
		if (cities==null||cities.size()==0){
			ToastUtils.make(this, "请选择车辆归属地").show();
			return false;
		}
		
		// The && chain stops at the first failure, so only one toast appears: plate first, then
		// engine, then body.
		return validateField(licensePlateText, VehicleField.LICENCE_PLATE) && validateField(engineText, VehicleField.ENGINE)
				&& validateField(bodyText, VehicleField.BODY);
	}
	
	private void confirmDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle("删除")
		.setMessage("您确定要删除这辆车吗？")
		.setPositiveButton("删除", new DeleteConfirmListener(this))
		.setNegativeButton("取消", null);
		builder.show();
	}
	
	final void deleteVehicle(){
		DeleteVehicleTask task = new DeleteVehicleTask(this, this, vehicle);
		task.setCallback(new DeleteVehicleCallback(this));
		task.execute();
	}
	
	private void submitEditedVehicle() {
		UpdateVehicleTask task = new UpdateVehicleTask(this, this, vehicle);
		task.setCallback(new UpdateVehicleCallback(this, task));
		task.execute();
	}
	
	private void submitNewVehicle() {
		AddVehicleTask task = new AddVehicleTask(this, this, vehicle);
		task.setCallback(new AddVehicleCallback(this,task));
		task.execute();
	}
	
	private CityVehicleRule getCurrentCityRule() {
		LocationManager lm = LocationManager.getInstance(this);
		int cityId = lm.getCurrentCity().getId();
		return CityVehicleManager.getInstance().getRule(cityId);
	}
	
	private void addCity(int cityId) {
		Set<Integer> cities = vehicle.getCityIds();
		if (cities != null && cities.contains(cityId)) {
			ToastUtils.make(this, "该城市已经添加过了").show();
			return;
		}
		vehicle.addCityId(cityId);
		refreshCities();
	}

	
	/**
	 * Returns the union of the check fields of every chosen city that has a rule; it is never
	 * null, and with no cities or rules it is empty.
	 */
	private Set<VehicleField> getRequiredFields() {
		Set<VehicleField> fields = new HashSet<VehicleField>();
		
		Set<Integer> cities = vehicle.getCityIds();
		for (Integer cityId : cities){
			CityVehicleRule rule = CityVehicleManager.getInstance().getRule(cityId);
			if (rule != null) {
				fields.addAll(rule.getCheckFields());
			}
		}
		
		return fields;
	}
	
	/**
	 * Takes the longest suffix length over the chosen cities that require the field, so lengths 4
	 * and 6 give 6. A city whose length is 0 returns -1 at once, meaning the full number is
	 * needed, and a field no city requires gives 0. The plate always counts as 6.
	 */
	private int getRequiredLength(VehicleField fieldType) {
		int result = 0;
		
		Set<Integer> cities = vehicle.getCityIds();
		for (Integer cityId : cities){
			CityVehicleRule rule = CityVehicleManager.getInstance().getRule(cityId);
			if (rule != null) {
				Set<VehicleField> requiredFields = rule.checkFields;
				if (requiredFields != null && requiredFields.contains(fieldType)) {
					int length = 0;
					switch (fieldType){
					case ENGINE: length = rule.getEngineLength(); break;
					case BODY: length = rule.getBodyLength(); break;
					case LICENCE_PLATE: length = 6; break;
					}
					
					// 0 means the whole number is required
					if (length == 0) {
						return -1;
					}
					
					if (length > result){
						result = length;
					}
				}
			}
		}
		
		return result;
	}

	private void save() {
		// The form is copied into the vehicle before validation, since validateInput reads the
		// vehicle's cities.
		collectInput();
		if (validateInput()) {
			if (isEditMode()) {
				submitEditedVehicle();
			} else {
				submitNewVehicle();
			}
		}
	}
	
	final void initForm(){
		if (isEditMode()){
			// In edit mode the plate and alias are locked; tapping the plate shows a toast telling
			// the user to delete and re-add the vehicle instead.
			licensePlateText.setFocusable(false);
			cityAlias.setEnabled(false);
			
			loadFormFromVehicle();
			refreshFieldColors();
		}else{
			CityVehicleRule rule = getCurrentCityRule();
			// A new vehicle starts with the current location's city.
			addCity(rule.getCityId());
		}

		showRestrictedLabel(null, cityLabel, 0);
		showRestrictedLabel(null, licensePlateLabel, 0);
		
		// Cleared last so that filling the form in code does not count as an unsaved user change.
		pendingChanges = false;
	}
	
	private void openVehicleViolations(VehicleResult result) {
		// The vehicle is cached before the violations screen opens; that screen is asked to skip
		// its cache, and this one finishes with RESULT_OK.
		VehicleCache.getInstance(this).putVehicle(result.getVehicleData(), false);
		Intent intent = new Intent(this, VehicleViolations.class);
		intent.putExtra("extra_vehicle", new Vehicle(result.getVehicleData()));
		intent.putExtra("extra_fake_verify_header", true);
		intent.putExtra("extra_skip_cache", true);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		setResult(RESULT_OK);
		finish();
	}
	
	final void returnToButterfly(){
		// Drops the vehicle from the cache by id and brings ButterflyActivity forward; with
		// CLEAR_TOP, activities above it in the task are closed.
		VehicleCache.getInstance(this).removeVehicle(vehicle.getId());
		setResult(RESULT_OK);
		Intent intent = new Intent(this, ButterflyActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	private void openPhotoTake(){
		Intent intent = new Intent(this, LicensePhotoTake.class);
		startActivityForResult(intent,REQUEST_SELECT_ALIAS);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.type_row:
		case R.id.type_text:
			startActivityForResult(new Intent(this, ChooseVehicleBrand.class),
					REQUEST_CHOOSE_BRAND);
			break;
		case R.id.delete:
			confirmDelete(); break;
		case R.id.save:
			save(); break;
		case R.id.license_plate_text:
			if (isEditMode()){
				ToastUtils.make(this, "如需更改车牌号，请删除车辆后重新添加").show();
			}else{
				// Tapping the plate while adding falls through to the base click handling a second
				// time.
				super.onClick(v);
			}
			break;
		case R.id.engine_info:
		case R.id.body_info:
		case R.id.time_info:
			openVehicleNumHelp(); break;
		case R.id.time_row:
		case R.id.time_text:
			showDatePicker();
			break;
		case R.id.photo:
			openPhotoTake(); break;
		case R.id.add_city:
			Intent intent = new Intent(this,ChooseCity.class);
			intent.putExtra("extra_show_tips",true);
			startActivityForResult(intent, REQUEST_ADD_CITY); break;
		case R.id.city_alias:
			intent = new Intent(this, ChooseProvinceAlias.class);
			intent.putExtra("extra_choosed_alias", cityAlias.getText().toString());
			startActivityForResult(intent, REQUEST_SELECT_ALIAS);
		}
	}
	
	private void setupButtons() {
		setIconButton(R.id.save, R.drawable.btn_save);
		if (isEditMode()){
			addDeleteButton(R.id.delete, R.drawable.btn_delete_small);
		}
		refreshTitleBar();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		// -1 means no id was passed, so a new vehicle is created.
		int vehicleId = intent.getIntExtra("extra_vehicle_id", -1);
		vehicleDao = new VehicleDao(this);
		
		if (vehicleId == -1){
			vehicle = new RecognizeResult();
		}else{
			Vehicle v = vehicleDao.getVehicle(vehicleId);
			if (v == null){
				// The activity must still call super.onCreate before finishing when the saved
				// vehicle cannot be found.
				super.onCreate(savedInstanceState);
				finish();
				return;
			}else{
				vehicle = new RecognizeResult(v);
			}
		}
		super.onCreate(savedInstanceState);
		
		CityVehicleManager vm = CityVehicleManager.getInstance();
		List<CityVehicleRule> list = vm.getRules();
		// With no rules cached, they are loaded first; otherwise the form is filled at once.
		if (list.size() == 0) {
			loadCities();
		} else {
			initForm();
		}
		
		setTitleWithIcon(isEditMode() ? "编辑车辆":"添加车辆",R.drawable.ic_car_brown);
	}
	
	private void loadCities() {
		CityLoadTask task = new CityLoadTask(this);
		task.setShowProgress(true);
		task.setCallback(new CityLoadCallback(this));
		task.execute();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		RecognizeData data = (RecognizeData) intent.getSerializableExtra("extra_recog_result");
		if (data != null){
			// A recognition result fills the time text and engine number; the plate is set only
			// when adding, since it is fixed while editing.
			timeText.setText(data.licenseTime);
			engineText.setText(data.engineNum);
			if (!isEditMode()){
				licensePlateText.setText(data.licensePlate);
			}
 		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		trackPageEvent();
		if (FeatureFlags.isFlagOn(this, "enter_vehicle_edit_page")){
		}
		
	}

	private void trackPageEvent() {
		// The analytics event name depends on whether a vehicle is being added or edited.
		String label = isEditMode() ? "MODIFY_CAR" : "ADD_CAR";
		EventTracker.getInstance(this).onEvent(label,null);
	}
	
	/**
	 * Display names of the three fields, used in hints and validation toasts.
	 */
	private static Map fieldLabels = new HashMap();
	
	static {
		fieldLabels.put(VehicleField.LICENCE_PLATE, "车牌号");
		fieldLabels.put(VehicleField.BODY, "车架号");
		fieldLabels.put(VehicleField.ENGINE, "发动机号");
	}
}
