/*
 * Draws a stroked, antialiased ring 3dp wide, centred in the view. Its radius is 90% of half the
 * smaller side, capped at maxRadius. The radius is recomputed on every draw, so the ring follows
 * size changes.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;

public class AutoFitRing extends View {

    /**
     * Starts as a dp value and is overwritten with its pixel equivalent in initPaint, so initPaint
     * must run exactly once per instance.
     */
    private float maxRadius = 44;
    private Paint paint;

    public AutoFitRing(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint(context);
    }

    public AutoFitRing(Context context, AttributeSet attrs) {
        super(context, attrs);

        initPaint(context);
    }

    public AutoFitRing(Context context) {
        super(context);

        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xa6cce8f2);
        paint.setStrokeWidth(ScreenUtils.dpToPx(context, 3));
        paint.setStyle(Paint.Style.STROKE);
        maxRadius = ScreenUtils.dpToPx(context, maxRadius);
    }

    @Override
    public void draw(Canvas canvas) {
        final float w = getWidth();
        final float h = getHeight();
        float minDimension = Math.min(w, h);
        // For a 100x60 px view this gives 0.9 * 60 / 2 = 27 px, kept unless maxRadius in pixels is
        // smaller.
        float fitRadius = Math.min(0.9f * minDimension / 2.0f, maxRadius);
        // Moves the origin to the centre so the arc bounds can be symmetric around zero.
        canvas.translate(w / 2.0f, h / 2.0f);
        canvas.drawArc(new RectF(-fitRadius, -fitRadius, fitRadius, fitRadius), 0, 360, false, paint);
    }
}
