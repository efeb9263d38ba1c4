package app.newcar.tab;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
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
        this.iconResId = R.drawable.tab_new_car_icon;
    }

    @Override
    public boolean isSatisfied() {
        // The tab's NewCarTabFragment asks its first page (it closes an open brand drawer); no
        // fragment yields false.
        if (getFragment() instanceof NewCarTabFragment) {
            return ((NewCarTabFragment) getFragment()).isFirstTabReady();
        }
        return false;
    }

}
