/*
 * Measures an image view so that, when adjustViewBounds is on, a drawable is set and the device
 * runs API 17 or lower, one exact dimension fixes the other through the drawable's intrinsic
 * aspect ratio. setAdjustViewBounds mirrors the flag into a private field because onMeasure reads
 * it. hasPressDelayingParent decides whether the computed size is clamped to the spec sizes. Every
 * other case falls through to the superclass measurement.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

public class AdjustableImageView extends CoordinateImageView {

    /**
     * Copy of the last value passed to setAdjustViewBounds, read by onMeasure; it stays false
     * until that setter is called.
     */
    private boolean adjustViewBounds;

    public AdjustableImageView(Context context) {
        super(context);
    }

    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Walks up the parent chain while each parent is a ViewGroup and returns true at the first one
     * whose shouldDelayChildPressedState() is true, otherwise false.
     */
    private boolean hasPressDelayingParent(){
        ViewParent parent = getParent();
        while (parent != null && parent instanceof ViewGroup) {
            if (((ViewGroup) parent).shouldDelayChildPressedState()) {
                return true;
            }
            parent = parent.getParent();
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = this.getDrawable();
        int sdkVersion = Build.VERSION.SDK_INT;
        // Only consider adjustViewBounds if we have any drawable.
        // The manual measuring below is only applied up to API 17.
        if (d != null && adjustViewBounds && sdkVersion <= 17) {
            int dw = d.getIntrinsicWidth();
            int dh = d.getIntrinsicHeight();

            int maxh = MeasureSpec.getSize(heightMeasureSpec);
            int maxw = MeasureSpec.getSize(widthMeasureSpec);

            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);

            if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
                int w;
                int h;

                // Keep the height constant
                h = maxh;
                // Width is scaled by the drawable's aspect ratio and integer division truncates: a
                // 200x100 drawable with an exact height of 50 gives w = 200 * 50 / 100 = 100.
                w = dw * h / dh;

                // If any parent delays the children's pressed state, use the computed size as it is.
                if(hasPressDelayingParent()){
                    setMeasuredDimension(w, h);
                } else {
                    // Clamps to the spec sizes; h already equals maxh, so only the width can
                    // shrink.
                    setMeasuredDimension(Math.min(w, maxw), Math.min(h, maxh));
                }
            } else if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
                int w;
                int h;

                // Keep the width constant
                w = maxw;
                // Mirror case: a 200x100 drawable with an exact width of 300 gives h = 100 * 300 /
                // 200 = 150.
                h = dh * w / dw;
                if(hasPressDelayingParent()){
                    setMeasuredDimension(w, h);
                } else {
                    setMeasuredDimension(Math.min(w, maxw), Math.min(h, maxh));
                }
            } else {
                // Both dimensions are exact, or neither is, so there is no ratio to apply.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // The field is stored before super is called, so any measure pass that follows sees the
        // new value.
        this.adjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }
}
