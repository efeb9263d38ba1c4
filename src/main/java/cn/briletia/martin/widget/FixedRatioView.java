/*
 * View that derives its free dimension from the one its parent fixes exactly, using ratio as
 * height over width.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class FixedRatioView extends View {

    /**
     * Last exact width seen below the size bound; it persists across passes and is 0 until one
     * arrives.
     */
    private int exactWidth = 0;
    private int exactHeight = 0;

    protected float ratio = 0.5f;

    public FixedRatioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attributeSet){

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int heiMode;
        int widMode = MeasureSpec.getMode(widthMeasureSpec);
        int widSize = MeasureSpec.getSize(widthMeasureSpec);
        int heiSize = MeasureSpec.getSize(heightMeasureSpec);
        heiMode = MeasureSpec.getMode(heightMeasureSpec);
        // Exact sizes at or above this bound are not recorded, and the previously recorded value
        // is used instead.
        if (widMode == MeasureSpec.EXACTLY && widSize < 67108864) {
            exactWidth = widSize;
        }
        if (heiMode == MeasureSpec.EXACTLY && heiSize < 67108864) {
            exactHeight = heiSize;
        }

        // Width exact, height free: height is width × ratio, so 400 px and 0.5 give 200, capped by
        // an AT_MOST size such as 150. The opposite case divides, so an exact height of 200 gives
        // width 400.
        if (widMode == MeasureSpec.EXACTLY && heiMode != MeasureSpec.EXACTLY) {
            int height = (int) (exactWidth * ratio);
            if (heiMode == MeasureSpec.AT_MOST) {
                heiSize = Math.min(heiSize, height);
            } else if (heiMode == MeasureSpec.UNSPECIFIED) {
                heiSize = height;
            }
        } else if (heiMode == MeasureSpec.EXACTLY && widMode != MeasureSpec.EXACTLY) {
            int width = (int) (exactHeight / ratio);
            if (widMode == MeasureSpec.AT_MOST) {
                widSize = Math.min(widSize, width);
            } else if (widMode == MeasureSpec.UNSPECIFIED) {
                widSize = width;
            }
        }

        // The size set by super is overwritten; when both specs are exact or neither is, the raw
        // spec sizes are used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(widSize, heiSize);
    }

    public FixedRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FixedRatioView(Context context) {
        super(context);
        initAttributes(context, null);
    }
}
