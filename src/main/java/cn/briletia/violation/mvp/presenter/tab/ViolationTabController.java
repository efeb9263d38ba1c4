/*
 * Controller for the violation tab. It hosts ViolationQueryFragment and is always placed at index
 * 0, whatever index was passed in. It subscribes to EventBus when constructed and unsubscribes
 * only in hideTab. A ViolationSyncEvent sets the tab tip from ViolationTabDataHelper's label, and
 * a BooleanFlagEvent sets the flag shown on the title. Showing the tab clears that label, and
 * applyTabInfo adds a tip whenever a label is present.
 */
package cn.briletia.violation.mvp.presenter.tab;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.main.TabInfo;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.violation.model.event.violation.BooleanFlagEvent;
import cn.briletia.violation.model.event.violation.ViolationSyncEvent;
import cn.briletia.violation.mvp.presenter.tab.helper.ViolationTabDataHelper;
import cn.briletia.violation.mvp.presenter.violation.ViolationQueryFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ViolationTabController extends BaseTabController {

    public ViolationTabController(int tabIndex, TabType type) {
        super(tabIndex, type);
        setFragmentClass(ViolationQueryFragment.class);
        // Overrides the tabIndex given to the constructor, so this tab always sits at 0.
        setTabIndex(0);
        // Registered here and unregistered in hideTab, so a hidden controller stops receiving the
        // events below.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "";
        iconResId = R.drawable.tab_violation_icon;
    }

    public boolean isResettable() {
        return false;
    }

    @Override
    public void bindViews(View iconView, TextView titleView) {
        super.bindViews(iconView, titleView);
        // The flag name is set after super.bindViews, which runs first.
        flagText.setFlagName("violation_tab_controller_title_flag_name");
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        ViolationTabDataHelper.getInstance().clearLabel();
    }

    @Override
    public void hideTab() {
        super.hideTab();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void applyTabInfo(@Nullable TabInfo info, boolean animate) {
        // With a non-blank label, a null info is replaced by a new TabInfo so the tip can be set.
        // With a blank label, info is passed on as it came, even when null.
        if (!StringUtils.isBlank(ViolationTabDataHelper.getInstance().getLabelText())) {
            if (info == null) {
                info = new TabInfo();
            }
            info.setTip(getTipText());
        }
        super.applyTabInfo(info, animate);
    }

    @Subscribe
    public void onViolationTipChanged(ViolationSyncEvent event) {
        // The event carries nothing used here. The tip is always read from the helper's current
        // label.
        setTip(ViolationTabDataHelper.getInstance().getLabelText());
    }

    @Subscribe
    public void onViolationTabFlagUpdate(BooleanFlagEvent event) {
        // The title flag follows the boolean carried by the event.
        flagText.setFlagState(event.getFlag());
    }

}
