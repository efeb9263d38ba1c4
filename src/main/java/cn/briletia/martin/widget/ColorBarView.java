/*
 * Draws a horizontal pill-shaped progress bar. It first draws a background track across the full
 * content width in barColor, then draws a shorter bar on top with a left-to-right gradient from
 * startColor to endColor. readAttributes takes the colors from XML attributes. drawProgress
 * computes the filled length from the content width, the percent and the alpha factor.
 * drawRoundedBar draws each bar as two half-disc caps joined by a rectangle, in coordinates
 * shifted by the padding.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import cn.briletia.martin.R;

public class ColorBarView extends BaseProgressView {
    public ColorBarView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    private int startColor;
    private int endColor;
    private int barColor;
    private Paint paint;

    /**
     * Creates the shared fill paint on every constructor path. Without an attribute set, as from
     * the one-argument constructor, all three colors stay 0.
     */
    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorBarView, 0, 0);
        startColor = a.getColor(R.styleable.ColorBarView_cbv_startColor, 0);
        endColor = a.getColor(R.styleable.ColorBarView_cbv_endColor, 0);
        barColor = a.getColor(R.styleable.ColorBarView_cbv_barColor, 0);
        a.recycle();
    }

    /**
     * barWidth serves as both the bar height and the cap diameter. Example: barWidth 20 and length
     * 200 give a left cap over 0..20, length reduced to 180, a rectangle over 10..180 and a right
     * cap oval over 169.5..190. A length of 30 is reduced to 10 and then raised to 20, so even
     * zero progress draws a short pill.
     */
    private void drawRoundedBar(Canvas canvas, float barWidth, float length, Paint paint) {
        //draw left corner
        RectF leftCorner = new RectF(0, 0, barWidth, barWidth);
        // With fill style and useCenter false, a 180-degree sweep that starts at 90 degrees fills
        // the left half-disc.
        canvas.drawArc(leftCorner, 90, 180, false, this.paint);
        // draw rect in the middle
        length = length - barWidth;
        if (length <= barWidth) {
            length = barWidth;
        }
        RectF rect = new RectF(barWidth / 2, 0, length, barWidth);
        canvas.drawRect(rect, this.paint);
        // draw right corner
        RectF rightCorner = new RectF(length - barWidth / 2 - 0.5f, 0, length + barWidth / 2, barWidth);
        canvas.drawArc(rightCorner, 270, 180, false, this.paint);
    }

    @Override
    protected void drawProgress(Canvas canvas, float percent, float alpha) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // Get sizes
        float bWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float bHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Example: a content width of 200, percent 0.5 and alpha 0.8 give progress 100 and a drawn
        // length of 80.
        float progress = bWidth * percent;
        float animatedProgress = progress * alpha;
        // Create the gradient.
        Shader shader = new LinearGradient(0, 0, bWidth, 0, startColor, endColor, Shader.TileMode.MIRROR);
        canvas.save();
        paint.setStrokeWidth(bHeight);
        // draw background bar
        paint.setColor(barColor);
        drawRoundedBar(canvas, bHeight, bWidth, paint);
        // draw progress bar
        paint.setShader(shader);
        paint.setAlpha(255);
        drawRoundedBar(canvas, bHeight, animatedProgress, paint);
        // The shader would otherwise override setColor, so clearing it lets the next background
        // track draw in plain barColor.
        paint.setShader(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public ColorBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public ColorBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

}
