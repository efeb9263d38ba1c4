package com.gcssloop.widget;

import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Stand-in for pager-layoutmanager's PagerGridSnapHelper (com.gcssloop.widget, not served by any
 * registry): a fling or drag on a PagerGridLayoutManager ends on the start of a page.
 */
public class PagerGridSnapHelper extends SnapHelper {
    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            int page = manager.getPageOfPosition(manager.getPosition(targetView));
            int distance = page * manager.pageLength() - manager.getOffset();
            if (manager.canScrollHorizontally()) {
                out[0] = distance;
            } else {
                out[1] = distance;
            }
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int length = manager.pageLength();
        if (length <= 0) {
            return null;
        }
        int page = (manager.getOffset() + length / 2) / length;
        return manager.findViewByPosition(manager.getFirstPositionOfPage(page));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int length = manager.pageLength();
        if (length <= 0 || manager.getPageCount() == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.canScrollHorizontally() ? velocityX : velocityY;
        int page = manager.getOffset() / length;
        if (velocity > 0) {
            page++;
        }
        page = Math.max(0, Math.min(manager.getPageCount() - 1, page));
        return manager.getFirstPositionOfPage(page);
    }

    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        if (recyclerView == null || !(layoutManager instanceof PagerGridLayoutManager)) {
            return null;
        }
        return createPageScroller(recyclerView, (PagerGridLayoutManager) layoutManager);
    }

    /** a scroller that ends on the page of its target position, at PagerConfig's speed */
    static RecyclerView.SmoothScroller createPageScroller(final RecyclerView recyclerView, final PagerGridLayoutManager manager) {
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int distance = manager.getPageOfPosition(manager.getPosition(targetView)) * manager.pageLength() - manager.getOffset();
                int dx = manager.canScrollHorizontally() ? distance : 0;
                int dy = manager.canScrollHorizontally() ? 0 : distance;
                int time = calculateTimeForDeceleration(Math.abs(distance));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return PagerConfig.getMillisecondsPreInch() / displayMetrics.densityDpi;
            }
        };
    }
}
