/*
 * Supplies the news tab layout and lets the presenter make its back button visible.
 */
package cn.briletia.news.mvp.view

import android.view.View
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView

class NewsView : BaseView() {
    override fun getLayoutId() = R.layout.fragment_news_tab

    fun showBackButton() {
        findViewById<View>(R.id.btn_back).visibility = View.VISIBLE
    }
}
