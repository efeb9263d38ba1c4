/*
 * Login prompt shown on the coupon screen, filling its base prompt's two extra areas with
 * coupon-specific layouts.
 */
package cn.briletia.account.activity.pay;

import cn.briletia.account.activity.login.RemindLoginFragment;
import cn.briletia.core.R;

public class CouponLoginFragment extends RemindLoginFragment {
    @Override
    protected int getSecondaryExtraLayout() {
        return R.layout.fragment_coupon_remind_login_extra_right;
    }

    @Override
    protected int getPrimaryExtraLayout() {
        return R.layout.fragment_coupon_remind_login_extra_left;
    }


}
