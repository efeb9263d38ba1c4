/*
 * Backs a pager with exactly one page, titled with a fixed string. That page's inflated layout is
 * handed to the single AllDianPingView field before being added to the container. instantiateItem
 * returns the page view itself, which is why isViewFromObject compares by equality and destroyItem
 * removes the object as a View.
 */
package cn.briletia.dianping.mvp.adapter.dianping

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import cn.briletia.dianping.mvp.view.user.AllDianPingView

class DianPingPagerAdapter : PagerAdapter() {

    val dianPingView = AllDianPingView()

    override fun isViewFromObject(view: View, item: Any): Boolean {
        return view == item
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return "全部点评"
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    override fun getCount(): Int {
        return 1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        if (position == 0) {
            val all = LayoutInflater.from(container.context).inflate(R.layout.viewpager_all_dianping, container, false)
            dianPingView.setRootView(all)
            container.addView(all)
            return all
        }
        // With getCount at 1, only position 0 is ever requested, so this branch is not reached.
        return super.instantiateItem(container, position)
    }
}
