/*
 * Draws the ring's arc as separate short arcs spaced evenly over the full angle, in place of
 * RingView's dashed arc. The dot count and sweep come from drv_dotCount and drv_dotSize. With
 * fewer than two dots, or no positive dot size, drawing is left to RingView.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.briletia.martin.R;

public class DottedRingView extends RingView {
    private int dotCount;
    private float dotSize;

    public DottedRingView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public DottedRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public DottedRingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes both values stay 0, so drawDashedArc always defers to RingView.
        if (attrs == null) {
            return;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DottedRingView, 0, 0);
        dotSize = a.getDimension(R.styleable.DottedRingView_drv_dotSize, 0);
        dotCount = a.getInt(R.styleable.DottedRingView_drv_dotCount, 0);
        a.recycle();
    }

    @Override
    protected void drawDashedArc(Canvas canvas, RectF ovalBound, Paint paint, float totalAngle, float startAngle) {
        if (dotCount <= 1 || dotSize <= 0) {
            super.drawDashedArc(canvas, ovalBound, paint, totalAngle, startAngle);
            return;
        }

        // The share of dots drawn follows startAngle over totalAngle. For example, 10 dots with
        // startAngle 180 and totalAngle 360 give (int)(10 * 180.5 / 360.05) = 5, and the result is
        // clamped to dotCount.
        int totalDots = (int) (dotCount * ((startAngle + 0.5f) / (totalAngle + 0.05f)));
        if (totalDots > dotCount) {
            totalDots = dotCount;
        }
        // dotSize is used as each dot's sweep angle. The gaps are sized so that all dotCount dots
        // fill totalAngle from angle 0: totalAngle 360, dotSize 10 and 10 dots leave (360 - 100) /
        // 9 ≈ 28.9 between dots.
        float dotSpace = (totalAngle - dotSize * dotCount) / (dotCount - 1);
        float curAngle = 0f;
        for (int i = 0; i < totalDots; i += 1) {
            canvas.drawArc(ovalBound, curAngle, dotSize, false, paint);
            curAngle += dotSize + dotSpace;
        }
    }
}
