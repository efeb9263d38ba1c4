package cn.briletia.martin.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 周统计的每日行驶图：一周 7 天，每天两根柱子（里程、时长），各自按本周最大值缩放。
 */
public class WeeklyDrivingDataView extends View {
    private static final int DISTANCE_COLOR = 0xFF4FC3F7;
    private static final int TIME_COLOR = 0xFFFFB74D;
    private static final int AXIS_COLOR = 0x66FFFFFF;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float[][] data = new float[7][2];
    private float fraction = 1f;
    private ValueAnimator animator;

    public WeeklyDrivingDataView(Context context) {
        super(context);
    }

    public WeeklyDrivingDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeeklyDrivingDataView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param data 每天的 {里程, 时长}
     */
    public void setData(float[][] data, boolean animation) {
        this.data = data;
        if (animator != null) {
            animator.cancel();
        }
        if (!animation) {
            fraction = 1f;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(800);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (160 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - left - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        if (data == null || data.length == 0 || width <= 0 || height <= 0) {
            return;
        }
        float[] max = new float[2];
        for (float[] day : data) {
            max[0] = Math.max(max[0], day[0]);
            max[1] = Math.max(max[1], day[1]);
        }
        float slot = width / data.length;
        float bar = slot / 4;
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < 2; j++) {
                float ratio = max[j] > 0 ? data[i][j] / max[j] : 0;
                float x = left + slot * i + bar * (j + 1);
                paint.setColor(j == 0 ? DISTANCE_COLOR : TIME_COLOR);
                canvas.drawRect(x, bottom - height * ratio * fraction, x + bar, bottom, paint);
            }
        }
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(left, bottom, left + width, bottom, paint);
    }
}
