/*
 * Singleton that builds the main screen's bottom tabs and switches their fragments. init resets
 * state and then calls buildTabs, which creates controllers from the cached launch config, or the
 * defaults, and inflates their icon and label views. It then calls initTabs, which hands each
 * controller the activity and bundle and hides restored fragments, and bindTabClicks, which routes
 * clicks to the caller's listener and to analytics. showTab and selectTab then swap fragments
 * inside R.id.main_frame_layout and track currentTab. The tab list, currentTab and fragmentManager
 * are shared by all of these and are rebuilt on each init.
 */
package cn.briletia.martin.mvp.presenter.tabs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.model.beans.LaunchConfig;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.WebTabController2;
import cn.briletia.martin.servicelog.LogManager;
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.violation.mvp.presenter.tab.helper.ViolationTabDataHelper;

import oil.status.OilTabFlagManager;
import oil.tab.OilTabController;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TabManager {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile TabManager instance = null;
    private FragmentManager fragmentManager;
    private List<BaseTabController> tabs = new ArrayList<>();
    /**
     * Indexed by tab id in trackTabClick; ids outside 0 to 4 send an empty element name.
     */
    private static final String[] tabNames = {"\u7b2c\u4e00\u4e2atab", "\u7b2c\u4e8c\u4e2atab", "\u7b2c\u4e09\u4e2atab",
            "\u7b2c\u56db\u4e2atab", "\u7b2c\u4e94\u4e2atab"};
    private BaseTabController currentTab;

    /**
     * Registers the oil and violation helpers; release unregisters them, and init registers them
     * again when the same instance is reused.
     */
    private TabManager() {
        registerEventBus();
    }

    private void trackTabClick(BaseTabController tabController) {
        // The id is the config position or a fixed default id. For example, the default
        // MineTabController has id 5, which is past the table's end, so name stays empty.
        int tabIndex = tabController.getTabId();
        String name = "";
        if (tabIndex >= 0 && tabIndex < tabNames.length) {
            name = tabNames[tabIndex];
        }
        String reMark = "";
        // Each listed type except TAB_WEB logs a LogManager event code and sets a remark. TAB_WEB
        // uses the page title only when the controller is a WebTabController2. Other types send an
        // empty remark.
        switch (tabController.getType()) {
            case TAB_HOME:
                LogManager.getInstance(AppContext.getContext()).logEvent("1086");
                reMark = "\u9996\u9875tab";
                break;
            case TAB_VIOLATION:
                LogManager.getInstance(AppContext.getContext()).logEvent("1350");
                reMark = "\u8fdd\u7ae0tab";
                break;
            case TAB_OIL:
                LogManager.getInstance(AppContext.getContext()).logEvent("1098");
                reMark = "\u52a0\u6cb9tab";
                break;
            case TAB_ME:
                LogManager.getInstance(AppContext.getContext()).logEvent("1089");
                reMark = "\u6211\u7684tab";
                break;
            case TAB_WEB:
                if (tabController instanceof WebTabController2) {
                    reMark = ((WebTabController2) tabController).getWebTitle();
                }
                break;
            case TAB_BLACK_LORD_CARD:
                LogManager.getInstance(AppContext.getContext()).logEvent("1089");
                reMark = "\u9ed1\u7235\u5361tab";
                break;
            default:
                break;
        }

        // Sent on every tab click, after the caller's listener has handled it.
        SensorsTracker.create("appElementClick")
                .putString(AnalyticsEventKeys.Common.pageName, "\u4e3btab")
                .putString(AnalyticsEventKeys.Common.elementName, name)
                .putString(AnalyticsEventKeys.Common.reMarks, reMark)
                .send();
    }

    private void initTabs(FragmentActivity activity, Bundle bundle) {
        // showTab uses this manager without a null check, so init must run before any tab is
        // shown.
        fragmentManager = activity.getSupportFragmentManager();
        for (BaseTabController controller : tabs) {
            controller.setBundle(bundle);
            controller.setActivity(activity);
            // The cast relies on TabFactory always creating an OilTabController for TAB_OIL.
            if (controller.getType().equals(BaseTabController.TabType.TAB_OIL)) {
                ((OilTabController) controller).setFragmentManager(fragmentManager);
            }
        }

        hideInactiveFragments();
    }

    /**
     * Inflates the icon and label views of a tab and binds them to its controller.
     */
    private void addTabViews(ViewGroup iconContainer, ViewGroup labelContainer, @NonNull BaseTabController tabController) {
        // Inflated without attaching and then added explicitly. Views are added in tab order, so
        // view positions match the order of the tabs list.
        View v = LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_main_tab_icon, iconContainer, false);
        TextView labelView = (TextView) LayoutInflater.from(AppContext.getContext()).inflate(R.layout.layout_main_tab_label, labelContainer, false);
        iconContainer.addView(v);
        labelContainer.addView(labelView);
        tabController.bindViews(v, labelView);
        // Called after bindViews so the reset acts on the views just bound.
        tabController.resetTab();
    }

    /**
     * Builds the tabs from the launch config, or the default tabs when the config has none.
     *
     * @param iconContainer  container of the tab icons
     * @param labelContainer container of the tab labels
     */
    private void buildTabs(ViewGroup iconContainer, ViewGroup labelContainer) {
        List<TabInfo> tabInfoList = null;
        LaunchConfig launchConfig = LaunchConfigCache.getInstance().getConfig();
        // Passed to applyTabInfo for every configured tab.
        boolean isReady = LaunchConfigCache.getInstance().isReadyAndRead();
        if (launchConfig != null) {
            // Copies the config's list, so later changes to the cached config do not affect this
            // loop.
            if (launchConfig.getTab_infos() != null && launchConfig.getTab_infos().isEmpty() == false)
                tabInfoList = new ArrayList<>(launchConfig.getTab_infos());
        }

        // Clearing first keeps a repeated init from duplicating tab views.
        iconContainer.removeAllViews();
        labelContainer.removeAllViews();

        if (tabInfoList == null || tabInfoList.size() <= 0) {
            List<BaseTabController> defTabs = TabFactory.createDefaultTabs();
            for (BaseTabController controller : defTabs) {
                addTabViews(iconContainer, labelContainer, controller);
                tabs.add(controller);
            }
        } else {
            for (int i = 0; i < tabInfoList.size(); i++) {
                TabInfo tabInfo = tabInfoList.get(i);
                // The list position becomes the tab id, so an entry that yields null leaves a gap.
                // For example, a config of HOME, an unmapped type and ME gives ids 0 and 2.
                BaseTabController tabController = TabFactory.createTab(i, tabInfo.getTabType());
                if (tabController != null) {
                    addTabViews(iconContainer, labelContainer, tabController);
                    tabController.applyTabInfo(tabInfo, isReady);
                    tabs.add(tabController);
                }
            }
        }
    }

    public static TabManager getInstance() {
        if (instance == null) {
            synchronized (TabManager.class) {
                if (instance == null) {
                    instance = new TabManager();
                }
            }
        }
        return instance;
    }

    @Nullable
    private BaseTabController findTab(BaseTabController.TabType tabType) {
        for (BaseTabController controller : tabs) {
            // Returns the first match, so with duplicate types only the earliest tab is found.
            if (controller.getType().equals(tabType)) return controller;
        }
        return null;
    }

    private void registerEventBus() {
        // Checked first because EventBus rejects registering the same subscriber twice; this lets
        // both the constructor and init call it.
        if (!EventBus.getDefault().isRegistered(OilTabFlagManager.getInstance())) {
            EventBus.getDefault().register(OilTabFlagManager.getInstance());
        }
        if (!EventBus.getDefault().isRegistered(ViolationTabDataHelper.getInstance())) {
            EventBus.getDefault().register(ViolationTabDataHelper.getInstance());
        }
    }

    private void hideInactiveFragments() {
        // Fragments restored by the FragmentManager are hidden until their tab is selected
        if (fragmentManager == null) return;
        for (BaseTabController tabController : tabs) {
            // The type's value is the same tag showTab adds fragments with. After the activity is
            // recreated, restored fragments are linked back to their controllers here.
            tabController.setFragment(fragmentManager.findFragmentByTag(tabController.getType().value));
            if (tabController.getFragment() != null) {
                // Each fragment is hidden in its own transaction, committed with commit().
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(tabController.getFragment());
                ft.commit();
            }
        }
    }

    public interface OnTabClickListener {
        void onTabClicked(BaseTabController tabController);
    }

    /**
     * Sets a click listener on every tab view.
     *
     * @param listener receives the clicked tab
     */
    private void bindTabClicks(OnTabClickListener listener) {
        if (listener == null) return;
        for (BaseTabController tabController : tabs) {
            // Each click listener captures its own controller, so the listener receives the tab
            // that was tapped.
            tabController.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTabClicked(tabController);
                    trackTabClick(tabController);
                }
            });
        }
    }

    public boolean selectTab(BaseTabController.TabType tabType, Bundle bundle) {
        BaseTabController controller = findTab(tabType);
        // findTab gives null when no tab has that type, and showTab then returns false.
        return showTab(controller, bundle);
    }

    /**
     * Shows the fragment of the given tab and hides the current one.
     *
     * @param tabController tabController
     * @param bundle        arguments for the tab, ignored when null
     * @return true if the tab's fragment was shown, false otherwise
     */
    public boolean showTab(final BaseTabController tabController, Bundle bundle) {
        if (tabController == null) return false;
        if (bundle != null) {
            tabController.setBundle(bundle);
        }

        // A custom-layout tab gets onTabShown but no fragment and never becomes currentTab, so the
        // previous tab stays selected.
        if (tabController.isCustomLayout()) {
            tabController.onTabShown();
            return false;
        }

        tabController.setSelected(true);
        tabController.onTabShown();

        // Runs earlier commits first so isAdded and isVisible below reflect them, which prevents
        // adding the same fragment twice.
        fragmentManager.executePendingTransactions();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Reselecting the current tab skips hiding it and skips onTabHidden.
        if (currentTab != tabController) {
            if (currentTab != null) {
                if (currentTab.getFragment() != null) {
                    if (currentTab.getFragment().isVisible()) {
                        ft.hide(currentTab.getFragment());
                    }
                }
                currentTab.setSelected(false);
                currentTab.onTabHidden();
            }
            currentTab = tabController;
        }

        // Create the fragment lazily on first selection
        if (tabController.getFragment() == null) {
            // Created by class name through the FragmentFactory, and receives the controller's
            // bundle as its arguments.
            Fragment fragment = fragmentManager.getFragmentFactory().instantiate(AppContext.getContext().getClassLoader(), tabController.getFragmentClass().getName());

            fragment.setArguments(tabController.getBundle());
            tabController.setFragment(fragment);
        }

        if (!tabController.getFragment().isAdded()) {
            // Uses the type value as the tag, which is the tag hideInactiveFragments looks up.
            ft.add(R.id.main_frame_layout, tabController.getFragment(), tabController.getType().value);
        }

        if (!tabController.getFragment().isVisible()) {
            ft.show(tabController.getFragment());
        }
        // Allows the switch even after the activity has saved its state; the change may be lost if
        // that state is later restored.
        ft.commitAllowingStateLoss();
        return true;
    }

    /**
     * Shows the first tab that has a page of its own; custom-layout tabs open other screens.
     */
    public void showFirstTab() {
        for (BaseTabController controller : tabs) {
            // Custom-layout tabs are skipped. For example, if the first tab is custom-layout, the
            // second tab is shown.
            if (!controller.isCustomLayout()) {
                showTab(controller, null);
                return;
            }
        }
    }

    @Nullable
    public BaseTabController getTab(BaseTabController.TabType tabType) {
        return findTab(tabType);
    }

    @Nullable
    public BaseTabController getCurrentTab() {
        return currentTab;
    }

    @Nullable
    public BaseTabController.TabType getCurrentTabType() {
        // Null before any tab is shown and right after init.
        return currentTab != null ? currentTab.getType() : null;
    }

    public void init(FragmentActivity activity, Bundle bundle, ViewGroup iconContainer, ViewGroup labelContainer, TabManager.OnTabClickListener listener) {
        if (activity == null || iconContainer == null || labelContainer == null) {
            Logger.error("\u9996\u9875Tab\u521b\u5efa\u5931\u8d25\uff1a\u5fc5\u8981\u53c2\u6570\u4e0d\u8db3");
            return;
        }

        // Registers again in case release unregistered the helpers on this reused instance.
        registerEventBus();
        // Resets state before building, so no controller from a previous activity remains.
        currentTab = null;
        fragmentManager = null;
        tabs.clear();
        buildTabs(iconContainer, labelContainer);
        initTabs(activity, bundle);
        bindTabClicks(listener);
    }

    /**
     * Hides every tab and unregisters the event bus helpers that the constructor or init
     * registered.
     */
    public void release() {
        for (BaseTabController controller : tabs) {
            // The tabs list and currentTab are kept until the next init clears them.
            controller.hideTab();
        }
        EventBus.getDefault().unregister(OilTabFlagManager.getInstance());
        EventBus.getDefault().unregister(ViolationTabDataHelper.getInstance());
    }
}
