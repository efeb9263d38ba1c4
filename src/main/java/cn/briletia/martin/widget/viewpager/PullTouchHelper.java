/*
 * Coordinates a view that scrolls sideways with its nearest PullRefreshLayout ancestor by toggling
 * that layout's forbid-touch flag during each gesture. The owning view forwards every dispatched
 * event to handleTouchEvent. A down blocks the pull layout, the first clear move direction decides
 * whether it stays blocked, and an up or cancel releases it.
 */
package cn.briletia.martin.widget.viewpager;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

public class PullTouchHelper {
    private final View targetView;
    private PullRefreshLayout pullRefreshLayout;

    private float downX;
    private float downY;

    private boolean directionLocked = false;

    public PullTouchHelper(View targetView) {
        this.targetView = targetView;
    }

    /**
     * Walks up the parent chain. If no ancestor is a PullRefreshLayout, the field stays null.
     */
    private void findPullRefreshParent() {
        ViewParent parent = targetView.getParent();

        while (parent != null && !(parent instanceof PullRefreshLayout)) {
            parent = parent.getParent();
        }

        if (parent != null) {
            pullRefreshLayout = (PullRefreshLayout) parent;
        }
    }

    public void handleTouchEvent(MotionEvent ev) {
        // The search is retried on each event until it succeeds, because the view has no parent
        // yet while its owner's constructor runs.
        if (pullRefreshLayout == null) {
            findPullRefreshParent();
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.setIsForbidenProcessTouchEvent(true);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            // Up and cancel both end the gesture: the pull layout is released and the next gesture
            // can lock a direction again.
            case MotionEvent.ACTION_UP:
                if (pullRefreshLayout != null) {
                    pullRefreshLayout.setIsForbidenProcessTouchEvent(false);
                }
                directionLocked = false;
                break;

            case MotionEvent.ACTION_MOVE:
                float deltaX = ev.getX() - downX;
                float deltaY = ev.getY() - downY;

                // Lock the direction once: vertical moves let the pull layout handle touches
                float directionOffset = Math.abs(deltaX) - Math.abs(deltaY);
                // The direction locks only once the horizontal and vertical distances differ by
                // more than 5px. dx 10 and dy 3 give 7, horizontal, so the pull layout stays
                // blocked; dx 2 and dy 12 give -10, vertical, so it is released.
                if (!directionLocked && pullRefreshLayout != null && Math.abs(directionOffset) > 5) {
                    if (directionOffset < 0) {
                        pullRefreshLayout.setIsForbidenProcessTouchEvent(false);
                    } else {
                        pullRefreshLayout.setIsForbidenProcessTouchEvent(true);
                    }
                    directionLocked = true;
                }
                break;
        }
    }
}
