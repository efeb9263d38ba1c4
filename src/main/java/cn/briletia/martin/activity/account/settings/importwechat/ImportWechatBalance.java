/*
 * A four-step wizard screen: it creates four step fragments, hands each the launching intent's
 * extras, and registers them in order with its step-hosting superclass. Steps share a balance, an
 * account name and an imported flag through this activity's getters and setters. Clearing the flag
 * jumps the flow to step 2. Back presses move through earlier steps and finish the activity when
 * there is no earlier step.
 */
package cn.briletia.martin.activity.account.settings.importwechat;

import android.os.Bundle;

import cn.briletia.martin.R;

public class ImportWechatBalance extends FragmentStepActivity {
    /**
     * Written by a step; passing false to setImported also moves the wizard to step 2, as counted
     * by showStep.
     */
    private boolean imported;
    private double balance;
    private String accountName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("导入微信余额");
        initFragments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_import_wechat_balance;
    }

    @Override
    public int getFragmentContainerId() {
        return R.id.fragment_stub;
    }

    private void initFragments() {
        // Every step gets the same extras bundle from the launching intent, so each can read what
        // the caller passed in.
        ImportWechatFirstStepFragment firstStepFragment = (ImportWechatFirstStepFragment) ImportWechatFirstStepFragment.instantiate(this,
                ImportWechatFirstStepFragment.class.getName(), getIntent().getExtras());
        ImportWechatSecondStepFragment secondStepFragment = (ImportWechatSecondStepFragment) ImportWechatSecondStepFragment.instantiate(this,
                ImportWechatSecondStepFragment.class.getName(), getIntent().getExtras());
        ImportWechatThirdStepFragment thirdStepFragment = (ImportWechatThirdStepFragment) ImportWechatThirdStepFragment.instantiate(this,
                ImportWechatThirdStepFragment.class.getName(), getIntent().getExtras());
        ImportWechatFourthStepFragment fourthStepFragment = (ImportWechatFourthStepFragment) ImportWechatFourthStepFragment.instantiate(this,
                ImportWechatFourthStepFragment.class.getName(), getIntent().getExtras());

        // The order of these calls fixes the step order.
        addStepFragment(firstStepFragment);
        addStepFragment(secondStepFragment);
        addStepFragment(thirdStepFragment);
        addStepFragment(fourthStepFragment);
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getBalance() {
        return balance;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
        if (!imported) {
            // Only false triggers the jump; passing true just stores the flag and leaves the
            // current step showing.
            showStep(2);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through steps only while a fragment is showing and the current step is below
        // the step count; otherwise the default back handling runs.
        if (getCurrentFragment() != null && getCurrentStep() < getStepCount()) {
            navigateBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showPreviousStep() {
        // With no earlier step, going back closes the wizard instead of asking the superclass to
        // move.
        if (getPreviousFragment() == null) {
            finish();
        } else {
            super.showPreviousStep();
        }
    }
}
