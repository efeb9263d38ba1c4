/*
 * Edits an account-based roll entry. It reads the entry, city and phone passed in the launching
 * Intent and hands form handling to an AccountQueryPresenter, which calls back through the city-id
 * and result interfaces this class implements. A confirmed delete runs the account delete request
 * and a reload of the user's entries together as one JobSet. Any resulting UserRollNumList goes
 * back to the caller as an OK result before the screen closes.
 */
package cn.briletia.martin.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.rx.IJob;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;
import cn.briletia.martin.mvp.view.roll.AccountQueryView;
import cn.briletia.martin.model.beans.roll.RollNumCity;
import cn.briletia.martin.model.beans.roll.UserRollNum;
import cn.briletia.martin.model.beans.roll.UserRollNumList;
import cn.briletia.martin.widget.dialog.MessageDialog;

import java.io.Serializable;

public class AccountLoginActivity extends BasePresenterActivity implements RollNumCityIdProvider, RollNumResultListener {
	private AccountQueryPresenter accountQueryPresenter;
	private UserRollNum rollNum;
	private String phone;

	private RollNumCity city;
	LoadingDialog loadingDialog;

	@Override
	protected BaseView createView() {
		return createContentView();
	}

	@Override
	public void onInit(Bundle savedInstanceState) {
		super.onInit(savedInstanceState);
		accountQueryPresenter = new AccountQueryPresenter(this, R.id.tv_error_tips, R.id.layout_view_account_query, ((AccountQueryView) contentView).getContentView());
		accountQueryPresenter.setResultListener(this);
		accountQueryPresenter.setCityIdProvider(this);

		// Must run before the view setup below, because the delete button's visibility, the phone
		// field and the city label all read the fields it fills.
		readIntentExtras();

		((AccountQueryView) contentView).setDeleteVisible(rollNum != null);
		((AccountQueryView) contentView).setOnClickListeners(this, new int[]{R.id.delete});

		((AccountQueryView) contentView).setPhone(phone);
		loadingDialog = new LoadingDialog(this);

		((AccountQueryView) contentView).setCity(city);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Serializable serializable = intent.getSerializableExtra("extra_key_delete");
			// The instanceof check also rejects a missing extra, so rollNum stays null and the
			// delete button stays hidden.
			if (serializable instanceof UserRollNum) {
				rollNum = (UserRollNum) serializable;
			}

			serializable = intent.getSerializableExtra("extra_key_roll_city");
			if (serializable instanceof RollNumCity) {
				city = (RollNumCity) serializable;
			}

			phone = intent.getStringExtra("extra_key_phone");
		}
	}

	@Override
	protected void onViewClick(View view) {
		switch (view.getId()) {
			case R.id.delete:
				// Confirming the dialog hands control to DeleteConfirmListener; cancelling only
				// closes it and sends no request.
				MessageDialog.AlertDialogBuilder builder = new MessageDialog.AlertDialogBuilder(this);
				builder.setTitle("刪除提醒")
					   .setMessage("您正在删除摇号信息\n删除后将不再收到摇号提醒")
					   .applyDefaultStyle()
					   .setNegativeButton("取消", null)
					   .setPositiveButton("确定删除", new DeleteConfirmListener(AccountLoginActivity.this));

				builder.show();
				break;

			default:
				super.onViewClick(view);
		}
	}

	final void queryRollNums() {
		// Without an entry there is no account id for the delete request, so no job set is built.
		if (rollNum == null) {
			return;
		}
		// The delete job is added first and the reload of the user's entries second; both listener
		// classes receive this activity.
		JobSet.create().add((IJob) buildQueryJob()).add((IJob) buildCityJob())
				.subscribe(new QueryRollNumsSuccessListener(this), new QueryRollNumsErrorListener(this))
				.order("A>B").execute();
	}

	private ApiJob<UserRollNumList> buildQueryJob() {
		// A null return would be added to the JobSet as a job; the caller's guard keeps that
		// from happening.
		if (rollNum == null) {
			return null;
		}
		// The request built here deletes the account identified by the entry's account id.
		ApiRequest request = ApiRequests.deleteRollAccount(rollNum.getAccount_id());
		return new ApiJob<UserRollNumList>(request);
	}

	private ApiJob<UserRollNumList> buildCityJob() {
		// The AccountUserRollNumsCallback attached here receives this job's parsed entry list.
		ApiJob<UserRollNumList> requestNetRequest = new ApiJob<UserRollNumList>(ApiRequests.getUserRollNums(0));
		requestNetRequest.setCallback(new AccountUserRollNumsCallback(this));
		return requestNetRequest;
	}

	protected AccountQueryView createContentView() {
		return new AccountQueryView(this);
	}

	@Override
	public int getCityId() {
		// Returns 0 when no city came in the Intent.
		return city != null ? city.getCity_id() : 0;
	}

	@Override
	public void finishWithResult(UserRollNumList userRollNumList) {
		Intent intent = new Intent();
		// RollNumListActivity reads this same key in onActivityResult for request codes 100 to
		// 102.
		intent.putExtra("extra_key_user_roll_num_list", userRollNumList);
		setResult(RESULT_OK, intent);
		finish();
	}
}
