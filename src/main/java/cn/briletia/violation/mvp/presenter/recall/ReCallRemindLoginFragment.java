/*
 * Login reminder fragment for the recall section: it supplies its own extra layout and, after the
 * base views are set up, paints the primary login area with the recall background color.
 */
package cn.briletia.violation.mvp.presenter.recall;

import android.view.View;

import cn.briletia.account.activity.login.BaseRemindLoginFragment;
import cn.briletia.martin.R;

public class ReCallRemindLoginFragment extends BaseRemindLoginFragment {

    @Override
    protected int getPrimaryExtraLayout() {
        return R.layout.fragment_recall_remind_login;
    }

    @Override
    protected void initViews() {
        super.initViews();

        View view = findView(R.id.login_primary);
        // The view is recolored only when the layout contains login_primary.
        if (view != null) {
            view.setBackgroundColor(getResources().getColor(R.color.recall_login_bg));
        }
    }
}
