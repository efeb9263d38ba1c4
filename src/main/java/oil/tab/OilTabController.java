/*
 * Runs the oil tab: the hosted fragment class comes from OilTabFlagManager, and EventBus events
 * swap that fragment or toggle the tab's flag. The controller registers itself when built and
 * unregisters in hideTab. A ModelHolder event removes the current fragment and reselects the
 * current tab so it can be shown with the new class.
 */
package oil.tab;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import oil.status.OilTabFlagManager;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.oil.fragment.OilNotSupportFragment;
import cn.briletia.oil.model.a.BooleanFlag;
import cn.briletia.oil.model.a.ModelHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OilTabController extends BaseTabController {
    private FragmentManager fragmentManager;

    public OilTabController(int tabIndex, TabType tabType) {
        super(tabIndex, tabType);
        setFragmentClass(OilTabFlagManager.getInstance().getFragmentClass());
        // super stores the tabIndex argument first, and this line then fixes the index at 1,
        // overriding it.
        setTabIndex(1);

        EventBus.getDefault().register(this);
    }

    private void clearOilFragment() {
        // Removal needs setFragmentManager to have been called; without it the old fragment stays,
        // though the current tab is still reselected.
        if (getFragment() != null && getFragmentManager() != null) {
            // commitAllowingStateLoss lets this run after the activity has saved its state, at the
            // cost of the removal being lost on restore.
            getFragmentManager().beginTransaction().remove(getFragment()).commitAllowingStateLoss();
            setFragment(null);
        }

        BaseTabController controller = TabManager.getInstance().getCurrentTab();
        if (controller != null) TabManager.getInstance().selectTab(controller.getType(), null);
    }

    private FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    @Override
    public boolean isSatisfied() {
        if (getFragment() instanceof OilNotSupportFragment) {
            // Only the not-supported page can answer, and its goBack result is passed through;
            // every other fragment gives false.
            return ((OilNotSupportFragment) getFragment()).goBack();
        }
        return false;
    }

    @Override
    public void bindViews(View view, TextView textView) {
        super.bindViews(view, textView);
        flagText.setFlagName("oil_tab_controller_title_flag_name");
    }

    @Override
    public void hideTab() {
        super.hideTab();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onOilPageFragmentChanged(ModelHolder modelHolder) {
        setFragmentClass(OilTabFlagManager.getInstance().getFragmentClass());
        clearOilFragment();
    }

    @Subscribe
    public void onOilTabFlagUpdate(BooleanFlag booleanFlag) {
        flagText.setFlagState(booleanFlag.isEnabled());
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "加油";
        iconResId = R.drawable.icon_tab_oil;
        textColorResId = R.color.selector_tab_iconfont_color;

        flagText.setText("加油");
        flagText.setTextColor(AppContext.getContext().getResources().getColorStateList(textColorResId));
        gifIcon.setImageResource(iconResId);
    }

    @Override
    public void onTabShown() {
        super.onTabShown();
        // Showing the tab acknowledges the latest time. The manager then posts BooleanFlag false,
        // which onOilTabFlagUpdate uses to clear the flag.
        OilTabFlagManager.getInstance().clearFlag();
    }

}
