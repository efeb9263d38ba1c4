package cn.briletia.martin.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 记录滑动状态的 ViewPager：{@link #getScrollState()} 不为 0 时页面正在拖动或惯性滑动。
 */
public class CustomViewPager extends ViewPager {
    private int scrollState = SCROLL_STATE_IDLE;

    public CustomViewPager(Context context) {
        super(context);
        init();
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                scrollState = state;
            }
        });
    }

    public int getScrollState() {
        return scrollState;
    }

    /**
     * 只关心页面选中的监听
     */
    public abstract static class PageSelectedListener extends SimpleOnPageChangeListener {
        @Override
        public abstract void onPageSelected(int position);
    }
}
