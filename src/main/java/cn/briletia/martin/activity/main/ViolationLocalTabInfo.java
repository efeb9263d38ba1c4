/*
 * Decides which label the violation tab shows: a new-feature notice, a recall notice, a count of
 * new violations, or an insurance or inspection reminder. The constructor picks the starting label
 * from stored preferences. Later update calls and EventBus events change it, and a higher-priority
 * label stops lower ones from replacing it. Timestamps and counts are stored under keys that
 * include the current user id, so a user change reloads them. The constructor registers with
 * EventBus, and onRelease unregisters, so these two calls must be paired.
 */
package cn.briletia.martin.activity.main;

import android.view.View;
import android.widget.TextView;

import cn.briletia.common.prefs.PrefKeys;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.model.beans.violation.vehicle.Vehicle;
import cn.briletia.martin.model.event.user.UserChangedEvent;
import cn.briletia.martin.model.event.violation.ViolationReadedEvent;
import cn.briletia.martin.model.event.violation.ViolationRefreshEvent;
import cn.briletia.martin.model.repo.UserRepository;
import cn.briletia.martin.model.repo.VehicleRepository;
import cn.briletia.martin.util.DebugLog;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.flag.FlagTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViolationLocalTabInfo extends BaseTabInfo {

    /**
     * Which kind of label is showing now; new_function and recall block the new-violation and
     * reminder updates.
     */
    enum ViolationTabLabelType {
        none,     // 没有标签
        new_function,   // 新功能提醒
        recall,   // 召回提醒
        new_violation,       // 新违章
        reminder, // 通知提醒，如年检、保险
    }

    /**
     * Holds the last reminder text so it can be shown again on the next launch; cleared by writing
     * an empty string.
     */
    private static final String keyLastRemindContent = PrefKeys.buildKey("key_last_violation_tab_remind_content");
    private static final String keyNewFunction = PrefKeys.buildKey("key_violation_tab_new_function");

    private ViolationTabLabelType labelType = ViolationTabLabelType.none;

    /**
     * Last known new-violation count; it is written to preferences only when it changes.
     */
    private int newViolationCount;
    private int recallTime;
    private int insuranceTime;
    private int inspectionTime;

    /**
     * When the user last viewed the tab; recall and reminder labels only appear for times later
     * than this.
     */
    private int lastViewTime;

    public ViolationLocalTabInfo(int tabType, View tabTextView, FlagTextView iconFlagTextView, View redDotView, TextView labelTextView) {
        super(tabType, tabTextView, iconFlagTextView, redDotView, labelTextView);

        loadSavedTimes();

        // The new-feature flag defaults to true, so a first launch always shows the new-feature
        // label until dismissLabel clears it.
        if (PreferenceUtils.getBoolean(keyNewFunction, true)) {
            setLabel("新功能");
            labelType = ViolationTabLabelType.new_function;
        } else {
            if (lastViewTime < recallTime) {
                setLabel("召回");
                labelType = ViolationTabLabelType.recall;
            } else {
                // This may set labelType to new_violation when the stored count is above zero; the
                // check below then skips the stored reminder.
                setNewViolationCount(PreferenceUtils.getInt(PrefKeys.buildKey(getViolationCountKey()), 0));
                if(labelType != ViolationTabLabelType.new_violation && labelType != ViolationTabLabelType.new_function && labelType != ViolationTabLabelType.recall) {
                    String remindContent = PreferenceUtils.getString(keyLastRemindContent);
                    if (StringUtils2.isNotEmpty(remindContent)) {
                        labelType = ViolationTabLabelType.reminder;
                        setLabel(remindContent);
                    }
                }
            }
        }
        // Registration needs the label state above to be ready, because the handlers read and
        // change it.
        EventBus.getDefault().register(this);
    }

    /**
     * Clears the reminder, new-feature and recall labels. A new-violation label stays, since only
     * a count of zero removes it.
     */
    public void dismissLabel() {
        if(labelType == ViolationTabLabelType.new_function) {
            PreferenceUtils.putBoolean(keyNewFunction, false);
        }

        // 隐藏提醒类信息
        if(labelType == ViolationTabLabelType.reminder || labelType == ViolationTabLabelType.new_function || labelType == ViolationTabLabelType.recall) {
            // The stored reminder text is cleared for all three label types, so it does not come
            // back after a restart.
            PreferenceUtils.putString(keyLastRemindContent, "");
            setLabel("");
            labelType = ViolationTabLabelType.none;
        }
    }

    public void setLastViewTime(int time) {
        lastViewTime = time;
        PreferenceUtils.putInt(getLastViewTimeKey(), lastViewTime);
    }

    public void updateRecallTime(int newRecallTime) {
        DebugLog.log("violation_time", "召回时间：" + newRecallTime);

        // The stored recall time only moves forward, so an older or equal time leaves it
        // unchanged.
        if (newRecallTime > recallTime) {
            recallTime = newRecallTime;
            PreferenceUtils.putInt(getRecallTimeKey(), recallTime);
        }

        // While the new-feature label shows, or while this tab is the current one, no refresh is
        // posted and no recall label is set.
        if(labelType != ViolationTabLabelType.new_function && MainTabManager.getCurrentTab() != this) {
            EventBus.getDefault().post(new ViolationRefreshEvent());

            if (newRecallTime > lastViewTime) {
                setLabel("召回");
                labelType = ViolationTabLabelType.recall;
            }
        }
    }

    /**
     * Example: with stored times 100 and 100, a call with 200 and 300 stores both new times and
     * picks the insurance text, since insurance is checked first. The remind time is then 300, so
     * the label appears if the last view time is below 300.
     */
    public void updateReminderTimes(int newInsuranceTime, int newInspectionTime) {
        DebugLog.log("violation_time", "保险时间：" + newInsuranceTime);
        DebugLog.log("violation_time", "年检时间：" + newInspectionTime);

        String remindContent = null;
        if (newInsuranceTime > this.insuranceTime) {
            remindContent = "保险";
            insuranceTime = newInsuranceTime;
            PreferenceUtils.putInt(getInsuranceTimeKey(), insuranceTime);
        }

        if (newInspectionTime > this.inspectionTime) {
            if (remindContent == null) {
                remindContent = "年检";
            }
            inspectionTime = newInspectionTime;
            PreferenceUtils.putInt(getInspectionTimeKey(), inspectionTime);
        }

        // A reminder never replaces a new-violation, new-feature or recall label, but the new
        // times above are stored anyway.
        if(labelType != ViolationTabLabelType.new_violation && labelType != ViolationTabLabelType.new_function && labelType != ViolationTabLabelType.recall) {
            int remindTime = Math.max(insuranceTime, inspectionTime);
            if (StringUtils2.isNotEmpty(remindContent) && MainTabManager.getCurrentTab() != this) {
                EventBus.getDefault().post(new ViolationRefreshEvent());

                if (remindTime > lastViewTime) {
                    PreferenceUtils.putString(keyLastRemindContent, remindContent);
                    setLabel(remindContent);
                    labelType = ViolationTabLabelType.reminder;
                }
            }
        }
    }

    public void setNewViolationCount(int newViolationCount) {
        // Example: a count of 3 while no label shows sets the label to "3". A later count of 0
        // clears that label and the stored reminder text. The new-feature and recall labels skip
        // this block.
        if(labelType != ViolationTabLabelType.new_function && labelType != ViolationTabLabelType.recall) {
            if (newViolationCount > 0) {
                // A repeated, unchanged count does not set the label again.
                if (newViolationCount != this.newViolationCount || labelType != ViolationTabLabelType.new_violation) {
                    setLabel("" + newViolationCount);
                    labelType = ViolationTabLabelType.new_violation;
                }
            } else {
                if (labelType == ViolationTabLabelType.new_violation) {
                    labelType = ViolationTabLabelType.none;
                    PreferenceUtils.putString(keyLastRemindContent, "");
                    setLabel("");
                }
            }
        }
        if(newViolationCount != this.newViolationCount) {
            this.newViolationCount = newViolationCount;
            PreferenceUtils.putInt(PrefKeys.buildKey(getViolationCountKey()), newViolationCount);
        }
    }

    @Override
    public void applyTabInfo(TabInfo tabInfo, boolean animated) {
        // A null TabInfo is replaced with a new one so the label text can still be passed on as
        // the tip.
        if (labelType != ViolationTabLabelType.none) {
            if (tabInfo == null) {
                tabInfo = new TabInfo();
            }
            tabInfo.setTip(getLabel());
        }
        super.applyTabInfo(tabInfo, animated);
    }

    @Override
    public void onRelease() {
        super.onRelease();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onViolationReaded(ViolationReadedEvent event) {
        int violationCount = 0;
        List<Vehicle> vehicleList = VehicleRepository.getInstance().getVehicles();
        if (vehicleList != null && !vehicleList.isEmpty()) {
            for (Vehicle vehicle : vehicleList) {
                if (VehicleRepository.getInstance().isViolationEnabled(vehicle)) {
                    violationCount += vehicle.getNew_violation_count();
                }
            }
        }
        setNewViolationCount(violationCount);
    }

    @Subscribe
    public void onUserChanged(UserChangedEvent event) {
        loadSavedTimes();
        setNewViolationCount(PreferenceUtils.getInt(PrefKeys.buildKey(getViolationCountKey()), 0));
    }

    /**
     * Combines a string resource with the user id; callers pass the result through
     * PrefKeys.buildKey.
     */
    private String getViolationCountKey() {
        return context.getResources().getString(R.string.flag_main_page_tab_violation_count) + "_" + UserRepository.getInstance().getUserId();
    }

    /**
     * Each value defaults to 0 when nothing is stored for the current user.
     */
    private void loadSavedTimes() {
        insuranceTime = PreferenceUtils.getInt(getInsuranceTimeKey(), 0);
        inspectionTime = PreferenceUtils.getInt(getInspectionTimeKey(), 0);
        recallTime = PreferenceUtils.getInt(getRecallTimeKey(), 0);
        lastViewTime = PreferenceUtils.getInt(getLastViewTimeKey(), 0);
    }

    private String getInsuranceTimeKey() {
        return PrefKeys.buildKey("key_insurance_reminder_update_time" + UserRepository.getInstance().getUserId());
    }

    private String getInspectionTimeKey() {
        return PrefKeys.buildKey("key_inspection_reminder_update_time" + UserRepository.getInstance().getUserId());
    }

    private String getRecallTimeKey() {
        return PrefKeys.buildKey("key_recall_reminder_update_time" + UserRepository.getInstance().getUserId());
    }

    private String getLastViewTimeKey() {
        return PrefKeys.buildKey("key_tab_last_view_time_" + UserRepository.getInstance().getUserId());
    }
}
