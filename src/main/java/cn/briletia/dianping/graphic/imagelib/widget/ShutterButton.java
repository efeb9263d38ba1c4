package cn.briletia.dianping.graphic.imagelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Round shutter button. It takes taps only while enabled-opened; while recording it shows the
 * progress as an arc with a mark at each split.
 */
public class ShutterButton extends View {
    /**
     * 录制一圈对应的时长，毫秒
     */
    private static final int MAX_PROGRESS = 15000;

    private final Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint innerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint splitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final List<Integer> splits = new ArrayList<>();
    private boolean enableOpened = true;
    private int progress;

    public ShutterButton(Context context) {
        this(context, null);
    }

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        outerPaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
        innerPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(getResources().getDisplayMetrics().density * 4);
        progressPaint.setColor(Color.rgb(0xFF, 0x57, 0x22));
        splitPaint.setStyle(Paint.Style.STROKE);
        splitPaint.setStrokeWidth(progressPaint.getStrokeWidth());
        splitPaint.setColor(Color.WHITE);
    }

    public boolean isEnableOpened() {
        return enableOpened;
    }

    /**
     * 关闭时按钮变暗且不响应点击
     */
    public void setEnableOpened(boolean enableOpened) {
        this.enableOpened = enableOpened;
        setEnabled(enableOpened);
        setAlpha(enableOpened ? 1.0F : 0.5F);
    }

    /**
     * The outer ring takes the colour of the given colour resource.
     */
    public void setOuterBackgroundColor(int colorRes) {
        outerPaint.setColor(getResources().getColor(colorRes));
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void addSplit() {
        splits.add(progress);
        invalidate();
    }

    public void reset() {
        progress = 0;
        splits.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2F;
        float cy = getHeight() / 2F;
        float radius = Math.min(cx, cy);
        canvas.drawCircle(cx, cy, radius, outerPaint);
        canvas.drawCircle(cx, cy, radius * 0.75F, innerPaint);
        if (progress > 0) {
            float inset = progressPaint.getStrokeWidth() / 2F;
            arcBounds.set(cx - radius + inset, cy - radius + inset, cx + radius - inset, cy + radius - inset);
            canvas.drawArc(arcBounds, -90, 360F * Math.min(progress, MAX_PROGRESS) / MAX_PROGRESS, false, progressPaint);
            for (int split : splits) {
                float angle = -90 + 360F * Math.min(split, MAX_PROGRESS) / MAX_PROGRESS;
                canvas.drawArc(arcBounds, angle, 1, false, splitPaint);
            }
        }
    }
}
