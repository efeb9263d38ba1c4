/*
 * A LinearLayoutManager whose smooth scrolls end with the target item centred in the RecyclerView.
 * smoothScrollToPosition builds a centring scroller on each call. That scroller borrows the
 * manager's scroll vector to learn which way to move while the target is still off screen, and it
 * uses a fixed speed per inch of travel.
 */
package cn.briletia.martin.widget.recyclerlayout;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context) {
        super(context);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //重写RecyclerView的smoothScrollToPosition方法，传入自定义的RecyclerView.SmoothScroller
    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // A fresh scroller is built on each call, and its target position is set before it starts.
        RecyclerView.SmoothScroller smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    /**
     * 自定义SmoothScroller
     */
    private class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the box centre minus the view centre and ignores snapPreference. For
            // example, a box of 0..1000 and a view of 100..300 give 500 - 200 = 300.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the outer manager, which gives the direction of the target relative to
            // the items currently laid out.
            return CenterLayoutManager.this.computeScrollVectorForPosition(targetPosition);
        }

        /**
         * 控制滚动速度
         * @param displayMetrics
         * @return
         */
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The result is 35 ms per inch. At 420 dpi that is 35 / 420, about 0.083 ms per pixel.
            return 35f / displayMetrics.densityDpi;
        }
    }
}
