/*
 * Adds aspect-ratio sizing to an image view on API level 17 and below when adjustViewBounds is on
 * and a drawable is set. If exactly one dimension is fixed, the other is computed from the
 * drawable's intrinsic ratio. setAdjustViewBounds keeps a local copy of the flag for onMeasure.
 * isInScrollingContainer decides whether the computed size may exceed the space the parent offers.
 */
package cn.briletia.core.nebulae.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

public class AdjustableImageView  extends CoordinateImageView{

    private boolean mAdjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }
    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Walks up through ancestor ViewGroups and returns true if any of them delays child pressed
     * state, which is how scrolling containers such as ScrollView identify themselves.
     */
    public boolean isInScrollingContainer() {
        ViewParent p = getParent();
        while (p instanceof ViewGroup) {
            if (((ViewGroup) p).shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();
        final int version = Build.VERSION.SDK_INT;
        // Newer platforms, a missing drawable or a cleared flag all fall back to the parent's
        // measuring.
        if (d == null || !mAdjustViewBounds || version > 17 ) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        int intrinsicWidth = d.getIntrinsicWidth();
        int intrinsicHeight = d.getIntrinsicHeight();
        int heightSizeNew = MeasureSpec.getSize(heightMeasureSpec);
        int widthSizeNew = MeasureSpec.getSize(widthMeasureSpec);
        int heightModeNew = MeasureSpec.getMode(heightMeasureSpec);
        int widthModeNew = MeasureSpec.getMode(widthMeasureSpec);

        if (heightModeNew == MeasureSpec.EXACTLY && widthModeNew != MeasureSpec.EXACTLY) {

            // Example: an exact height of 300 with a 200x100 drawable gives a width of 600;
            // outside a scrolling container, a width spec of 400 clamps it to 400.
            int widthCalculate = heightSizeNew * intrinsicWidth / intrinsicHeight;
            if (isInScrollingContainer()) {
                setMeasuredDimension(widthCalculate , heightSizeNew);
            } else {
                setMeasuredDimension(Math.min(widthCalculate, widthSizeNew),
                        heightSizeNew);
            }
        } else if (widthModeNew == MeasureSpec.EXACTLY && heightModeNew != MeasureSpec.EXACTLY) {

            // Same ratio the other way: an exact width of 400 with a 200x100 drawable gives a
            // height of 200, clamped to the height spec only outside a scrolling container.
            int heightCalculate = intrinsicHeight * widthSizeNew / intrinsicWidth;
            if (isInScrollingContainer()) {
                setMeasuredDimension(widthSizeNew , heightCalculate);
            } else {
                setMeasuredDimension(widthSizeNew,
                        Math.min(heightCalculate, heightSizeNew));
            }
        } else {
            // When both or neither dimension is exact, there is no single side to derive, so the
            // parent measures.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

}
