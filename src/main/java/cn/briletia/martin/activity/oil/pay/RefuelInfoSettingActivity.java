/*
 * Lets the user enter a licence plate and pick a fuel grade for the station passed in the intent,
 * either as first-time setup or as an edit of saved values. onCreate reads the intent and saved
 * config, closes without a station, builds a selectable chip for each fuel the station sells and
 * preselects the saved grade; only in setup mode does it also start a station list task. Saving
 * checks the input, writes it to the local global config first and then sends it to the server,
 * whose callback handles the reply. In edit mode, pressing back with changes asks whether to save
 * or discard.
 */
package cn.briletia.martin.activity.oil.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.request.RequestOptions;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.store.CityStore;
import cn.briletia.map.city.model.City;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.base.BaseActivity3;
import cn.briletia.martin.activity.violation.vehicle.ChooseProvinceAlias;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.model.beans.GlobalConfig;
import cn.briletia.martin.model.beans.UserOilOrderInfo;
import cn.briletia.martin.model.beans.oil.pay.Gasoline;
import cn.briletia.martin.model.beans.oil.station.OilStation;
import cn.briletia.martin.task.station.StationListTask;
import cn.briletia.martin.util.PlateNumHelper;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.FlowLayout;
import cn.briletia.martin.widget.LimitTextView;
import cn.briletia.martin.widget.PlateNumView;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.widget.dialog.ConfirmDialog.ConfirmDialogBuilder;

import java.util.List;

public class RefuelInfoSettingActivity extends BaseActivity3 {

	private View helpView;
	TextView cityAliasView;
	private TextView stationNameView, plateNumRemindView, oilNumRemindView;

	private cn.briletia.common.widget.LoadingDialog tipDialog;
	private FlowLayout oilsLayout;
	private RadioGroup radioGroup;
	private PlateNumView plateNumView;
	private ApiJob<UserOilOrderInfo> orderRequest;
	private PlateNumHelper plateNumHelper;
    private StationListTask stationTask;

	/**
	 * Comes from the intent; it picks the title and prompts, whether the saved plate is prefilled,
	 * whether the station task runs, and whether back can prompt to save.
	 */
	private boolean isEdit = false;
	/**
	 * validateInput rejects plates shorter than plateMaxLength + 1, that is 7 characters.
	 */
	private double plateMaxLength = 6;
	/**
	 * Filled from the saved config only when both the plate and the fuel name are non-empty;
	 * otherwise both stay null.
	 */
	private String oilName;
	private String plateNum;
	private OilStation station;
	private Gasoline selectedGasoline;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_refuel_info_setting;
	}

	@Override
	protected boolean usesDefaultTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the cancel result first means any early finish, including a missing station,
		// reports cancellation.
		setResult(RESULT_CANCELED);
		// Closing here is required because initViews and populateOils dereference station.
		if (!loadIntentData()) {
			finish();
			return;
		}

		setTitle(isEdit ? "车辆信息修改" : "设置车辆信息");
		initViews();
		populateOils(station.getOils());
		if (!isEdit) {
			stationTask = new StationListTask(this);
			stationTask.setShowProgress(true);
			stationTask.setCallback(new StationCallback(this));
			stationTask.execute();
		}
	}

	private void initViews() {
		tipDialog = new cn.briletia.common.widget.LoadingDialog(this);
		stationNameView = (TextView) findViewById(R.id.station_name);
		plateNumRemindView = (TextView) findViewById(R.id.tv_plate_num_remind);
		oilNumRemindView = (TextView) findViewById(R.id.tv_select_oil_num_remind);
		cityAliasView = (TextView) findViewById(R.id.city_alias);
		helpView = findViewById(R.id.help);
		plateNumView = (PlateNumView) findViewById(R.id.plate_num);
		radioGroup = (RadioGroup) findViewById(R.id.HorMGroup);
		stationNameView.setText(station.getName());
		oilsLayout = (FlowLayout) findViewById(R.id.gv_oils);
		helpView.setOnClickListener(this);
		cityAliasView.setOnClickListener(this);
		plateNumHelper = new PlateNumHelper();
		plateNumHelper.bind(cityAliasView, plateNumView, radioGroup);

		oilNumRemindView.setText("请选择加油油号");
		plateNumRemindView.setText(isEdit ? "请输入车牌号" : "首次使用请输入车牌号");
		// Only edit mode prefills the saved plate; setup starts with an empty plate.
		plateNumHelper.setPlateNum(isEdit ? plateNum : "");
	}

	private boolean loadIntentData() {
		station = (OilStation) getIntent().getSerializableExtra("extra_oil_station");
		isEdit = getIntent().getBooleanExtra("extra_is_edit_info", false);
		UserOilOrderInfo info = RemoteConfig.getInstance().getGlobalConfig().getUser_oil_order_info();
		if (info != null && !StringUtils2.isEmpty(info.getLicense_plate_num()) && !StringUtils2.isEmpty(info.getOil_name())) {
			oilName = info.getOil_name();
			plateNum = info.getLicense_plate_num();
		}
		return station != null;
	}

	// 展示当前这个油站所对应的所有油的种类
	private void populateOils(List<Gasoline> oils) {
		if (oils == null || oils.isEmpty())
			return;
		// Local copy of the saved fuel name, used for matching.
		String oilName = this.oilName;
		int selected = -1;
		boolean hasSelect = false;
		TextView v;
		for (int i = 0; i < oils.size(); i++) {
			Gasoline gas = oils.get(i);
			// Each chip is added in the same order as the oils list, so selectOil can map a chip's
			// child index back to its Gasoline; clicks reach onClick through the chip's
			// simple_oil_text_view id.
			v = (LimitTextView) getLayoutInflater().inflate(R.layout.simple_oil_text_view, null);
			v.setText(gas.fullOilName());
			v.setOnClickListener(this);
			// A chip matches when its full name equals the saved name; if several match, all are
			// marked selected but the last match becomes the selected fuel.
			boolean b = !StringUtils2.isEmpty(oilName) && !StringUtils2.isEmpty(gas.fullOilName())
					&& gas.fullOilName().equals(oilName);
			v.setSelected(b);
			if (b) {
				selected = i;
				hasSelect = true;
			}
			oilsLayout.addView(v);
		}
		// 默认选中用户常用的油号
		if (hasSelect) {
			selectOil(oilsLayout.getChildAt(selected));
		}
		// In edit mode a station without the saved grade leaves nothing selected, so the user is
		// told to pick again.
		if (isEdit && !hasSelect)
			showTip("该油站没有您的常用油号，请重新选择吧");
	}

	final String getCityLicencePrefix() {
		ICity city = CityManager.getInstance().getCurrentCity();
		City c = CityStore.getInstance().getCity(city.getCityId());
		// Falls back to "京" when the city is not in the store or has no prefix; otherwise keeps
		// only the first character, e.g. "沪A" gives "沪".
		return c == null || !StringUtils2.isNotEmpty(c.getCityLicencePrefix()) ? "京" : c.getCityLicencePrefix().substring(0, 1);
	}

	private void showWeicheDialog() {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
		builder.setTitle("微车价").setMessage(selectedGasoline.getWeiche_price_summary()).setPositiveButton("知道了", null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help:
			showWeicheDialog();
			break;
		case R.id.btn_save:
			saveOilInfo();
			break;
		case R.id.city_alias:
			chooseAlias();
			break;
		case R.id.simple_oil_text_view:
			selectOil(v);
			break;
		}
		// The parent handler runs after every click, including ids not matched above.
		super.onClick(v);
	}

	private void selectOil(View v) {
		// The chip's index in the layout is used as the position in station.getOils(), which holds
		// because populateOils added one chip per fuel in list order.
		selectedGasoline = station.getOils().get(oilsLayout.indexOfChild(v));
		// 改变选中值
		for (int i = 0, c = oilsLayout.getChildCount(); i < c; i++) {
			oilsLayout.getChildAt(i).setSelected(false);
		}
		v.setSelected(true);
		// INVISIBLE rather than GONE keeps the help icon's space in the layout.
		helpView.setVisibility(StringUtils2.isEmpty(selectedGasoline.getWeiche_price_summary()) ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		handleBack();
	}

	private void handleBack() {
		// 如果车辆信息已经发生了改变
		if (isEdit && hasChanges()) {
			ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
			builder.setTitle("温馨提示").setMessage("您是否保存本次修改？").setPositiveButton("保存", new SaveListener(this))
					.setNegativeButton("不保存", new DiscardListener(this));
			builder.show();
		} else {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean hasChanges() {
		String plateUpdated = plateNumHelper.getPlateNum();
		// True only when both new values are non-empty and either differs; e.g. saved plate
		// 京A12345 with 92#, same plate with 95# chosen, gives true.
		String oilUpdated = selectedGasoline != null ? selectedGasoline.fullOilName() : "";
		return !StringUtils2.isEmpty(plateUpdated) && !StringUtils2.isEmpty(oilUpdated)
				&& (!plateNum.equals(plateUpdated) || !oilName.equals(oilUpdated));
	}

	private void chooseAlias() {
		Intent i = new Intent(this, ChooseProvinceAlias.class);
		// Passes the current alias to the chooser; the result returns under REQ_CHOOSE_ALIAS to
		// onActivityResult.
		i.putExtra("extra_choosed_alias", cityAliasView.getText().toString());
		startActivityForResult(i, REQ_CHOOSE_ALIAS);
	}

	private boolean validateInput() {
		String plateNum = plateNumHelper.getPlateNum();
		// Checks run in order: length 0 or 1 asks for a plate, under 7 characters is rejected, the
		// second character must be A to Z, and only then must a fuel be chosen; e.g. "京A1234" (6
		// characters) fails, "京A12345" passes.
		if (plateNum.length() <= 1)
			tipDialog.showMessage("请输入车牌号", true);
		else if (plateNum.length() < (plateMaxLength + 1)) {
			showTip("您输入的车牌号有误，请重新输入");
		} else if (!(plateNum.charAt(1) >= 'A' && plateNum.charAt(1) <= 'Z')) {
			showTip("您输入的车牌号有误，请重新输入");
		} else {
			// 车牌号有效，还需选择油号
			if (selectedGasoline == null) {
				tipDialog.showMessage("请选择油号", true);
			} else
				return true;
		}
		return false;
	}

	private void showTip(String tip) {
		ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
		builder.setTitle("温馨提示").setMessage(tip).setPositiveButton("好的", null);
		builder.show();
	}

	final void saveOilInfo() {
		if (!validateInput())
			return;

		// 先保存到本地
		GlobalConfig config = RemoteConfig.getInstance().getGlobalConfig();
		UserOilOrderInfo info = new UserOilOrderInfo();
		info.setLicense_plate_num(plateNumHelper.getPlateNum());
		info.setOil_name(selectedGasoline.fullOilName());
		config.setUser_oil_order_info(info);
		RemoteConfig.getInstance().updateGlobalConfig(config, false);

		// 向服务器更新
		orderRequest = new ApiJob<UserOilOrderInfo>(ApiRequests.updateUserOilOrderInfo(plateNumHelper.getPlateNum(),	selectedGasoline.getOil_name()));
		RequestOptions options = orderRequest.getOptions();
		options.setShowServerError(true);
		options.setShowNetworkError(true);
		// Custom failure texts for server error codes 999, 1000 and 21.
		options.setErrorMessage(999, "保存失败，请重试");
		options.setErrorMessage(1000, "保存失败，请重试");
		options.setErrorMessage(21, "保存失败，请检查网络链接是否正常");
		options.setLoadingDialog(new LoadingDialog(this), true);
		orderRequest.setTipDialog(tipDialog);
		orderRequest.setCallback(new SaveResultCallback(this));
		orderRequest.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQ_CHOOSE_ALIAS && resultCode == RESULT_OK) {
			ChooseProvinceAlias.ProAlias alias = (ChooseProvinceAlias.ProAlias) data
					.getSerializableExtra("extra_result_alias");
			// The plate view is reset whenever a new alias is chosen, and the new alias is then
			// shown.
			plateNumView.reset();
			cityAliasView.setText(alias.getAlias());
		}
	}

	/**
	 * Request code that ties the alias chooser's result to onActivityResult.
	 */
	private static final int REQ_CHOOSE_ALIAS = 1;
}
