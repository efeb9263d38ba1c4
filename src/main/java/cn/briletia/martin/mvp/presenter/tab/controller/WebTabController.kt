/*
 * Controls a tab whose page is a WebViewFragment: tab info sets the url, that url goes to the
 * fragment when one is attached, and back presses and refresh-on-show are passed to that fragment.
 */
package cn.briletia.martin.mvp.presenter.tab.controller

import androidx.fragment.app.Fragment
import cn.briletia.martin.R
import cn.briletia.martin.activity.web.WebViewFragment
import cn.briletia.martin.model.beans.main.TabInfo

class WebTabController(tabId: Int, type: BaseTabController.TabType) : BaseTabController(tabId, type) {

    private var url = "https://link.example/3ei"

    init {
        setFragmentClass(WebViewFragment::class.java)
        setTabIndex(13)
    }

    override fun resetTab() {
        super.resetTab()
        adjustGifLayout()
    }

    override fun setFragment(fragment: Fragment?) {
        super.setFragment(fragment)
        // The url is pushed only here, so a fragment attached before applyTabInfo keeps the
        // earlier url.
        if (fragment is WebViewFragment) {
            fragment.setUrl2(url)
        }
    }

    override fun applyTabInfo(info: TabInfo?, onlyWifi: Boolean) {
        super.applyTabInfo(info, onlyWifi)
        info?.let {
            // A missing jump_url is stored as an empty string rather than keeping the previous
            // url.
            url = it.jump_url ?: ""
            flagText.setFlagName("web_tab_controller_title_flag_name_" + info.title)
        }
    }

    /**
     * Yields the web fragment's back-press result, or false when the fragment is not a
     * WebViewFragment.
     */
    override fun isSatisfied(): Boolean = if (fragment is WebViewFragment) {
        (fragment as WebViewFragment).handleBackPressed()
    } else {
        false
    }

    override fun initDefaults() {
        defaultTitle = "黑爵卡"
        iconResId = R.drawable.tab_icon_gif
        textColorResId = R.color.main_green
    }

    override fun onTabShown() {
        super.onTabShown()
        if (bundle?.getBoolean("extra_need_refresh", false) == true
            && fragment is WebViewFragment) {
            // the arguments take the link's page (extra_url) that the tab was shown with
            (fragment as WebViewFragment).arguments?.putAll(bundle)
            (fragment as WebViewFragment).loadUrl()
        }
    }

    companion object
}
