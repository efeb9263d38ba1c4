package com.zhpan.bannerview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.zhpan.bannerview.config.BannerConfig;
import com.zhpan.bannerview.config.BannerController;
import com.zhpan.indicator.base.BaseIndicatorView;
import com.zhpan.indicator.config.IndicatorConfig;

import java.util.List;

/**
 * Stand-in for zhpanvip's BannerViewPager (JitPack only, not served): a ViewPager2 banner that can
 * loop and auto-play, with an optional indicator view that follows the selected page.
 * setAdapter and the options first, then create() (or create(list)), then refreshData(list).
 */
public class BannerViewPager<T> extends RelativeLayout {
    private final ViewPager2 viewPager;
    private final BannerController controller = new BannerController();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BaseBannerAdapter<T> adapter;
    private BaseIndicatorView indicatorView;
    private boolean looping;
    private int currentPosition;
    private int[] indicatorMargin;

    private final Runnable loopTask = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getListSize() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                handler.postDelayed(this, getInterval());
            }
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        controller.init(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                int real = adapter == null ? 0 : adapter.getRealPosition(position);
                currentPosition = real;
                if (indicatorView != null) {
                    indicatorView.onPageSelected(real);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // a finger on the banner pauses auto-play until it is released
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopLoop();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    startLoop();
                }
            }
        });
    }

    private BannerConfig getConfig() {
        return controller.getConfig();
    }

    private int getInterval() {
        int interval = getConfig().getInterval();
        return interval > 0 ? interval : 3000;
    }

    public BannerViewPager<T> setCanLoop(boolean canLoop) {
        getConfig().setCanLoop(canLoop);
        return this;
    }

    public BannerViewPager<T> setAutoPlay(boolean autoPlay) {
        getConfig().setAutoPlay(autoPlay);
        return this;
    }

    public BannerViewPager<T> setInterval(int interval) {
        getConfig().setInterval(interval);
        return this;
    }

    /** 0 centre, 2 start, 4 end: where the built-in indicator stands when none is set. */
    public BannerViewPager<T> setIndicatorGravity(int gravity) {
        getConfig().setIndicatorGravity(gravity);
        return this;
    }

    public BannerViewPager<T> setIndicatorSliderRadius(int radius) {
        getConfig().setIndicatorRadius(radius * 2, radius * 2);
        return this;
    }

    public BannerViewPager<T> setIndicatorStyle(int style) {
        getConfig().setIndicatorStyle(style);
        return this;
    }

    public BannerViewPager<T> setIndicatorSlideMode(int slideMode) {
        getConfig().setIndicatorSlideMode(slideMode);
        return this;
    }

    public BannerViewPager<T> setIndicatorMargin(int left, int top, int right, int bottom) {
        indicatorMargin = new int[]{left, top, right, bottom};
        return this;
    }

    public BannerViewPager<T> setIndicatorView(BaseIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    public void create() {
        create(null);
    }

    public void create(List<T> data) {
        if (adapter == null) {
            throw new NullPointerException("You must set adapter for BannerViewPager");
        }
        adapter.setCanLoop(getConfig().isCanLoop());
        viewPager.setAdapter(adapter);
        if (indicatorView == null) {
            addDefaultIndicator();
        }
        refreshData(data);
    }

    /**
     * Replaces the pages and shows the first one; auto-play restarts when it is on.
     */
    public void refreshData(List<T> data) {
        if (adapter == null) {
            return;
        }
        stopLoop();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
        int size = adapter.getListSize();
        int start = adapter.isLooping() ? adapter.getItemCount() / 2 - adapter.getItemCount() / 2 % size : 0;
        viewPager.setCurrentItem(start, false);
        currentPosition = 0;
        if (indicatorView != null) {
            indicatorView.setPageSize(size);
            indicatorView.onPageSelected(0);
        }
        startLoop();
    }

    /**
     * With no indicator view of the caller's, a dot indicator is laid over the bottom of the
     * banner, at the gravity and margins set, with the slider settings of the banner's config.
     */
    private void addDefaultIndicator() {
        BaseIndicatorView indicator = new BaseIndicatorView(getContext());
        IndicatorConfig from = getConfig().getIndicatorConfig();
        IndicatorConfig to = indicator.getIndicatorConfig();
        to.setIndicatorStyle(from.getIndicatorStyle());
        to.setSlideMode(from.getSlideMode());
        if (from.getNormalSliderWidth() > 0) {
            to.setSliderWidth(from.getNormalSliderWidth(), from.getCheckedSliderWidth());
        }
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        int gravity = getConfig().getIndicatorGravity();
        params.addRule(gravity == 2 ? ALIGN_PARENT_START : gravity == 4 ? ALIGN_PARENT_END : CENTER_HORIZONTAL);
        if (indicatorMargin != null) {
            params.setMargins(indicatorMargin[0], indicatorMargin[1], indicatorMargin[2], indicatorMargin[3]);
        }
        indicator.setVisibility(getConfig().getVisibility());
        addView(indicator, params);
        indicatorView = indicator;
    }

    public List<T> getData() {
        return adapter == null ? null : adapter.getData();
    }

    public int getCurrentItem() {
        return currentPosition;
    }

    public void startLoop() {
        if (!looping && getConfig().isAutoPlay() && adapter != null && adapter.getListSize() > 1) {
            looping = true;
            handler.postDelayed(loopTask, getInterval());
        }
    }

    public void stopLoop() {
        looping = false;
        handler.removeCallbacks(loopTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }
}
