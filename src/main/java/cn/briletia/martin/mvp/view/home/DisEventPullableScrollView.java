/*
 * Lets children take over a drag once the content is scrolled to its bottom. onFinishInflate
 * stores the first child, and onScrollChanged uses its height to keep atBottom current. On a move
 * past the touch slop, onInterceptTouchEvent then declines to intercept.
 * requestDisallowInterceptTouchEvent records the child's request, and when the request is
 * released, dispatchTouchEvent turns the next event into a down. scrollTo runs only while
 * scrollAllowed is set; otherwise it drops that one call and sets the flag again.
 */
package cn.briletia.martin.mvp.view.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.briletia.martin.widget.pulltorefresh.pullableview.PullableScrollview;

public class DisEventPullableScrollView extends PullableScrollview {

    /**
     * Starts true and mirrors the latest requestDisallowInterceptTouchEvent argument; while false,
     * the next dispatched event is rewritten.
     */
    private boolean disallowIntercept = true;
    private float touchSlop;
    private float downX, downY;
    private View contentView;
    private boolean atBottom;
    private int bottomPadding;
    private int bottomBarHeight;
    private boolean scrollAllowed = true;

    public DisEventPullableScrollView(Context context) {
        super(context);
        init(context);
    }

    public DisEventPullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DisEventPullableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Minimum travel in pixels before a move counts as a drag, scaled for the screen density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // after a child released the intercept lock, restart the gesture as a fresh down event
        if (!disallowIntercept) {
            // Rewriting the action makes super.dispatchTouchEvent start a new gesture; resetting
            // the flag limits this to a single event.
            event.setAction(MotionEvent.ACTION_DOWN);
            disallowIntercept = true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // onScrollChanged reads this child's measured height to decide atBottom.
        contentView = getChildAt(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean disinterceptByChild;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                downX = ev.getX();
                downY = ev.getY();
                disinterceptByChild = false;
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                float scaleX = ev.getX(), scaleY = ev.getY();
                float disX = Math.abs(scaleX - downX), disY = Math.abs(scaleY - downY);
                // Straight-line distance from the down point, e.g. a move of 3 px across and 4 px
                // down gives 5.
                float distance = (float) Math.sqrt(disX * disX + disY * disY);
                // Example: with a slop of 8 and a 10 px drag while atBottom is true, the gesture
                // is left to the child.
                disinterceptByChild = distance > touchSlop && atBottom;
            }
            break;
            default:
                disinterceptByChild = false;
                break;
        }

        // When the child should get the gesture, super is not consulted at all.
        return !disinterceptByChild && super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Example: content height 2000, bottomPadding 0, view height 800, scrollY 1200 gives 2000
        // <= 2000, so atBottom is true.
        atBottom = contentView.getMeasuredHeight() - bottomPadding <= getScrollY() + getHeight();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public void scrollTo(int x, int y) {
        // A call made while scrollAllowed is false is dropped, and the flag is set again so the
        // next call scrolls.
        if (scrollAllowed) {
            super.scrollTo(x, y);
        } else {
            scrollAllowed = true;
        }
    }

    public void setBottomBarHeight(int bottomBarHeight) {
        this.bottomBarHeight = bottomBarHeight;
    }
}
