/*
 * ScrollView that hides the soft keyboard on small scroll steps that follow a touch, and reports
 * downward scrolling to a ScrollListener. onTouchEvent sets hasTouched, and each onScrollChanged
 * reads it and then clears it, so only scroll changes that come right after a touch event count as
 * touch-driven.
 */
package cn.briletia.newcar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ScrollView;

import cn.briletia.common.AppContext;

public class HideKeyBoardScrollView extends ScrollView {
    private ScrollListener scrollListener;
    private boolean hasTouched;

    public HideKeyBoardScrollView(Context context) {
        super(context);
    }

    public HideKeyBoardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HideKeyBoardScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null) {
            // The listener is told only when y grows, so it never sees scrolls back toward the
            // top.
            if (y > oldY) { // 往下拉
                scrollListener.onScrolled(x, y, oldX, oldY, hasTouched);
            }
        }
        int distance = Math.abs(oldY - y);
        // Example: going from oldY 300 to y 340 after a touch is a 40 px step and hides the
        // keyboard. A step starting from oldY 0, a step of 150 px or more, or a step with no touch
        // before it leaves the keyboard alone.
        if (oldY != 0 && distance < 150 && hasTouched) {// 不是在顶部
            InputMethodManager imm = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(getWindowToken(), 0);
            }
        }
        // Cleared on every call, so a later scroll change needs a new touch event to count.
        hasTouched = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        hasTouched = true;
        return super.onTouchEvent(ev);
    }

    /**
     * Lets callers mark or unmark the next scroll change as touch-driven.
     */
    public void setHasTouchScrollView(boolean hasTouched) {
        this.hasTouched = hasTouched;
    }

    public void setOnHideKeyBoardScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public interface ScrollListener {
        void onScrolled(int x, int y, int oldX, int oldY, boolean hasTouched);
    }

}
