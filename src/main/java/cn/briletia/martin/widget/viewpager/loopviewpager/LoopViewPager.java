package cn.briletia.martin.widget.viewpager.loopviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 可循环滑动的 ViewPager：setAdapter 的 Adapter 被 LoopPagerAdapter2 包装，对外的位置都是真实位置。
 * 可自动轮播（setAutoLoopEnabled），可设置翻页动画时长（setScrollDuration）。
 */
public class LoopViewPager extends ViewPager {
    private static final int DEFAULT_LOOP_INTERVAL = 3000;

    private LoopPagerAdapter2 loopAdapter;
    private boolean boundaryCaching;
    private OnPageChangeListener pageChangeListener;
    private boolean scrollingEnabled = true;
    private boolean autoLoopEnabled;
    private int loopInterval = DEFAULT_LOOP_INTERVAL;
    private boolean touching;
    private boolean attached;
    private boolean keyScrolling;

    private final Runnable loopRunnable = new Runnable() {
        @Override
        public void run() {
            if (!canAutoLoop()) return;
            if (!touching) {
                LoopViewPager.super.setCurrentItem(LoopViewPager.super.getCurrentItem() + 1, true);
            }
            postDelayed(this, loopInterval);
        }
    };

    private final OnPageChangeListener internalListener = new OnPageChangeListener() {
        private int lastRealPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (pageChangeListener == null || loopAdapter == null) return;
            int realPosition = loopAdapter.toRealPosition(position);
            // 从最后一页向补页（即第一页）滑动时不报告越界的偏移
            if (loopAdapter.isLooping() && position == loopAdapter.getCount() - 2 && positionOffset > 0) {
                pageChangeListener.onPageScrolled(realPosition, 0, 0);
                return;
            }
            pageChangeListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (loopAdapter == null) return;
            int realPosition = loopAdapter.toRealPosition(position);
            if (realPosition != lastRealPosition) {
                lastRealPosition = realPosition;
                if (pageChangeListener != null) pageChangeListener.onPageSelected(realPosition);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null && state == SCROLL_STATE_IDLE) {
                jumpFromCorner();
            }
            if (pageChangeListener != null) pageChangeListener.onPageScrollStateChanged(state);
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.addOnPageChangeListener(internalListener);
    }

    /**
     * 停在首尾补页上时无动画地跳到对应的真实页
     */
    private void jumpFromCorner() {
        int position = super.getCurrentItem();
        if (loopAdapter.isCorner(position)) {
            super.setCurrentItem(loopAdapter.toVirtualPosition(loopAdapter.toRealPosition(position)), false);
        }
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter == null ? null : new LoopPagerAdapter2(adapter);
        if (loopAdapter != null) loopAdapter.setBoundaryCaching(boundaryCaching);
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) super.setCurrentItem(loopAdapter.toVirtualPosition(0), false);
        restartLoop();
    }

    /**
     * 返回调用者设置的 Adapter（不是包装的那一个）
     */
    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter == null ? null : loopAdapter.getRealAdapter();
    }

    /**
     * 包装后的 Adapter；数据变化后应调用它的 notifyDataSetChanged
     */
    public LoopPagerAdapter2 getLoopPagerAdapter() {
        return loopAdapter;
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
        if (loopAdapter != null) loopAdapter.setBoundaryCaching(flag);
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter == null ? 0 : loopAdapter.toRealPosition(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (loopAdapter == null || keyScrolling) {
            super.setCurrentItem(item, smoothScroll);
            return;
        }
        super.setCurrentItem(loopAdapter.toVirtualPosition(item), smoothScroll);
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean wasKeyScrolling = keyScrolling;
        keyScrolling = true;
        try {
            return super.executeKeyEvent(event);
        } finally {
            keyScrolling = wasKeyScrolling;
        }
    }

    /**
     * 翻到下一页，最后一页之后是第一页
     */
    public void scrollToNext() {
        if (loopAdapter == null || loopAdapter.getRealCount() <= 1) return;
        super.setCurrentItem(super.getCurrentItem() + 1, true);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setScrollingEnable(boolean scrollingEnabled) {
        this.scrollingEnabled = scrollingEnabled;
    }

    /**
     * 翻页动画的时长（毫秒）
     */
    public void setScrollDuration(int duration) {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            scrollerField.set(this, new FixedDurationScroller(getContext(),
                    (Interpolator) interpolatorField.get(null), duration));
        } catch (Exception e) {
            // 取不到 ViewPager 的私有字段时保持默认时长
        }
    }

    /**
     * 自动轮播的间隔（毫秒）
     */
    public void setLoopInterval(int interval) {
        this.loopInterval = interval > 0 ? interval : DEFAULT_LOOP_INTERVAL;
        restartLoop();
    }

    public void setAutoLoopEnabled(boolean enabled) {
        this.autoLoopEnabled = enabled;
        restartLoop();
    }

    public boolean isAutoLoopEnabled() {
        return autoLoopEnabled;
    }

    private boolean canAutoLoop() {
        return autoLoopEnabled && attached && loopAdapter != null && loopAdapter.getRealCount() > 1
                && getVisibility() == VISIBLE;
    }

    private void restartLoop() {
        removeCallbacks(loopRunnable);
        if (canAutoLoop()) postDelayed(loopRunnable, loopInterval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        removeCallbacks(loopRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(android.view.View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        restartLoop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    private static class FixedDurationScroller extends Scroller {
        private final int duration;

        FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
            super(context, interpolator);
            this.duration = duration;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }
    }
}
