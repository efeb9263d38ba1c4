/*
 * Image view that fills its whole area with a top-to-bottom linear gradient before the normal
 * drawing, so the background and image appear over it. setGradientColors stores the two end colors
 * and invalidates, and draw rebuilds the gradient for the current height on each pass.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.martin.R;

public class GradientBgImageView extends AppCompatImageView {
    private Paint paint;
    private int startColor, endColor;

    public GradientBgImageView(Context context) {
        this(context, null);
    }

    public GradientBgImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GradientBgImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(
                attrs, R.styleable.GradientCircleLayout, defStyleAttr, 0);
        initPaint(array);
        array.recycle();
    }

    private void drawGradient(Canvas canvas) {
        // A color value of 0 at either end skips the gradient, which is the state until
        // setGradientColors is called.
        if (startColor == 0 || endColor == 0) {
            return;
        }

        int y1 = 0, y2 = getHeight();
        LinearGradient linearGradient = new LinearGradient(0, y1, 0, y2,
                startColor, endColor, Shader.TileMode.MIRROR);
        paint.setShader(linearGradient);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }

    private void initPaint(TypedArray array) {
        // Clears the will-not-draw flag so the view's drawing runs.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void setGradientColors(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Painting first puts the gradient beneath everything super.draw paints.
        drawGradient(canvas);
        super.draw(canvas);
    }
}
