package cn.briletia.martin.mvp.view

import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import cn.briletia.martin.R
import cn.briletia.martin.mvp.view.base.BaseView
import cn.briletia.martin.widget.userguideview.UserGuideView
import java.util.LinkedHashMap

class MainTabGuideFragment : BaseView() {
    private lateinit var mUserGuideView: UserGuideView
    lateinit var tabContainer: ViewGroup
    lateinit var tipContainer: ViewGroup
    private lateinit var mFragmentStub: View
    private val pendingHighlights = mutableListOf<Runnable>()

    override fun onViewInflated() {
        super.onViewInflated()
        tabContainer = findViewById2<ViewGroup>(R.id.main_tab_container)
        tipContainer = findViewById2<ViewGroup>(R.id.main_tab_tip_container)
        mFragmentStub = findViewById2(R.id.fragment_stub)
        mUserGuideView = findViewById2(R.id.ugv_guide_view)
    }

    override fun getLayoutId2(): Int {
        return R.layout.fragment_main_tab_guide
    }

    fun scheduleStubAdjust() {
        // Posting defers the read until the tab bar has been laid out; read earlier, its height
        // would still be zero and the stub would get no margin.
        tabContainer.post { adjustStubMargin() }
    }

    // Keeps the fragment stub above the tab bar once the tab bar has been laid out.
    private fun adjustStubMargin() {
        val bottomMargin = tabContainer.height
        val layoutParams = mFragmentStub.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.bottomMargin = bottomMargin
        // Reassigning the params asks for a new layout, so the new margin is applied.
        mFragmentStub.layoutParams = layoutParams
    }

    /**
     * Shows the user guide over the given views after a short delay.
     * Returns false when there is nothing to highlight.
     */
    fun showUserGuide(highlightViews: LinkedHashMap<View, Int>): Boolean {
        if (!highlightViews.isEmpty()) {
            val runnable = Runnable {
                mUserGuideView.setHighLightView(highlightViews)
            }
            // Kept so onDestroyView can remove it; every pending post is tracked.
            pendingHighlights.add(runnable)
            // Runs 800 ms later and keeps a reference to the caller's map, so later changes to it
            // show up.
            mUserGuideView.postDelayed(runnable, 800)
            return true
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops a pending highlight from firing once the view is gone.
        pendingHighlights.forEach { mUserGuideView.removeCallbacks(it) }
        pendingHighlights.clear()
    }
}
