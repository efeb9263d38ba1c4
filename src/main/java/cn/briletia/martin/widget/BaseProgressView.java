/*
 * Holds a progress value clamped to 0..1 and animates it by redrawing repeatedly. draw works out
 * how far the current animation has run and passes progress plus that fraction to drawProgress,
 * which subclasses override; the base version simply draws the view. The animation length scales
 * with progress, so reaching 1 takes animDuration ms and reaching 0.5 takes half as long.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

/**
 * 仅支持设置progress的ProgressView
 */
public class BaseProgressView extends View {
    private boolean animating;
    private long startTime;
    /**
     * Milliseconds an animation to progress 1 takes, read from bpv_animDuration; it is 0 when
     * unset, which makes every draw final.
     */
    private long animDuration;
    private float progress;

    public BaseProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public BaseProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public BaseProgressView(Context context) {
        super(context);
        readAttributes(context, null);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BaseProgressView, 0, 0);
            animDuration = a.getInt(R.styleable.BaseProgressView_bpv_animDuration, 0);
            a.recycle();
        }
    }

    private void startAnimation() {
        animating = true;
        startTime = System.currentTimeMillis();
        invalidate();
    }

    protected void drawProgress(Canvas canvas, float progress, float progressInterpolation) {
        super.draw(canvas);
    }

    public void updateProgress(float progress, boolean animation) {
        // Clamps the value: 1.3 becomes 1 and -0.2 becomes 0.
        this.progress = progress < 0 ? 0 : (progress > 1 ? 1 : progress);
        if (animation) startAnimation();
        else this.invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        long duration = (long) (animDuration * progress);
        // Elapsed fraction of the animation: with animDuration 1000 and progress 0.5 the duration
        // is 500, so 250 ms after the start the fraction is about 0.5. The small constant keeps
        // the divisor above zero.
        float progressInterpolation = ((System.currentTimeMillis() - startTime) / (duration + 0.0005f));
        // A zero duration or a finished animation draws the final state and ends the redraw loop.
        if (duration <= 0 || progressInterpolation >= 1) {
            animating = false;
            progressInterpolation = 1;
        }
        drawProgress(canvas, progress, progressInterpolation);
        // Requests the next frame while the animation is still running.
        if (animating) invalidate();
    }

    protected long getAnimDuration() {
        return animDuration;
    }

    public void setProgress(float progress) {
        // Setting progress through this method always animates.
        updateProgress(progress, true);
    }
}
