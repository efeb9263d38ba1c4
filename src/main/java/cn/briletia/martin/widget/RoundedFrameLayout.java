/*
 * Simulates rounded corners by painting filled corner wedges in fillColor over the layout after
 * its content, so whatever lies outside each arc is covered rather than clipped. Radii come from
 * XML or setCornerRadii and become one path per corner in buildCornerPaths. Those paths need the
 * current width and height, so they are rebuilt on every size change. Both draw and drawChild call
 * drawCorners after the superclass drawing, so the wedges cover the background and each child as
 * it is drawn. An optional stroke traces each arc in the background color.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.briletia.martin.R;

/**
 * Layout for drawing rounded corners.
 */
public class RoundedFrameLayout extends FrameLayout {
    /**
     * Adds antialiasing and bitmap filtering to everything drawn on the canvas, so the arc edges
     * are smooth.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Pixel radii; a value of 0 or below means that corner gets no wedge.
     */
    private float radiusTopLeft, radiusTopRight, radiusBottomRight, radiusBottomLeft;

    private Path pathTopLeft, pathTopRight, pathBottomRight, pathBottomLeft;
    /**
     * Each rectangle is the 2r square whose inscribed circle gives that corner's arc. It is only
     * set when the matching path is, and drawCorners reads it only then.
     */
    private RectF rectTopLeft, rectTopRight, rectBottomRight, rectBottomLeft;
    private final Paint fillPaint = new Paint();
    private final Paint strokePaint = new Paint();
    /**
     * Set only when the XML stroke width is above 0.
     */
    private boolean hasStroke = false;

    public RoundedFrameLayout(Context context) {
        this(context, null);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout, defStyle, 0);

        readCornerRadii(a);
        int fillColor = a.getColor(R.styleable.RoundedFrameLayout_rfl_fillColor, Color.WHITE);
        float strokeWidth = a.getDimension(R.styleable.RoundedFrameLayout_rfl_strokeWidth, 0);
        if (strokeWidth > 0) {
            strokePaint.setStrokeWidth(strokeWidth);
            hasStroke = true;
        }
        a.recycle();

        fillPaint.setColor(fillColor);
        Drawable bg = getBackground();
        // The stroke takes the background color when that is a plain color, otherwise the fill
        // color; setBackgroundColor keeps it in step later.
        if (bg instanceof ColorDrawable) {
            strokePaint.setColor(((ColorDrawable) bg).getColor());
        } else {
            strokePaint.setColor(fillColor);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Arcs follow Android's angle convention, with 0 degrees at three o'clock going clockwise. So
     * 180 to 270 is top-left, 270 to 360 top-right, 0 to 90 bottom-right and 90 to 180
     * bottom-left.
     */
    private void drawCorners(Canvas canvas) {
        if (pathTopLeft != null) {
            canvas.drawPath(pathTopLeft, fillPaint);
            if (hasStroke) {
                canvas.drawArc(rectTopLeft, 180, 90, false, strokePaint);
            }
        }

        if (pathTopRight != null) {
            canvas.drawPath(pathTopRight, fillPaint);
            if (hasStroke) {
                canvas.drawArc(rectTopRight, 270, 90, false, strokePaint);
            }
        }

        if (pathBottomRight != null) {
            canvas.drawPath(pathBottomRight, fillPaint);
            if (hasStroke) {
                canvas.drawArc(rectBottomRight, 0, 90, false, strokePaint);
            }
        }

        if (pathBottomLeft != null) {
            canvas.drawPath(pathBottomLeft, fillPaint);
            if (hasStroke) {
                canvas.drawArc(rectBottomLeft, 90, 90, false, strokePaint);
            }
        }
    }

    private void buildCornerPaths() {
        // Paths are cleared first so that a corner whose radius dropped to 0 stops being drawn.
        pathTopLeft = pathTopRight = pathBottomRight = pathBottomLeft = null;
        if (radiusTopLeft > 0) {
            pathTopLeft = new Path();
            rectTopLeft = new RectF(0, 0, radiusTopLeft * 2, radiusTopLeft * 2);
            pathTopLeft.moveTo(0, 0);
            pathTopLeft.rLineTo(0, radiusTopLeft);
            // addArc starts a new contour at the arc's start, so the filled area is the wedge
            // closed by the arc and the line back to the view corner.
            pathTopLeft.addArc(rectTopLeft, 180, 90);
            pathTopLeft.lineTo(0, 0);
            pathTopLeft.close();
            pathTopLeft.setFillType(Path.FillType.WINDING);
        }

        if (radiusTopRight > 0) {
            pathTopRight = new Path();
            // Right and bottom corners reach 1 pixel past the view edge. Example: width 100 and
            // radius 10 give the rectangle 81, -1, 101, 19.
            rectTopRight = new RectF(getWidth() - 2 * radiusTopRight + 1, -1, getWidth() + 1, 2 * radiusTopRight - 1);
            pathTopRight.moveTo(getWidth() + 1, -1);
            pathTopRight.rLineTo(0, radiusTopRight);
            pathTopRight.addArc(rectTopRight, 270, 90);
            pathTopRight.lineTo(getWidth() + 1, -1);
            pathTopRight.close();
            pathTopRight.setFillType(Path.FillType.WINDING);
        }

        if (radiusBottomRight > 0) {
            pathBottomRight = new Path();
            rectBottomRight = new RectF(getWidth() - 2 * radiusBottomRight + 1, getHeight() - 2 * radiusBottomRight + 1, getWidth() + 1, getHeight() + 1);
            pathBottomRight.moveTo(getWidth() + 1, getHeight() + 1);
            pathBottomRight.rLineTo(0, radiusBottomRight);
            pathBottomRight.addArc(rectBottomRight, 0, 90);
            pathBottomRight.lineTo(getWidth() + 1, getHeight() + 1);
            pathBottomRight.close();
            pathBottomRight.setFillType(Path.FillType.WINDING);
        }

        if (radiusBottomLeft > 0) {
            pathBottomLeft = new Path();
            rectBottomLeft = new RectF(0, getHeight() - 2 * radiusBottomLeft + 1, 2 * radiusBottomLeft, getHeight() + 1);
            pathBottomLeft.moveTo(0, getHeight() + 1);
            pathBottomLeft.rLineTo(radiusBottomLeft, 0);
            pathBottomLeft.addArc(rectBottomLeft, 90, 90);
            pathBottomLeft.lineTo(0, getHeight() + 1);
            pathBottomLeft.close();
            pathBottomLeft.setFillType(Path.FillType.WINDING);
        }
    }

    private void readCornerRadii(TypedArray a) {
        // A non-negative cornerRadii value sets all four corners. Otherwise each corner reads its
        // own attribute, defaulting to -1 so that a missing one gets no wedge.
        float radii = a.getDimension(R.styleable.RoundedFrameLayout_rfl_cornerRadii, -1);

        if (radii >= 0) {
            radiusTopLeft = radii;
            radiusTopRight = radii;
            radiusBottomLeft = radii;
            radiusBottomRight = radii;
        } else {
            radiusTopLeft = a.getDimension(R.styleable.RoundedFrameLayout_rfl_radiusTopLeft, -1);
            radiusTopRight = a.getDimension(R.styleable.RoundedFrameLayout_rfl_radiusTopRight, -1);
            radiusBottomLeft = a.getDimension(R.styleable.RoundedFrameLayout_rfl_radiusBottomLeft, -1);
            radiusBottomRight = a.getDimension(R.styleable.RoundedFrameLayout_rfl_radiusBottomRight, -1);
        }
    }

    public void setCornerRadii(float topLeft, float topRight, float bottomLeft, float bottomRight) {
        radiusTopLeft = topLeft;
        radiusTopRight = topRight;
        radiusBottomLeft = bottomLeft;
        radiusBottomRight = bottomRight;

        // rebuild the corner paths so the new radii take effect
        buildCornerPaths();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        super.draw(canvas);
        drawCorners(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean split = super.drawChild(canvas, child, drawingTime);
        canvas.setDrawFilter(drawFilter);
        // Painting the corners after every child keeps a child that reaches into a corner from
        // showing over the wedge.
        drawCorners(canvas);
        return split;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Corner paths depend on width and height, so they are rebuilt here.
        buildCornerPaths();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // Keeps the stroke in the new background color.
        strokePaint.setColor(color);
        invalidate();
    }
}
