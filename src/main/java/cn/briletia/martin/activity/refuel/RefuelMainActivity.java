/*
 * Hosts a refuelling screen whose page container holds either an oil-station fragment or, on the
 * wallet side, a wallet fragment when an account is logged in and a login fragment when none is.
 * Tab selection, the switch image, the station count and the two panels are kept in step through
 * updateTabs each time showPage runs. onCreate restores the chosen side, registers a location
 * listener, builds or reuses the three fragments, then shows the chosen page and the current
 * address as a tip. Per-account preference flags decide whether the wallet update tip shows, and a
 * hint popup points at the scanner button until it is first clicked.
 */
package cn.briletia.martin.activity.refuel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briletia.common.location.Location;
import cn.briletia.common.location.LocationListener;
import cn.briletia.common.location.LocationService;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.BaseActivity;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.ScannerActivity;
import cn.briletia.martin.activity.life.LifeActivity;
import cn.briletia.martin.activity.wallet.LoginFragment;
import cn.briletia.martin.activity.wallet.WalletFragment;
import cn.briletia.martin.activity.wallet.WalletStateListener;
import cn.briletia.martin.util.AccountManager;
import cn.briletia.martin.util.PreferenceUtil;
import cn.briletia.martin.util.analytics.Analytics;
import cn.briletia.martin.widget.WavingPoints;

public class RefuelMainActivity extends BaseActivity implements RefuelCallback, WalletStateListener {
  private OilStationFragment oilStationFragment;
  private LoginFragment loginFragment;
  private WalletFragment walletFragment;

  /**
   * Saved under the "CurrentPage" key in onSaveInstanceState and read back in onCreate before the
   * first showPage.
   */
  private boolean oilStationShown = true; // 默认显示加油站
  private View oilStationPanel;
  private View walletPanel;

  private WavingPoints wavingPoints;
  private TextView stationCountView;

  /**
   * Visibility is decided from per-account flags in initViews; clearWalletUpdateHints hides it and
   * writes flags that keep it hidden on the next initViews.
   */
  private View walletUpdateTip;

  private ImageView switchImage;
  private View walletTab;
  private View oilTab;

  /**
   * Empty text is ignored, and nothing happens until initViews has set tipView; the argument must
   * be non-null because toString is called on it first.
   */
  protected void showTip(CharSequence tip) {
    if (!StringUtils.isEmpty(tip.toString()) && tipView != null) {
      tipView.setVisibility(View.VISIBLE);
      tipView.setText(tip);
    }
  }

  @Override
  protected int getLayoutId() {
    return 2130903113;
  }
  private View scannerButton;

  /**
   * While this preference is true, showScannerHint shows nothing.
   */
  private final String scannerClickedKey = "key_refuel_main_scanner_clicked";

  private void dismissScannerPopup() {
    if (scannerPopup != null && scannerPopup.isShowing()) {
      scannerPopup.dismiss();
    }
  }

  private PopupWindow scannerPopup;
  /**
   * The popup is created lazily once and reused on later calls. It is placed 4 dp left of and 70
   * dp above the button's on-screen position: with density 2.0 and the button at (500, 1000), the
   * offsets are 8 and 140 px, so it lands at (492, 860).
   */
  private void showScannerHint() {
    if (!PreferenceUtil.getBoolean(this, scannerClickedKey)) {
      if (scannerPopup == null) {
        ImageView view = (ImageView) View.inflate(this, 2130903246, null);
        view.setImageResource(2130838059);
        scannerPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
      }
      int[] loc = new int[2];
      scannerButton.getLocationOnScreen(loc);

      int padding = (int) (ScreenUtils.getDensity(this) * 70);
      int padding1 = (int) (ScreenUtils.getDensity(this) * 4);
      // Skipped while finishing, so no popup is shown over an activity that is being torn down.
      if (!isFinishing()) scannerPopup.showAtLocation(scannerButton, 0, loc[0] - padding1, loc[1] - padding);
    }
  }
  private TextView tipView;

  @Override
  protected void initViews() {
    super.initViews();

    oilStationPanel = findViewById(R.id.oil_stations);
    walletPanel = findViewById(R.id.wallet_container);

    wavingPoints = (WavingPoints) findViewById(R.id.waving_points);
    wavingPoints.setVisibility(View.GONE);

    stationCountView = (TextView) findViewById(R.id.station_count);
    walletUpdateTip = findViewById(R.id.wallet_update_tip);
    switchImage = (ImageView) findViewById(R.id.refuel_switch);
    switchImage.setImageResource(2130837668);
    switchImage.setOnClickListener(this);
    walletTab = findViewById(R.id.wallet_tab);
    walletTab.setOnClickListener(this);
    oilTab = findViewById(R.id.oil_stations_tab);
    oilTab.setOnClickListener(this);

    scannerButton = findViewById(R.id.scanner);
    scannerButton.setOnClickListener(this);

    tipView = (TextView) findViewById(R.id.tip);

    // Flag keys end with the account id, so each account keeps its own hint state.
    String accountId = AccountManager.getInstance(this).getAccountId(this);
    boolean isMorePageShown = PreferenceUtil.getBoolean(this, "key_is_morepage_show_wallet_update_" + accountId, false);
    boolean recommendationClicked = PreferenceUtil.getBoolean(this, "key_recommendation_clicked_" + accountId, false);

    // The tip stays visible unless the more-page flag is false and the recommendation flag is
    // true: the defaults (false, false) show it, while (false, true), as written by
    // clearWalletUpdateHints, hide it.
    boolean hideHint = !isMorePageShown && recommendationClicked;
    walletUpdateTip.setVisibility(hideHint ? View.GONE : View.VISIBLE);
  }

  @Override
  public void showWalletPage() {
    i().a().a(loginFragment).a();
    // On the wallet side, showPage picks the login fragment instead when no account is logged in.
    showPage(false);
  }

  @Override
  public void onClick(View view) {
    // The switch image click is forwarded to the oil-station fragment; ids not listed here go to
    // the base class.
    switch (view.getId()) {
      case R.id.refuel_switch:
        oilStationFragment.onClick(view);
        break;
      case R.id.back:
        onBackPressed();
        break;
      case R.id.scanner:
        Analytics.logEvent(this, "REFUEL_SCAN");
        // Recording the click before leaving stops the hint popup from coming back on later focus
        // changes.
        PreferenceUtil.putBoolean(this, scannerClickedKey, true);
        dismissScannerPopup();
        // Starts SafePointActivity and passes ScannerActivity's class as an extra instead of
        // starting the scanner directly.
        Intent intent = new Intent(this, SafePointActivity.class);
        intent.putExtra("extra_intent_class", ScannerActivity.class);
        startActivity(intent);
        break;
      case R.id.wallet_tab:
        Analytics.logEvent(this, "REFUEL_WALLET");
        // Opening the wallet tab clears the per-account hint flags before switching sides.
        clearWalletUpdateHints();
        showPage(false);
        break;
      case R.id.oil_stations_tab:
        Analytics.logEvent(this, "REFUEL_STATIONS");
        showPage(true);
        break;
      default:
        super.onClick(view);
        break;
    }
  }

  private void clearWalletUpdateHints() {
    String accountId = AccountManager.getInstance(this).getAccountId(this);
    PreferenceUtil.putBoolean(this, "key_is_morepage_show_wallet_update_" + accountId, false);
    PreferenceUtil.putBoolean(this, "key_is_mainpage_show_wallet_update_" + accountId, false);
    PreferenceUtil.putBoolean(this, "key_recommendation_clicked_" + accountId, true);
    PreferenceUtil.putBoolean(this, "key_main_page_show_recommendation_update_" + accountId, false);

    walletUpdateTip.setVisibility(View.GONE);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // A recreated activity returns to the side it was on; a fresh launch keeps the default.
    if (savedInstanceState != null) {
      oilStationShown = savedInstanceState.getBoolean("CurrentPage", true);
    }

    registerLocationListener();

    // The fragments must exist before showPage, which dereferences whichever one it picks.
    initFragments();
    showPage(oilStationShown);
    showLocationAddress(LocationService.getInstance(this).getLocation());
  }

  @Override
  protected void onDestroy() {
    // The hint popup is dismissed before the window goes away.
    dismissScannerPopup();
    super.onDestroy();
    unregisterLocationListener();
  }

  /**
   * For each fragment, a non-null field is kept as is. Otherwise the object returned for its tag
   * is reused when it has the expected type, and a new instance is made from the intent extras
   * when it does not. The tags are the same strings showPage uses.
   */
  private void initFragments() {
    if (oilStationFragment == null) {
      Fragment fragment = i().a("OilStation");
      if (fragment != null && fragment instanceof OilStationFragment) {
        oilStationFragment = (OilStationFragment) fragment;
        i().a().b(fragment).a();
      } else {
        oilStationFragment = (OilStationFragment) OilStationFragment.instantiate(this,
            OilStationFragment.class.getName(), getIntent().getExtras());
      }
    }

    if (walletFragment == null) {
      Fragment fragment = i().a("Wallet");
      if (fragment != null && fragment instanceof WalletFragment) {
        walletFragment = (WalletFragment) fragment;
        i().a().b(fragment).a();
      } else {
        walletFragment = (WalletFragment) WalletFragment.instantiate(this,
            WalletFragment.class.getName(), getIntent().getExtras());
      }

      // prepare runs only when the wallet field was null, for reused and new fragments alike.
      walletFragment.prepare();
    }

    if (loginFragment == null) {
      Fragment fragment = i().a("Login");
      if (fragment != null && fragment instanceof LoginFragment) {
        loginFragment = (LoginFragment) fragment;
        i().a().b(fragment).a();
      } else {
        loginFragment = (LoginFragment) LoginFragment.instantiate(this,
            LoginFragment.class.getName(), getIntent().getExtras());
      }
      // The prompt text is set on reused and new login fragments alike.
      loginFragment.setPromptText("立即登录\n享受微车9折加油优惠");
    }
  }

  /**
   * Example: showStation false while logged out gives loginFragment as current with tag "Login",
   * and oilStationFragment as the other; showStation true gives oilStationFragment with tag
   * "OilStation", and the wallet or login fragment as the other.
   */
  private void showPage(boolean showStation) {
    oilStationShown = showStation;
    Fragment currentFragment;
    Fragment otherFragment;
    String tag;
    boolean logined = AccountManager.getInstance(this).isLoggedIn(this);
    if (logined) {
      otherFragment = walletFragment;
    } else {
      otherFragment = loginFragment;
    }
    if (logined) {
      tag = "Wallet";
    } else {
      tag = "Login";
    }
    currentFragment = showStation ? oilStationFragment : otherFragment;
    tag = showStation ? "OilStation" : tag;
    otherFragment = showStation ? otherFragment : oilStationFragment;

    android.support.v4.app.FragmentTransaction ft = i().a();
    // 动画
    ft.a(2130968593, 2130968596);

    // Check if this fragment is already instantiated.
    if (!currentFragment.isAdded()) ft.a(0, 0);
    // Nothing is done for a current fragment that is already visible. One not yet added goes in
    // with its tag, and an added but hidden one takes the other call.
    if (!currentFragment.isVisible()) {
      if (!currentFragment.isAdded()) {
        ft.a(R.id.page_container, currentFragment, tag);
      } else {
        ft.c(currentFragment);
      }
    }
    // The other fragment is acted on only when it is visible, so one that was never added is left
    // alone.
    if (otherFragment.isVisible()) ft.b(otherFragment);
    ft.b();

    // Tabs and panels follow the requested side even when no fragment call was needed.
    updateTabs(showStation);
  }

  public void setStationCount(int count) {
    if (stationCountView != null) {
      // A negative count, or a station fragment that is missing or not visible, hides the count;
      // otherwise a count of 5 shows as "5家".
      if (count < 0 || oilStationFragment == null || !oilStationFragment.isVisible()) {
        stationCountView.setVisibility(View.GONE);
      } else {
        stationCountView.setText(count + "家");
        stationCountView.setVisibility(View.VISIBLE);
      }
    }
  }

  public void setWavingPointsVisible(boolean visible) {
    if (wavingPoints != null) {
      // The animation runs only while the view is visible and is stopped before hiding.
      if (visible) {
        wavingPoints.setVisibility(View.VISIBLE);
        wavingPoints.start();
      } else {
        wavingPoints.stop();
        wavingPoints.setVisibility(View.GONE);
      }
    }
  }

  private void updateTabs(boolean oilSelected) {
    oilTab.setSelected(oilSelected);
    walletTab.setSelected(!oilSelected);

    switchImage.setVisibility(oilSelected ? View.VISIBLE : View.INVISIBLE);
    // The count stays hidden on the wallet side and while it has no text, so it shows on the
    // station side only after setStationCount has filled it.
    boolean showCount = oilSelected && stationCountView != null && stationCountView.length() > 0;
    stationCountView.setVisibility(showCount ? View.VISIBLE : View.GONE);

    walletPanel.setVisibility(oilSelected ? View.GONE : View.VISIBLE);
    oilStationPanel.setVisibility(oilSelected ? View.VISIBLE : View.GONE);
  }

  public void setSwitchImage(boolean selectingWalletPage) {
    // Passing true gives the same image that initViews sets at start.
    switchImage.setImageResource(selectingWalletPage
        ? 2130837668 : 2130837664);
  }

  private void showLocationAddress(Location location) {
    // A null location, or one with an empty address, shows the fixed failure text instead.
    if (location != null && StringUtils.isNotEmpty(location.getAddressDetail())) {
      showTip(location.getAddressDetail());
    } else {
      showTip("定位失败，请稍后重试");
    }
  }

  /**
   * 位置变化监听。
   */
  private LocationListener locationListener = new RefuelLocationListener(this);

  /**
   * Registered in onCreate and removed in onDestroy using the same listener instance.
   */
  private void registerLocationListener() {
    LocationService.getInstance(this).addListener(locationListener);
  }

  private void unregisterLocationListener() {
    LocationService.getInstance(this).removeListener(locationListener);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean("CurrentPage", oilStationShown);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // Gaining focus happens on first display and on each return to this screen, so the hint is
    // retried every time until the scanner is clicked.
    if (hasFocus) {
      showScannerHint();
    }
  }

  @Override
  public void onWalletStateChanged(boolean selectingWalletPage) {
    setSwitchImage(selectingWalletPage);
  }

  @Override
  protected Class getNextActivityClass() {
    return LifeActivity.class;
  }
}
