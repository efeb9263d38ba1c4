/*
 * Draws a ring spinner and, after the state changes to SUCCESS or FAIL, completes the ring and
 * then draws an animated tick or bar-and-dot mark. The listener is told once when that mark
 * finishes. Its Animation subclasses serve only as frame clocks: each frame stores the progress,
 * updates shared angles or a Path, and calls invalidate. onDraw then paints from that shared state
 * according to the current state. setLoadingState(LOADING) resets everything and starts the
 * spinner; SUCCESS and FAIL only change the state and leave the handover to drawSuccess and
 * drawFail.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

public class TickAnimateView extends View {

    public static enum LoadingState {
        LOADING,
        SUCCESS,
        FAIL
    }

    public static interface AnimationStateListener {

        void onAnimationFinished();

    }

    private Paint paint;
    private int trackColor = 0xffA3ECD0;
    private int progressColor = 0xff00cb7c;
    /**
     * -1 marks the density as not read yet; dpToPx fills it in on first use.
     */
    private float density = -1.0f;

    /**
     * Field initialisers run after the View constructor, so getResources is already usable here.
     */
    private final float strokeWidth = dpToPx(4);

    private LoadingAnimation loadingAnim;
    private SuccessAnimation successAnim;
    private FailAnimation failAnim;

    private AnimationStateListener listener;

    /**
     * Guards the listener call, because onDraw runs many times once progress has reached 1.
     */
    private boolean finishNotified = false;

    private LoadingState state = LoadingState.LOADING;

    /**
     * Spinner head position and filled sweep in degrees; LoadingAnimation writes them and
     * drawLoading reads them.
     */
    private int startAngle = 0;
    private int sweepAngle = 0;

    /**
     * Centred on the origin; onMeasure sizes it, and the draw methods translate to the content
     * centre before using it.
     */
    private RectF arcRect = new RectF();

    public TickAnimateView(Context context) {
        super(context);
        initPaint(null, 0);
    }

    public TickAnimateView(Context context,
                              AttributeSet attrs) {
        super(context, attrs);
        initPaint(attrs, 0);
    }

    public TickAnimateView(Context context,
                              AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(attrs, defStyle);
    }

    private void drawFail(Canvas canvas) {
        // While the spinner still runs, target 270 (the top of the ring) makes it finish the ring
        // there; the fail mark starts only on a later draw.
        if (loadingAnim.isRunning()) {
            loadingAnim.setStartAngle(270);
            drawLoading(canvas);
        } else {
            drawCircle(canvas, progressColor);
            if (failAnim == null) {
                failAnim = new FailAnimation();
                // The path stays empty until the first frame, so this draw ends after the ring.
                startAnimation(failAnim);
                return;
            } else {
                // A wider stroke with fill makes the dot from FailAnimation solid. drawCircle sets
                // its own width and style, so these settings don't carry into the ring.
                paint.setStrokeWidth(strokeWidth * 1.5f);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawPath(failAnim.getPath(), paint);
                // Only the first redraw at progress 1 notifies the listener.
                if (failAnim.getProgress() == 1.0f && !finishNotified) {
                    finishNotified = true;
                    if (listener != null)
                        listener.onAnimationFinished();
                }
            }
        }
    }

    private void drawCircle (Canvas canvas, int color) {
        canvas.save();
        // Translates by half the content size on top of the padding offset from onDraw, so
        // arcRect's origin lands on the content centre.
        canvas.translate((float)(getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcRect, 0, 360, false, paint);
        canvas.restore();
    }

    private void drawLoading(Canvas canvas) {
        canvas.save();
        canvas.translate((float)(getWidth() - getPaddingLeft() - getPaddingRight()) / 2,
                (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / 2);
        paint.setColor(trackColor);
        canvas.drawArc(arcRect, 0, 360, false, paint);
        paint.setColor(progressColor);
        // The extra 12 degrees keep a short head visible while sweepAngle is 0.
        canvas.drawArc(arcRect, startAngle, sweepAngle + 12, false, paint);
        canvas.restore();
    }

    private void drawSuccess(Canvas canvas) {
        if (loadingAnim.isRunning()) {
            // 315 degrees is the upper-right point of the ring, where the tick path begins at
            // (1.707r, 0.293r).
            loadingAnim.setStartAngle(315);
            drawLoading(canvas);
        } else {
            drawCircle(canvas, progressColor);
            if (successAnim == null) {
                successAnim = new SuccessAnimation();
                startAnimation(successAnim);
                return;
            } else {
                canvas.drawPath(successAnim.getPath(), paint);
                if (successAnim.getProgress() == 1.0f && !finishNotified) {
                    finishNotified = true;
                    if (listener != null)
                        listener.onAnimationFinished();
                }
            }
        }
    }

    private void initPaint(AttributeSet attrs, int defStyle) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        loadingAnim = new LoadingAnimation();
    }

    public float dpToPx(float dp) {
        // For example, density 2 turns 4 dp into 8.5; the +0.5 stays in the float result.
        if (density == -1.0f)
            density = getResources().getDisplayMetrics().density;
        return dp * density + 0.5f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(getPaddingLeft(), getPaddingTop());
        switch (state) {
            case LOADING:
                drawLoading(canvas);
                break;
            case SUCCESS:
                drawSuccess(canvas);
                break;
            case FAIL:
                drawFail(canvas);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The radius leaves room for half the stroke on each side: with 100 px of content and an
        // 8.5 px stroke, (100 - 8.5) / 2 = 45.75.
        float minLength = Math.min(widthSize - getPaddingLeft() - getPaddingRight(),
                heightSize - getPaddingBottom() - getPaddingTop());
        float radius = (minLength - strokeWidth) / 2;
        arcRect.left = -radius;
        arcRect.right = radius;
        arcRect.top = -radius;
        arcRect.bottom = radius;
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public void setAnimationStateListener(AnimationStateListener listener) {
        this.listener = listener;
    }

    public void setLoadingState(LoadingState state) {
        // Only LOADING resets anything; SUCCESS and FAIL are picked up by the next draw.
        this.state = state;
        switch (state) {
            case LOADING:
                // -1 lets the spinner rotate freely. Progress 0 makes isRunning true before the
                // first frame. Nulling the mark animations makes drawSuccess and drawFail create
                // fresh ones.
                loadingAnim.setStartAngle(-1);
                loadingAnim.progress = 0;
                startAngle = 0;
                sweepAngle = 0;
                successAnim = null;
                failAnim = null;
                finishNotified = false;
                startAnimation(loadingAnim);
                break;
            default:
                break;
        }
    }

    private class LoadingAnimation extends BaseTickAnimation {

        /**
         * Target angle for finishing the ring; a negative value means keep rotating.
         */
        private int startAngle = -1;

        public LoadingAnimation() {
            super();
            setRepeatMode(RESTART);
            setRepeatCount(Animation.INFINITE);
            setDuration(1000);
        }

        @Override
        void applyFrame(float interpolatedTime) {
            // Keeps rotating while no target is set or the head has not passed it. Once past, the
            // head is pinned at target - 360 (315 becomes -45, the same point). That negative
            // value fails the >= 0 test, so later frames stay in the filling branch while
            // sweepAngle grows.
            if (startAngle < 0 || (TickAnimateView.this.startAngle >= 0
                    && TickAnimateView.this.startAngle <= startAngle)) {
                TickAnimateView.this.startAngle = (int) (interpolatedTime * 360);
                invalidate();
            } else {
                TickAnimateView.this.startAngle = startAngle - 360;
                sweepAngle = (int) (interpolatedTime * 360);
                invalidate();
                if (interpolatedTime == 1.0f) {
                    // Ends the endless repeat. Progress is already 1 here, so isRunning turns
                    // false and the draw methods move on to the mark.
                    clearAnimation();
                }
            }
        }

        public void setStartAngle(int startAngle) {
            this.startAngle = startAngle;
        }
    }

    private class SuccessAnimation extends BaseTickAnimation {

        private Path path = new Path();

        public SuccessAnimation() {
            super();
            setDuration(500);
        }

        @Override
        void applyFrame(float interpolatedTime) {
            path.reset();
            // Path coordinates are measured from the padding corner, with the ring centre at (r,
            // r); (1.707r, 0.293r) lies on the ring, 45 degrees up and to the right.
            float radius = Math.abs(arcRect.left);
            // Three phases over 500 ms. Up to 0.6, the long arm grows down-left to (r, 1.333r). Up
            // to 0.8, the short arm grows to (0.5r, r). After that, the long arm's top end slides
            // down it, reaching (1.507r, 0.573r) at 1.
            if (interpolatedTime <= 0.6) {
                path.moveTo(1.707f * radius, 0.293f * radius);
                path.lineTo((1.707f - 0.707f * interpolatedTime / 0.6f) * radius,
                        0.293f * radius + radius * 1.04f * interpolatedTime / 0.6f);
            } else if (interpolatedTime <= 0.8) {
                path.moveTo(1.707f * radius, 0.293f * radius);
                path.lineTo(radius, 1.333f * radius);
                path.lineTo(0.5f * radius + 0.5f * radius * (0.8f - interpolatedTime) / 0.2f,
                        radius + 0.333f * radius * (0.8f - interpolatedTime) / 0.2f);
            } else {
                path.moveTo(1.707f * radius - radius * (interpolatedTime - 0.8f),
                        0.293f * radius + 1.4f * radius * (interpolatedTime - 0.8f));
                path.lineTo(radius, 1.333f * radius);
                path.lineTo(0.5f * radius, radius);
            }
            invalidate();
        }

        public Path getPath() {
            return path;
        }
    }

    private class FailAnimation extends BaseTickAnimation {

        private Path path = new Path();

        public FailAnimation() {
            super();
            setDuration(500);
        }

        @Override
        void applyFrame(float interpolatedTime) {
            path.reset();
            float radius = Math.abs(arcRect.left);
            // Half the stroke width, used as the bar's horizontal offset from r.
            float strokeWidth = TickAnimateView.this.strokeWidth / 2;
            // Up to 0.7, the bar grows down to 1.333r; up to 0.8, a dot of radius stroke/2 appears
            // at (r, 1.5r). After that, the bar's top moves down to 0.24r at progress 1, and the
            // dot moves under the bar with a smaller radius.
            if (interpolatedTime <= 0.7) {
                path.moveTo(radius + strokeWidth, 0); // 竖线第一个点
                path.lineTo(radius + strokeWidth,
                        radius * 1.333f * interpolatedTime / 0.7f); // 渐长的竖线
            } else if (interpolatedTime <= 0.8f) {
                path.moveTo(radius + strokeWidth, 0);
                path.lineTo(radius + strokeWidth, radius * 1.333f);
                path.addCircle(radius, radius * 1.5f,
                        TickAnimateView.this.strokeWidth / 2, Path.Direction.CW); // 圆点
            } else {
                path.moveTo(radius + strokeWidth, radius * 1.2f * (interpolatedTime - 0.8f));
                path.lineTo(radius + strokeWidth, radius * 1.333f);
                path.addCircle(radius + strokeWidth, radius * 1.5f,
                        TickAnimateView.this.strokeWidth / 2.5f, Path.Direction.CW);
            }
            invalidate();
        }

        public Path getPath() {
            return path;
        }

    }

    private abstract class BaseTickAnimation extends Animation {

        protected float progress = 0;

        public BaseTickAnimation() {
            super();
            // Linear, so interpolatedTime equals the elapsed fraction and the phase thresholds
            // above are fractions of the duration.
            setInterpolator(new LinearInterpolator());
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Stored before applyFrame, so isRunning and getProgress match the frame just built.
            this.progress = interpolatedTime;
            applyFrame(interpolatedTime);
        }

        abstract void applyFrame(float time);

        public float getProgress() {
            return progress;
        }

        public boolean isRunning() {
            // Progress 0 before any frame already counts as running.
            return progress < 1.0f && progress >= 0.0f;
        }

    }



}
