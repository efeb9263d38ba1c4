/*
 * Shows a titled screen without a back button whose content is a WalletFragment built from the
 * launching intent's extras.
 */
package cn.briletia.martin.activity.wallet;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import cn.briletia.martin.activity.TitleActivity;
import cn.briletia.martin.activity.butterfly.ButterflyActivity;

public class WalletActivity extends TitleActivity {

  @Override
  protected int getLayoutId() {
    return 2130903140;
  }

  @Override
  protected int getToolbarLayoutId() {
    return 2130968596;
  }

  @Override
  protected boolean showsBackButton() {
    return false;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle("我的");

    // A new WalletFragment is built on every onCreate, including after recreation, with the intent
    // extras as its arguments.
    WalletFragment walletFragment = (WalletFragment) WalletFragment.instantiate(this, WalletFragment.class.getName(), getIntent().getExtras());
    FragmentTransaction transaction = i().a();
    transaction.b(2131558701, walletFragment).a();
  }

  @Override
  protected Class getNextActivityClass() {
    return ButterflyActivity.class;
  }
}
