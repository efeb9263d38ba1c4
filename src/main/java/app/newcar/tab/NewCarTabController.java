package app.newcar.tab;

import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.newcar.mvp.presenter.NewCarMainFragment;
import cn.briletia.newcar.mvp.presenter.NewCarTabFragment;

/**
 * Tab controller for the new-car section; the tab shows NewCarTabFragment at tab index 9.
 */
public class NewCarTabController extends BaseTabController {

    public NewCarTabController(int tabId, TabType tabType) {
        super(tabId, tabType);
        setFragmentClass(NewCarTabFragment.class);
        setTabIndex(9);
    }

    @Override
    protected void initDefaults() {
        this.defaultTitle = "新车";
        this.iconResId = 2131231666;
    }

    @Override
    public boolean isSatisfied() {
        // Only a NewCarMainFragment can satisfy the tab; any other fragment, or none, yields
        // false.
        if (getFragment() instanceof NewCarMainFragment) {
            return ((NewCarMainFragment) getFragment()).isSeriesPanelVisible();
        }
        return false;
    }

}
