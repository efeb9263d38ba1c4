/*
 * Rotates short text tips in a two-view text switcher, sliding the next one in every four seconds,
 * and reports taps on the current tip. setTips resets the position to zero, shows the first tip
 * and schedules RotateTask on the handler. Each run advances index, wrapping to zero, and
 * schedules itself again. A new list or view destruction first removes pending runs, so one
 * rotation chain is active at a time. mCallBack must be set before the switcher is tapped.
 */
package cn.briletia.dianping.mvp.view.mainpage

import android.os.Handler
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextSwitcher
import android.widget.TextView
import cn.briletia.common.AppContext
import cn.briletia.dianping.R
import cn.briletia.dianping.model.DianPingTip
import cn.briletia.martin.mvp.view.base.BaseView

class DianPingMainNotifyView : BaseView() {

    private var tips: List<DianPingTip>? = null
    /**
     * Position of the tip currently shown; shared by RotateTask and the click handler, so a tap
     * reports the visible tip.
     */
    private var index: Int = 0

    /**
     * Handler() with no argument binds to the looper of the thread that creates this view.
     */
    val handler = Handler()
    private val rotateTask = RotateTask()

    private val mSwitcher: TextSwitcher by lazy {
        findViewById(
            R.id.marquee_text
        ) as TextSwitcher
    }

    override fun getLayoutId2(): Int = R.layout.view_dianping_main_notify

    override fun onViewInflated() {
        mSwitcher.setInAnimation(
            AppContext.getContext(),
            cn.briletia.dianping.R.anim.slide_in_from_bottom_dianping
        )
        mSwitcher.setOutAnimation(
            AppContext.getContext(),
            cn.briletia.core.R.anim.slide_out_to_top
        )
        // The switcher alternates between two text views
        repeat(2) {
            val view = createTextView()
            val layoutParams: FrameLayout.LayoutParams =
                FrameLayout.LayoutParams(-1, -2)
            mSwitcher.addView(view, it, layoutParams)
        }

        mSwitcher.setOnClickListener { mCallBack.onTipClick(this.tips?.get(index), index) }
    }

    private fun createTextView(): TextView {
        val view = TextView(this.rootView.context)
        view.gravity = Gravity.LEFT
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        view.setSingleLine()
        return view
    }

    override fun onDestroyView() {
        handler.removeCallbacks(rotateTask)
        super.onDestroyView()
    }

    fun setTips(tips: List<DianPingTip>?) {
        // Cancels any pending rotation before the list changes, so RotateTask never pairs the new
        // list with the old index.
        handler.removeCallbacks(rotateTask)

        this.tips = tips
        this.index = 0

        // Null or empty lists hide the view and schedule nothing, so RotateTask runs only while
        // there is at least one tip.
        if (tips == null || tips.isNullOrEmpty()) {
            rootView.visibility = View.GONE
        } else {
            mSwitcher.setText(tips.getOrNull(0)?.txt)
            handler.postDelayed(rotateTask, 4000)
            rootView.visibility = View.VISIBLE
        }
    }

    lateinit var mCallBack: OnTipClickListener

    interface OnTipClickListener {
        fun onTipClick(tip: DianPingTip?, position: Int)
    }

    // Shows the next tip and schedules itself again
    inner class RotateTask : Runnable {
        override fun run() {
            index++
            if (index >= (tips?.size ?: 0)) index = 0
            mSwitcher.setText(tips?.get(index)?.txt)
            handler.postDelayed(rotateTask, 4000)
        }
    }
}
