/*
 * Fills the view with evenly spaced parallel lines, rotated about its center. init reads the
 * rotation in degrees, a stroke width defaulting to 1, a color defaulting to fully transparent,
 * and a spacing defaulting to 10. With no AttributeSet these fields stay zero and the paint keeps
 * its own defaults. onDraw moves the origin to the center, rotates, draws vertical lines across a
 * square large enough to cover the view at any angle, and then restores the canvas.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

public class LineView extends View {
    private float rotation;
    private float strokeWidth;
    private int color;
    private float spacing;

    private Paint paint;

    public LineView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public LineView(Context context, AttributeSet set) {
        super(context, set);
        init(context, set, 0);
    }

    public LineView(Context context, AttributeSet set, int style) {
        super(context, set, style);
        init(context, set, style);
    }

    private void init(Context context, AttributeSet set, int style) {
        paint = new Paint();
        paint.setAntiAlias(true);
        if (set == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(set,R.styleable.LineView, style, 0);
        rotation = typedArray.getFloat(R.styleable.LineView_rotation, 0);
        strokeWidth = typedArray.getDimension(R.styleable.LineView_stroke_width, 1);
        color = typedArray.getColor(R.styleable.LineView_color, 0x00000000);
        spacing = typedArray.getDimension(R.styleable.LineView_spacing, 10);

        typedArray.recycle();

        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        // max side × sin 45° × 2 equals max side × √2. For a 100×60 view that is about 141.4, so
        // lines spanning ±70.7 from the center reach every corner under any rotation.
        float len = (float)(Math.max(height, width) * Math.sin(Math.PI / 4) * 2);
        // save and restore bracket the translate and rotate, so later drawing is not affected by
        // them.
        canvas.save();
        canvas.translate(width / 2, height / 2);
        canvas.rotate(rotation);
        // A spacing of 0 or less would never advance i, so no lines are drawn then.
        for (float i = -len / 2; spacing > 0 && i < len / 2; i += spacing) {
            canvas.drawLine(i, -len / 2, i, len / 2, paint);
        }
        canvas.restore();
    }
}
