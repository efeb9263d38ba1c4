/*
 * Describes a tab backed by DianPingMainPageFragment. init sets the fragment class and index 12,
 * and initDefaults sets the title and icon. Both isSatisfied and isCustomLayout return false in
 * every case.
 */
package app.dianping.order

import cn.briletia.dianping.mvp.presenter.DianPingMainPageFragment
import cn.briletia.martin.R
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController

class DianPingTabController(tabId: Int, tabType: BaseTabController.TabType) : BaseTabController(tabId, tabType) {
    init {
        fragmentClass = DianPingMainPageFragment::class.java
        setTabIndex(12)
    }

    override fun initDefaults() {
        defaultTitle = "养护门店"
        iconResId = R.drawable.tab_icon_dianping
    }

    override fun isSatisfied(): Boolean {
        return false
    }

    override fun isCustomLayout(): Boolean {
        return false
    }
}
