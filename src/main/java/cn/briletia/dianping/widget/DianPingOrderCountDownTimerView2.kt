/*
 * The same countdown view with a different layout. The base init block calls this override, which
 * must assign all three lateinit text views before resetDisplay writes to them.
 */
package cn.briletia.dianping.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import cn.briletia.martin.R

class DianPingOrderCountDownTimerView2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : DianPingOrderCountDownTimerView(context, attrs, defStyleAttr){
    override fun initViews() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.dianping_view_order_count_down2, this)
        mTvHours = rootView.findViewById(R.id.tv_hours)
        mTvMinutes = rootView.findViewById(R.id.tv_minutes)
        mTvSeconds = rootView.findViewById(R.id.tv_seconds)
        resetDisplay()
    }
}
