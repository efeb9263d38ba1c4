/*
 * Records where the last touch went down and where the last touch was lifted, in view-local pixels
 * truncated to int. Every event is still passed on to the image view's normal handling.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 记录在ImageView上按下和抬起时的点的坐标
 */
public class CoordinateImageView extends AppCompatImageView {

    /**
     * Starting value, held until the first matching down or up event arrives.
     */
    private int downX = -999;
    private int downY = -999;
    private int upX = -999;
    private int upY = -999;

    public CoordinateImageView(Context context) {
        super(context);
    }

    /**
     * Returns a new Point on each call. After a new down, getUpPoint still reports the previous
     * gesture until that touch is lifted.
     */
    public Point getDownPoint(){
        return new Point(downX, downY);
    }

    public Point getUpPoint() {
        return new Point(upX, upY);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //获得按下点的坐标
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_UP:
                upX = (int) event.getX();
                upY = (int) event.getY();
                break;
        }
        return super.onTouchEvent(event);
    }

    public CoordinateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
