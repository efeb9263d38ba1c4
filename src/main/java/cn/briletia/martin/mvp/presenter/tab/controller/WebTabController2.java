/*
 * Controller for a configurable web tab. applyTabInfo takes the jump URL and a flag key built from
 * the title out of the TabInfo, and setFragment passes the stored URL to a WebViewFragment. Back
 * presses go to that fragment. Home-update events refresh the flag from the loan update time until
 * hideTab unregisters the controller.
 */
package cn.briletia.martin.mvp.presenter.tab.controller;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebViewFragment;
import cn.briletia.martin.nav.model.HomeUpdatesResult;
import cn.briletia.martin.model.beans.main.TabInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebTabController2 extends BaseTabController {
    /**
     * Starts empty and changes only when a non-null TabInfo is applied.
     */
    private String jumpUrl = "";

    public WebTabController2(int tabId, TabType type) {
        super(tabId, type);
        setFragmentClass(WebViewFragment.class);
        setTabIndex(7);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setFragment(Fragment fragment) {
        super.setFragment(fragment);
        // The URL reaches the fragment only at this point, so applyTabInfo must run before
        // setFragment. A URL applied later is not forwarded.
        if (fragment instanceof WebViewFragment) {
            ((WebViewFragment) fragment).setUrl2(jumpUrl);
        }
    }

    @Override
    public void applyTabInfo(@Nullable TabInfo tabInfo, boolean onlyWifi) {
        super.applyTabInfo(tabInfo, onlyWifi);
        if (tabInfo != null) {
            jumpUrl = tabInfo.getJump_url();
            // Each distinct title gets its own flag key, so flag state does not carry over between
            // differently titled web tabs.
            flagText.setFlagName("web_tab_controller_title_flag_name_" + tabInfo.getTitle());
        }
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getWebTitle() {
        // With no TabInfo applied, it falls back to the default title, which initDefaults sets to
        // an empty string.
        return tabInfo != null ? tabInfo.getTitle() : String.valueOf(defaultTitle);
    }

    @Override
    public boolean isSatisfied() {
        if (getFragment() instanceof WebViewFragment) {
            // Returns whatever the fragment reports from its own back handling.
            return ((WebViewFragment) getFragment()).handleBackPressed();
        }
        return false;
    }

    @Override
    public void hideTab() {
        super.hideTab();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHomeUpdatesChanged(HomeUpdatesResult homeUpdates) {
        // Only the loan update time drives this tab's flag.
        updateFlag(homeUpdates.updates.getLoan_update_time());
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "";
        iconResId = R.drawable.tab_icon_new;
    }
}
