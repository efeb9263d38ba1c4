/*
 * Collects a new vehicle's plate number, body and engine numbers and the cities it drives in, then
 * submits it. The shared Vehicle and editingCityId link plate input to the city list. Typing a
 * province alias and the first plate letter looks up a city by its license prefix and keeps one
 * auto-added editing city in the driving cities, replacing it as the plate changes. Picking cities
 * fills the plate prefix when the plate is empty. Saving copies the inputs into the vehicle,
 * validates them and offers a follow-up dialog; going back may first show an alarm dialog or warn
 * about unsaved changes.
 */
package cn.briletia.martin.activity.violation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.ICity;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity3;
import cn.briletia.martin.activity.ChooseCity;
import cn.briletia.martin.activity.ChooseProvinceAlias;
import cn.briletia.martin.activity.mainpage.MainActivity;
import cn.briletia.martin.model.VehicleStore;
import cn.briletia.martin.model.json.City;
import cn.briletia.martin.model.json.Vehicle;
import cn.briletia.martin.model.json.VehicleNum;
import cn.briletia.martin.task.restful.CityListTask;
import cn.briletia.martin.task.restful.VehicleSubmitTask;
import cn.briletia.martin.util.CityListStore;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LicensePlateFilter;
import cn.briletia.martin.util.LicensePlateHelper;
import cn.briletia.martin.util.PrefsHelper;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.util.TimeUtils;
import cn.briletia.martin.util.analytics.Analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 	添加车辆
 *
 */
public class AddVehicleActivity extends BaseActivity3 {
	
	/**
	 * Preference flag that is true until buildAlarmIntent first shows the alarm tip page and
	 * clears it.
	 */
	public static final String firstEntryKey = PrefKeys.makeKey("key_first_entry");
	
	private RadioGroup plateTypeGroup;
	
	private TextView provinceAliasView;			// 车牌的省份简称
	private TextView drivingCitiesView;			// 行驶城市列表的视图
	private TextView alarmTextView;				// 设置提醒的视图
	
	private EditText bodyNumEdit;
	private EditText engineNumEdit;
	
	EditText plateNumEdit;
	
	private ViewGroup engineGroup;
	private ViewGroup bodyGroup;
	
	Vehicle vehicle;				// 正在编辑的车辆的信息
	
	/**
	 * Set after a city or alias choice returns. While it is true, back shows the unsaved-changes
	 * dialog and no pending alarm dialog is started.
	 */
	boolean hasChanges;				// 是否有未保存的更改
	
	private Context context;
	/**
	 * Id of the city that plate input added to the driving cities, or -1 when there is none. It
	 * lets a later plate change replace or remove exactly that entry.
	 */
	private int editingCityId = -1;				// 正在填写的车辆归属地信息
	private LicensePlateHelper plateHelper;
	
	/**
	 * Alarm dialog for the first back press, built in onCreate. It is cleared once shown or when
	 * alarm settings are opened.
	 */
	private Intent pendingAlarmIntent;
	
	// 所有的城市
	List<City> cities;
	
	// 输入框的输入监控
	private TextWatcher textWatcher = new PlateTextWatcher(this);

	// 车牌的输入已经改变
	final void onPlateInputChanged() {
		String provinceAlias = provinceAliasView.getText().toString();
		String plateString = plateNumEdit.getText().toString();
		// 检查简称是否为空
		if (!StringUtils2.isEmpty(provinceAlias)) {
			char firstChar = provinceAlias.charAt(0);
			// For these four aliases the alias string alone is the lookup key, so plate letters
			// are not needed. An empty alias changes nothing at all.
			if (firstChar == '京' || firstChar == '津' ||
					firstChar == '沪' || firstChar == '渝') {
				City city = findCityByPrefix(provinceAlias);
				setEditingCity(city);
			} else {
				City city = null;
				// With no plate letters yet, other provinces cannot be narrowed to a city, so any
				// editing city is removed.
				if (plateString.length() == 0) {
					setEditingCity(null);
					return;
				} else if (plateString.length() > 0) {
					// A 粤 plate starting with Z is looked up as 粤A. For example, alias 粤 with
					// plate Z123 searches 粤A, while plate B12 searches 粤B.
					if (firstChar == '粤' && plateString.charAt(0) == 'Z') {
						city = findCityByPrefix(provinceAlias + "A");
					} else {
						city = findCityByPrefix(provinceAlias + plateString.charAt(0));
					}
				}
				setEditingCity(city);
			}
		}
	}
	
	// 去除正在填写的车辆信息
	private void removeEditingCity() {
		// Rebuilds the list without every occurrence of the editing id, so duplicates are dropped
		// as well. At -1 nothing changes and no refresh happens.
		if (editingCityId != -1) {
			List<Integer> drivingCities = vehicle.getDriving_cities();
			ArrayList<Integer> newDrivingCities = new ArrayList<Integer>();
			for (int city : drivingCities) {
				if (editingCityId != city) {
					newDrivingCities.add(city);
				}
			}
			editingCityId = -1;
			vehicle.setDriving_cities(newDrivingCities);
			refreshViews();
		}
	}

	// 加载车牌号 - 根据Intent里存的内容
	final void loadPlateFromIntent() {
		Intent intent = getIntent();
		String platenum = intent.getStringExtra("extra_vehicle_platenum");
		// Only a non-empty extra overwrites the plate.
		if (StringUtils2.isNotEmpty(platenum)) {
			plateHelper.setPlateNumber(platenum);
		} 
	}
	
	// 取车辆的所有归属地
	private void fetchCities() {
		CityListTask cityListTask = new CityListTask(this);
		cityListTask.setShowError(true);
		cityListTask.setCallback(new CityListCallback(this));
		cityListTask.execute();
	}
	
	// 加入用户的当前城市
	final void addCurrentCity() {
		ICity currentCity = CityManager.getInstance(context).getCurrentCity();
		// Without a known current city the driving list stays unchanged.
		if (currentCity != null) {
			vehicle.addToDriving_cities(currentCity.getId());
			refreshViews();
		}
	}
	
	// 加入闹钟的View
	private void addAlarmRow() {
		View view = getLayoutInflater().inflate(R.layout.view_vehicle_alarm, null);
		addRowView(-1, view);
		alarmTextView = (TextView) view.findViewById(R.id.txt_alarm_set);
		alarmTextView.getPaint().setFakeBoldText(true);
		// A positive stored alarm time means an alarm is set, so the row offers a reset.
		if (TimeUtils.getAlarmTime(AddVehicleActivity.this) > 0) {
			alarmTextView.setText("重置闹钟");
		} else {
			alarmTextView.setText("行驶证不在身边");
		}
		alarmTextView.setOnClickListener(this);
	}
	
	// 创建闹钟的Intent
	private Intent buildAlarmIntent() {
		Intent intent = null;
		// An intent is built only when no alarm time is stored. The very first visit gets the tip
		// page and flips firstEntryKey, so later visits fall to the plain dialog, which also needs
		// no unsaved changes and isFirstPage() to be true; otherwise the result is null.
		if (PrefsHelper.getLong(this, "key_alarm_time") <= 0) {
			if (PreferenceUtils.getBoolean(firstEntryKey, true)) {
				intent = new Intent(this, AlarmDialogActivity.class);
				intent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);
				PreferenceUtils.putBoolean(firstEntryKey, false);
			} else if (!hasChanges && isFirstPage()) {
				intent = new Intent(AddVehicleActivity.this, AlarmDialogActivity.class);
			}
		}
		return intent;
	}
	
	@Override
	public void onBackPressed() {
		// Order matters here. A pending alarm dialog wins only without unsaved changes, and it is
		// shown once (request 109) before the field is cleared, so the next back press moves on.
		if (pendingAlarmIntent != null && !hasChanges) {
			startActivityForResult(pendingAlarmIntent, 109);
			overridePendingTransition(R.anim.zoomin_fadein, 0);
			pendingAlarmIntent = null;
		} else if (hasChanges) {
			showUnsavedDialog();
		} else {
			super.onBackPressed();
		}
	}
	
	// 显示未保存的对话框
	private void showUnsavedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提醒");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage("您的车辆信息还没有保存哦！先保存吧");
		builder.setPositiveButton("保存", new SaveClickListener(AddVehicleActivity.this));
		builder.setNegativeButton("返回", new BackClickListener(AddVehicleActivity.this));
		
		Dialog dialog = builder.create();
		DialogUtils.setupDialog(dialog);
		dialog.show();
	}
	
	// 打开闹钟设置界面
	private void openAlarmSettings() {
		Intent intent = new Intent(this, AlarmDialogActivity.class);
		// With an alarm already stored the dialog opens in reset mode. The result comes back as
		// request 108, which relabels the alarm row.
		if (PrefsHelper.getLong(this, "key_alarm_time") > 0) {
			intent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.RESET_ALARM);
			Analytics.onEvent(this, "ADD_VEHICLE_CHANGE_ALARM");
		} else {
			Analytics.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_SET_ALARM");
		}
		startActivityForResult(intent, 108);
		overridePendingTransition(R.anim.zoomin_fadein, 0);
		// Clearing the pending intent stops onBackPressed from showing the alarm dialog again.
		pendingAlarmIntent = null;
	}
	
	// 打开车架号/发动机号帮助界面
	private void openVehicleNumHelp() {
		Intent intent = new Intent(this, VehicleNumHelp.class);
		// CLEAR_TOP together with SINGLE_TOP reuses a help screen already on top of the task
		// instead of stacking another one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.fadein, 0);
	}
	
	// 打开省份简称选择界面
	private void openAliasChooser() {
		Intent intent = new Intent(this, ChooseProvinceAlias.class);
		intent.putExtra("extra_choosed_alias", provinceAliasView.getText().toString());
		// The chosen alias comes back as request 110.
		startActivityForResult(intent, 110);
	}
	
	// 打开车辆行驶的归属地的选择界面
	private void openCityChooser() {
		Set<Integer> citySet = new HashSet<Integer>();
		// Copied into a HashSet because the chooser takes and returns a Serializable set (request
		// 106); duplicate ids collapse here.
		for (int city : vehicle.getDriving_cities()) {
			citySet.add(city);
		}
		Intent intent = new Intent(this, ChooseCity.class);
		intent.putExtra("extra_show_tips", true);
		intent.putExtra("extra_cityids", (Serializable) citySet);
		intent.putExtra("extra_choose_multiple_city", true);
		startActivityForResult(intent, 106);
	}
	
	// 刷新视图
	private void refreshViews() {
		// The cities text and plate prefix are refreshed first. The hints and groups then ask
		// LicensePlateFilter what this vehicle's current cities require.
		fillDrivingCitiesText();
		autoFillPlate();
		updateHint(engineNumEdit, VehicleNum.ENGINE);
		updateHint(bodyNumEdit, VehicleNum.BODY);
		showMissingGroups();
	}
	
	// 显示缺失的车辆信息组
	private void showMissingGroups() {
		// Groups are only made visible here, never hidden.
		Set<VehicleNum> nums = LicensePlateFilter.getRequiredNums(this, vehicle);
		for (VehicleNum num : nums) {
			ViewGroup group = null;
			View sep = null;
			
			switch (num) {
			case BODY:
				group = bodyGroup;
				sep = findViewById(R.id.body_sep);
				break;
			case ENGINE:
				group = engineGroup;
				sep = findViewById(R.id.engine_sep);
				break;
			default:
				break;
			}
			
			if (group != null) {
				group.setVisibility(View.VISIBLE);
			}
			if (sep != null) {
				sep.setVisibility(View.VISIBLE);
			}
		}
	}
	
	// 将车辆行驶的归属地填到视图里
	private void fillDrivingCitiesText() {
		List<Integer> drivingCities = vehicle.getDriving_cities();
		// Edits the view's existing text buffer in place rather than setting new text.
		SpannableStringBuilder sb = (SpannableStringBuilder) drivingCitiesView.getText();
		if (sb != null)
			sb.clear();
		int length = drivingCities == null ? 0 : drivingCities.size();
		for (int i = 0; i < length; i++) {
			int cityId = drivingCities.get(i);
			ICity city = CityManager.getInstance(this).getCityRegistry().findCity(cityId);
			// Unknown ids render as an empty name followed by the two-space separator.
			String cityName = "";
			if (city != null)
				cityName = city.getName();
			// A newline comes before index i when i > 5 and i % 5 == 1, which is before the 7th,
			// 12th and 17th city. The first line therefore holds six names and later lines five.
			if (i > 5 && i % 5 == 1) {
				sb.append("\n" + cityName + "  ");
			} else {
				sb.append(cityName + "  ");
			}
		}
	}
	
	// 自动将行驶的第一个归属地保存到车牌号里
	private void autoFillPlate() {
		List<Integer> drivingCities = vehicle.getDriving_cities();
		if (drivingCities == null || drivingCities.size() == 0) {
			// do nothing now
		} else {
			// Only the first driving city is used, and only while the alias is empty. Example:
			// prefix 浙A splits into alias 浙 and plate start A. The plate part is written only when
			// the plate field is empty.
			int firstDrivingCityId = drivingCities.get(0);
			City firstDrivingCity = CityListStore.getInstance(this).getCity(firstDrivingCityId);
			if (firstDrivingCity != null) {
				if (provinceAliasView.getText().length() == 0) {
					String prefix = getLicensePrefix(firstDrivingCity);
					String prefix1 = firstChar(prefix);
					
					plateHelper.setProvinceAlias(prefix1);
					
					String prefix2 = dropFirstChar(prefix);
					if (prefix2 != null && plateNumEdit.getText().length() == 0) {
						plateHelper.setPlateNumber(prefix2);
					}
				}
			}
		}
	}
	
	// 将输入框的内容写入车辆信息
	private void syncVehicleFromInputs() {
		vehicle.setBody_num(bodyNumEdit.getText().toString());
		vehicle.setEngine_num(engineNumEdit.getText().toString());
		vehicle.setLicense_plate_num(plateHelper.getPlateNumber());
	}
	
	// 响应保存动作
	final void onSave() {
		Analytics.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_SAVE_BUTTON");
		// The inputs are copied into the vehicle first because the checks read the vehicle.
		syncVehicleFromInputs();
		if (validateInputs()) {
			// The follow-up dialog appears only after every check passes; a failed check has
			// already shown its own toast.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示").setMessage("想设置您的车型？继续完善车辆信息吧")
			.setPositiveButton("马上完善", new CompleteNowClickListener(this))
			.setNegativeButton("以后再说", new LaterClickListener(this));
			
			Dialog dialog = builder.create();
			DialogUtils.setupDialog(dialog);
			dialog.show();
		}
	}
	
	// 校验输入的正确性
	private boolean validateInputs() {
		// Checks stop at the first failure in this order: cities, plate, body number, engine
		// number. So at most one toast appears.
		List<Integer> cities = vehicle.getDriving_cities();
		if (cities == null || cities.size() == 0) {
			ToastUtils.makeText(this, "请选择车辆归属地").show();
			return false;
		}
		if (!validatePlate()) {
			return false;
		}
		if (!validateField(bodyNumEdit, VehicleNum.BODY, true)) {
			return false;
		}
		if (!validateField(engineNumEdit, VehicleNum.ENGINE, true)) {
			return false;
		}
		return true;
	}
	
	// 校验车牌号信息
	private boolean validatePlate() {
		if (!plateHelper.isComplete()) {
			ToastUtils.makeText(this, "请输入完整的车牌号码").show();
			return false;
		}
		return true;
	}
	
	// 向服务器提交车辆信息
	final void submitVehicle() {
		VehicleSubmitTask task = new VehicleSubmitTask(this, vehicle);
		task.setCallback(new VehicleSubmitCallback(this, task));
		task.execute();
	}
	
	// 广播添加车辆的成功
	private void broadcastVehicleAdded() {
		Intent intent = new Intent("cn.briletia.martin.action_add_vehicle_success");
		LocalBroadcastManager.getInstance(this).a(intent);
	}
	
	// 打开用户协议的页面
	private void openUserAgreement() {
		Analytics.onEvent(this, "ADD_VEHICLE_FIRST_PAGE_USER_AGREEMENT");
		RedirectUtils.openWebPage(this, "http://m.agreement.example/terms.html", "悦驾用户使用协议", 1);
	}
	
	// 更新提示字符串
	private void updateHint(TextView view, VehicleNum vehicleNum) {
		String text = view.getText().toString();
		String hintText = null;
		// Hints change only for empty fields. A required length of -1 asks for the full number, a
		// positive n asks for the last n characters (6 gives ...后6位), and 0 or other negatives
		// mark the field optional.
		if (text.length() == 0) {
			int hintLength = LicensePlateFilter.getRequiredLength(this, vehicle, vehicleNum);
			if (hintLength == -1) {
				hintText = "输入完整" + vehicleNum.getName();
			} else if (hintLength > 0) {
				hintText = "输入" + vehicleNum.getName() + "后" + hintLength + "位";
			} else {
				hintText = "选填";
			}
		}
		if (hintText != null)
			view.setHint(hintText);
	}
	
	// 设置正在编辑的车辆归属地
	private void setEditingCity(City city) {
		if (city == null)
			removeEditingCity();
		else {
			int cityId = city.getCity_id();
			List<Integer> drivingCities = vehicle.getDriving_cities();
			ICity currentCity = CityManager.getInstance(context).getCurrentCity();
			int currentCityId = currentCity == null ? -1 : currentCity.getId();
			// A prefix that matches the user's current city never becomes an editing entry,
			// because addCurrentCity adds that city separately; any editing city is removed
			// instead.
			if (cityId == currentCityId) {
				removeEditingCity();
			} else if (cityId != editingCityId) {
				if (editingCityId == -1) {
					drivingCities.add(cityId);
					vehicle.setDriving_cities(drivingCities);
				} else {
					for (int i = 0; i < drivingCities.size(); i++) {
						if (drivingCities.get(i) == editingCityId) {
							drivingCities.set(i, cityId);
						}
					}
				}
				editingCityId = cityId;
				refreshViews();
			}
		}
	}
	
	// 完成添加车辆的过程
	private void finishAddVehicle(Vehicle v) {
		// Resets the stored alarm time to 0, then stores and announces the vehicle before opening
		// its violation screen and returning RESULT_OK.
		PrefsHelper.putLong(this, "key_alarm_time", 0);
		VehicleStore.getInstance().addVehicle(v, false);
		broadcastVehicleAdded();
		Intent intent = new Intent(this, VehicleViolations.class);
		intent.putExtra("extra_vehicle", v);
		intent.putExtra("extra_skip_cache", true);
		intent.putExtra("extra_add_vehicle", true);
		// CLEAR_TOP removes activities above an existing VehicleViolations instance if one is on
		// the stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	// 设置车辆的行驶归属地
	private void setDrivingCities(Set<Integer> citySet) {
		// A null or empty result keeps the previous cities, but the views are refreshed anyway.
		// The set's iteration order becomes the list order, so the first city used by
		// autoFillPlate follows HashSet order.
		if (citySet != null && citySet.size() > 0) {
			List<Integer> cityIds = new ArrayList<Integer>();
			cityIds.addAll(citySet);
			vehicle.setDriving_cities(cityIds);
		}
		refreshViews();
	}
	
	// 校验车架号或发动机号是否有效
	private boolean validateField(EditText view, VehicleNum vehicleNum, boolean showMessage) {
		String errorMessage = LicensePlateFilter.validate(this, view, vehicle, vehicleNum);
		// Every call here passes true, so each failure shows its message.
		if (showMessage && errorMessage != null) {
			ToastUtils.makeText(this, errorMessage).show();
		}
		return errorMessage == null;
	}
	
	// 根据前缀，查找相应的城市
	private City findCityByPrefix(String prefix) {
		City result = null;
		// Compares only each city's first license prefix. The first match in list order wins, and
		// no match gives null, which setEditingCity treats as removal.
		for (City city : cities) {
			String prefix1 = getLicensePrefix(city);
			if (prefix.equals(prefix1)) {
				result = city;
				break;
			}
		}
		return result;
	}
	
	// 获取一个城市的第一个车牌前缀
	private String getLicensePrefix(City city) {
		String prefix = null;
		if (city != null) {
			String[] arr = city.getLicense_prefixes();
			if (arr != null && arr.length > 0) {
				prefix = city.getLicense_prefixes()[0];
			}
		}
		return prefix;
	}
	
	// 获取字符串中的第一个字符 - 该方法用于将前缀切割成两部分
	private String firstChar(String str) {
		// Example: 浙A gives 浙; a one-character string is returned unchanged and null stays null.
		return str == null ? null : (str.length() == 1 ? str : str.substring(0, 1));
	}
	
	// 获取字符串中第一个字符之后的部分 - 该方法用于将前缀切割成两部分
	private String dropFirstChar(String str) {
		// Example: 浙A gives A; null, or one character or fewer, gives null, which autoFillPlate
		// checks before writing.
		return str == null || str.length() <= 1 ? null : str.substring(1);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_add_vehicle_new;
	}

	@Override
	protected void initViews() {
		super.initViews();
		// Runs first so that alarmTextView exists for onActivityResult and onClick.
		addAlarmRow();
		drivingCitiesView = (TextView) findViewById(R.id.txt_driving_cities);
		engineGroup = (ViewGroup) findViewById(R.id.engine_num_group);
		bodyGroup = (ViewGroup) findViewById(R.id.body_num_group);
		plateNumEdit = (EditText) findViewById(R.id.edit_plate_num);
		engineNumEdit = (EditText) findViewById(R.id.edit_engine_num);
		bodyNumEdit = (EditText) findViewById(R.id.edit_body_num);
		provinceAliasView = (TextView) findViewById(R.id.txt_province_alias);
		
		// One watcher serves all three fields.
		plateNumEdit.addTextChangedListener(textWatcher);
		engineNumEdit.addTextChangedListener(textWatcher);
		bodyNumEdit.addTextChangedListener(textWatcher);
		
		// Filters run in array order: the LicensePlateFilter rule first, then AllCaps, which turns
		// lowercase input into uppercase.
		bodyNumEdit.setFilters(new InputFilter[] {LicensePlateFilter.bodyNumFilter(), new InputFilter.AllCaps()});
		engineNumEdit.setFilters(new InputFilter[] {LicensePlateFilter.engineNumFilter(), new InputFilter.AllCaps()});
		
		plateTypeGroup = (RadioGroup) findViewById(R.id.group_plate_type);
		
		plateHelper = new LicensePlateHelper();
		plateHelper.bindViews(provinceAliasView, plateNumEdit, plateTypeGroup);
		plateHelper.setOnPlateChangeListener(new PlateChangeListener(this));
	}

	@Override
	protected Class getHomeClass() {
		return MainActivity.class;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 108 is alarm settings, 109 is the back-press alarm dialog, 106 is the
		// city chooser and 110 is the alias chooser. 111 always finishes, broadcasting only on
		// RESULT_OK.
		if (requestCode == 108) {
			if (PrefsHelper.getLong(this, "key_alarm_time") > 0) {
				alarmTextView.setText("重置闹钟");
			} else {
				alarmTextView.setText("行驶证不在身边");
			}
		} else if (requestCode == 109) {
			if (resultCode == RESULT_OK) {
				alarmTextView.setText("重置闹钟");
			}
		} else if (requestCode == 106) {
			if (resultCode == RESULT_OK) {
				// The cast expects the chooser to return a HashSet.
				Set<Integer> citySet = (HashSet<Integer>) data.getSerializableExtra("extra_result_city");
				setDrivingCities(citySet);
				hasChanges = true;
			}
		} else if (requestCode == 110) {
			if (resultCode == RESULT_OK) {
				ChooseProvinceAlias.ProAlias proAlias = (ChooseProvinceAlias.ProAlias) data.getSerializableExtra("extra_result_alias");
				provinceAliasView.setText(proAlias.getAlias());
				// The new alias is pushed through plate handling right away, so the editing city
				// follows it.
				onPlateInputChanged();
				hasChanges = true;
			}
		} else if (requestCode == 111) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				broadcastVehicleAdded();
			}
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_alarm_set:
			openAlarmSettings();
			break;
		case R.id.txt_province_alias:
			openAliasChooser();
			break;
		case R.id.btn_righttext:
			onSave();
			break;
		case R.id.txt_help_body:
			Analytics.onEvent(this, "ADD_VEHICLE_HELP_BODY");
			openVehicleNumHelp();
			break;
		case R.id.txt_help_engine:
			Analytics.onEvent(this, "ADD_VEHICLE_HELP_ENGINE");
			openVehicleNumHelp();
			break;
		case R.id.layout_driving_city:
			openCityChooser();
			break;
		case R.id.txt_user_agreement:
			openUserAgreement();
			break;
		default:
			// Any other id goes to the base activity's click handling.
			super.onClick(v);
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before any city lookup, because addCurrentCity and setEditingCity read it.
		this.context = this;
		setTitle("添加车辆");
		vehicle = new Vehicle();
		cities = CityListStore.getInstance(this).getCities();
		// With an empty cache only the fetch starts; loading the plate and current city is skipped
		// here.
		if (cities.size() == 0) {
			fetchCities();
		} else {
			loadPlateFromIntent();
			addCurrentCity();
		}
		// Built while hasChanges is still false, so the plain alarm dialog depends only on
		// isFirstPage.
		pendingAlarmIntent = buildAlarmIntent();
	}

	@Override
	protected boolean shouldReturnHome() {
		return false;
	}
	
}
