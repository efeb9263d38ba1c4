/*
 * Configures a tab controller that shows NewsTabFragment at tab index 2, with a fixed title and
 * the toolbar_news_selector icon. Its isSatisfied check always returns false.
 */
package app.news.tab;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.news.mvp.presenter.NewsTabFragment;

public class OldNewsTabController extends BaseTabController {

    public OldNewsTabController(int defNaviToolTabIndex, TabType tabType) {
        super(defNaviToolTabIndex, tabType);
        setFragmentClass(NewsTabFragment.class);
        setTabIndex(2);
    }

    @Override
    protected void initDefaults() {
        defaultTitle = "老司机";
        iconResId = R.drawable.toolbar_news_selector;
    }

    @Override
    public boolean isSatisfied() {
        return false;
    }
}
