/*
 * Shows the login screen for a roll-number account and, when opened for an existing entry, lets
 * the user delete it after confirming. Intent extras supply the entry, its city, the phone shown
 * as the name text, and two flags that set the view's account state. The city's id reaches the
 * login presenter through getCurrentRollNumCityId. A successful login submit and the list reload
 * that follows a delete both hand the refreshed UserRollNumList back as RESULT_OK under
 * RollNumListActivity's list key, then finish.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.collection.PersistList;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.rx.Result;
import cn.briletia.common.rx.JobSet;
import cn.briletia.common.widget.DialogHelper;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.violation.model.beans.roll.RollNumCity;
import cn.briletia.violation.model.beans.roll.UserRollNum;
import cn.briletia.violation.model.beans.roll.UserRollNumList;
import app.roll.view.RollAccountView;
import rx.functions.Action0;
import rx.functions.Action1;

import java.io.Serializable;

/**
 * Serves as both the city-id provider and the submit callback for the login presenter it creates
 * in _onCreate.
 */
public class RollNumAccountLoginActivity extends RewriteLifecycleActivity<RollAccountView> implements RollNumCityIdProvider, RollNumSubmitCallback {
    /**
     * Keys read in readIntentExtras; the roll-num and city extras are only taken when they are
     * UserRollNum and RollNumCity instances.
     */
    public static final String EXTRA_KEY_ROLL_NUM = "extra_key_roll_num";
    public static final String EXTRA_KEY_ROLL_CITY = "extra_key_roll_city";
    public static final String EXTRA_KEY_RELOGIN = "extra_key_relogin";
    public static final String EXTRA_KEY_DELETE = "extra_key_delete";
    public static final String EXTRA_KEY_PHONE = "extra_key_phone";

    private RollNumLoginPresenter loginPresenter;
    private DialogHelper loadingDialog;

    private UserRollNum rollNum;
    private RollNumCity rollNumCity;
    private String phone;
    /**
     * Both flags stay false when their extras are absent, and are passed to the view once, in
     * _onCreate.
     */
    private boolean relogin = false;
    private boolean delete = false;

    /**
     * Builds the delete request from the entry's account id, and returns null when no entry extra
     * was given; deleteRollNum returns before calling this in that case.
     */
    private ApiJob<UserRollNumList> createDeleteAccountRequest() {
        if (rollNum == null) {
            return null;
        }
        ApiRequest request = ApiRequests.deleteRollNumAccount(rollNum.getAccount_id());
        return new ApiJob<>(request);
    }

    /**
     * Fetches the user's roll numbers, passing 0 as is; on success it returns the list as the
     * activity result and finishes, so after a delete the screen closes only through this job's
     * success.
     */
    private ApiJob<UserRollNumList> createRollNumListRequest() {
        ApiJob<UserRollNumList> job = new ApiJob<>(ApiRequests.getRollNums(0));
        job.onSuccess(new Action1<UserRollNumList>() {
            @Override
            public void call(UserRollNumList userRollNumList) {
                Intent intent = new Intent();
                intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        return job;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // The instanceof check means a missing or differently typed extra leaves the field null
        // instead of throwing.
        Serializable extra = intent.getSerializableExtra(EXTRA_KEY_ROLL_NUM);
        if (extra instanceof UserRollNum) {
            this.rollNum = (UserRollNum) extra;
        }

        Serializable rollCity = intent.getSerializableExtra(EXTRA_KEY_ROLL_CITY);
        if (rollCity instanceof RollNumCity) {
            this.rollNumCity = (RollNumCity) rollCity;
        }
        this.relogin = intent.getBooleanExtra(EXTRA_KEY_RELOGIN, false);
        this.delete = intent.getBooleanExtra(EXTRA_KEY_DELETE, false);
        // May be null when the extra is absent; it is passed straight to setNameText in _onCreate.
        this.phone = intent.getStringExtra(EXTRA_KEY_PHONE);
    }

    private void deleteRollNum() {
        if (rollNum == null) {
            return;
        }
        // delete the account first, then reload the roll number list
        JobSet.create().add(createDeleteAccountRequest()).add(createRollNumListRequest()).setCallbacks(new Action0() {
            @Override
            public void call() {
                // The Action0 callback shows a LoadingDialog through the DialogHelper.
                loadingDialog.showDialog(new LoadingDialog(RollNumAccountLoginActivity.this), false);
            }
        }, new Action1<PersistList<Result>>() {
            @Override
            public void call(PersistList<Result> list) {
                // The completion callback only dismisses the dialog and ignores the results list,
                // so a failed job just closes the dialog and the screen stays open.
                loadingDialog.dismissDialog();
            }
        }).setOrderExpression("A>B").execute();
    }

    @Override
    protected void _onClick(View v) {
        // Only the delete button is handled here, and deleteRollNum runs only from the confirm
        // button; the cancel button has a null listener and does nothing else. Other clicks go to
        // the base class.
        if (v.getId() == R.id.roll_num_delete_button) {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(this);
            builder.setTitle2("刪除提醒")
                    .setMessage("您正在删除摇号信息\n删除后将不再收到摇号提醒")
                    .applyDefaultStyle()
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteRollNum();
                        }
                    });
            builder.show();
        } else {
            super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        // The presenter is built before readIntentExtras runs; this works because
        // getCurrentRollNumCityId reads rollNumCity each time it is called.
        loginPresenter = new RollNumLoginPresenter(this, R.id.roll_num_error_text, R.id.roll_num_login_layout, mViewIns.getRootView());
        loginPresenter.setCityIdProvider(this);
        loginPresenter.setSubmitListener(this);

        readIntentExtras();

        mViewIns.setAccountState(this.relogin, this.delete);
        mViewIns.setClickListeners(this, R.id.roll_num_delete_button);
        mViewIns.setNameText(phone);
        // deleteRollNum dereferences this helper, so it must exist before any delete can be
        // confirmed.
        loadingDialog = new DialogHelper(this);
        mViewIns.bindCity(rollNumCity);
    }

    @Override
    protected RollAccountView getViewIns() {
        return new RollAccountView(this);
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sends a page-view analytics event on every resume, not only the first display.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "摇号提醒-账号登录页面")
                .send();
    }

    @Override
    public int getCurrentRollNumCityId() {
        // Returns 0 when no city extra was passed.
        if (this.rollNumCity != null) {
            return this.rollNumCity.getCity_id();
        }
        return 0;
    }

    @Override
    public void onSubmitSucceed(UserRollNumList userRollNumList) {
        Intent intent = new Intent();
        intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
