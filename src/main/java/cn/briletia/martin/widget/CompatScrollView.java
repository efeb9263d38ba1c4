/*
 * A ScrollView that leaves mostly horizontal drags to its children and reports near-motionless
 * taps as clicks. onInterceptTouchEvent records the down point and stops intercepting for the rest
 * of the gesture once a move is more horizontal than vertical. onTouchEvent tracks the largest
 * offset from its own down point and calls the stored click listener on release. Every event it
 * sees is still handed on to ScrollView's touch handling.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CompatScrollView extends BaseScrollView {
    public CompatScrollView(Context context) {
        super(context);
        init(context);
    }

    public CompatScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompatScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    }

    private void onClick() {
        if (this.onClickListener != null) this.onClickListener.onClick(this);
    }

    private float interceptDownX;
    private float interceptDownY;
    private float interceptTotalDy;
    private float interceptTotalDx;
    /**
     * Cleared by the first mostly horizontal move of a gesture and set again only on the next
     * ACTION_DOWN.
     */
    private boolean mayIntercept;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.interceptDownX = event.getX();
                this.interceptDownY = event.getY();
                this.interceptTotalDy = this.interceptTotalDx = 0;
                this.mayIntercept = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x, y;
                {
                    x = event.getX();
                    y = event.getY();
                    // Distances are measured from the down point, not from the previous event;
                    // e.g. down at (0,0) and a move to (30,10) give dx 30 and dy 10, so
                    // interception stops.
                    float dx = Math.abs(x - this.interceptDownX);
                    float dy = Math.abs(y - this.interceptDownY);
                    this.interceptTotalDx += dx;
                    this.interceptTotalDy += dy;

                    // A mostly horizontal move is left to the children
                    if (dy < dx) {
                        this.mayIntercept = false;
                    }
                    break;
                }
        }
        if (this.mayIntercept) {
            return super.onInterceptTouchEvent(event);
        }
        // Returning false without calling super keeps the rest of the gesture with the children.
        return false;
    }

    private float touchDownX;
    private float touchDownY;
    private float maxTouchDy;
    private float maxTouchDx;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x, y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchDownX = event.getX();
                this.touchDownY = event.getY();
                maxTouchDx = maxTouchDy = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                x = Math.abs(event.getX() - this.touchDownX);
                y = Math.abs(event.getY() - this.touchDownY);
                maxTouchDx = Math.max(maxTouchDx, x);
                maxTouchDy = Math.max(maxTouchDy, y);
                break;
            case MotionEvent.ACTION_UP:
                // A tap counts only if the finger never moved 10 pixels on either axis; e.g. a
                // largest offset of (8,3) clicks, while (12,0) does not.
                if (maxTouchDx < 10 && maxTouchDy < 10) {
                    this.onClick();
                }
                break;
        }
        // Every event still reaches ScrollView, so scrolling works alongside click detection.
        return super.onTouchEvent(event);
    }

    private View.OnClickListener onClickListener;
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }
}
