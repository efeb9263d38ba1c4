/*
 * Wraps the caller's adapter in a LoopPagerAdapter. Positions are reported outward as real indices
 * and converted to the wrapper's positions on the way in. The superclass only ever gets
 * internalListener from registerPageListener; a caller's listener is kept in pageChangeListener.
 * Touch scrolling can be switched off, and the boundary-caching flag is remembered so it also
 * applies to adapters set later.
 */
package cn.briletia.martin.widget.loopviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LoopViewPager extends PagerBase {
    private boolean boundaryCaching = false;
    /**
     * Registered with the superclass in each constructor; the overridden setOnPageChangeListener
     * stores callers' listeners in pageChangeListener instead of replacing it.
     */
    private OnPageChangeListener internalListener = new LoopPageChangeListener(this);
    OnPageChangeListener pageChangeListener;
    LoopPagerAdapter loopAdapter;
    private boolean scrollingEnabled = true;

    public LoopViewPager(Context context) {
        super(context);
        registerPageListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerPageListener();
    }

    private void registerPageListener() {
        super.setOnPageChangeListener(internalListener);
    }

    final boolean isAdapterEmpty() {
        // True both when no adapter has been set and when the wrapped adapter has no items.
        return (loopAdapter == null || loopAdapter.getRealCount() == 0);
    }

    @Override
    public void setCurrentItemInternal(int item, boolean smoothScroll) {
        // Converts a real index to the wrapper's position. setAdapter must have been called first,
        // because loopAdapter is used without a null check here.
        super.setCurrentItemInternal(loopAdapter.toVirtualPosition(item), smoothScroll);
    }

    public void scrollToNext() {
        // Works on the superclass's raw position and moves only while position + 1 stays below the
        // real count. For example, raw 2 with 4 real items moves to 3, and raw 3 does nothing.
        // With no adapter the count is 0, so it never moves.
        int currentPosition = super.getCurrentItem();
        int count = loopAdapter == null ? 0 : loopAdapter.getRealCount();
        if (currentPosition + 1 <= count - 1) {
            super.setCurrentItem(currentPosition + 1);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Returns the caller's own adapter, not the wrapper; this is null before setAdapter.
        return (loopAdapter != null) ? loopAdapter.getRealAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Maps the superclass position back to a real index, and reports 0 when no adapter is set.
        return (loopAdapter != null) ? loopAdapter.toRealPosition(super.getCurrentItem()) : 0;
    }

    public PagerAdapter getLoopPagerAdapter() {
        return loopAdapter;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollingEnabled)
            return false;
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call builds a new wrapper and reapplies the stored flag, so a setBoundaryCaching
        // call made before setAdapter still takes effect.
        loopAdapter = new LoopPagerAdapter(adapter);
        loopAdapter.setBoundaryCaching(boundaryCaching);
        super.setAdapter(loopAdapter);
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopAdapter != null) {
            loopAdapter.setBoundaryCaching(flag);
        }
    }

    @Override
    public void setCurrentItem(int item) {
        // Compares real positions, skips a move to the current page, and always scrolls smoothly
        // through the overridden setCurrentItemInternal.
        if (getCurrentItem() == item)
            return;
        setCurrentItemInternal(item, true);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setScrollingEnable(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }
}
