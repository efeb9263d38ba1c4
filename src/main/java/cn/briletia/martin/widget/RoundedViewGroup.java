/*
 * Clips its own drawing and every child to a rounded rectangle inset by borderInset, then strokes
 * that outline with a border paint. In draw it also adds a translucent overlay over the full
 * rounded outline while disabled or pressed. updateClipPaths chooses each corner radius: an XML
 * radius above 0 wins, then the large flag picks getBigRadius, and otherwise a 4dp default is
 * used. The paths are built in onSizeChanged, so drawing relies on a size having been set first.
 * The border paint is created lazily on the first draw.
 */
package cn.briletia.martin.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

import java.util.Arrays;

public class RoundedViewGroup extends SimpleLayout {
    private float[] cornerRadii = new float[4]; //top-left, top-right, bottom-right, bottom-left
    /**
     * Marks the corners that use the width-based large radius when no explicit radius is given.
     */
    private boolean[] largeCorners = new boolean[4];
    private Path clipPath;
    /**
     * Gap in pixels between the view edge and the clip rectangle; the constructor also uses it as
     * padding, so children start inside the border.
     */
    private int borderInset = 1;
    private float borderWidth = 1f;
    private Paint borderPaint = null;
    private int pressedOverlayColor = 0x30000000;
    private int disabledOverlayColor = 0x50000000;
    private Path outlinePath;
    private Path contentPath;

    public RoundedViewGroup(Context context) {
        this(context, null);
    }

    public RoundedViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedViewGroup, 0, 0);

        // retrieve the values from the XML
        cornerRadii[0] = a.getDimensionPixelSize(R.styleable.RoundedViewGroup_topLeftRadius, 0);
        cornerRadii[1] = a.getDimensionPixelSize(R.styleable.RoundedViewGroup_topRightRadius, 0);
        cornerRadii[2] = a.getDimensionPixelSize(R.styleable.RoundedViewGroup_bottomRightRadius, 0);
        cornerRadii[3] = a.getDimensionPixelSize(R.styleable.RoundedViewGroup_bottomLeftRadius, 0);

        largeCorners[0] = a.getBoolean(R.styleable.RoundedViewGroup_isTopLeftLarge, false);
        largeCorners[1] = a.getBoolean(R.styleable.RoundedViewGroup_isTopRightLarge, false);
        largeCorners[2] = a.getBoolean(R.styleable.RoundedViewGroup_isBottomRightLarge, false);
        largeCorners[3] = a.getBoolean(R.styleable.RoundedViewGroup_isBottomLeftLarge, false);

        setPadding(borderInset, borderInset, borderInset, borderInset);
        //Done with typed array
        a.recycle();

        enableSoftwareLayer();
    }

    @SuppressLint("NewApi")
    private void enableSoftwareLayer() {
        // From API 11 the view is rendered into a software layer, so its drawing, including the
        // rounded clipPath calls, goes through the software canvas.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void drawOverlay(Canvas canvas, int overlay) {
        canvas.save();
        // The overlay is clipped to the uninset outline, so it covers the border as well as the
        // content.
        canvas.clipPath(outlinePath);
        canvas.drawColor(overlay);
        canvas.restore();
    }

    private void ensureBorderPaint() {
        // The paint is built once; a later background change is only picked up through
        // resetBorderPaint.
        if (borderPaint == null) {
            borderPaint = new Paint();
            borderPaint.setStyle(Paint.Style.STROKE);

            // getViewBackgroundColor returns opaque black when the view has no ColorDrawable
            // background, and that value triggers the fallback to the first child's color.
            int color = getViewBackgroundColor(this);

            // Fall back to the first child's background color when this view
            // has no color background, so the border blends with the content.
            if (color == 0xFF000000 && getChildCount() > 0) {
                color = getViewBackgroundColor(getChildAt(0));
            }

            borderPaint.setColor(color);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setAntiAlias(true);
        }
    }

    private void updateClipPaths() {
        float[] clipRadii = new float[8];
        float bigRadius = getBigRadius();

        // Every entry starts at the small radius. The loop overwrites each corner's x and y pair
        // at indexes x*2 and x*2+1, matching addRoundRect's order top-left, top-right,
        // bottom-right, bottom-left.
        Arrays.fill(clipRadii, getSmallRadius());
        for (int x = 0; x < 4; x++) {
            if (cornerRadii[x] > 0) {
                clipRadii[x * 2] = clipRadii[(x * 2) + 1] = cornerRadii[x];
            } else if (largeCorners[x]) { //This corner has the big radius
                clipRadii[x * 2] = clipRadii[(x * 2) + 1] = bigRadius;
            } // Otherwise use the default rounded corners, stored in clipRadii
        }

        int w = getWidth();
        int h = getHeight();

        clipPath = new Path();
        // clipPath is inset on all sides and serves both for clipping and as the line of the
        // border stroke.
        clipPath.addRoundRect(new RectF(borderInset, borderInset, w - borderInset, h - borderInset),
                clipRadii, Path.Direction.CW);

        outlinePath = new Path();
        // outlinePath covers the full bounds and is only used for the state overlays.
        outlinePath.addRoundRect(new RectF(0, 0, w, h), clipRadii, Path.Direction.CW);

        contentPath = new Path();
        // contentPath has the inset size but starts at the origin.
        contentPath.addRoundRect(new RectF(0, 0, w - borderInset * 2, h - borderInset * 2), clipRadii, Path.Direction.CW);
    }

    private float getBigRadius() {
        float width = this.getWidth();
        float densidade = ScreenUtils.getDensity(getContext());
        float larguraPixel = width / densidade;
        // Works in dp: radius = 12 ln(width in dp) - 35, clamped between width/12 and width/4,
        // then converted back to pixels. Example: 600 px at density 2 is 300dp, giving 12 * 5.704
        // - 35 = 33.4dp, inside 25 to 75, so about 66.9 px.
        double ratio = Math.log(larguraPixel) * 12 - 35.0;
        double bigRadius = ratio > (larguraPixel / 4.0f) ? larguraPixel / 4.0f : (ratio < larguraPixel / 12.0f ? larguraPixel / 12.0f : ratio);
        return (float) bigRadius * densidade;
    }

    private float getSmallRadius() {
        return ScreenUtils.getDensity(getContext()) * 4;
    }

    @Override
    public void draw(Canvas canvas) {
        ensureBorderPaint();
        canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restore();

        //Draw border on top
        canvas.drawPath(clipPath, borderPaint);

        //Draw overlay last
        if (!isEnabled()) {
            drawOverlay(canvas, disabledOverlayColor);
        } else if (isPressed()) {
            drawOverlay(canvas, pressedOverlayColor);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        ensureBorderPaint();
        canvas.save();
        canvas.clipPath(clipPath);
        // Each child is clipped to the rounded rectangle and the border is stroked again after it,
        // so a child cannot cover the border.
        boolean split = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        canvas.drawPath(clipPath, borderPaint);
        return split;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed and enabled changes update the drawable state, and this redraw makes the overlay
        // appear or clear.
        postInvalidate();
    }

    /**
     * Read the background-color of a given view.
     * Below API 11 a ColorDrawable background is drawn into a 1x1 bitmap to read its color;
     * if the background is not a ColorDrawable, opaque black (0xFF000000) is returned.
     *
     * @param v -- the View from where we get the color
     * @return the background color, or 0xFF000000 when there is no color background.
     */
    @TargetApi(11)
    public int getViewBackgroundColor(View v) {
        int result = 0;
        if (!(v.getBackground() instanceof ColorDrawable)) {
            result = 0xFF000000;
        } else if (Build.VERSION.SDK_INT < 11) {
            ColorDrawable cd = (ColorDrawable) v.getBackground();

            Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            Rect r = new Rect();
            // The drawable's own bounds are saved and restored around the 1x1 draw, so its real
            // layout stays unchanged.
            r.set(cd.getBounds());
            cd.setBounds(0, 0, 1, 1);
            cd.draw(c);

            result = b.getPixel(0, 0);

            cd.setBounds(r);

        } else { // >= 11
            ColorDrawable cd = (ColorDrawable) v.getBackground();
            result = cd.getColor();
        }
        return result;
    }

    // <editor-fold desc="Getters/Setters">
    public void resetBorderPaint() {
        //Null's the border paint so that it will be re-constructed later, in ensureBorderPaint
        borderPaint = null;
        // Rebuilds the paint right away from the current backgrounds.
        ensureBorderPaint();
    }

    public void setCornerFlags(boolean topLeft, boolean topRight,
                               boolean bottomRight, boolean bottomLeft) {
        largeCorners[0] = topLeft;
        largeCorners[1] = topRight;
        largeCorners[2] = bottomRight;
        // The flags only affect the paths the next time updateClipPaths runs, which happens in
        // onSizeChanged.
        largeCorners[3] = bottomLeft;
    }

    // </editor-fold>

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The paths depend on width and height, so they are rebuilt on every size change.
        updateClipPaths();
    }

    /**
     * Set which corners use the large radius.
     * @param corner four flags: top-left, top-right, bottom-right, bottom-left
     */
    public void setLargeCorner(boolean... corner) {
        // Needs at least four values or the array index throws; extra values are ignored.
        setCornerFlags(corner[0], corner[1], corner[2], corner[3]);
    }
}
