/*
 * Hosts the four-step WeChat balance import and holds the data the steps share: balance, union id
 * and whether a payment password exists. Steps advance through switchToNext and go back through
 * the back button. The phone-check step is dropped when the account has no payment password.
 */
package cn.briletia.account.activity.settings.importwechat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.briletia.martin.R;

public class ImportWechatBalance extends SwitcherActivity {
    private double weixinBalance;
    private String weixinUnionId;
    private boolean hasPaymentPassword;
    private boolean checkPhoneRemoved;

    /**
     * The order of adding fixes the indexes: 0 start, 1 balance, 2 phone check, 3 success.
     * removeFragmentAt(2) relies on this order.
     */
    private void addFragments() {
        ImportStartFragment importStart = (ImportStartFragment) Fragment.instantiate(this,
                ImportStartFragment.class.getName(), getIntent().getExtras());
        WechatBalanceFragment wechatBalance = (WechatBalanceFragment) Fragment.instantiate(this,
                WechatBalanceFragment.class.getName(), getIntent().getExtras());
        CheckPhoneFragment checkPhone = (CheckPhoneFragment) Fragment.instantiate(this,
                CheckPhoneFragment.class.getName(), getIntent().getExtras());
        ImportSuccessFragment success = (ImportSuccessFragment) Fragment.instantiate(this,
                ImportSuccessFragment.class.getName(), getIntent().getExtras());

        addFragment(importStart);
        addFragment(wechatBalance);
        addFragment(checkPhone);
        addFragment(success);
    }

    public double getWeixinBalance() {
        return weixinBalance;
    }

    public String getWeixinUnionId() {
        return weixinUnionId;
    }

    public boolean isHasPaymentPassword() {
        return hasPaymentPassword;
    }

    @Override
    public void onBackPressed() {
        // Goes back a step when an earlier one exists; on the first step, Back closes the
        // activity.
        if (previousFragment() != null && currentIndex() < getCount()) {
            switchToPrevious();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("导入微信余额");
        addFragments();
    }

    public void setHasPaymentPassword(boolean hasPaymentPassword) {
        this.hasPaymentPassword = hasPaymentPassword;
        // The step is removed at most once. It is called while index is 0, so position 2 lies
        // after the current step and index stays the same; the list shrinks from 4 to 3.
        if (!hasPaymentPassword && !checkPhoneRemoved) {
            removeFragmentAt(2);
            checkPhoneRemoved = true;
        }
    }

    public void setWeixinBalance(double weixinBalance) {
        this.weixinBalance = weixinBalance;
    }

    public void setWeixinUnionId(String weixinUnionId) {
        this.weixinUnionId = weixinUnionId;
    }

    @Override
    public void switchToNext() {
        // On the last step there is nothing to switch to, so advancing closes the activity.
        if (nextFragment() == null) {
            finish();
        }
        else {
            super.switchToNext();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_wechat_balance;
    }

    @Override
    public int getFragmentContainer() {
        return R.id.fragment_container;
    }
}
