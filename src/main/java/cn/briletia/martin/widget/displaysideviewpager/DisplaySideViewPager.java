/*
 * Keeps a pager's gestures away from an enclosing PullRefreshLayout while it handles a swipe, and
 * hands vertical gestures back to it. dispatchTouchEvent toggles the refresh layout's touch
 * processing on DOWN, the first MOVE, and UP or CANCEL. onInterceptTouchEvent finds that layout
 * lazily and declines to intercept on page 1 unless the gesture began near the left edge.
 * setCurrent scrolls smoothly once the view has been sized and otherwise defers to a pre-draw
 * listener; attach and size callbacks track the laidOut flag it reads.
 */
package cn.briletia.martin.widget.displaysideviewpager;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

public class DisplaySideViewPager extends RedefineViewPager {
    private static final String TAG = "DisplaySideViewPager";
    /**
     * 40dp converted to pixels, for example 120 px at density 3. It is the left-edge zone used by
     * onInterceptTouchEvent on page 1.
     */
    private final int edgeThreshold = (int) (40 * getResources().getDisplayMetrics().density);

    public DisplaySideViewPager(Context context) {
        super(context);
        initView();
    }

    public DisplaySideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // A hardware layer is used on API 11 and up; turning off child clipping lets pages draw
        // beyond their own bounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        setClipChildren(false);
    }

    private float downX, downY;
    private boolean hasMoved;
    private PullRefreshLayout refreshLayout;
    private float lastInterceptX;

    private void findRefreshLayout() {
        ViewParent parent = getParent();
        // Walks up the parent chain and keeps the first PullRefreshLayout ancestor. With none,
        // refreshLayout stays null and every call on it below is skipped.
        while (parent != null && !(parent instanceof PullRefreshLayout)) {
            parent = parent.getParent();
        }

        if (parent != null) {
            refreshLayout = (PullRefreshLayout) parent;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // This runs before super.dispatchTouchEvent, so the refresh layout is told about the
        // gesture before the pager intercepts or handles it.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // A new gesture first blocks the refresh layout from processing touches.
                // refreshLayout is null until an onInterceptTouchEvent call has looked it up.
                if (refreshLayout != null) {
                    refreshLayout.setIsForbidenProcessTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The end of a gesture lets the refresh layout process touches again and rearms
                // the first-move check.
                if (refreshLayout != null) {
                    refreshLayout.setIsForbidenProcessTouchEvent(false);
                }
                hasMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Only the first MOVE of a gesture is examined. If it travels more vertically than
                // horizontally, the refresh layout may process touches again: a DOWN at (100,100)
                // and a move to (105,130) give 5 < 30. hasMoved then stays true until UP or
                // CANCEL.
                if (!hasMoved) {
                    if (Math.abs(ev.getX() - downX) < Math.abs(ev.getY() - downY)) {
                        if (!hasMoved) {
                            if (refreshLayout != null) {
                                refreshLayout.setIsForbidenProcessTouchEvent(false);
                            }
                        } else {
                            if (refreshLayout != null) {
                                refreshLayout.setIsForbidenProcessTouchEvent(true);
                            }
                        }
                    }
                    hasMoved = true;
                }
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh attach marks the pager as not yet sized, so setCurrent defers until
        // onSizeChanged runs.
        laidOut = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshLayout == null) {
            findRefreshLayout();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastInterceptX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so the page-1 test below does not block the next gesture; the next DOWN
                // sets it again.
                lastInterceptX = 0;
                break;
        }
        // On page 1, a gesture whose DOWN x lies beyond edgeThreshold is not intercepted, so it
        // stays with the children. With a 120 px threshold, a DOWN at x=300 returns false for
        // every event of that gesture. A DOWN at or inside the edge goes to the normal pager
        // logic.
        if (getCurrentItem() == 1 && lastInterceptX > edgeThreshold) {
            return false;
        }

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    private boolean laidOut;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        laidOut = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    public void setCurrent(int i) {
        // Does nothing when page i is already current. Once sized, the pager scrolls there
        // smoothly; before that, it registers a PreDrawListener carrying this pager and i on the
        // view tree observer.
        if (getCurrentItem() == i) {
            return;
        }
        if (laidOut) {
            setCurrentItemInternal(i, true);
        } else {
            getViewTreeObserver().addOnPreDrawListener(new PreDrawListener(this, i));
        }
    }
}
