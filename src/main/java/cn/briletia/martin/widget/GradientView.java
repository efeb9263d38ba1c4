/*
 * View that draws a centred circle filled with a two-color linear gradient, grows its radius frame
 * by frame and flips a selected state on each touch down. startAnimation sets the colors and a
 * target radius, then asks for one draw of the full circle at once. Otherwise onDraw draws at
 * animRadius, reschedules itself every 10 ms and adds animStep until maxRadius is reached, then
 * notifies the listener. A touch after a finished run resets the radius to zero, and the next
 * touch makes the circle grow again.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;

public class GradientView extends View {
    private int mViewWidth;
    private int mViewHeight;
    private Paint paint;

    private int maxRadius, animRadius;
    /**
     * Static, so shared by all instances; resetAnimation on any one of them changes it from 16 to
     * 10.
     */
    private static int animStep = 16;
    private int[] gradientColors;
    private float[] gradientPositions;
    private boolean animating = false;
    private boolean animationFinished = false;
    private boolean selected = false;
    private boolean resetPending = false;
    private Context context;
    private OnDrawFinishListener drawFinishListener;

    public GradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    /**
     * The paint gets its shader only here, so no gradient is painted before startAnimation or a
     * touch.
     */
    private void initColors() {
        gradientColors = new int[2];
        gradientColors[0] = Color.parseColor("#00c0cb");
        gradientColors[1] = Color.parseColor("#00cb7c");
        gradientPositions = new float[2];
        gradientPositions[0] = 0;
        gradientPositions[1] = 1f;
        updateGradient();
    }

    private void initPaint() {
        paint = new Paint();
    }


    private void updateGradient() {
        LinearGradient gradient = new LinearGradient(
                0, 0, 500, 500,
                gradientColors,
                gradientPositions,
                Shader.TileMode.CLAMP);
        paint.setShader(gradient);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(20);
    }

    /**
     * With both radii at 0, the next draw goes straight to the finished branch, and because
     * animating is false the listener is not called.
     */
    public void resetAnimation() {
        animStep = 10;
        animRadius = 0;
        maxRadius = 0;
        animating = false;
        animationFinished = false;
        postInvalidate();
    }

    public void startAnimation() {
        initColors();
        // Target radius is half the measured width less 4dp; the touch path uses the height
        // instead.
        maxRadius = getMeasuredWidth() / 2 - ScreenUtils.dpToPx(context, 4f);
        selected = true;
        animating = true;
        animationFinished = true;
        resetPending = true;
        postInvalidateDelayed(20);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (resetPending) {
            // The circle is centred using the view's width and height.
            canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, maxRadius, paint);
            resetPending = false;
            return;
        }
        canvas.drawCircle(mViewWidth / 2, mViewHeight / 2, animRadius, paint);
        // With maxRadius 100 and step 16, the frames draw 0, 16, 32, 48, 64, 80, 96 and then 100,
        // the last step being clamped.
        if (animRadius < maxRadius) {
            postInvalidateDelayed(10, 0, 0, mViewWidth, mViewHeight);
            animRadius += animStep;
            if (animRadius > maxRadius) animRadius = maxRadius;
            animating = true;
        } else {
            animationFinished = true;
            // Runs on every draw that finds the full radius while animating is true, not only
            // once; resetPending is always false here because that case returned early.
            if (drawFinishListener != null && !resetPending && animating) drawFinishListener.onFinish();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mViewWidth = MeasureSpec.getSize(widthMeasureSpec);
        mViewHeight = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;
        mViewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            selected = !selected;
            maxRadius = mViewHeight / 2 - ScreenUtils.dpToPx(context, 4f);
            // Right after startAnimation both flags are true, so this touch resets; after a reset
            // animating is false, so the next touch regrows from radius 0.
            if (animating && animationFinished) {
                resetAnimation();
            } else {
                initColors();
                postInvalidateDelayed(10);
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnDrawFinishListener(OnDrawFinishListener listener) {
        this.drawFinishListener = listener;
    }

    public interface OnDrawFinishListener {
        void onFinish();
    }
}
