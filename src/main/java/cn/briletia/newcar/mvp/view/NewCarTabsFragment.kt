/*
 * Builds a screen of tabs over a swipeable pager. After the layout is inflated, the tab strip is
 * linked to the pager. setFragments then fills the pager with a given list of fragments and opens
 * one of them. The views are lateinit and only assigned in onViewInflated, so setFragments must
 * run after inflation.
 */
package cn.briletia.newcar.mvp.view

import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import com.google.android.material.tabs.TabLayout

class NewCarTabsFragment : BaseView() {
    private lateinit var mTabView: TabLayout
    private lateinit var mViewPager: ViewPager
    private lateinit var titleContainer: View

    override fun onViewInflated() {
        super.onViewInflated()
        mTabView = findViewById(R.id.tl_tab_container)
        mViewPager = findViewById(R.id.view_pager)
        titleContainer = findViewById(R.id.title_container)
        // Linking here means the tabs follow whatever adapter setFragments installs later.
        mTabView.setupWithViewPager(mViewPager)
    }

    override fun getLayoutId() = R.layout.tab_layout_with_fragment

    fun setFragments(fm: FragmentManager, fragments: ArrayList<Fragment>, position: Int) {
        val adapter = TabPagerAdapter(fm, fragments)
        // Keeps every page alive: with 3 fragments the limit is 3, so swiping never destroys a
        // page.
        mViewPager.offscreenPageLimit = fragments.size
        mViewPager.adapter = adapter
        mViewPager.currentItem = position
    }

    @SuppressLint("WrongConstant")
    inner class TabPagerAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>)
        : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getItem(position: Int): Fragment {
            // Returns the supplied instance itself; an index outside the list throws.
            return fragments[position]
        }

        // Falls back to a default title when the fragment has no "title" argument
        override fun getPageTitle(position: Int): CharSequence {
            val args = fragments[position].arguments
            // Missing arguments and a missing or null "title" both give the same fallback label.
            return if (args == null) "新车" else args.getString("title") ?: "新车"
        }
    }

}
