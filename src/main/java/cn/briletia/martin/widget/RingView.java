package cn.briletia.martin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上画出已完成的一段（从顶部顺时针），进度 0~1，可带动画
 */
public class RingView extends View {
    private static final float TOTAL_ANGLE = 360f;
    private static final long ANIMATION_DURATION = 800;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovalBound = new RectF();
    private float progress;
    private float shownProgress;
    private ValueAnimator animator;

    public RingView(Context context) {
        this(context, null);
    }

    public RingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = 6 * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(0xFFE5E5E5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.parseColor("#FF4A90E2"));
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    /**
     * 进度超出 0~1 时取边界值
     */
    public void setProgress(float progress, boolean animation) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        if (animator != null) animator.cancel();
        if (!animation) {
            shownProgress = this.progress;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, this.progress);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public float getProgress() {
        return progress;
    }

    public void setRingColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setTrackColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = progressPaint.getStrokeWidth() / 2;
        ovalBound.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.save();
        // 从顶部开始
        canvas.rotate(-90, ovalBound.centerX(), ovalBound.centerY());
        canvas.drawArc(ovalBound, 0, TOTAL_ANGLE, false, trackPaint);
        drawDashedArc(canvas, ovalBound, progressPaint, TOTAL_ANGLE, TOTAL_ANGLE * shownProgress);
        canvas.restore();
    }

    /**
     * 画出已完成的一段：从 0 度画到 sweepAngle（totalAngle 为整环的角度）
     */
    protected void drawDashedArc(Canvas canvas, RectF ovalBound, Paint paint, float totalAngle, float sweepAngle) {
        canvas.drawArc(ovalBound, 0, sweepAngle, false, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
