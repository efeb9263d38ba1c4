/*
 * Drives the news tabs screen. onCreate builds the tab view and loads categories cached by the
 * article manager. onViewCreated binds that view into the layout, subscribes to the event bus and
 * resumes the current page. Intent events that name a tab switch to it, and refresh subscriptions
 * when that tab is named. Bus registration spans onViewCreated to onDestroyView, and the back
 * button appears only when "is_in_second_page" is true.
 */
package cn.briletia.news.mvp.presenter

import android.app.Activity
import android.os.Bundle
import android.view.View
import app.news.article.ArticleNewsManager
import cn.briletia.common.util.StringUtils
import cn.briletia.martin.R
import cn.briletia.martin.nav.IntentWrapper
import cn.briletia.martin.mvp.presenter.base.BaseFragmentPresenter
import cn.briletia.news.beans.OptionalType
import cn.briletia.news.mvp.view.NewsView
import cn.briletia.news.mvp.view.tabs.InformationTabsView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class NewsTabFragment : BaseFragmentPresenter<NewsView>() {
    private lateinit var mInformationView: InformationTabsView

    companion object {
    }

    private fun refreshClassify() {
        val classifyResponse = ArticleNewsManager.getInstance().classifyResponse
        // A null cached response passes null categories to the view.
        mInformationView.setClassifies(classifyResponse?.classify)
    }

    override fun createView(): NewsView? {
        return NewsView()
    }

    override fun isLazyLoad(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInformationView = InformationTabsView(activity as Activity)
        refreshClassify()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        mInformationView.setPagesUserVisible(hidden)
    }

    override fun onViewClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> {
                activity?.finish()
            }
            else -> {
                super.onViewClick(v)
            }
        }
    }

    @Subscribe
    fun onNewIntent(event: IntentWrapper) {
        val type = event.intent.getStringExtra("extra_information_tab_identifier")
        if (StringUtils.isNotBlank(type)) {
            // Switches only when the named tab is not already showing.
            if (!mInformationView.isCurrent(type)) {
                mInformationView.selectTabByName(type)
            }
            // The comparison ignores case and runs even when no switch happened, so naming the
            // current subscribe tab still refreshes it.
            if (OptionalType.SUBSCRIBE.value.equals(type, true)) {
                mInformationView.refreshSubscribe()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        mInformationView.bindRootViewById(
            R.id.information_tabs_view,
            viewIns.getRootView()
        )
        mInformationView.resumeCurrent()

        // Absent arguments count as false.
        val isSecondPage = arguments?.getBoolean("is_in_second_page", false) == true
        if (isSecondPage) {
            viewIns.showBackButton()
            viewIns.setClickListeners(this, R.id.btn_back)
        }
    }
}
