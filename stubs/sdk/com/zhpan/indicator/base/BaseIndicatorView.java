package com.zhpan.indicator.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.config.IndicatorConfig;

/**
 * Stand-in for ViewPagerIndicator's base view (JitPack only, not served). The banner pager tells it
 * the page count and the selected page; by default it draws one dot per page, the selected one in
 * the checked colour. Subclasses override onDraw for other looks.
 */
public class BaseIndicatorView extends View {
    private final IndicatorConfig config = new IndicatorConfig();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BaseIndicatorView(Context context) {
        this(context, null);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float radius = context.getResources().getDisplayMetrics().density * 3f;
        config.setSliderColor(0x8CFFFFFF, 0xFFFFFFFF);
        config.setSliderWidth(radius * 2, radius * 2);
        config.setSliderGap(radius * 2);
    }

    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    public int getCurrentPosition() {
        return config.getCurrentPosition();
    }

    public int getPageSize() {
        return config.getPageSize();
    }

    public void setPageSize(int pageSize) {
        config.setPageSize(pageSize);
        requestLayout();
        invalidate();
    }

    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        config.setSlideProgress(0f);
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        config.setSlideProgress(positionOffset);
    }

    /**
     * Called after the pager's data changes.
     */
    public void notifyDataChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getPageSize();
        float radius = Math.max(config.getNormalSliderWidth() / 2f, 1f);
        float gap = Math.max(config.getSliderGap(), radius);
        float cy = getHeight() / 2f;
        for (int i = 0; i < size; i++) {
            paint.setColor(i == getCurrentPosition() ? config.getCheckedSliderColor() : config.getNormalSliderColor());
            canvas.drawCircle(radius + i * (2 * radius + gap), cy, radius, paint);
        }
    }
}
