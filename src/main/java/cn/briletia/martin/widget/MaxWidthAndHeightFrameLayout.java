/*
 * Limits a FrameLayout to an optional maximum width and height, read from the mwahfl attributes or
 * set in code; -1 means no limit. onMeasure first measures normally. Only if a measured side
 * exceeds its limit does it measure again, with that side's spec turned into AT_MOST of the limit,
 * so the children are laid out inside the capped size. The setters ignore negative values and
 * request a new layout.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.briletia.martin.R;

/**
 * 这个FrameLayout可以设置最大的宽度和高度
 * 如果需要设置屏幕宽度的百分之的希望的宽度的话，
 * 自定义的view在通过代码设置view的宽度的时候，可以使用setMaxWidth
 */

public class MaxWidthAndHeightFrameLayout extends FrameLayout {

    private int maxWidth = -1;
    private int maxHeight = -1;

    public MaxWidthAndHeightFrameLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public MaxWidthAndHeightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public MaxWidthAndHeightFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthAndHeightFrameLayout, 0, 0);
            maxWidth = a.getDimensionPixelSize(R.styleable.MaxWidthAndHeightFrameLayout_mwahfl_maxWidth, -1);
            maxHeight = a.getDimensionPixelSize(R.styleable.MaxWidthAndHeightFrameLayout_mwahfl_maxHeight, -1);
            a.recycle();
        }
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpec = widthMeasureSpec;
        int hSpec = heightMeasureSpec;

        // For example, with maxWidth 300 and a first-pass width of 480, the width spec becomes
        // AT_MOST 300 while the height spec stays as the parent gave it.
        if (maxWidth >= 0 && getMeasuredWidth() > maxWidth)
            wSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);

        if (maxHeight >= 0 && getMeasuredHeight() > maxHeight)
            hSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

        // The second measure pass runs only when a limit was exceeded, so in the common case the
        // children are measured once.
        if (wSpec != widthMeasureSpec || hSpec != heightMeasureSpec)
            super.onMeasure(wSpec, hSpec);
    }

    public void setMaxHeight(int maxHeight) {
        // Negative values are dropped, so a limit once set cannot be cleared back to -1 through
        // this setter.
        if (maxHeight < 0) return;
        this.maxHeight = maxHeight;
        this.requestLayout();
    }

    public void setMaxWidth(int maxWidth) {
        if (maxWidth < 0) return;
        this.maxWidth = maxWidth;
        this.requestLayout();
    }
}
