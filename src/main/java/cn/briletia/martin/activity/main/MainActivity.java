/*
 * Hosts four bottom tabs (violation, oil, life and me), each a MainTab that holds its tab view,
 * flag view, indicator, tag, fragment class, arguments and a fragment created only when first
 * needed. initTabs must run before selectTab and before event-bus registration, because the
 * handlers reach tabs by fixed positions 1 to 3. Event-bus handlers swap the oil tab's fragment
 * class, apply server tab infos, set update-time flags, and refresh the me tab's title and flag
 * key when the user changes. The selected tab's tag survives recreation through saved state, and
 * an intent extra can choose a tab. Leaving the app takes two back presses within two seconds.
 */
package cn.briletia.martin.activity.main;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import cn.briletia.common.location.LocationTracker;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.widget.ToastCompat;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.account.AccountFragment;
import cn.briletia.martin.activity.base.BaseActivity;
import cn.briletia.martin.activity.life.LifeFragment;
import cn.briletia.martin.activity.oil.paysinopec.PrepayCardFragment;
import cn.briletia.martin.activity.oil.station.OilPaymentFragment;
import cn.briletia.martin.activity.oil.station.OilStationFragment;
import cn.briletia.martin.activity.violation.ViolationFragment;
import cn.briletia.martin.location.ICity;
import cn.briletia.martin.location.LocationManager;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.model.beans.main.NewHomeNotification;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.model.event.account.UserChangedEvent;
import cn.briletia.martin.model.event.home.HomeNotificationEvent;
import cn.briletia.martin.model.event.home.HomeUpdatesEvent;
import cn.briletia.martin.model.event.main.NewIntentEvent;
import cn.briletia.martin.model.manager.LoginManager;
import cn.briletia.martin.servicelog.ServiceLog;
import cn.briletia.martin.util.DialogUtils;
import cn.briletia.martin.util.LocationListenerRegistry;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.martin.util.ValidationUtils;
import cn.briletia.martin.widget.flag.FlagTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Main activity class of app
 */
public class MainActivity extends BaseActivity {

	/**
	 * Stores the time of the last me-tab click, in seconds since the epoch.
	 */
	public static final String tabUpdateDismissTimeKey = PrefKeys.create("message_update_flag_dismiss_time");
	/**
	 * Order is fixed by initTabs: 0 violation, 1 oil, 2 life, 3 me. Several methods index by these
	 * positions.
	 */
	private final ArrayList<MainTab> tabs = new ArrayList<MainTab>();
	MainTab currentTab;
	private FragmentManager fragmentManager;
    /**
     * The last non-null me-tab title from the server, kept so that later calls passing null still
     * show it.
     */
    private String lastTitle;
	private Dialog cityChangeDialog;
	/**
	 * Starts at 0, so the first back press is always far more than 2000 ms after it and only shows
	 * the toast.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Returns null for a tag that matches none of the four tabs.
	 */
	private MainTab findTabByTag(String tag) {
		for (int i = 0; i < tabs.size(); i++) {
			MainTab tabInfo = tabs.get(i);
			if (tabInfo.tag.equals(tag)) {
				return tabInfo;
			}
		}
		return null;
	}

    /**
     * Matches by TabInfo's tab number rather than by list position, and skips null entries. A null
     * list gives null.
     */
    private TabInfo findTabInfo(List<TabInfo> tabInfos, int tab) {
        if (tabInfos != null) {
            for (TabInfo tabInfo : tabInfos) {
                if (tabInfo != null && tabInfo.getTab() == tab) {
                    return tabInfo;
                }
            }
        }
        return null;
    }

	/**
	 * With no notification the oil tab uses the placeholder class. Otherwise payment beats prepay
	 * card, and the station fragment is the fallback. When the class changes, the old fragment is
	 * removed and cleared so that selectTab builds the new class. The tab is reselected only if it
	 * is the one on screen.
	 */
	private void updateOilTab(NewHomeNotification notification) {
		MainTab oilTab = findTabByTag("tag_oil");
		if (oilTab != null) {
			Class tagClass = oilTab.fragmentClass;
			if (notification == null) {
				oilTab.fragmentClass = OilPlaceholderFragment.class;
			} else if (notification.isOil_payment_available()) {
				oilTab.fragmentClass = OilPaymentFragment.class;
			} else if (notification.isOil_prepay_card_available()) {
				oilTab.fragmentClass = PrepayCardFragment.class;
			} else {
				oilTab.fragmentClass = OilStationFragment.class;
			}
			Class newTagClass = oilTab.fragmentClass;

			if (tagClass != newTagClass) {
				if (oilTab.fragment != null) {
					fragmentManager.a().a(oilTab.fragment).b();
					oilTab.fragment = null;
				}
				if (currentTab != null && currentTab.tag.equals("tag_oil")) {
					selectTab("tag_oil");
				}
			}
		}
	}

	/**
	 * The previous tab's fragment goes through the transaction only if it is visible. The new
	 * tab's fragment is created from its class name and args on first use, added under its tag
	 * only once, and given the flag key of the current user when it is the me tab. An unknown tag
	 * deselects the old tab and leaves currentTab null.
	 */
	private void selectTab(String tag) {
		MainTab tab = findTabByTag(tag);
		int index = tabs.indexOf(tab);

		FragmentTransaction fragmentTransaction = fragmentManager.a();

		if (currentTab != tab) {
			if (currentTab != null) {
				if (currentTab.fragment != null && currentTab.fragment.isVisible()) {
					fragmentTransaction.b(currentTab.fragment);
				}
				currentTab.tabView.setSelected(false);
			}
			currentTab = tab;
		}
		if (tab != null) {
			if (tab.fragment == null) {
				tab.fragment = Fragment.instantiate(this, tab.fragmentClass.getName(), tab.args);

			}
			if (!tab.fragment.isAdded()) {
				fragmentTransaction.a(R.id.main_fragment, tab.fragment, tab.tag);
			}
            if (!tab.fragment.isVisible()) {
				fragmentTransaction.c(tab.fragment);
			}
			tab.tabView.setSelected(true);
            if (index == 3) {
                tab.setFlagKey(buildMeTabFlagKey());
            }
			tab.flagView.clearFlag();
		}

		fragmentTransaction.a();

	}

	/**
	 * The me tab always gets a TabInfo, even when the server sends none, so its title still goes
	 * through the login check. The other tabs may receive null.
	 */
	private void applyTabInfos(List<TabInfo> tabInfos) {
		for (int i = 0; i < tabs.size(); i++) {
			MainTab tab = tabs.get(i);
			TabInfo tabInfo = findTabInfo(tabInfos, i);
            if (i == 3) {
                if (tabInfo == null) {
                    tabInfo = new TabInfo();
                }
                tabInfo.setTitle(resolveMeTabTitle(tabInfo.getTitle()));
            }
            tab.applyTabInfo(tabInfo);
		}
	}

    /**
     * A logged-out user always sees "未登录". A logged-in user sees the last stored title, or "我的"
     * when that title is empty. For example, after the title "会员中心" arrives, a later call with
     * null still returns "会员中心".
     */
    private String resolveMeTabTitle(String title) {
        if (title != null) {
            lastTitle = title;
        }
        return LoginManager.getInstance().isLoggedIn() ? ValidationUtils.isNotEmpty(lastTitle) ? lastTitle : "我的" : "未登录";
    }

	/**
	 * Every tab gets the same intent-extras bundle as its arguments. The oil tab starts with the
	 * payment fragment, which updateOilTab may replace later.
	 */
	private void initTabs() {
		Bundle bundle = getIntent().getExtras();
        addTab(findViewById(R.id.violation_tab), findViewById(R.id.violation_badge), findViewById(R.id.violation_indicator), "tag_violation", ViolationFragment.class, bundle);
		addTab(findViewById(R.id.oil_tab), findViewById(R.id.oil_badge), findViewById(R.id.oil_indicator), "tag_oil", OilPaymentFragment.class, bundle);
		addTab(findViewById(R.id.life_tab), findViewById(R.id.life_badge), findViewById(R.id.life_indicator), "tag_life", LifeFragment.class, bundle);
		addTab(findViewById(R.id.me_tab), findViewById(R.id.me_badge), findViewById(R.id.me_indicator), "tag_me", AccountFragment.class, bundle);
        tabs.get(3).setFlagKey(buildMeTabFlagKey());
        updateMeTabTitle();
		bindTabBadges();
	}

	private void resetTabs() {
		for (MainTab tabInfo : tabs) {
			tabInfo.release();
		}
	}

	/**
	 * Badge views are taken from tab_container's children by position, so the children must be in
	 * the same order as tabs. Each badge starts hidden.
	 */
	private void bindTabBadges() {
		ViewGroup tabContainer = (ViewGroup) findViewById(R.id.tab_container);

		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).badgeView = (TextView) tabContainer.getChildAt(i);
			tabs.get(i).index = i;
			tabs.get(i).badgeView.setVisibility(View.INVISIBLE);
		}
	}

    private void updateMeTabTitle() {
        tabs.get(3).setTitle((CharSequence) resolveMeTabTitle(null));
    }

    /**
     * Builds the key from a string-resource prefix, "_" and the user id, so each user keeps
     * separate flags.
     */
    private String buildMeTabFlagKey() {
        return getResources().getString(R.string.cp_code_prefix) + "_" + LoginManager.getInstance().getUserId();
    }

	@Override
	public void _onClick(View v) {
		switch (v.getId()) {
			case R.id.violation_tab:
				ServiceLog.getInstance(this).log("1086");
				selectTab("tag_violation");
				break;
			case R.id.oil_tab:
				ServiceLog.getInstance(this).log("1087");
				selectTab("tag_oil");
				break;
			case R.id.life_tab:
				ServiceLog.getInstance(this).log("1088");
				selectTab("tag_life");
				break;
			case R.id.me_tab:
				// Seconds since the epoch, cut down to an int.
				PreferenceUtils.putInt(tabUpdateDismissTimeKey, (int) (System.currentTimeMillis() / 1000L));
				ServiceLog.getInstance(this).log("1089");
				selectTab("tag_me");
				break;
			default:
				super._onClick(v);
				break;
		}
	}

	/**
	 * The fragment manager is fetched on the first call. A fragment already registered under this
	 * tag, for example after the activity is recreated, is kept in tab.fragment so that selectTab
	 * reuses it instead of creating a second copy.
	 */
	public void addTab(View tabView, View badgeView, View indicator, String tag, Class<?> cls, Bundle args) {
		MainTab tab = new MainTab(tabView, (FlagTextView) badgeView, indicator, tag, cls, args);
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		tab.fragment = fragmentManager.a(tag);
		if (tab.fragment != null) {
			FragmentTransaction fragmentTransaction = fragmentManager.a();
			fragmentTransaction.b(tab.fragment);
			fragmentTransaction.a();
		}

		tabs.add(tab);
	}

	/**
	 * A tag from saved state wins over the intent extra, and "tag_violation" is the default. A
	 * saved state without the key yields null, which selectTab treats as an unknown tag.
	 */
	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		super.onCreateContent(savedInstanceState);
		initTabs();
		LocationTracker.getInstance().start();
		RemoteConfig.getInstance().refresh();
		String lastTabTag = "tag_violation";
		if (savedInstanceState != null) {
			lastTabTag = savedInstanceState.getString("last_tab_tag");
		} else if (getIntent().hasExtra("extra_tab_index")) {
			lastTabTag = getIntent().getStringExtra("extra_tab_index");
		}
		selectTab(lastTabTag);
		EventBus.getDefault().a(this);

		registerLocationListener();
	}

	/**
	 * Unregisters under the same class-name key that registerLocationListener used.
	 */
	@Override
	public void onDestroyContent() {
		super.onDestroyContent();
		EventBus.getDefault().c(this);
		if (cityChangeDialog != null && cityChangeDialog.isShowing()) {
			cityChangeDialog.dismiss();
		}
		LocationListenerRegistry.unregister(MainActivity.class.getName());
		resetTabs();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main_activity;
	}

	/**
	 * Offers the city-change dialog when the located city's code differs from the current city's
	 * code.
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		ICity city = LocationManager.getInstance().getLocatedCity();
		if (city != null && LocationManager.getInstance().getCurrentCity().getCityCode() != city.getCityCode()) {
			cityChangeDialog = DialogUtils.showCityChangedDialog(this);
		}
	}

	/**
	 * An OilStationFragment on screen may consume the press first. Otherwise, presses at 10000 ms
	 * and then 11500 ms exit, because 1500 < 2000. A second press at 12500 ms would only restart
	 * the window and show the toast again.
	 */
	@Override
	public void onBackPressed() {
        if (!(currentTab != null && currentTab.fragment instanceof OilStationFragment && ((OilStationFragment) currentTab.fragment).handleBackPressed())) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < 2000) {
                super.onBackPressed();
            } else {
                lastBackPressTime = currentTime;
                ToastCompat.makeText(this, "再按一次退出微车", Toast.LENGTH_SHORT).show();
            }
        }
	}

	/**
	 * Switches tab when the intent carries a tag, then passes the intent to the event bus wrapped
	 * in a NewIntentEvent.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.hasExtra("extra_tab_index")) {
			selectTab(intent.getStringExtra("extra_tab_index"));
		}

		EventBus.getDefault().d(new NewIntentEvent(intent));
	}

	/**
	 * Nothing is saved when no tab is selected.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentTab != null) {
			outState.putString("last_tab_tag", currentTab.tag);
		}
	}

	/**
	 * A null notification is ignored. Tab infos are applied only when the list is present.
	 */
	@Subscribe
	public void onHomeLatestInfoChanged(HomeNotificationEvent event) {
		NewHomeNotification notification = event.notification;
		if (notification != null) {
			updateOilTab(notification);
			if (notification.getTab_infos() != null) {
				applyTabInfos(notification.getTab_infos());
			}
		}
	}

	/**
	 * The oil and life tab flags take the server update times. The me tab's flag key is rebuilt
	 * for the current user.
	 */
	@Subscribe
	public void onHomeUpdatesChanged(HomeUpdatesEvent event) {
		HomeUpdates updates = event.updates;
		if (updates != null) {
			tabs.get(1).flagView.setUpdateTime(updates.getOil_station_update_time());
			tabs.get(2).flagView.setUpdateTime(updates.getLife_update_time());

			tabs.get(3).setFlagKey(buildMeTabFlagKey());
		}
	}

	/**
	 * Acts only when the event carries a user.
	 */
	@Subscribe
	public void onUserChanged(UserChangedEvent event) {
		if (event != null && event.user != null) {
            tabs.get(3).setFlagKey(buildMeTabFlagKey());
            updateMeTabTitle();
		}
	}

	private void registerLocationListener() {
		LocationListenerRegistry.register(MainActivity.class.getName(), new MainLocationListener(this));
	}

}
