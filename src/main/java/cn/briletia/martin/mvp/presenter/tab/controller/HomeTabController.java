/*
 * Controller for the home tab. It binds MainPageFragment as its fragment class and closes that
 * fragment's dialogs when the tab is hidden. It reports that it handles back only while the
 * fragment says a video is playing. After the base binding, it renames the label's flag to a fixed
 * key, and it supplies its own default title and icon.
 */
package cn.briletia.martin.mvp.presenter.tab.controller;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.mvp.presenter.mainpage.MainPageFragment;

public class HomeTabController extends BaseTabController {

    private TabInfo currentTabInfo;

    public HomeTabController(int tabId, TabType type) {
        super(tabId, type);
        setFragmentClass(MainPageFragment.class);
        setTabIndex(4);
    }

    @Override
    public void onTabHidden() {
        super.onTabHidden();
        // The instanceof check also covers a fragment that is null or not yet created.
        if (getFragment() instanceof MainPageFragment) {
            ((MainPageFragment) getFragment()).dismissDialogs();
        }
    }

    @Override
    public void applyTabInfo(@Nullable TabInfo tabInfo, boolean onlyWifi) {
        super.applyTabInfo(tabInfo, onlyWifi);
        // Saved after the base class has already applied the same TabInfo.
        this.currentTabInfo = tabInfo;
    }

    @Override
    public boolean isSatisfied() {
        if (getFragment() instanceof MainPageFragment) {
            return ((MainPageFragment) getFragment()).isVideoPlaying();
        }
        return false;
    }

    @Override
    public void bindViews(View view, TextView tipView) {
        super.bindViews(view, tipView);
        flagText.setFlagName("home_tab_controller_title_flag_name");
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "微车";
        iconResId = R.drawable.tab_icon_view_home;
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
    }
}
