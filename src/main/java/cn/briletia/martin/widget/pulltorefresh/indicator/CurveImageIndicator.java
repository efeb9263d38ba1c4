/*
 * Draws a pull-to-refresh header as a white cubic Bezier bulge whose depth follows the pull
 * progress. A bitmap is clipped into that bulge, and an animated loading drawable with a caption
 * slides down from above the view. The hosting layout drives it through setPullProgress and
 * onStateChanged; each one stores its value and invalidates, and onDraw works out all geometry
 * from progress and the view size. The loading animation runs only while the state is REFRESHING
 * and progress is exactly 1. A tap whose down and up points both land inside the drawable's bounds
 * calls the click listener.
 */
package cn.briletia.martin.widget.pulltorefresh.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.loading.ScrollLoadingDrawable;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.RefreshIndicator;

public class CurveImageIndicator extends View implements RefreshIndicator {
    /**
     * Kept so initDrawable can build the loading drawable again after construction.
     */
    private Context context;

    /**
     * Reused on every draw; onDraw resets it before rebuilding the curve.
     */
    private Path path;
    private Paint fillPaint;

    /**
     * srcRect starts as the whole bitmap and onDraw moves its top down, so only the lower part is
     * drawn. dstRect starts empty and grows to the bulge depth.
     */
    private Bitmap arrowBitmap;
    private Rect srcRect;
    private Rect dstRect;
    // the point which is touched down
    private float downX;
    private float downY;
    // the point which is touched up
    private float upX;
    private float upY;

    private OnIndicatorClickListener clickListener;
    private Drawable loadingDrawable;
    /**
     * Cached intrinsic size of the loading drawable, used as its fixed bounds in onDraw.
     */
    private int drawableWidth;
    private int drawableHeight;

    private float progress;  // 0 -> 1.0
    /**
     * Only onStateChanged changes this; onDraw compares it with REFRESHING.
     */
    private PullRefreshLayout.State state = PullRefreshLayout.State.IDLE;

    private Paint textPaint;
    /**
     * Measured for the current text size; their heights place the caption baseline below the
     * drawable.
     */
    private Rect normalTextBounds;
    private Rect refreshingTextBounds;
    private String normalText;
    private String refreshingText;
    private int textColor;
    private float textSize;
    private float density;

    public CurveImageIndicator(Context context) {
        super(context);
        progress = 0;
        init(context, null);
    }

    public CurveImageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        progress = 0;
        init(context, attrs);
    }

    public CurveImageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progress = 0;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        density = ScreenUtils.getDensity(context);
        // Must run before the text paint is set up, because it fills textSize, textColor and the
        // two non-blank captions used just below.
        readAttributes(attrs);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        path = new Path();

        initDrawable();

        // init text here
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        normalTextBounds = new Rect();
        textPaint.getTextBounds(normalText, 0, normalText.length(), normalTextBounds);
        refreshingTextBounds = new Rect();
        textPaint.getTextBounds(refreshingText, 0, refreshingText.length(), refreshingTextBounds);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Renders the view into a hardware layer, passing fillPaint's settings for the layer.
            setLayerType(View.LAYER_TYPE_HARDWARE, fillPaint);
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The full bitmap is decoded; srcRect covers all of it until onDraw trims its top.
        arrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_pull_to_refresh);
        srcRect = new Rect(0, 0, arrowBitmap.getWidth(), arrowBitmap.getHeight());
        dstRect = new Rect(0, 0, 0, 0);
    }

    private void readAttributes(AttributeSet attrs) {
        // Read with no default style; the array is recycled at the end of this method.
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.CurveImageIndicator, 0, 0);

        normalText = a.getString(R.styleable.CurveImageIndicator_normalText);
        // A missing or blank attribute falls back to a built-in default label, so the caption text
        // is never null when its bounds are measured.
        if (StringUtils.isBlank(normalText)) {
            normalText = "下拉刷新";
        }
        refreshingText = a.getString(R.styleable.CurveImageIndicator_refreshingText);
        if (StringUtils.isBlank(refreshingText)) {
            refreshingText = "刷新中...";
        }
        textColor = a.getColor(R.styleable.CurveImageIndicator_txtColor,
                getResources().getColor(R.color.text_default_3));
        // Default size is 10 times the screen density, in pixels.
        textSize = a.getDimension(R.styleable.CurveImageIndicator_txtSize,
                10 * density);

        a.recycle();
    }

    /**
     * Returns the y of the control points that makes the curve's middle reach v2 when it starts at v1.
     */
    float computeControlY(float v1, float v2) {
        // With both control points at height c and both ends at v1, the cubic's midpoint is v1/4 +
        // 3c/4. Solving that for v2 gives this formula, for example v1 = 0 and v2 = 90 gives c =
        // 120.
        return (4 * v2 - v1) / 3;
    }

    public void initDrawable() {
        loadingDrawable = new ScrollLoadingDrawable(context);
        // Without this callback the drawable's animation frames would never reach this view.
        loadingDrawable.setCallback(drawableCallback);
        drawableWidth = loadingDrawable.getIntrinsicWidth();
        drawableHeight = loadingDrawable.getIntrinsicHeight();
        // Every call clears any click listener, along with replacing the drawable.
        clickListener = null;
    }

    private boolean isOwnDrawable(Drawable who) {
        // Identity comparison, so callbacks from any other drawable are ignored.
        return who == loadingDrawable;
    }

    private Drawable.Callback drawableCallback = new Drawable.Callback() {
        @Override
        public void invalidateDrawable(Drawable who) {
            if (isOwnDrawable(who)) {
                Rect rect = who.getBounds();
                // Redraws only the drawable's bounds, not the whole view.
                invalidate(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            if (isOwnDrawable(who) && what != null) {
                // "when" is in uptime milliseconds; a time already past gives a delay of zero or
                // less.
                long delay = when - SystemClock.uptimeMillis();
                postDelayed(what, delay);
            }
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            if (isOwnDrawable(who) && what != null) {
                removeCallbacks(what);
            }
        }
    };

    /**
     * We use a cubic Bezier curve whose depth follows the pull progress.
     * Control lines are used to compute the control points.
     */
    @Override
    protected void onDraw(Canvas c) {
        int w = getWidth();
        int h = getHeight();

        // start and end points of the curve
        float ax = 0;
        float ay = 0;
        float dx = w;
        float dy = 0;
        // we need 2 control points for a Bezier curve
        int cpointx1 = (int) (w * 0.15);
        // Example: h = 200 and progress 0.5 give a target depth of 100 and a control y of about
        // 133.
        float cpointy1 = computeControlY(ay, progress * h);
        int cpointx2 = w - cpointx1;
        float cpointy2 = cpointy1;

        fillPaint.setColor(Color.WHITE);
        path.reset();
        path.moveTo(ax, ay);
        path.cubicTo(cpointx1, cpointy1, cpointx2, cpointy2, dx, dy);
        // Closing back along the top edge turns the curve into a filled region between the top of
        // the view and the bulge.
        path.close();
        c.drawPath(path, fillPaint);
        // From here on the bitmap, drawable and caption are only visible inside the bulge.
        c.clipPath(path);
        // Example: bitmap height 400 and progress 0.25 give a top of 300, so the bottom quarter is
        // stretched into a destination 0.25·h tall. At progress 0 the source is empty.
        srcRect.top = (int) (arrowBitmap.getHeight() * (1 - progress));
        dstRect.right = w;
        dstRect.bottom = (int) (progress * h);
        c.drawBitmap(arrowBitmap, srcRect, dstRect, null);

        // draw the loading drawable
        int centerx = w / 2;
        // The centre moves from h/2 above the view toward endy. With h = 200: progress 0 gives
        // −100, 0.5 gives −100 + 150·0.5 = −25, and 1 gives 100, the middle of the view.
        int starty = 0 - h / 2;
        int endy = (int) (progress * h / 2);
        int centery = (int) (starty + (1.0f * endy - starty) * progress);
        loadingDrawable.setBounds(centerx - drawableWidth / 2, centery - drawableHeight / 2,
                centerx + drawableWidth / 2, centery + drawableHeight / 2);
        // Exact float equality, so the refreshing look needs the clamped value 1.0 that
        // setPullProgress stores.
        boolean isRefreshing = state == PullRefreshLayout.State.REFRESHING && progress == 1.0f;
        loadingDrawable.draw(c);
        // draw text
        if (isRefreshing) {
            // With centred alignment, the baseline sits one text height below the drawable's
            // bottom edge.
            c.drawText(refreshingText, centerx, centery + drawableHeight / 2 + refreshingTextBounds.height(), textPaint);
        } else {
            c.drawText(normalText, centerx, centery + drawableHeight / 2 + normalTextBounds.height(), textPaint);
        }

        // start or stop is called on every frame, following the same refreshing test as the
        // caption.
        if (loadingDrawable instanceof ScrollLoadingDrawable) {
            if (isRefreshing) {
                ((ScrollLoadingDrawable) loadingDrawable).start();
            } else {
                ((ScrollLoadingDrawable) loadingDrawable).stop();
            }
        }
    }

    private boolean isTouchInsideDrawable() {
        if (loadingDrawable == null) {
            return false;
        } else {
            // Both the down and the up point must fall inside the bounds, edges included; the
            // bounds are the view coordinates last set in onDraw.
            Rect rect = loadingDrawable.getBounds();
            return !(downX < rect.left || downX > rect.right || downY < rect.top || downY > rect.bottom
                    || upX < rect.left || upX > rect.right || upY < rect.top || upY > rect.bottom);
        }
    }

    private void handleRelease() {
        if (isTouchInsideDrawable()) {
            if (clickListener != null)
                clickListener.onClick();
        }

        // Clears the stored points so a later release cannot reuse this gesture's down point.
        upX = 0;
        upY = 0;
        downX = 0;
        downY = 0;
    }

    /**
     * Tracks a tap on the loading drawable.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event makes this view receive the rest of the gesture,
        // including ACTION_UP.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                handleRelease();
                break;
        }
        return true;
    }

    @Override
    public int getRefreshDistance() {
        // Equals the full height, matching onDraw, where progress 1 makes the bulge reach the
        // bottom.
        return getHeight();
    }

    /**
     * Re-measures the bounds because the caption offset depends on them; it does not invalidate.
     */
    private void setTextSize(int size) {
        textSize = size;
        textPaint.setTextSize(textSize);
        textPaint.getTextBounds(normalText, 0, normalText.length(), normalTextBounds);
        textPaint.getTextBounds(refreshingText, 0, refreshingText.length(), refreshingTextBounds);
    }

    private void setTextColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    /**
     * RefreshIndicator 0% -> 100%.
     */
    @Override
    public void setPullProgress(float progress) {
        // Clamps to [0, 1], for example 1.4 becomes 1.0; an unchanged value skips the redraw.
        progress = Math.max(0, Math.min(1.0f, progress));
        if (this.progress == progress)
            return;
        this.progress = progress;
        invalidate();
    }

    public interface OnIndicatorClickListener {
        public void onClick();
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State current, PullRefreshLayout.State old) {
        // The old state is ignored; the view redraws only when the current state changes.
        if (state == current) {
            return;
        } else {
            state = current;
            invalidate();
        }
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

}
