/*
 * Edits a roll entry that was looked up by number. It takes the entry and its city from the
 * Intent, shows the city's lottery dates through a LotteryDatePresenter and the number form
 * through a NumQueryPresenter, and offers a delete button. A confirmed delete sends one request
 * built from the entry's roll id and city id. The resulting UserRollNumList is passed back to the
 * caller in finishWithResult.
 */
package cn.briletia.martin.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.config.RequestOptions;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.roll.NumQueryView;
import cn.briletia.martin.model.beans.roll.RollNumCity;
import cn.briletia.martin.model.beans.roll.UserRollNum;
import cn.briletia.martin.model.beans.roll.UserRollNumList;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.io.Serializable;

public class RollNumCodeUpdateActivity extends BasePresenterActivity implements RollNumCityIdProvider, RollNumResultListener {

	private LotteryDatePresenter lotteryDatePresenter;
	private NumQueryPresenter numQueryPresenter;
	private RollNumCity city;
	private UserRollNum rollNum;
	private LoadingDialog loadingDialog;

	@Override
	protected BaseView createView() {
		return createContentView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		// The date presenter has to exist before readIntentExtras runs, because that method passes
		// the city straight to it.
		lotteryDatePresenter = new LotteryDatePresenter(this, R.id.layout_city_lottery_date_info, ((NumQueryView) contentView).getContentView());
		numQueryPresenter = new NumQueryPresenter(this, R.id.layout_view_num_query, R.id.tv_error_tips, ((NumQueryView) contentView).getContentView());
		readIntentExtras();

		numQueryPresenter.setResultListener(this);
		// rollNum may still be null here if the Intent lacked a UserRollNum extra; the presenter
		// gets whatever was read.
		numQueryPresenter.setRollNum(rollNum);
		numQueryPresenter.setCityIdProvider(this);

		((NumQueryView) contentView).setOnClickListeners(this, new int[]{R.id.delete});
		loadingDialog = new LoadingDialog(RollNumCodeUpdateActivity.this);

		// Info text is set only when a city arrived in the Intent.
		if (city != null) {
			((NumQueryView) contentView).setInfo(city.getInfo());
		}
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.delete:
				MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
				builder.setTitle("刪除提醒")
					   .setMessage("您正在删除摇号信息\n删除后将不再收到摇号提醒")
					   .applyDefaultStyle()
					   .setNegativeButton("取消", null)
					   .setPositiveButton("确定删除", new DeleteRollNumListener(RollNumCodeUpdateActivity.this));

				builder.show();
				break;

			default:
				super.onViewClick(view);
		}
	}

	final void queryRollNum() {
		if (rollNum == null) {
			return;
		}
		// Both ids come from the entry passed in; with no entry the guard above returns before any
		// request is built.
		ApiJob request = new ApiJob<UserRollNumList>(ApiRequests.deleteRollNum(rollNum.getRoll_id(), rollNum.getCity_id()));
		RequestOptions o = request.getOptions();
		// Failures are shown to the user through the request options, and the outcome goes to
		// RollNumCallback.
		o.setShowErrorMessage(true);
		o.setLoadingDialog(new cn.briletia.martin.widget.dialog.LoadingDialog(this));
		loadingDialog.attach(request);
		request.setCallback(new RollNumCallback(RollNumCodeUpdateActivity.this));
		request.execute();
	}

	private void readIntentExtras() {
		// This key differs from the city key AccountLoginActivity reads, so callers must use this
		// exact string.
		Serializable rollNumCity = this.getIntent().getSerializableExtra("extra_key_roll_num_city");
		if (rollNumCity instanceof RollNumCity) {
			city = (RollNumCity) rollNumCity;
			lotteryDatePresenter.setCity(city);
		}

		Serializable serializable = getIntent().getSerializableExtra("extra_key_roll_num");
		if (serializable instanceof UserRollNum) {
			rollNum = (UserRollNum) serializable;
		}
	}

	protected NumQueryView createContentView() {
		return new NumQueryView(this);
	}

	@Override
	public int getCityId() {
		// The id comes from the city the date presenter holds rather than from the field here; 0
		// means no city.
		RollNumCity rollNumCity = lotteryDatePresenter.getCity();
		return rollNumCity != null ? rollNumCity.getCity_id() : 0;
	}

	@Override
	public void finishWithResult(UserRollNumList userRollNumList) {
		Intent intent = new Intent();
		intent.putExtra("extra_key_user_roll_num_list", userRollNumList);
		setResult(RESULT_OK, intent);
		finish();
	}
}
