/*
 * Controller for the account tab. It is subscribed to the default EventBus from construction until
 * hideTab. Home-update events switch the flag to a per-account key, compute the newest update
 * time, and record in the tab bundle whether unread push messages exist. The title depends on
 * login state and is refreshed when the user changes. Message-time events are cached under the
 * same per-account key.
 */
package cn.briletia.martin.mvp.presenter.tab.controller;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.briletia.martin.model.json.MessageUpdate;
import cn.briletia.account.model.event.UserPairEvent;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.MineFragment;
import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.flag.PersistentFlagStrategy;
import cn.briletia.martin.cache.LongValueCache;
import cn.briletia.martin.nav.model.HomeUpdatesResult;
import cn.briletia.martin.nav.model.ValueHolder;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.model.beans.main.TabInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineTabController extends BaseTabController {
    public MineTabController(int tabId, TabType type) {
        super(tabId, type);
        setFragmentClass(MineFragment.class);
        setTabIndex(3);
        EventBus.getDefault().register(this);
    }

    /**
     * Sorting a copy leaves the caller's list order untouched. Only the first element after
     * sorting counts, and only when its count is positive. An empty list or a zero count yields 0.
     */
    private int getMessageUpdateTime(HomeUpdates updates) {
        List<MessageUpdate> messageUpdates = new ArrayList<>(updates.getMessage_updates());
        if (messageUpdates.size() > 0) {
            Collections.sort(messageUpdates);
            if (messageUpdates.get(0).getCount() > 0) {
                return messageUpdates.get(0).getTime();
            }
        }
        return 0;
    }

    /**
     * A logged-out user always sees the logged-out title, whatever the given title is. A logged-in
     * user with a blank title gets the default.
     */
    private String resolveTitle(@Nullable String title) {
        if (AccountManager.getInstance().isLoggedIn()) {
            if (StringUtils.isNotBlank(title)) {
                return title;
            } else {
                return "我的";
            }
        } else {
            return "未登录";
        }
    }

    @Override
    public void resetTab() {
        super.resetTab();
        applyTitle(null);
    }

    /**
     * "isShowFlag" is written only when the tab is selected while its flag shows. This method
     * never resets it to false.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        Bundle bundle = getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (selected && isFlagVisible()) {
            bundle.putBoolean("isShowFlag", true);
        }
        setBundle(bundle);
    }

    @Override
    protected void applyTitle(@Nullable TabInfo tabInfo) {
        // Both branches go through resolveTitle, so login state overrides any configured title.
        if (tabInfo != null && StringUtils.isNotBlank(tabInfo.getTitle())) {
            String title = resolveTitle(tabInfo.getTitle());
            flagText.setText(title);
        } else {
            flagText.setText(resolveTitle(null));
        }
    }

    /**
     * The resource string and the account key are joined with an underscore, so each account keeps
     * its own flag state and cached time.
     */
    protected String getUserFlagName() {
        return AppContext.getInstance().getString(R.string.flag_text_cache_key_home_update) + "_" + AccountManager.getInstance().getAccountKey();
    }

    @Override
    public boolean isSatisfied() {
        return false;
    }

    @Override
    public void hideTab() {
        super.hideTab();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onHomeUpdatesChanged(HomeUpdatesResult homeUpdates) {
        HomeUpdates updates = homeUpdates.updates;

        // Rekeys the flag before updating it, so the time is compared against the current
        // account's stored state.
        setFlagName(getUserFlagName());
        // Takes the largest of the update times. For example, order 100, wallet 250, balance 180
        // and message 300 give 300.
        int flagTime = Math.max(updates.getOrder_update_time(), updates.getWallet_update_time());
        flagTime = Math.max(flagTime, updates.getBalance_update_time());
        flagTime = Math.max(flagTime, getMessageUpdateTime(updates));
        int unreadPushMsgCount = homeUpdates.updates.getPush_msg_count();
        Bundle bundle = getBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Both branches pass the same time to updateFlag. They differ in call order: with unread
        // pushes the flag is updated and then shown, otherwise it is hidden first.
        if (unreadPushMsgCount > 0) {
            updateFlag(flagTime);
            setFlagVisible(true);
            bundle.putBoolean("is_has_push_unread", true);
        } else {
            setFlagVisible(false);
            updateFlag(flagTime);
            bundle.putBoolean("is_has_push_unread", false);
        }
        setBundle(bundle);
    }

    /**
     * Refreshes the tab title when the user changes.
     */
    @Subscribe
    public void onUserChanged(UserPairEvent pairEvent) {
        applyTitle(null);
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "我的";
        iconResId = R.drawable.tab_icon_view_mine;
    }

    /**
     * Stores the received message time in the cache under the user's flag key.
     */
    @Subscribe
    public void updateMessageTime(ValueHolder holder) {
        // A missing holder or a zero value leaves the cached time unchanged.
        if (holder == null || holder.getValue() == 0)
            return;
        LongValueCache cache = LongValueCache.getInstance();
        cache.saveValue(PersistentFlagStrategy.buildUpdateTimeKey(getUserFlagName()), holder.getValue());
    }
}
