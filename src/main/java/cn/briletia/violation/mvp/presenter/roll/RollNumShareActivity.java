/*
 * Shows banner pages for one UserRollNum passed in the launching intent under
 * EXTRA_KEY_USER_ROLL_NUM, through a RollNumPagerAdapter set on a RollBannerView.
 */
package cn.briletia.violation.mvp.presenter.roll;

import android.os.Bundle;

import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.violation.model.beans.roll.UserRollNum;

import app.roll.adapter.RollNumPagerAdapter;
import app.roll.view.RollBannerView;

import java.io.Serializable;

public class RollNumShareActivity extends RewriteLifecycleActivity<RollBannerView> {
    public static final String EXTRA_KEY_USER_ROLL_NUM = "extra_key_user_roll_num";

    private RollNumPagerAdapter rollNumHelper;
    private UserRollNum userRollNum;

    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);


        Serializable extra = getIntent().getSerializableExtra(EXTRA_KEY_USER_ROLL_NUM);
        // A missing extra, or one of another type, leaves userRollNum null, and the activity
        // finishes before any adapter is built.
        if (extra instanceof UserRollNum) {
            userRollNum = (UserRollNum) extra;
        }

        if (userRollNum == null) {
            finish();
            return;
        }

        rollNumHelper = new RollNumPagerAdapter(this, userRollNum);
        mViewIns.setPagerAdapter(rollNumHelper);
    }

    @Override
    protected RollBannerView getViewIns() {
        return new RollBannerView();
    }
}
