/*
 * A countdown display that fills hour, minute and second text views from an Android CountDownTimer
 * ticking once a second. initViews runs from init, so a subclass can swap the layout.
 * startCountDown replaces any running timer, and mListener hears only the finish.
 */
package cn.briletia.dianping.widget

import android.content.Context
import android.graphics.Canvas
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import cn.briletia.martin.R

open class DianPingOrderCountDownTimerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    protected lateinit var mTvHours: TextView
    protected lateinit var mTvMinutes: TextView
    protected lateinit var mTvSeconds: TextView
    var mListener: TickFinishListener? = null

    init {
        initViews()
    }

    /**
     * Splits the time by integer division: 3,725,000 ms gives 1 h, 2 min and 5 s, shown as 01, 02,
     * 05. Leftover milliseconds are dropped, and hours are not wrapped at 24.
     */
    private fun showRemainingTime(millis: Long) {
        val hours = millis / (60 * 60 * 1000)
        val minutes = (millis - hours * (60 * 60 * 1000)) / (60 * 1000)
        val seconds = (millis - hours * (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000
        mTvHours.text = String.format("%02d", hours)
        mTvMinutes.text = String.format("%02d", minutes)
        mTvSeconds.text = String.format("%02d", seconds)
    }

    protected open fun initViews() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dianping_view_order_count_down, this)
        mTvHours = rootView.findViewById(R.id.tv_hours)
        mTvMinutes = rootView.findViewById(R.id.tv_minutes)
        mTvSeconds = rootView.findViewById(R.id.tv_seconds)
        resetDisplay()
    }

    fun resetDisplay() {
        mTvHours.text = String.format("%02d", 0)
        mTvMinutes.text = String.format("%02d", 0)
        mTvSeconds.text = String.format("%02d", 0)
        cancelCountDown()
    }

    /**
     * This initializer runs after the init block, so the cancelCountDown reached from initViews
     * reads the default null.
     */
    private var countDownTimer: CountDownTimer? = null

    fun startCountDown(millisInFuture: Long) {
        // Cancelling first keeps only one timer writing into these views.
        cancelCountDown()
        countDownTimer = object : CountDownTimer(millisInFuture, 1000) {
            // onFinish does not touch the digits; they keep the value from the last onTick.
            override fun onFinish() {
                if (mListener != null) mListener!!.onTickFinish()
            }

            override fun onTick(millisUntilFinished: Long) {
                showRemainingTime(millisUntilFinished)
            }
        }
        countDownTimer?.start()
    }

    /**
     * The field is not cleared, so a second call simply cancels the same timer again.
     */
    fun cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    interface TickFinishListener {
        fun onTickFinish()
    }
}
