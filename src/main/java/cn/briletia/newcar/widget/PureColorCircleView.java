/*
 * Draws a small swatch circle with a 1 dp light gray ring, right-aligned and vertically centered,
 * filled with either one color or a left half color and a right half color. Colors are kept as
 * strings and parsed on each draw; every setter stores them and calls invalidate, and onDraw hands
 * off to drawColorCircle. A blank start color draws nothing.
 */
package cn.briletia.newcar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.ColorUtil;

import java.util.List;

public class PureColorCircleView extends View {
    private String startColor;
    private String endColor;
    private float radius;

    private Paint primaryPaint;
    private Paint secondaryPaint;
    private Paint strokePaint;

    public PureColorCircleView(Context context) {
        this(context, null);
    }

    public PureColorCircleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PureColorCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void drawColorCircle(Canvas canvas) {
        // The center x is getWidth() - radius, so the circle touches the right edge.
        int strokeWidth = ScreenUtils.dpToPx(getContext(), 1.0f);
        //如果endColor为空，只画单个颜色的圆,且保留1dp的描边。
        if (StringUtils.isBlank(endColor) && StringUtils.isNotBlank(startColor)) {
            // The stroke ring is drawn at full radius, and the fill is inset by the stroke width
            // so it sits inside the ring.
            canvas.drawCircle(getWidth() - radius, getHeight() / 2, radius, strokePaint);
            primaryPaint.setColor(ColorUtil.parseColorOrDefault(startColor, Color.TRANSPARENT));
            canvas.drawCircle(getWidth() - radius, getHeight() / 2, radius - strokeWidth, primaryPaint);
        } else if (StringUtils.isNotBlank(startColor) && StringUtils.isNotBlank(endColor)) {//如果endColor不为空，则画圆左右两边的颜色，且整个圆保留1dp描边
            canvas.drawCircle(getWidth() - radius, getHeight() / 2, radius, strokePaint);

            primaryPaint.setColor(ColorUtil.parseColorOrDefault(startColor, Color.TRANSPARENT));
            secondaryPaint.setColor(ColorUtil.parseColorOrDefault(endColor, Color.TRANSPARENT));

            // Each half rect is 2r - 3s wide and 2r - 2s tall, and the right rect is offset by s
            // from the left one. Example with r = 13 px, s = 2 px and width 40: the left rect
            // spans 16 to 36 and the right one 18 to 38, so the half centers sit at 26 and 28, on
            // either side of the circle center at 27.
            RectF leftRect = new RectF(
                    getWidth() - radius * 2 + strokeWidth,
                    getHeight() / 2f - radius + strokeWidth,
                    getWidth() - strokeWidth * 2, getHeight() / 2f + radius - strokeWidth);
            RectF rightRect = new RectF(
                    getWidth() - radius * 2 + strokeWidth * 2,
                    getHeight() / 2f - radius + strokeWidth,
                    getWidth() - strokeWidth, getHeight() / 2f + radius - strokeWidth);
            // A 180 degree sweep from 90 covers bottom through left to top for startColor; the
            // sweep from -90 covers top through right to bottom for endColor.
            canvas.drawArc(leftRect, 90, 180, true, primaryPaint);
            canvas.drawArc(rightRect, -90, 180, true, secondaryPaint);
        }
    }

    private void initPaints() {
        primaryPaint = new Paint();
        primaryPaint.setAntiAlias(true);

        secondaryPaint = new Paint();
        secondaryPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        // The ring color is parsed with a transparent fallback.
        strokePaint.setColor(ColorUtil.parseColorOrDefault("#e5e5e5", Color.TRANSPARENT));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(ScreenUtils.dpToPx(getContext(), 1.0f));
        // The default radius is 6.5 dp converted to px, while setRadius takes px directly.
        radius = ScreenUtils.dpToPx(getContext(), 6.5f);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setColor(String startColor) {
        setColors(startColor, null);
    }

    public void setColors(String startColor, String endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
        invalidate();
    }

    /**
     * Only entries that are present overwrite the stored colors, so a one-item list leaves
     * endColor at its previous value and an earlier two-color setting keeps splitting the circle.
     * A null list changes nothing and skips invalidate.
     */
    public void setColor(List<String> colorList) {
        if (colorList == null) {
            return;
        }
        if (colorList.size() > 0) {
            startColor = colorList.get(0);
        }
        if (colorList.size() > 1) {
            endColor = colorList.get(1);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawColorCircle(canvas);
    }
}
