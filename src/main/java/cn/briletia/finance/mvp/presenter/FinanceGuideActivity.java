/*
 * Shows a full-screen guide over the finance home page, drawn from positions passed in the
 * launching Intent, and sets the shared preference flag that stops FinanceFragment from launching
 * it again. It can be closed only with the finish button, and taps on the root are forwarded to
 * the guide view.
 */
package cn.briletia.finance.mvp.presenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.finance.mvp.view.FinanceGuideView;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.base.BasePresenterActivity;
import cn.briletia.martin.mvp.view.base.BaseView;

import java.util.List;

/***
 * @see cn.briletia.finance.mvp.presenter.FinanceFragment
 */
public class FinanceGuideActivity extends BasePresenterActivity {
    /* ====================================SharedPreferences Key===================================*/
    private static final String financeGuideShownKey = PrefKeys.getKey("pref_key_has_show_finance_guide");
    /*==========================================Overrides=========================================*/

    @Override
    protected void _onClick(View v) {
        super._onClick(v);
        switch (v.getId()) {
            case R.id.tv_finish:
                // Closes the guide and plays a fade-out instead of the default exit animation.
                finishWithFade();   //finish activity
                break;
            case R.id.root:
                ((FinanceGuideView) contentView).onRootClicked();    //deliver clicking event
                break;
        }
    }

    private void finishWithFade() {
        finish();
        // Zero means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        //当前页面只允许通过点击操作关闭，屏蔽系统按键
    }

    @Override
    public void onPresenterCreate(Bundle savedInstanceState) {
        super.onPresenterCreate(savedInstanceState);
        ((FinanceGuideView) contentView).setClickListeners(this, R.id.tv_finish, R.id.root);

        Intent intent = getIntent();
        ((FinanceGuideView) contentView).initFromIntent(intent);

        // The flag is set as soon as the guide opens, not when it is finished, so the guide still
        // counts as shown even if it is never closed with the button.
        PreferenceUtils.putBoolean(financeGuideShownKey, true); //set finance guide shown
    }

    protected FinanceGuideView createPresenter() {
        return new FinanceGuideView();
    }

    @Override
    protected BaseView createView() {
        return createPresenter();
    }
    /*==========================================Overrides=========================================*/
}
