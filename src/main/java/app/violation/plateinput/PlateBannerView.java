/*
 * Banner shown above the plate input that switches between a guide panel, a logged-in panel and a
 * login hint. On inflation the hint is hidden if the account is already logged in. showLoggedIn
 * hides the guide and the hint and shows the logged-in panel; it must run after inflation.
 */
package app.violation.plateinput;

import android.view.View;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

public class PlateBannerView extends BaseView {
    private View guideView;
    private View loggedInView;
    private View loginHintView;

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        guideView = findViewById(R.id.rl_guide);
        loggedInView = findViewById(R.id.rl_login);
        loginHintView = findViewById(R.id.ll_login_hint);

        // The login state is checked only once, at inflation; a later login changes the banner
        // only through showLoggedIn.
        if (AccountManager.getInstance().isLoggedIn()) {
            loginHintView.setVisibility(View.GONE);
        }
    }

    public void showLoggedIn() {
        guideView.setVisibility(View.GONE);
        loginHintView.setVisibility(View.GONE);
        loggedInView.setVisibility(View.VISIBLE);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.add_plate_guide_layout;
    }
}
