/*
 * Keeps one label for the violation tab and decides which notice it shows, using server update
 * times and counts saved per account in preferences. The EventBus subscriber methods reload or
 * compare the saved values. They pick a label by priority: new function first, then recall, then
 * the new violation count, then the insurance or inspection reminder. They then post
 * ViolationSyncEvent so views can read getLabelText again. labelType is the shared state each
 * update method checks, so a lower-priority notice never replaces a higher one. Channel update
 * times are tracked apart and reported through BooleanFlagEvent. clearLabel and setTabLastViewTime
 * record that the user has seen the tab.
 */
package cn.briletia.violation.mvp.presenter.tab.helper;

import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.AppContext;
import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.martin.nav.model.HomeLatestResult;
import cn.briletia.martin.nav.model.HomeUpdatesResult;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.event.violation.BooleanFlagEvent;
import cn.briletia.violation.model.event.violation.ViolationNoticeEvent;
import cn.briletia.violation.model.event.violation.ViolationPlaceholderEvent;
import cn.briletia.violation.model.event.violation.ViolationRefreshEvent;
import cn.briletia.violation.model.event.violation.ViolationSyncEvent;

import app.vehicle.manager.VehicleManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViolationTabDataHelper {

    /**
     * Built lazily by getInstance; the method is synchronized so concurrent first calls still
     * create only one helper.
     */
    private static ViolationTabDataHelper instance;

    private String labelText = "";
    /**
     * Last channel update time received; it is written to preferences only in clearLabel, where it
     * becomes the baseline for the next comparison.
     */
    private long flagTimestamp = 0;
    private boolean hasChannelUpdate = false;


    private ViolationTabDataHelper() {
        init();
    }

    public static synchronized ViolationTabDataHelper getInstance() {
        if (instance == null) {
            instance = new ViolationTabDataHelper();
        }
        return instance;
    }

    /**
     * Reminder times and the last-view time are ints defaulting to 0 and are compared directly
     * against server times; loadCounts refreshes them from preferences.
     */
    private int insuranceRemindTime;
    private int inspectionRemindTime;
    private int recallRemindTime;
    private int tabLastViewTime;
    private int newViolationCount;

    /**
     * Unlike the time keys, this reminder-text key does not include the account key, so the saved
     * reminder text is shared across accounts.
     */
    private static final String remindContentKey = PrefKeys.buildKey("key_last_violation_tab_remind_content");
    private static final String newFunctionKey = PrefKeys.buildKey("key_violation_tab_new_function");
    private static final String lastFlagTimestampKey = PrefKeys.buildKey("key_violation_tab_last_flag_timestamp");

    /**
     * Declaration order here does not set priority; the guards in the update methods do.
     */
    enum ViolationTabLabelType {
        none, new_function, recall, new_violation, reminder
    }

    private ViolationTabLabelType labelType = ViolationTabLabelType.none;

    private String getInspectionRemindKey() {
        // The account key is read on each call, so after an account switch, loadCounts picks up
        // that account's own stored times.
        return PrefKeys.buildKey("key_inspection_reminder_update_time" + AccountManager.getInstance().getAccountKey());
    }

    private String getInsuranceRemindKey() {
        return PrefKeys.buildKey("key_insurance_reminder_update_time" + AccountManager.getInstance().getAccountKey());
    }

    private String getRecallRemindKey() {
        return PrefKeys.buildKey("key_recall_reminder_update_time" + AccountManager.getInstance().getAccountKey());
    }

    private String getTabLastViewKey() {
        return PrefKeys.buildKey("key_tab_last_view_time_" + AccountManager.getInstance().getAccountKey());
    }

    private String getNewViolationKey() {
        // Built from a string resource plus "_" and the account key; callers still wrap the result
        // in PrefKeys.buildKey before using it.
        return AppContext.getContext().getResources().getString(cn.briletia.martin.R.string.pref_key_user_new_violations) + "_" + AccountManager.getInstance().getAccountKey();
    }

    private void init() {
        loadCounts();
    }

    private void loadCounts() {
        insuranceRemindTime = PreferenceUtils.getInt(getInsuranceRemindKey(), 0);
        inspectionRemindTime = PreferenceUtils.getInt(getInspectionRemindKey(), 0);
        recallRemindTime = PreferenceUtils.getInt(getRecallRemindKey(), 0);
        tabLastViewTime = PreferenceUtils.getInt(getTabLastViewKey(), 0);
        newViolationCount = PreferenceUtils.getInt(PrefKeys.buildKey(getNewViolationKey()), 0);
    }

    //仅当已记录过时间戳且新时间戳更大时, 视为频道有更新
    private void updateChannelTimestamp(long flagTimestamp) {
        // Example: stored 0, incoming 500 gives false (first record only); stored 500, incoming
        // 600 gives true; stored 500, incoming 400 gives false.
        long lastFlagTimestamp = PreferenceUtils.getLong(lastFlagTimestampKey, 0);

        // When the time is unchanged, no event is posted and the current hasChannelUpdate value is
        // kept.
        if(flagTimestamp == lastFlagTimestamp) {
            this.flagTimestamp = flagTimestamp;
            return;
        }

        hasChannelUpdate = lastFlagTimestamp != 0 && flagTimestamp > lastFlagTimestamp;
        EventBus.getDefault().post(new BooleanFlagEvent(hasChannelUpdate));

        this.flagTimestamp = flagTimestamp;
    }

    private void updateRecallReminder(int recallRemindUpdateTime, boolean currentTabIsMain) {

        // The stored recall time only moves forward; an older or equal server time leaves it as it
        // is.
        if (recallRemindUpdateTime > recallRemindTime) {
            recallRemindTime = recallRemindUpdateTime;
            PreferenceUtils.putInt(getRecallRemindKey(), recallRemindUpdateTime);
        }

        // Skipped while the new-function label shows or while the violation tab is current.
        // Example: recall time 300 with last view 250 sets "召回"; with last view 350, only the
        // notice event is posted.
        if (labelType != ViolationTabLabelType.new_function && !currentTabIsMain) {
            EventBus.getDefault().post(new ViolationNoticeEvent());
            if(recallRemindUpdateTime > tabLastViewTime){
                updateLabel("召回");
                labelType = ViolationTabLabelType.recall;
            }
        }

    }

    private void updateInsuranceAndInspection(int insuranceReminderUpdateTime, int inspectionReminderUpdateTime, boolean currentTabIsMain) {

        // Stays null unless at least one time increased; when both increased, "保险" is kept,
        // because the inspection branch only fills a null.
        String insuranceAndInspectionRemindStr = null;
        if(insuranceReminderUpdateTime > insuranceRemindTime){
            insuranceRemindTime = insuranceReminderUpdateTime;
            PreferenceUtils.putInt(getInsuranceRemindKey(), insuranceReminderUpdateTime);
            insuranceAndInspectionRemindStr = "保险";
        }

        if(inspectionReminderUpdateTime > inspectionRemindTime){
            insuranceAndInspectionRemindStr = insuranceAndInspectionRemindStr == null ? "年检" : insuranceAndInspectionRemindStr;
            inspectionRemindTime = inspectionReminderUpdateTime;
            PreferenceUtils.putInt(getInspectionRemindKey(), inspectionReminderUpdateTime);
        }

        // A reminder label is only placed when no higher-priority label is showing.
        if (labelType != ViolationTabLabelType.new_violation
                && labelType != ViolationTabLabelType.new_function
                && labelType != ViolationTabLabelType.recall) {
            // Uses the stored maxima, not only this call's values. Example: insurance 100,
            // inspection 300, last view 200 gives 300 > 200, so the label is set.
            int reminderUpdateTime = Math.max(insuranceRemindTime, inspectionRemindTime);
            if (StringUtils.isNotBlank(insuranceAndInspectionRemindStr) && !currentTabIsMain) {
                EventBus.getDefault().post(new ViolationNoticeEvent());
                if(reminderUpdateTime > tabLastViewTime){
                    // The text is saved so that onHomeLatestInfoChanged can restore the reminder
                    // label later.
                    PreferenceUtils.putString(remindContentKey, insuranceAndInspectionRemindStr);
                    updateLabel(insuranceAndInspectionRemindStr);
                    labelType = ViolationTabLabelType.reminder;
                }
            }
        }

    }

    /**
     * ViolationSyncEvent is posted even when the text is unchanged, so listeners refresh on every
     * call.
     */
    private void updateLabel(String label) {
        if (!labelText.equals(label)) {
            labelText = label;
        }
        EventBus.getDefault().post(new ViolationSyncEvent());
    }

    /**
     * Example: label showing "3" and incoming 0 resets it to none and wipes the saved reminder
     * text. Incoming 5 with stored 3 shows "5". The count is saved whatever the label state.
     */
    private void updateNewViolationCount(int newViolationCount) {
        if (labelType != ViolationTabLabelType.new_function && labelType != ViolationTabLabelType.recall) {
            if(newViolationCount > 0){
                // The label is rewritten only when the count changed or a different label type was
                // showing.
                if(newViolationCount != this.newViolationCount || labelType != ViolationTabLabelType.new_violation){
                    updateLabel(newViolationCount + "");
                    labelType = ViolationTabLabelType.new_violation;
                }
            }else if(labelType == ViolationTabLabelType.new_violation){
                labelType = ViolationTabLabelType.none;
                PreferenceUtils.putString(remindContentKey, "");
                updateLabel("");
            }
        }

        if (newViolationCount != this.newViolationCount) {
            this.newViolationCount = newViolationCount;
            PreferenceUtils.putInt(PrefKeys.buildKey(getNewViolationKey()), this.newViolationCount);
        }

    }

    public String getLabelText(){
        return labelText;
    }

    /**
     * A new-violation label is not cleared here; only a zero count clears it. The channel baseline
     * is always saved, and a false flag is posted.
     */
    public void clearLabel(){
        if(labelType == ViolationTabLabelType.new_function){
            PreferenceUtils.putBoolean(newFunctionKey, false);
        }

        if(labelType == ViolationTabLabelType.reminder || labelType == ViolationTabLabelType.new_function || labelType == ViolationTabLabelType.recall){
            PreferenceUtils.putString(remindContentKey, "");
            updateLabel("");
            labelType = ViolationTabLabelType.none;
        }

        PreferenceUtils.putLong(lastFlagTimestampKey, flagTimestamp);
        hasChannelUpdate = false;
        EventBus.getDefault().post(new BooleanFlagEvent(hasChannelUpdate));

    }


    /**
     * Stored per account; the reminder and recall checks show a label only for times later than
     * this value.
     */
    public void setTabLastViewTime(int tabLastViewTime) {
        this.tabLastViewTime = tabLastViewTime;
        PreferenceUtils.putInt(getTabLastViewKey(), this.tabLastViewTime);
    }

    /**
     * Counts are reloaded first so the current account's values are used. newFunctionKey defaults
     * to true, so "新功能" shows until clearLabel stores false.
     */
    @Subscribe
    public void onHomeLatestInfoChanged(HomeLatestResult homeLatestResult) {
        loadCounts();

        //新功能优先级最高, 其次召回
        if (PreferenceUtils.getBoolean(newFunctionKey, true)) {
            updateLabel("新功能");
            labelType = ViolationTabLabelType.new_function;
        }
        else if (tabLastViewTime < recallRemindTime) {
            updateLabel("召回");
            labelType = ViolationTabLabelType.recall;
        }
        else {
            // Reads the count saved for the current account; the count from
            // updateNewViolationCount decides whether the new-violation label shows.
            int normalNewViolationCount = PreferenceUtils.getInt(PrefKeys.buildKey(getNewViolationKey()), 0);
            updateNewViolationCount(normalNewViolationCount);

            // The saved reminder text is used only when updateNewViolationCount left no
            // new-violation label.
            if (labelType != ViolationTabLabelType.new_violation
                    && labelType != ViolationTabLabelType.new_function
                    && labelType != ViolationTabLabelType.recall) {
                String remind = PreferenceUtils.getString(remindContentKey);
                if (StringUtils.isNotBlank(remind)) {
                    labelType = ViolationTabLabelType.reminder;
                    updateLabel(remind);
                }
            }
        }

        // Runs after every branch; under a new-function or recall label, the guard leaves the
        // label alone and only the saved count is touched.
        updateNewViolationCount(PreferenceUtils.getInt(PrefKeys.buildKey(getNewViolationKey()), 0));
    }

    @Subscribe
    public void onHomeUpdatesChanged(HomeUpdatesResult homeUpdatesResult) {

        BaseTabController.TabType tabType = TabManager.getInstance().getCurrentTabType();
        // True when the violation tab is selected; this suppresses the recall and reminder notices
        // and labels.
        boolean currentTabIsMain = tabType != null && tabType.equals(BaseTabController.TabType.TAB_VIOLATION);

        HomeUpdates homeUpdates = homeUpdatesResult.updates;

        // Per-item updates run only when flag is set. Recall runs before count and reminders, so a
        // recall label set first blocks both lower labels in the same pass.
        if (homeUpdatesResult.flag) {
            if (homeUpdates.getNew_violation_count() > 0) {
                EventBus.getDefault().post(new ViolationPlaceholderEvent());
            }
            updateRecallReminder(homeUpdates.getRecall_reminder_update_time(), currentTabIsMain);
            updateNewViolationCount(homeUpdates.getNew_violation_count());
            updateInsuranceAndInspection(homeUpdates.getInsurance_reminder_update_time(), homeUpdates.getInspection_reminder_update_time(), currentTabIsMain);
        }

        // The channel time is handled whether or not flag is set.
        updateChannelTimestamp(homeUpdates.getVehicle_channel_update_time());
    }


    @Subscribe
    public void onViolationReaded(ViolationRefreshEvent evt) {
        // Sums counts only over vehicles that VehicleManager reports as having new violations; a
        // null or empty list gives 0, which clears a new-violation label.
        int count = 0;
        List<Vehicle> cars = VehicleManager.getInstance().getVehicles();
        if (cars != null && !cars.isEmpty()){
            for (Vehicle car : cars) {
                if (VehicleManager.getInstance().hasNewViolations(car)) {
                    count += car.getNew_violation_count();
                }
            }
        }
        updateNewViolationCount(count);
    }
}
