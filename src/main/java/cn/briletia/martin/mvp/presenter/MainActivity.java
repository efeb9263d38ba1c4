/*
 * Hosts the tabbed main screen on top of the shared TabManager, launching a separate activity
 * whenever the manager cannot show a requested tab in place. The starting tab comes from saved
 * state or the launch intent, and later intents switch tabs and are rebroadcast on EventBus.
 * EventBus subscriptions turn server update times into per-account flags and refuel results into
 * an add-vehicle prompt. Each resume schedules a clipboard token check that can open a link
 * dialog, and the screen also keeps a press-back-twice exit rule and a versioned, count-limited
 * guide.
 */
package cn.briletia.martin.mvp.presenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.news.model.NewsPlaceholder;
import app.dianping.api.DianPingApi;

import cn.briletia.account.model.event.BooleanTriple;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.MineFragment;
import cn.briletia.common.AppContext;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.widget.ToastUtils;
import cn.briletia.dianping.dialog.WeiCheTokenDialog;
import cn.briletia.dianping.model.WeiCheTokenInfo;
import cn.briletia.dianping.mvp.presenter.DianPingTabActivity;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.nav.IntentWrapper;
import cn.briletia.martin.nav.model.HomeUpdatesResult;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.mvp.presenter.base.RewriteLifecycleActivity;
import cn.briletia.martin.mvp.presenter.mainpage.MainPageFragment;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tabs.TabCondition;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.martin.mvp.view.MainTabGuideFragment;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.ClipboardUtil;
import cn.briletia.martin.util.Dialogs;
import cn.briletia.martin.util.ScreenshotObserver;
import cn.briletia.martin.widget.dialog.AlertDialog2;
import cn.briletia.newcar.mvp.presenter.NewCarMainActivity;
import cn.briletia.news.mvp.presenter.NewsTabActivity;
import cn.briletia.oil.activity.OilStationTabActivity;
import cn.briletia.oil.model.a.OrderSuccessEvent;
import cn.briletia.violation.mvp.presenter.ViolationQueryTabActivity;
import cn.briletia.violation.mvp.presenter.violation.ViolationQueryFragment;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.functions.Action1;

public class MainActivity extends RewriteLifecycleActivity<MainTabGuideFragment> implements TabManager.OnTabClickListener {

    /**
     * Shared manager bound to this activity in initPresenter and released in _onDestroy; every tab
     * call after _onCreate goes through it.
     */
    private TabManager presenter;
    /**
     * Holds a TabType constant name that _onCreate and onNewIntent pass to valueOf, so a name
     * matching no constant throws.
     */
    public static final String EXTRA_TAB_TYPE = "extra_tab_index";
    public static final String EXTRA_ACCOUNT_CHANGE_REMIND_MSG = "extra_account_change_remind_str";
    /**
     * When true on a launch or new intent, the account-change dialog is shown with the message
     * extra.
     */
    public static final String EXTRA_SHOW_ACCOUNT_CHANGE_REMIND = "extra_show_account_change_remind";

    /**
     * onActivityResult shows the account-change dialog with its default text when this request
     * returns RESULT_OK.
     */
    public static final int REQUEST_LOGIN_WHEN_OPERATE_CAR = 10;

    /**
     * Base keys only; handleHomeUpdates appends "_" and the account key so each account keeps its
     * own last seen times.
     */
    private static final String walletUpdateTimeKey = PrefKeys.of("key_wallet_update_time");
    private static final String orderUpdateTimeKey = PrefKeys.of("key_order_update_time");
    private static final String balanceUpdateTimeKey = PrefKeys.of("key_balance_update_time");

    /**
     * Incremented on each guide showing; showGuideViews stops showing the card guide once it
     * reaches 3.
     */
    private static final String blackLordCardGuideShowCountKey = PrefKeys.of("key_black_lord_card_guide_show_count");
    private static final String newFeatureGuideVersionKey = PrefKeys.of("key_new_feature_guide_version");

    /**
     * Time in milliseconds of the last back press that only showed the exit toast; 0 means none
     * yet.
     */
    private long lastBackPressTime = 0;
    /**
     * True from showing the account-change dialog until its dismiss listener runs.
     */
    private boolean dialogShowing = false;
    private WeiCheTokenDialog weiCheTokenDialog;

    /**
     * 2 × 60 × 1000 = 120000 milliseconds.
     */
    public static final int SPLASH_RESHOW_TIME_INTERVAL = 2 * 60 * 1000;

    /**
     * True when no version is stored yet or the stored one differs, so any change of version, not
     * only a newer one, counts as outdated.
     */
    private boolean isGuideVersionOutdated(String version) {
        String guideVersionString = PreferenceUtils.getString(newFeatureGuideVersionKey);
        return StringUtils.isEmpty(guideVersionString) || !version.equals(guideVersionString);
    }

    /**
     * A single Runnable instance, so _onPause removes exactly what _onResume posted.
     */
    private Runnable tokenCheckTask = this::checkAndRequestWeiCheToken;

    public boolean isMainActivityDialogShowing() {
        return dialogShowing;
    }

    /**
     * For each of order, wallet and balance, a server time newer than the stored per-account time
     * is stored and sets the matching MineFragment flag; one BooleanTriple is posted only if any
     * changed. Example: stored order 100 and server 150, wallet 200 on both sides: order becomes
     * 150, wallet stays, and (true, false, false) is posted. A missing stored time reads as 0, so
     * any positive server time counts as new.
     */
    private void handleHomeUpdates(HomeUpdates updates) {
        boolean shouldUpdateOrder = false;
        boolean shouldUpdateWallet = false;
        boolean shouldUpdateBanlance = false;
        String accountNumber = AccountManager.getInstance().getAccountKey();
        String key = PrefKeys.of(orderUpdateTimeKey + "_" + accountNumber);
        long orderTime = PreferenceUtils.getLong(key, 0);
        if (orderTime < updates.getOrder_update_time()) {
            PreferenceUtils.putLong(key, updates.getOrder_update_time());
            MineFragment.saveOrderUpdateFlag(true);
            shouldUpdateOrder = true;
        }
        key = PrefKeys.of(walletUpdateTimeKey + "_" + accountNumber);
        long walletTime = PreferenceUtils.getLong(key, 0);
        if (walletTime < updates.getWallet_update_time()) {
            PreferenceUtils.putLong(key, updates.getWallet_update_time());
            MineFragment.saveWalletUpdateFlag(true);
            shouldUpdateWallet = true;
        }
        key = PrefKeys.of(balanceUpdateTimeKey + "_" + accountNumber);
        long balanceTime = PreferenceUtils.getLong(key, 0);
        if (balanceTime < updates.getBalance_update_time()) {
            PreferenceUtils.putLong(key, updates.getBalance_update_time());
            MineFragment.saveBalanceUpdateFlag(true);
            shouldUpdateBanlance = true;
        }
        if (shouldUpdateOrder || shouldUpdateWallet || shouldUpdateBanlance) {
            EventBus.getDefault().post(new BooleanTriple(shouldUpdateOrder, shouldUpdateWallet, shouldUpdateBanlance));
        }
    }

    /**
     * Tags the add-vehicle popup browsing event with the tab title as page name.
     */
    private void trackGuideAddCarShown(String tabName) {
        SensorsTracker.create("appElementBrowsing")
                .putString(AnalyticsEventKeys.Common.pageName, tabName).putString(AnalyticsEventKeys.Common.elementName, "引导添加车辆弹窗展现").send();
    }

    /**
     * Fallback for tabs not shown in place: most types launch their own activity, the black lord
     * card tab opens the web view with the tab arguments, and other types do nothing.
     */
    private void navigateToTab(BaseTabController.TabType type, Bundle tabArgs) {
        switch (type) {
            case TAB_VIOLATION: {
                openViolationTab();
                break;
            }
            case TAB_NEWCAR: {
                openNewCarTab();
                break;
            }
            case TAB_OIL: {
                openOilTab();
                break;
            }
            case TAB_NEWS: {
                openNewsTab();
                break;
            }
            case TAB_DIAN_PING: {
                openDianPingTab();
                break;
            }
            case TAB_BLACK_LORD_CARD: {
                openWebView(tabArgs);
                break;
            }
            default:
                break;
        }
    }

    /**
     * A false result from selectTab means the tab is not hosted here, so it opens as a separate
     * screen.
     */
    private void openTab(BaseTabController.TabType tab, Bundle tabArgs) {
        if (!presenter.selectTab(tab, tabArgs)) {
            navigateToTab(tab, tabArgs);
        }
    }

    /**
     * Like openTab but for a clicked controller, falling back by the controller's type.
     */
    private void openTabController(BaseTabController tabController, Bundle tabArgs) {
        if (!presenter.showTab(tabController, tabArgs)) {
            navigateToTab(tabController.getType(), tabArgs);
        }
    }

    /**
     * Non-empty only when the current fragment is MainPageFragment; onRefuelStatusChanged relies
     * on the empty string to skip tracking.
     */
    private String getCurrentTabTitle() {
        BaseTabController currentTab = presenter.getCurrentTab();
        if (currentTab == null) {
            return "";
        }

        Fragment fragment = currentTab.getFragment();
        String type = "";
        if (fragment instanceof MainPageFragment) {
            type = "首页";
        }
        return type;
    }

    /**
     * Must run before any tab call: binds the shared manager to this activity, the launch extras,
     * the view's tab and tip containers, and this activity as click listener.
     */
    private void initPresenter() {
        presenter = TabManager.getInstance();
        presenter.init(this, getIntent().getExtras(), mViewIns.getTabContainer(), mViewIns.getTipContainer(), this);
    }

    /**
     * A non-empty token is cleared from the clipboard before the request, so the next resume does
     * not send it again; ClipboardUtil.enabled goes true before the request and false when there
     * is no token.
     */
    private void checkAndRequestWeiCheToken() {
        String token = ClipboardUtil.getDecryptedClipText(this);
        if (StringUtils.isNotEmpty(token)) {
            ClipboardUtil.clearClipboard(this);
            ClipboardUtil.enabled = true;
            requestWeiCheToken(token);
        } else {
            ClipboardUtil.enabled = false;
        }
    }

    /**
     * A non-null result shows the token dialog; a null result or an error sets
     * ClipboardUtil.enabled back to false.
     */
    private void requestWeiCheToken(String token) {
        new ApiJob<WeiCheTokenInfo>(DianPingApi.RequestFactory.loadWeiCheToken(token))
                .setSuccessHandler(new Action1<WeiCheTokenInfo>() {
                    @Override
                    public void call(WeiCheTokenInfo weiCheTokenInfo) {
                        if (weiCheTokenInfo != null) {
                            showWeiCheTokenDialog(weiCheTokenInfo);
                        } else {
                            ClipboardUtil.enabled = false;
                        }
                    }
                }).setErrorCallback(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ClipboardUtil.enabled = false;
                    }
                }).execute();
    }

    /**
     * Registered under the class name, the key _onDestroy unregisters. Each screenshot logs an
     * event id picked by the current fragment's type; other fragments or no current tab log
     * nothing.
     */
    private void registerScreenShotObserver() {
        ScreenshotObserver.registerCallback(MainActivity.class.getName(), new ScreenshotObserver.ScreenshotListener() {
            @Override
            public void onScreenshot() {
                BaseTabController tabController = presenter.getCurrentTab();
                if (tabController == null) {
                    return;
                }
                Fragment fragment = tabController.getFragment();
                String eventId = "";
                if (fragment instanceof MainPageFragment) {
                    eventId = "1182";
                } else if (fragment instanceof ViolationQueryFragment) {
                    eventId = "1520";
                } else if (fragment instanceof MineFragment) {
                    eventId = "1522";
                }

                if (!eventId.isEmpty()) {
                    LogManager.getInstance(MainActivity.this).logEvent(eventId);
                }
            }
        });
    }

    /**
     * An empty message falls back to the default account-changed text; dialogShowing stays true
     * until dismissal.
     */
    private void showAccountChangeDialog(String msg) {
        AlertDialog2 dialog = new AlertDialog2(this);
        dialog.setTitle("温馨提示");
        dialog.setMessage(StringUtils.isNotEmpty(msg) ? msg : "账户信息发生变化，请重新选择车辆");
        dialog.setPositiveButton("确定", null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
        dialog.show();
        dialogShowing = true;
    }

    /**
     * Any earlier token dialog is dismissed first so only one is on screen; its action dismisses
     * the dialog and opens the returned URL.
     */
    private void showWeiCheTokenDialog(WeiCheTokenInfo weiCheTokenInfo) {
        if (weiCheTokenDialog != null) {
            weiCheTokenDialog.dismiss();
        }

        weiCheTokenDialog = new WeiCheTokenDialog();
        weiCheTokenDialog.setData(weiCheTokenInfo, new WeiCheTokenDialog.TokenCallback() {
            @Override
            public void onAction(String url) {
                weiCheTokenDialog.dismiss();
                RedirectUtils.openUrl(MainActivity.this, url);
            }
        });
        weiCheTokenDialog.show(getSupportFragmentManager(), "WeiCheToken");
    }

    private void openWebView(Bundle tabArgs) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(tabArgs);
        startActivity(intent);
    }

    private void openDianPingTab() {
        Intent intent = new Intent(this, DianPingTabActivity.class);
        startActivity(intent);
    }

    private void openNewCarTab() {
        Intent intent = new Intent(this, NewCarMainActivity.class);
        startActivity(intent);
    }

    private void openNewsTab() {
        Intent intent = new Intent(this, NewsTabActivity.class);
        startActivity(intent);
    }

    private void openOilTab() {
        Intent intent = new Intent(this, OilStationTabActivity.class);
        startActivity(intent);
    }

    private void openViolationTab() {
        Intent intent = new Intent(this, ViolationQueryTabActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the tabs first, then opens the saved "last_tab_tag" when restoring, otherwise the
     * intent's EXTRA_TAB_TYPE, or the home tab when neither is set. The account-change dialog is
     * only considered on a fresh launch, never after a restore. EventBus registration follows the
     * first tab and is undone in _onDestroy.
     */
    @Override
    public void _onCreate(Bundle savedInstanceState) {
        super._onCreate(savedInstanceState);

        initPresenter();

        String selectedTab = "";
        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getString("last_tab_tag");
        } else {
            if (getIntent().hasExtra(EXTRA_TAB_TYPE)) {
                selectedTab = getIntent().getStringExtra(EXTRA_TAB_TYPE);
            }
            if (getIntent().hasExtra(EXTRA_SHOW_ACCOUNT_CHANGE_REMIND) && getIntent().getBooleanExtra(EXTRA_SHOW_ACCOUNT_CHANGE_REMIND, false)) {
                showAccountChangeDialog(getIntent().getStringExtra(EXTRA_ACCOUNT_CHANGE_REMIND_MSG));
            }
        }
        openTab((StringUtils.isNotEmpty(selectedTab)) ? BaseTabController.TabType.valueOf(selectedTab) : BaseTabController.TabType.TAB_HOME, null);
        // A launch config without the home tab opens on its first tab.
        if (presenter.getCurrentTab() == null) {
            presenter.showFirstTab();
        }

        registerScreenShotObserver();
        EventBus.getDefault().register(this);
        mViewIns.scheduleStubAdjust();
    }

    @Override
    protected MainTabGuideFragment getViewIns() {
        return new MainTabGuideFragment();
    }

    /**
     * The empty message makes the dialog show its default text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN_WHEN_OPERATE_CAR && resultCode == RESULT_OK) {
            showAccountChangeDialog("");
        }
    }

    @Subscribe
    public void onAppForeground(NewsPlaceholder event) {
        throw null;
    }

    /**
     * A current tab whose isSatisfied() is true consumes the press. Otherwise two presses under
     * 2000 ms apart exit: a press at 10000 ms toasts, one at 11500 ms exits, while one at 13000 ms
     * toasts again and restarts the window.
     */
    @Override
    public void onBackPressed() {
        TabCondition tabCondition = presenter.getCurrentTab();
        if (tabCondition != null && tabCondition.isSatisfied()) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastBackPressTime < 2 * 1000) {
            super.onBackPressed();
            return;
        }

        lastBackPressTime = currentTime;
        ToastUtils.makeText(this, "再按一次退出微车", Toast.LENGTH_SHORT).show();
    }

    /**
     * Undoes _onCreate's setup: releases the shared manager, leaves EventBus and removes the
     * screenshot callback by the same class-name key.
     */
    @Override
    public void _onDestroy() {
        super._onDestroy();

        presenter.release();
        EventBus.getDefault().unregister(this);
        ScreenshotObserver.unregisterCallback(MainActivity.class.getName());
    }

    /**
     * Cancels a token check still waiting from _onResume, so none runs while paused.
     */
    @Override
    public void _onPause() {
        super._onPause();
        AppContext.getMainHandler().removeCallbacks(tokenCheckTask);
    }

    /**
     * Checks the clipboard for a token 500 ms after each resume, on the main thread.
     */
    @Override
    public void _onResume() {
        super._onResume();
        AppContext.getMainHandler().postDelayed(tokenCheckTask, 500);
    }

    @Override
    protected boolean isReportPagePath() {
        return false;
    }

    @Subscribe
    public void onHomeUpdatesChanged(HomeUpdatesResult event) {
        HomeUpdates updates = event.updates;
        if (updates == null) {
            return;
        }
        handleHomeUpdates(updates);
    }

    /**
     * Switches tabs only when EXTRA_TAB_TYPE is present, passing all intent extras as tab
     * arguments. The intent is rebroadcast in an IntentWrapper for other subscribers even when no
     * tab changes.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra(EXTRA_TAB_TYPE)) {
            openTab(BaseTabController.TabType.valueOf(intent.getStringExtra(EXTRA_TAB_TYPE)), intent.getExtras());
        }
        if (intent.hasExtra(EXTRA_SHOW_ACCOUNT_CHANGE_REMIND) && intent.getBooleanExtra(EXTRA_SHOW_ACCOUNT_CHANGE_REMIND, false)) {
            showAccountChangeDialog(intent.getStringExtra(EXTRA_ACCOUNT_CHANGE_REMIND_MSG));
        }
        EventBus.getDefault().post(new IntentWrapper(intent));
    }

    /**
     * Only status 0 prompts, with remote content, the event's extra and the current tab title.
     * Tracking runs only for a non-empty title, that is on the home page tab, and a null dialog
     * shows nothing.
     */
    @Subscribe
    public void onRefuelStatusChanged(OrderSuccessEvent event) {
        if (event.status == 0) {
            String content = RemoteConfig.getInstance().getAddVehicleDialogContent();
            String title = getCurrentTabTitle();
            Dialog dialog = Dialogs.createAddVehicleDialog(this, event.extra, content, title);
            if (dialog != null) {
                if (StringUtils.isNotEmpty(title)) {
                    trackGuideAddCarShown(title);
                }
                dialog.show();
            }
        }
    }

    /**
     * Stores the current tab's type value under "last_tab_tag", the key _onCreate reads when
     * restoring.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        BaseTabController tabController = presenter.getCurrentTab();
        if (tabController != null) {
            outState.putString("last_tab_tag", tabController.getType().value);
        }
        String id = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Logger.debugWithTag("android id", id);

        super.onSaveInstanceState(outState);
    }

    /**
     * Clicked tabs open without arguments; null clicks are ignored.
     */
    @Override
    public void onTabClicked(BaseTabController tabController) {
        if (tabController != null) {
            openTabController(tabController, null);
        }
    }

    /**
     * With no black lord card tab and an outdated version, the given views are shown as they are.
     * With the card tab and a count under 3, the card guide is added to the views when the version
     * is outdated, or replaces them when it is current. Any other case returns without recording.
     * Each showing increments the count and stores the version; example: count 2 and an unchanged
     * version show only the card guide, store 3, and the next call returns.
     */
    public void showGuideViews(LinkedHashMap<View, Integer> guideViews) {
        int guideShowCount = PreferenceUtils.getInt(blackLordCardGuideShowCountKey);
        String version = AppContext.getContext().getString(R.string.version);
        BaseTabController blackCardController = presenter.getTab(BaseTabController.TabType.TAB_BLACK_LORD_CARD);
        if (blackCardController == null && isGuideVersionOutdated(version)) {
            mViewIns.showUserGuide(guideViews);
        } else if (blackCardController != null && guideShowCount < 3 && isGuideVersionOutdated(version)) {
            guideViews.put(blackCardController.getView(), R.drawable.guide_black_lord_card);
        } else if (blackCardController != null && guideShowCount < 3 && !isGuideVersionOutdated(version)) {
            guideViews.clear();
            guideViews.put(blackCardController.getView(), R.drawable.guide_black_lord_card);
        } else {
            return;
        }
        guideShowCount++;
        PreferenceUtils.putInt(blackLordCardGuideShowCountKey, guideShowCount);
        PreferenceUtils.putString(newFeatureGuideVersionKey, version);
        // The no-card case was already shown above.
        if (blackCardController != null) {
            mViewIns.showUserGuide(guideViews);
        }
    }

    /**
     * Every activity launched from here, including the tab fallbacks, tells the current tab it is
     * hidden after the launch.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (presenter.getCurrentTab() != null) {
            presenter.getCurrentTab().onTabHidden();
        }
    }

    /**
     * Launches for a result notify the current tab the same way.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if (presenter.getCurrentTab() != null) {
            presenter.getCurrentTab().onTabHidden();
        }
    }

    public Activity getActivity() {
        return this;
    }
}
