/*
 * Maps a TabType to a new tab controller with the given id, and supplies a fixed three-tab list
 * when no configured tabs exist. createTab logs and returns null for a null type or a type without
 * a case, so callers must skip null results.
 */
package cn.briletia.martin.mvp.presenter.tabs;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.HomeTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.MineTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.WebTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.WebTabController2;
import cn.briletia.martin.util.LogUtils;
import cn.briletia.violation.mvp.presenter.tab.ViolationTabController;
import cn.briletia.kizuna.mvp.presenter.tab.SupaAiTabController;

import app.dianping.order.DianPingTabController;
import app.newcar.tab.NewCarTabController;
import app.news.tab.OldNewsTabController;
import oil.tab.OilTabController;

import java.util.ArrayList;
import java.util.List;

class TabFactory {

    // Tabs used when the launch config provides none
    @NonNull
    static List<BaseTabController> createDefaultTabs() {
        List<BaseTabController> defTabs = new ArrayList<>();
        // The default ids are fixed as 1, 3 and 5. TabManager uses the id as an index into its
        // five-entry name table, so id 1 gets the second name, id 3 the fourth, and id 5 falls
        // past the end and gets an empty name.
        defTabs.add(new HomeTabController(1, BaseTabController.TabType.TAB_HOME));
        defTabs.add(new WebTabController(3, BaseTabController.TabType.TAB_BLACK_LORD_CARD));
        defTabs.add(new MineTabController(5, BaseTabController.TabType.TAB_ME));
        return defTabs;
    }

    @Nullable
    static BaseTabController createTab(int tabId, BaseTabController.TabType tabType) {
        if (tabType == null) {
            LogUtils.writeLogValue("TabFactory", "Tab\u521b\u5efa\u5931\u8d25,TabType\u4e3a\u7a7a");
            return null;
        }
        switch (tabType) {
            case TAB_HOME:
                return new HomeTabController(tabId, tabType);
            case TAB_VIOLATION:
                // Each case passes the id and type through unchanged, so the controller reports
                // the type it was created for.
                return new ViolationTabController(tabId, tabType);
            case TAB_NEWS:
                return new OldNewsTabController(tabId, tabType);
            case TAB_OIL:
                return new OilTabController(tabId, tabType);
            case TAB_DIAN_PING:
                return new DianPingTabController(tabId, tabType);
            case TAB_ME:
                return new MineTabController(tabId, tabType);
            case TAB_WEB:
                // TAB_WEB gets WebTabController2 while TAB_BLACK_LORD_CARD gets WebTabController.
                // TabManager reads a web title only from WebTabController2.
                return new WebTabController2(tabId, tabType);
            case TAB_NEWCAR:
                return new NewCarTabController(tabId, tabType);
            case TAB_SUPA_AI:
                return new SupaAiTabController(tabId, tabType);
            case TAB_BLACK_LORD_CARD:
                return new WebTabController(tabId, tabType);
        }
        // Reached for enum constants without a case above, because the switch has no default
        // branch.
        LogUtils.writeLogValue("TabFactory", "Tab\u521b\u5efa\u5931\u8d25,TabType\u5f02\u5e38:" + tabType);
        return null;
    }
}
