/*
 * Draws an animated loading figure of four rounded rectangles, each anchored at its own point,
 * whose sizes and positions morph through four keyframes. Keyframe values are fractions of a size
 * taken from the shorter screen side; init reads the optional attributes, then createWings turns
 * the fractions into pixel WingFrames. Each draw call picks the current keyframe from elapsed
 * time, interpolates every wing from the previous keyframe, and renders it through drawWing, which
 * shares one Paint and one Path with createRoundRectPath. While animating is true, each draw
 * schedules the next.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

public class ButterflyLoading extends View {
    /**
     * Per wing, the roundLeft and roundTop flags for drawWing: wing 0 extends left and up from its
     * anchor, wing 1 left and down, wing 2 right and down, wing 3 right and up.
     */
    private boolean[][] cornerFlags = new boolean[][] {
            new boolean[]{true, true}, new boolean[]{true, false},
            new boolean[]{false, false}, new boolean[]{false, true}
    };
    /**
     * Four keyframes of fractions of the computed size; WingFrame decides which index feeds each
     * width, height, x and y, and the keyframe count is this array's length.
     */
    private static final float[][] wingPositions = new float[][]{{.6f, .4f, .45f, .55f, .35f, .35f,.30f, .30f, .6f,.4f, .4f}, {.4f, .4f, .3f,.3f, .6f, .4f, .5f, .6f, .4f, .4f, .6f}, {.25f,.5f, .6f, .5f, .35f, .35f, .4f,.4f, .6f, .5f, .45f }, {.4f,.4f, .25f, .25f, .5f, .6f, .6f, .3f, .4f, .6f, .3f}};
    /**
     * One ARGB color per wing, in cornerFlags order; init replaces the alpha byte only when layout
     * attributes are present.
     */
    private int[] wingColors = { 0xE6329CFF, 0xE655C126, 0xE6329CFF, 0xE6FFFFFF };
    private int strokeColor = 0x40606060;
    private int frameIndex = 0;
    private long lastFrameTime = 0;
    private float sizeRatio = .4f;

    private Context context;
    private Paint paint;
    private Path path;
    private boolean animating = true;

    public ButterflyLoading(Context context) {
        super(context);
        init(context, null);
    }

    public ButterflyLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ButterflyLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Replaces the top byte of color; only the low 8 bits of alpha survive the shift, so 230 gives
     * 0xE6 and 256 gives 0.
     */
    private int withAlpha(int color, int alpha) {
        return alpha << 24 | (color & 0x00ffffff);
    }

    /**
     * Moves from initialVal toward endVal by fraction of their distance, truncated; for example,
     * 100 toward 60 at 0.25 gives 100 - 10 = 90, and fraction 0 returns initialVal.
     */
    private int interpolate(int initialVal, int endVal, float fraction) {
        int diff = Math.abs(initialVal - endVal);
        return initialVal > endVal ? initialVal - (int) (diff * fraction) : +initialVal + (int) (diff * fraction);
    }

    /** Pixel sizes and positions of the four wings for one animation frame. */
    private static class WingFrame {
        final int[] widths;
        final int[] heights;
        final int[] xPositions;
        final int[] yPositions;

        /**
         * Truncates rate times size, so rate .6 with size 400 gives 240; widths come from indices
         * 0, 2, 4 and 7, heights from 1, 3, 5 and 8, x from 6, 9, 4 and 7, and y from 6, 9, 1 and
         * 3.
         */
        public WingFrame(ButterflyLoading parent, int size, float[] rates) {
            widths = new int[]{(int) (rates[0] * size), (int) (rates[2] * size), (int) (rates[4] * size), (int) (rates[7] * size)};
            heights = new int[]{(int) (rates[1] * size), (int) (rates[3] * size), (int) (rates[5] * size), (int) (rates[8] * size)};
            xPositions = new int[]{(int) (rates[6] * size), (int) (rates[9] * size), (int) (rates[4] * size), (int) (rates[7] * size)};
            yPositions = new int[]{(int) (rates[6] * size), (int) (rates[9] * size), (int) (rates[1] * size), (int) (rates[3] * size)};
        }
    };
    private WingFrame[] wings = null;

    /**
     * createWings is called only from init, so the pixel frames keep the sizeRatio and screen size
     * that were in effect at that point.
     */
    private void createWings() {
        int size = computeSize();
        wings = new WingFrame[wingPositions.length];
        for (int i = 0; i < wings.length; i++) {
            wings[i] = new WingFrame(this, size, wingPositions[i]);
        }
    }

    /**
     * When roundLeft or roundTop is set, the rectangle shifts back by its full width or height so
     * that it ends at the anchor; either way, a 2-pixel gap is left from the anchor on that axis.
     */
    private void drawWing(Canvas canvas, float width, float height, float xPosition, float yPosition, boolean roundLeft, boolean roundTop, int backGroundColor) {
        xPosition = xPosition - (roundLeft ? width : 0);
        yPosition = yPosition - (roundTop ? height : 0);
        // For example, width 100 at x 200 spans 100 to 198 with roundLeft and 202 to 302 without
        // it.
        width = roundLeft ? width - 2 : width;
        xPosition = roundLeft ? xPosition : xPosition + 2;
        height = roundTop ? height - 2 : height;
        yPosition = roundTop ? yPosition : yPosition + 2;
        // save and restore keep this wing's translate from offsetting the next wing.
        canvas.save();
        // Fills the shared path; both drawPath calls below depend on it, so this call must come
        // first.
        float[] radii = createRoundRectPath(0, 0, width, height, roundLeft != roundTop);
        paint.setStyle(Style.FILL_AND_STROKE);
        paint.setColor(backGroundColor);
        canvas.translate(xPosition, yPosition);
        canvas.drawPath(path, paint);
        // The outline is drawn over the fill with a 3-pixel stroke, and the paint keeps that width
        // for later fills.
        paint.setStrokeWidth(3f);
        paint.setStyle(Style.STROKE);
        paint.setColor(strokeColor);
        canvas.drawPath(path, paint);
        canvas.restore();
    }

    /**
     * Resets the shared path to a rectangle whose corner radii alternate between a quarter of
     * min(x1, y1) and 2dp. With roundRight set, the top-left and bottom-right corners get the
     * large radius; otherwise the top-right and bottom-left ones do. For example, width 100 and
     * height 60 give radius 15.
     */
    private float[] createRoundRectPath(float x0, float y0, float x1, float y1, boolean roundRight) {
        float size = Math.min(x1, y1);
        float radius = size / 4;
        float min = ScreenUtils.dpToPx(context, 2);
        float[] radii = roundRight ? new float[] {radius, radius, min, min, radius, radius, min, min}
                  : new float[] {min, min, radius, radius, min, min, radius, radius};

        path.reset();
        RectF rect = new RectF(x0, y0, x1, y1);
        path.addRoundRect(rect, radii, Direction.CW);
        return radii;
    }

    /**
     * Depends on the screen, not on the view's bounds; a 1080 by 1920 screen at ratio 0.4 gives
     * 432.
     */
    private int computeSize() {
        return (int) (Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context)) * sizeRatio);
    }

    void init(Context context, AttributeSet attributeSet) {
        if (context != null) {
            // Starts at a random keyframe in the range 0 to 3.
            frameIndex = (int) (Math.random() * wingPositions.length);
            this.context = context;
            this.paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setAntiAlias(true);
            this.path = new Path();
            // onMeasure adds this padding around the size, and draw translates past it.
            int padding = ScreenUtils.dpToPx(this.context, 2);
            setPadding(padding, padding, padding, padding);
            if (attributeSet != null) {
                TypedArray ta = context.obtainStyledAttributes(attributeSet, R.styleable.ButterflyLoading, 0, 0);
                // Attribute indices 0, 1 and 2 must match the order of R.styleable.ButterflyLoading.
                animating = ta.getBoolean(R.styleable.ButterflyLoading_bl_animating, true);
                sizeRatio = ta.getFloat(R.styleable.ButterflyLoading_bl_sizeRatio, 0.4f);
                // The default 230 is 0xE6, the alpha the built-in colors already carry, so leaving
                // out the attribute leaves the colors unchanged.
                int transparency = ta.getInt(R.styleable.ButterflyLoading_bl_transparency, 230);
                for (int i = 0; i < wingColors.length; i++) {
                    wingColors[i] = withAlpha(wingColors[i], transparency);
                }
                ta.recycle();
            }
            // Runs after sizeRatio is read, so the keyframes use the configured ratio.
            createWings();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // A 3000 ms cycle over four keyframes gives 750 ms per transition, so 375 ms elapsed gives
        // progress 0.5.
        float frameDelay = 3000.0f;
        int numFrames = wingPositions.length;
        int elapsedTime = (int) (System.currentTimeMillis() - lastFrameTime);
        float progress = elapsedTime / (frameDelay / numFrames);
        // Passing one transition, or a negative elapsed time from the clock moving back or the int
        // cast wrapping, advances one keyframe and restarts progress at 0, dropping any overshoot.
        if (progress >= 1 || progress < 0) {
            frameIndex = (frameIndex + 1) % numFrames;
            lastFrameTime = System.currentTimeMillis();
            progress = 0f;
        }
        WingFrame current = wings[frameIndex];
        // The keyframe before frameIndex, wrapping from 0 to 3; each wing moves from it toward the
        // current keyframe.
        WingFrame next = wings[(frameIndex + numFrames - 1) % numFrames];
        for (int i = 0; i < 4; i++) {
            drawWing(canvas,
                    interpolate(next.widths[i], current.widths[i], progress),
                    interpolate(next.heights[i], current.heights[i], progress),
                    interpolate(next.xPositions[i], current.xPositions[i], progress),
                    interpolate(next.yPositions[i], current.yPositions[i], progress),
                    cornerFlags[i][0],
                    cornerFlags[i][1],
                    wingColors[i]);
        }
        // With animating false, the view repaints only when something else invalidates it.
        if (animating) {
            invalidate();
        }
    }

    /**
     * Requests the computed size plus padding on each axis; resolveSize lets an exact or at-most
     * parent spec override that request.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = computeSize();
        int width = getPaddingLeft() + size + getPaddingRight();
        int height = getPaddingTop() + size + getPaddingBottom();
        width = resolveSize(width, widthMeasureSpec);
        height = resolveSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }
}
