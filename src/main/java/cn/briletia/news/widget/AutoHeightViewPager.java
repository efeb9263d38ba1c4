/*
 * Makes a ViewPager whose height follows its first child whenever the parent does not fix that
 * height exactly. Measuring runs in three steps: the normal pager pass, a pass on child 0 with the
 * pager's own specs, then a second pager pass with an exact height chosen by
 * resolveMeasuredHeight.
 */
package cn.briletia.news.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class AutoHeightViewPager extends ViewPager {

    public AutoHeightViewPager(@NonNull Context context) {
        super(context);
    }

    public AutoHeightViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs first so the pager has measured itself and its pages before the
        // first child's size is read.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        View child = getChildAt(0);
        if (child != null) {
            // The child gets the pager's own specs, so under AT_MOST or UNSPECIFIED it reports its
            // natural height.
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // 处理高度问题
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(resolveMeasuredHeight(heightMeasureSpec, child), MeasureSpec.EXACTLY));
    }

    /**
     * EXACTLY keeps the given size; otherwise the child's height is used, clamped under AT_MOST,
     * e.g. child 800 with limit 600 gives 600; with no child the height is 0.
     */
    private int resolveMeasuredHeight(int measureSpec, View child) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        } else {
            int height = child != null ? child.getMeasuredHeight() : 0;
            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(height, size);
            }
            return height;
        }
    }
}
