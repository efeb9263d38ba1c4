/*
 * Lists the user's saved roll numbers through RollNumSectionAdapter, with an ad banner, and
 * receives the updated list back from the other roll screens. Its user list and city list come
 * from the intent. A missing or empty user list sends the user to RollNumQueryActivity and closes
 * this screen. Adding is capped at ten entries. Each accepted child result replaces the user list,
 * and the view is rebuilt from the new list.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.model.beans.roll.RollNumCityList;
import cn.briletia.violation.model.beans.roll.UserRollNumList;
import app.base.api.AdApi;
import app.roll.adapter.RollNumSectionAdapter;
import app.roll.view.RollRemindListView;
import rx.functions.Action1;

public class RollNumListActivity extends RewriteLifecycleActivity<RollRemindListView> {
    /**
     * Shared with the other roll screens: child screens put the updated list under the first key
     * in their result, and the query screen passes the city list under the second.
     */
    public static final String EXTRA_KEY_USER_ROLL_NUM_LIST = "extra_key_user_roll_num_list";
    public static final String EXTRA_KEY_ROLL_NUM__CITY_LIST = "extra_key_roll_num__city_list";

    /**
     * Request codes accepted by onActivityResult; of these, only REQUEST_ADD_ROLL_NUM is started
     * in this class.
     */
    public static final int REQUEST_UPDATE_ROLL_NUM = 100;
    public static final int REQUEST_ADD_ROLL_NUM = 101;
    public static final int REQUEST_LOGIN = 102;

    private UserRollNumList userRollNumList;
    private RollNumCityList rollNumCityList;

    private void loadAdBanner() {
        // The banner loads independently of the list content.
        ApiJob<SatelLinkGroupResponse> job = new ApiJob<>(AdApi.Companion.getSatelLinkGroup("685623802019"));
        job.onSuccess(new Action1<SatelLinkGroupResponse>() {
            @Override
            public void call(SatelLinkGroupResponse response) {
                // A null response leaves the view unchanged; otherwise the bids are passed
                // straight to the view.
                if (response == null) {
                    return;
                }
                mViewIns.setAdGroup(response.getBids());
            }
        });
        job.execute();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Either field is null when its extra is absent; an extra of another type would throw
        // ClassCastException at these casts.
        this.userRollNumList = (UserRollNumList)intent.getSerializableExtra(EXTRA_KEY_USER_ROLL_NUM_LIST);
        this.rollNumCityList = (RollNumCityList)intent.getSerializableExtra(EXTRA_KEY_ROLL_NUM__CITY_LIST);

        loadAdBanner();
    }

    private void onAddRollNumClick() {
        // With ten or more saved entries, a three-second animated tip appears by the title and the
        // add screen is not opened.
        if (userRollNumList != null
                && userRollNumList.getRoll_nums() != null
                && userRollNumList.getRoll_nums().length >= 10) {
            Dialogs.showTextAnimated(this, mViewIns.getTitleText(), "最多可添加10个编码哦！", 3000L);
            return;
        }
        Intent intent = new Intent(this, RollNumQueryActivity.class);
        // The add flag makes the query screen return its list as a result, which onActivityResult
        // then handles.
        intent.putExtra(RollNumQueryActivity.EXTRA_KEY_IS_ADD, true);
        intent.putExtra(RollNumQueryActivity.EXTRA_KEY_ROLL_NUM__CITY_LIST, rollNumCityList);
        startActivityForResult(intent, REQUEST_ADD_ROLL_NUM);
    }

    private void initContent() {
        // With nothing to show, this screen opens the query screen with only the city list and
        // then finishes itself.
        if (userRollNumList == null || userRollNumList.getRoll_nums() == null || userRollNumList.getRoll_nums().length == 0) {
            Intent intent = new Intent(this, RollNumQueryActivity.class);
            intent.putExtra(RollNumQueryActivity.EXTRA_KEY_ROLL_NUM__CITY_LIST, rollNumCityList);
            startActivityForResult(intent, REQUEST_ADD_ROLL_NUM);
            finish();
            return;
        }
        // Each call builds a new adapter, so the list view always reflects the latest
        // UserRollNumList.
        RollNumSectionAdapter adapter = new RollNumSectionAdapter(this, userRollNumList, rollNumCityList);
        mViewIns.setListAdapter(adapter);
    }

    @Override
    protected void _onClick(View v) {
        if (v.getId() == R.id.add) {
            onAddRollNumClick();
        } else {
            super._onClick(v);
        }
    }

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);
        mViewIns.setClickListeners(this, R.id.add);
        readIntentExtras();
        initContent();
    }

    @Override
    protected RollRemindListView getViewIns() {
        return new RollRemindListView(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code are ignored.
        if (requestCode != REQUEST_UPDATE_ROLL_NUM
                && requestCode != REQUEST_ADD_ROLL_NUM
                && requestCode != REQUEST_LOGIN) {
            return;
        }
        // Only RESULT_OK with data replaces the list; a null list in that result goes through
        // initContent's empty branch, which opens the query screen and finishes.
        if (RESULT_OK == resultCode && data != null) {
            this.userRollNumList = (UserRollNumList)data.getSerializableExtra(EXTRA_KEY_USER_ROLL_NUM_LIST);
            initContent();
        }
    }

    @Override
    public void _onResume() {
        super._onResume();
        // Sends a page-view analytics event on every resume.
        SensorsTracker.create("appPageBrowsing")
                .putString(AnalyticsEventKeys.Common.subordinateChannel, "微车通用")
                .putString(AnalyticsEventKeys.Common.pageName, "摇号结果页面")
                .send();
    }
}
