/*
 * An ImageView that remembers where the last touch went down and came up, in screen (raw)
 * coordinates and in its own coordinates, and returns them as CoordinateView points for ad click
 * reporting. It is open, so a subclass keeps the recording as long as it calls super.onTouchEvent.
 */
package cn.briletia.core.nebulae.widget

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView

import cn.briletia.core.nebulae.widget.cordinate.CoordinateView

open class CoordinateImageView : ImageView, CoordinateView {

    /**
     * These mirror ImageView's constructors; the two-argument one is the one layout inflation
     * uses.
     */
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle)

    /**
     * -999 means no touch has been recorded yet.
     */
    private var lastDownX = -999
    private var lastDownY = -999
    private var lastUpX = -999
    private var lastUpY = -999
    private var lastAdUpX = -999
    private var lastAdAUpY = -999
    private var lastAdDownX = -999
    private var lastAdDownY = -999

    /**
     * Each getter returns a new Point built from the current fields.
     */
    override fun getUpPoint(): Point = Point(lastUpX, lastUpY)

    override fun getDownPoint(): Point = Point(lastDownX, lastDownY)

    override fun getDownAdPoint(): Point = Point(lastAdDownX, lastAdDownY)

    override fun getUpAdPoint(): Point = Point(lastAdUpX, lastAdAUpY)

    /**
     * Only DOWN and UP update fields, with truncation toward zero. After a CANCEL, the up values
     * still belong to the previous gesture.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {

            MotionEvent.ACTION_DOWN -> {
                lastDownX = event.rawX.toInt()
                lastAdDownX = event.x.toInt()
                lastDownY = event.rawY.toInt()
                lastAdDownY = event.y.toInt()
            }
            MotionEvent.ACTION_UP -> {
                lastUpX = event.rawX.toInt()
                lastUpY = event.rawY.toInt()

                lastAdUpX = event.x.toInt()
                lastAdAUpY = event.y.toInt()
            }
        }
        // If ImageView declines the DOWN, as it does when not clickable, the UP never arrives and
        // the up points are not updated.
        return super.onTouchEvent(event)
    }
}
