/*
 * Frame layout that paints a circle, centred in the view and filled with a vertical linear
 * gradient, beneath its background and children. readAttributes takes an optional radius and an
 * enable flag from the styled attributes. draw paints the circle only when the flag is on, and it
 * is on by default.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.briletia.martin.R;

public class GradientCircleLayout extends FrameLayout {
    private Paint paint;
    private boolean gradientEnabled;
    private int startColor, endColor;
    private float radius = 0;

    public GradientCircleLayout(Context context) {
        this(context, null);
    }

    public GradientCircleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientCircleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GradientCircleLayout, defStyleAttr, 0);
        readAttributes(array);
        array.recycle();
    }

    private void drawGradientCircle(Canvas canvas) {
        if (radius == 0) {
            // A zero radius becomes half the smaller side, e.g. 60 for a 200 by 120 view; the
            // value is stored, so later size changes keep it.
            radius = (getWidth() > getHeight() ? getHeight() : getWidth()) / 2;
        }
        // The gradient spans only the circle's height, e.g. 0 to 120 for radius 60 in a 120-high
        // view, and mirrors beyond that.
        float minY = getHeight() / 2 - radius;
        float maxY = getHeight() / 2 + radius;
        LinearGradient linearGradient = new LinearGradient(0, minY, 0, maxY,
                startColor, endColor, Shader.TileMode.MIRROR);
        paint.setShader(linearGradient);
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                radius,
                paint);
    }

    private void readAttributes(TypedArray array) {
        setWillNotDraw(false);
        // Attributes are read by their position in the styleable array rather than by generated
        // constant.
        radius = array.getDimension(1, 0);
        gradientEnabled = array.getBoolean(0, true);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (gradientEnabled) {
            drawGradientCircle(canvas);
        }
        super.draw(canvas);
    }
}
