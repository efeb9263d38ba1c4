/*
 * Hosts the new-car tab screen: it builds one child fragment per tab configuration from
 * NewCarTabFactory and hands them, with a selected index, to the NewCarTabsFragment view once that
 * view is created. The search button opens CarSearchActivity and records a click event.
 */
package cn.briletia.newcar.mvp.presenter

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import cn.briletia.martin.R
import cn.briletia.martin.model.beans.NewCarTab
import cn.briletia.martin.mvp.presenter.base.BaseFragmentPresenter
import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys
import cn.briletia.martin.util.analytics.sensors.SensorsTracker
import cn.briletia.newcar.model.NewCarTabFactory
import cn.briletia.newcar.mvp.view.NewCarTabsFragment

class NewCarTabFragment : BaseFragmentPresenter<NewCarTabsFragment>() {

    private var viewCreated = false

    private val tabFragments = ArrayList<Fragment>()
    /**
     * The tab configuration is read once, when the presenter is constructed, and is reused each
     * time the view is rebuilt.
     */
    private var mTabConfing = NewCarTabFactory.getTabs()

    private fun trackElementClick(index: Int, element: String, remark: String) {
        SensorsTracker.create("appElementClick")
            .putString(AnalyticsEventKeys.Common.pageName, "新车-首页")
            .putString(AnalyticsEventKeys.Common.elementName, element)
            .putNumber(AnalyticsEventKeys.Common.contentPosition, index)
            .putString(AnalyticsEventKeys.Common.reMarks, remark)
            .send()
    }

    private fun openSearch() {
        startActivity(Intent(activity, CarSearchActivity::class.java))
        trackElementClick(1, "新车-首页-搜索图标", "")
    }

    override fun onViewClick(view: View?) {
        when (view?.id) {
            R.id.btn_search -> openSearch()
            else -> super.onViewClick(view)
        }
    }

    override fun createView(): NewCarTabsFragment {
        return NewCarTabsFragment()
    }

    override fun needImmersionBar(): Boolean {
        return true
    }

    // Only the first tab fragment is checked.
    fun isFirstTabReady(): Boolean {
        tabFragments.forEach {
            // The return inside forEach leaves isFirstTabReady itself; with no tabs the loop is
            // skipped and the method returns false.
            return when(it) {
                is NewCarMainFragment -> it.isSeriesPanelVisible()
                is NewCarNewEnergyFragment -> it.isContentShowing()
                else -> false
            }
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewCreated = true

        // Fragments from an earlier view are removed from the child manager before new ones are
        // created, so a recreated view does not keep stale children; fragments that were never
        // added are skipped.
        tabFragments.forEach {
            if (!it.isAdded) return@forEach
            childFragmentManager.beginTransaction().remove(it).commit()
        }
        tabFragments.clear()

        mTabConfing.forEach {
            tabFragments.add(
                NewCarTabFactory.getInstance().createFragment(
                    activity,
                    it
                )
            )
        }

        // 选中index，只选中最后一个设置了的tab，如果都没有设，则为0
        // 后面的配置覆盖前面的配置
        var selected: NewCarTab? = null
        // Walking backwards finds the last tab with isSelected == 1: for example, flags 0,1,1
        // select index 2, and with none set indexOf(null) gives -1, which becomes 0 below.
        val iterator = mTabConfing.listIterator(mTabConfing.size)
        while (iterator.hasPrevious()) {
            val tab = iterator.previous()
            if (tab.isSelected == 1) {
                selected = tab
                break
            }
        }
        val index = mTabConfing.indexOf(selected)

        viewIns.setFragments(
            childFragmentManager,
            tabFragments,
            if (index < 0) 0 else index
        )

        viewIns.setClickListeners(this, R.id.btn_search)
    }
}
