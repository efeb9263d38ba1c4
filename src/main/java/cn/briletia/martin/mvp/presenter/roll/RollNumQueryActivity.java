/*
 * Looks up roll entries by city. After loading, it takes the supported-city list from the Intent,
 * or fetches both the city list and the user's entries in one JobSet when that list is empty.
 * showContent then decides what to show: with entries and not in add mode it forwards to
 * RollNumListActivity. Otherwise it shows a query form whose number and account tabs are run by
 * NumQueryPresenter and AccountQueryPresenter. LotteryDatePresenter holds the chosen city, which
 * drives getCityId, the info text and whether the account tab is offered.
 */
package cn.briletia.martin.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.rx.config.RequestOptions;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.map.city.CityManager;
import cn.briletia.map.city.model.ICity;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.roll.RollNumQueryView;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.model.beans.roll.RollNumCity;
import cn.briletia.martin.model.beans.roll.RollNumCityList;
import cn.briletia.martin.model.beans.roll.UserRollNumList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RollNumQueryActivity extends BasePresenterActivity implements RadioGroup.OnCheckedChangeListener, RollNumCityIdProvider, RollNumResultListener {
	private NumQueryPresenter numQueryPresenter;
	private AccountQueryPresenter accountQueryPresenter;
	LotteryDatePresenter lotteryDatePresenter;
	private LoadingDialog loadingDialog;
	private ICity cityService;
	/**
	 * Package-visible, unlike most fields here; showContent and finishWithResult read both.
	 */
	UserRollNumList userRollNums;
	RollNumCityList cityList;
	/**
	 * True only when the Intent sets the add flag; it stops showContent from redirecting and makes
	 * finishWithResult return a result.
	 */
	private boolean addMode;
	/**
	 * Set by updateLoginState to true when the chosen city's is_login is not 1; the number tab
	 * then uses a single panel.
	 */
	private boolean loggedOut;

	// Accessor for the callbacks outside this class
	static RollNumCity lookupCity(RollNumQueryActivity activity, RollNumCityList list) {
		// Gives the same city choice as findCityInList, including its fallback to id 1.
		return activity.findCityInList(list);
	}

	@Override
	protected BaseView createView() {
		return createContentView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);

		loadingDialog = new LoadingDialog(RollNumQueryActivity.this);

		((RollNumQueryView) contentView).setOnCheckedChangeListener(R.id.rg_swich_container, this);
		((RollNumQueryView) contentView).setOnClickListeners(this, new int[]{R.id.net_error_container});

		numQueryPresenter = new NumQueryPresenter(this, R.id.tv_error_tips, ((RollNumQueryView) contentView).getContentView());
		accountQueryPresenter = new AccountQueryPresenter(this, R.id.tv_error_tips, ((RollNumQueryView) contentView).getContentView());
		lotteryDatePresenter = new LotteryDatePresenter(this, R.id.layout_city_lottery_date_info, ((RollNumQueryView) contentView).getContentView());
		numQueryPresenter.setResultListener(this);
		accountQueryPresenter.setResultListener(this);
		numQueryPresenter.setCityIdProvider(this);
		accountQueryPresenter.setCityIdProvider(this);

		// isCityInList and findCityInList compare list entries against this selected city's id.
		cityService = CityManager.getInstance().getSelectedCity();

		((RollNumQueryView) contentView).showAccountQuery();

		// Defaults to false when the flag is absent.
		addMode = getIntent().getBooleanExtra("extra_key_is_add", false);
	}

	protected RollNumQueryView createContentView() {
		return new RollNumQueryView(this);
	}

	@Override
	public void onLoaded(List data) {
		super.onLoaded(data);

		Serializable serializable = getIntent().getSerializableExtra("extra_key_roll_num__city_list");
		if (serializable instanceof RollNumCityList) {
			cityList = (RollNumCityList) serializable;
		}
		// A non-empty list from the Intent is used as is and no request is made; the city is
		// picked from it before showContent runs.
		if (!hasNoCities()) {
			lotteryDatePresenter.setCityList(cityList);
			RollNumCity city = findCityInList(this.cityList);
			lotteryDatePresenter.setCity(city);

			showContent();
		} else {
			// With no usable list, both the user's entries and the cities are fetched.
			loadData();
		}
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.net_error_container:
				// Tapping the network-error area retries the full load.
				loadData();
				break;
			default:
				super.onViewClick(view);
		}
	}

	private void loadData() {
		JobSet observable = JobSet.create()
							   .add((IJob) buildUserRollJob())
							   .add((IJob) buildCityJob());
		// The error listener receives the JobSet itself along with the activity.
		observable.subscribe(new LoadDataSuccessListener(RollNumQueryActivity.this), new LoadDataErrorListener(RollNumQueryActivity.this, observable));

		observable.execute();
	}

	private boolean hasNoRollNums() {
		return userRollNums == null || userRollNums.getRoll_nums() == null || userRollNums.getRoll_nums().length == 0;
	}

	private boolean hasNoCities() {
		return cityList == null || cityList.getCity_list() == null || cityList.getCity_list().length == 0;
	}

	final void showContent() {
		// Skipped once the activity is finishing, so no screen is started and no view is touched
		// after finish.
		if (!isFinishing()) {
			if (hasNoCities()) {
				((RollNumQueryView) contentView).showContent();
				return;
			} else if (!addMode && !hasNoRollNums()) {
				Intent intent = new Intent(this, RollNumListActivity.class);
				intent.putExtra("extra_key_roll_num__city_list", cityList);
				intent.putExtra("extra_key_user_roll_num_list", userRollNums);
				startActivity(intent);
				finish();
				return;
			} else {
				// Login state is set first so that the tabs match the chosen city before the
				// content appears.
				updateLoginState();
				if (!isCityInList()) { // 城市不在配置中的城市列表中.. 显示提示语
					DialogUtils.showTip(this, ((RollNumQueryView) contentView).getAnchorView(), "您的城市暂不支持摇号查询", 3000L);
				}
				((RollNumQueryView) contentView).showContent();
			}
		}
	}

	private ApiJob<RollNumCityList> buildCityJob() {
		ApiJob<RollNumCityList> requestNetRequest = new ApiJob<RollNumCityList>(ApiRequests.getRollNumCities());
		RequestOptions o = requestNetRequest.getOptions();
		o.setShowErrorMessage(true);
		// Only the city request sets options; the user-entries job sets none.
		o.setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
		loadingDialog.attach(requestNetRequest);
		requestNetRequest.setCallback(new CityListCallback(RollNumQueryActivity.this));
		return requestNetRequest;
	}

	private ApiJob<UserRollNumList> buildUserRollJob() {
		ApiJob<UserRollNumList> requestNetRequest = new ApiJob<UserRollNumList>(ApiRequests.getUserRollNums(0));
		requestNetRequest.setCallback(new UserRollNumCallback(RollNumQueryActivity.this));
		return requestNetRequest;
	}

	private boolean isCityInList() {
		if (cityList == null || cityList.getCity_list() == null) {
			return false;
		}
		RollNumCity[] rollNumCities = cityList.getCity_list();
		for (RollNumCity rollNumCity : rollNumCities) {
			// Only ids are compared; the first match returns true, and an empty array gives false.
			if (rollNumCity.getCity_id() == cityService.getCityId()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the entry whose id equals the selected city's id, otherwise the last entry with id
	 * 1, otherwise null. With ids [1, 5, 9] and selected 9, it returns the 9 entry. With selected
	 * 7 it returns the 1 entry, and with [5, 9] and selected 7 it returns null.
	 */
	private RollNumCity findCityInList(RollNumCityList cityList) {
		if (cityList == null || cityList.getCity_list() == null) {
			return null;
		}
		RollNumCity rollNumCity = null;
		RollNumCity[] rollNumCities = cityList.getCity_list();
		for (RollNumCity city : rollNumCities) {
			// This entry is only remembered and the loop keeps going, so an exact match later in
			// the list still wins.
			if (city.getCity_id() == 1) {
				rollNumCity = city;
			}
			if (city.getCity_id() == cityService.getCityId()) {
				return city;
			}
		}
		return rollNumCity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && resultCode == RESULT_OK) {
			if (requestCode == 100) {
				ArrayList rollNumCities = (ArrayList) data.getSerializableExtra("EXTRA_RESULT_CITIES");
				// Request 100 carries the picked cities; login state is refreshed only when the
				// presenter returns true.
				if (lotteryDatePresenter.onCitiesSelected(rollNumCities)) {
					updateLoginState();
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateLoginState() {
		RollNumCity city = lotteryDatePresenter.getCity();
		if (city != null) {
			// An is_login of 1 shows the tab switch, the account form and the city's logo, while
			// any other value hides the switch and shows only the number form. With no city
			// selected, nothing changes.
			if (city.getIs_login() == 1) {
				loggedOut = false;
				((RollNumQueryView) contentView).setSwitchVisible(true);
				((RollNumQueryView) contentView).showAccountQuery();
				((RollNumQueryView) contentView).setLogo(city.getLogo_url());
			} else {
				loggedOut = true;
				((RollNumQueryView) contentView).setSwitchVisible(false);
				((RollNumQueryView) contentView).showNumQuery();
			}
		}
	}

	private void showInfo(boolean isAccountQuery) {
		RollNumCity city = lotteryDatePresenter.getCity();
		if (city != null) {
			((RollNumQueryView) contentView).setInfo(isAccountQuery ? city.getLogin_info() : city.getInfo());
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		switch (checkId) {
			case R.id.rb_num_query:
				// When the city has no account login, the number form fills a single panel and
				// getView receives false.
				if (loggedOut) {
					((RollNumQueryView) contentView).showSingleQueryPanel(numQueryPresenter.getView(false));
				} else {
					((RollNumQueryView) contentView).showQueryPanel(numQueryPresenter.getView(true));
				}
				numQueryPresenter.onSelected();
				showInfo(false);
				break;
			case R.id.rb_account_query:
				((RollNumQueryView) contentView).showQueryPanel(accountQueryPresenter.getView());
				accountQueryPresenter.onSelected();
				showInfo(true);
				break;

			default:
		}
	}

	@Override
	public int getCityId() {
		RollNumCity rollNumCity = lotteryDatePresenter.getCity();
		// Returns 0 when no city is selected.
		return rollNumCity != null ? rollNumCity.getCity_id() : 0;
	}

	@Override
	public void finishWithResult(UserRollNumList userRollNumList) {
		// In add mode the list goes back as a result to the screen that started this one;
		// otherwise a new list screen opens with both lists and this one closes.
		if (addMode) {
			Intent intent = new Intent();
			intent.putExtra("extra_key_user_roll_num_list", userRollNumList);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(this, RollNumListActivity.class);
			intent.putExtra("extra_key_roll_num__city_list", cityList);
			intent.putExtra("extra_key_user_roll_num_list", userRollNumList);
			startActivity(intent);
			finish();
		}
	}
}
