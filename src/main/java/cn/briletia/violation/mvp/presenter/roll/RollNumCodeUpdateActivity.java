/*
 * Edits an existing roll-number entry. A city picker and a code presenter share the screen's root
 * view, and the picker's current city supplies the id the code presenter submits with. Intent
 * extras give the city, which preselects the picker and fills the info text, and the entry. A
 * confirmed delete sends the entry's roll id and city id. Both that reply and a successful submit
 * return the new UserRollNumList as RESULT_OK, then finish.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.rx.dialog.DialogOptions;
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
import app.roll.view.RollInfoEditView;
import rx.functions.Action1;

import java.io.Serializable;

/**
 * Acts as city-id provider and submit callback for its code presenter.
 */
public class RollNumCodeUpdateActivity extends RewriteLifecycleActivity<RollInfoEditView> implements RollNumCityIdProvider, RollNumSubmitCallback {
    public static final String EXTRA_KEY_ROLL_NUM_CITY = "extra_key_roll_num_city";
    public static final String EXTRA_KEY_ROLL_NUM = "extra_key_roll_num";
    private RollNumCityPicker cityPresenter;
    private RollNumCodePresenter updatePresenter;
    private RollNumCity rollNumCity;
    private DialogHelper loadingDialog;
    private UserRollNum rollNum;

    /**
     * Must run after cityPresenter exists, because a valid city extra is pushed into it at once; a
     * missing or differently typed extra leaves the field null and the picker unchanged.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra(EXTRA_KEY_ROLL_NUM_CITY);
        if (serializable instanceof RollNumCity) {
            this.rollNumCity = (RollNumCity) serializable;
            cityPresenter.setSelectedCity(rollNumCity);
        }
        Serializable extra = intent.getSerializableExtra(EXTRA_KEY_ROLL_NUM);
        if (extra instanceof UserRollNum) {
            this.rollNum = (UserRollNum) extra;
        }
    }

    private void deleteRollNum() {
        // No request is made when no entry extra was given.
        if (rollNum == null) {
            return;
        }
        // A single job whose typed reply is already the updated list, so no second reload request
        // follows, unlike the delete on the account login screen.
        ApiJob<UserRollNumList> job = new ApiJob<>(ApiRequests.deleteRollNum(rollNum.getRoll_id(), rollNum.getCity_id()));
        // Through these dialog options the job shows its own LoadingDialog, and attachJob ties
        // that dialog's lifetime to the DialogHelper.
        final DialogOptions options = job.getDialogOptions();
        options.setShowDialog(true);
        options.setDialog(new LoadingDialog(this));
        loadingDialog.attachJob(job);
        // On success the list goes back as the activity result and the screen finishes.
        job.onSuccess(new Action1<UserRollNumList>() {
            @Override
            public void call(UserRollNumList userRollNumList) {
                Intent intent = new Intent();
                intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        job.execute();
    }

    @Override
    protected void _onClick(View v) {
        // Only the delete button is handled; deleteRollNum runs only after the confirm button is
        // pressed, and other clicks go to the base class.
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
        cityPresenter = new RollNumCityPicker(this, R.id.roll_num_city_layout, mViewIns.getRootView());
        // Both presenters attach to the same root view, found by their layout ids.
        updatePresenter = new RollNumCodePresenter(this, R.id.roll_num_code_layout, R.id.roll_num_error_text, mViewIns.getRootView());

        // Placed after the presenters are built because it writes into cityPresenter, and before
        // setRollNum so the code presenter gets the entry, or null when it is absent.
        readIntentExtras();
        updatePresenter.setCityIdProvider(this);
        updatePresenter.setRollNum(rollNum);
        updatePresenter.setSubmitListener(this);
        mViewIns.setClickListeners(this, R.id.roll_num_delete_button);
        loadingDialog = new DialogHelper(this);

        // The info text is set only when a city extra was passed.
        if (rollNumCity != null) {
            mViewIns.setInfoText(rollNumCity.getInfo());
        }
    }

    @Override
    protected RollInfoEditView getViewIns() {
        return new RollInfoEditView(this);
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sends a page-view analytics event on every resume.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "摇号提醒-修改信息页面")
                .send();
    }

    @Override
    public int getCurrentRollNumCityId() {
        // Reads the picker's selection each time, so a city the user picks later overrides the
        // extra; returns 0 when nothing is selected.
        RollNumCity city = cityPresenter.getSelectedCity();
        if (city != null) {
            return city.getCity_id();
        }
        return 0;
    }

    @Override
    public void onSubmitSucceed(UserRollNumList userRollNumList) {
        // Same result shape as the delete path, so the list screen reads one key.
        Intent intent = new Intent();
        intent.putExtra(RollNumListActivity.EXTRA_KEY_USER_ROLL_NUM_LIST, userRollNumList);
        setResult(RESULT_OK, intent);
        finish();
    }
}
