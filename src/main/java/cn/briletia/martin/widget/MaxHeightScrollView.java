/*
 * Caps the height of a BaseScrollView at a pixel value taken from the mhsv_maxHeight attribute or
 * from setMaxHeight. While the cap is positive, every measure pass swaps the parent's height spec
 * for AT_MOST of the cap before BaseScrollView measures. Zero, the default, leaves measuring as it
 * is.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.briletia.martin.R;

public class MaxHeightScrollView extends BaseScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
        maxHeight = a.getDimensionPixelSize(R.styleable.MaxHeightScrollView_mhsv_maxHeight, 0);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's height spec, whatever its mode, is replaced. For example, with a cap of
            // 400 an EXACTLY 600 spec becomes AT_MOST 400.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }
}
