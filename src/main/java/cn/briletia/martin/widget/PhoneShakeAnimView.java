/*
 * Draws two phone images rocking about a shared pivot and redraws itself without stopping. Each
 * draw centres the front image in the padded area and moves the canvas origin to the pivot point,
 * the image centre by default. It then rotates the back image by getShakeDegree and the front
 * image by getRotateDegree, and both read the same six keyframes. init rescales the keyframe
 * durations to 1500 ms of shaking inside each 3000 ms cycle. The back image reads the angle
 * frameInterval (60 ms) earlier, so it trails the front one, and only getRotateDegree restarts the
 * cycle.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.martin.R;

public class PhoneShakeAnimView extends View {
    private Drawable frontDrawable;
    private Drawable backDrawable;
    private Paint paint;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;
    private long duration = 1500L;
    private long totalDuration = 3000L;
    /**
     * Starts at zero, so the first getRotateDegree call finds far more than totalDuration elapsed
     * and sets it to the current time.
     */
    private long startTime;

    private long frameInterval = 60L;
    /**
     * Each row is {duration in ms, start angle, end angle}, swinging between -35 and 35 degrees.
     * The raw durations sum to 3000, and normalizeKeyframes scales them to duration (1500): each
     * 300 becomes 150 and each 600 becomes 300.
     */
    private float[][] keyframes = {
            {300, 0, -35},
            {600, -35, 35},
            {600, 35, -35},
            {600, -35, 35},
            {600, 35, -35},
            {300, -35, 0}
    };

    /**
     * Places the drawable so the point at the given fractions of its size lies on the canvas
     * origin. For example, a 100 by 80 image with 0.5 and 0.5 gets bounds -50, -40, 50, 40, so a
     * later rotate turns it about its centre.
     */
    private void setDrawableBounds(Drawable drawable, float xPercent, float yPercent) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        int x = (int) (intrinsicWidth * xPercent);
        int y = (int) (intrinsicHeight * yPercent);
        drawable.setBounds(-x, -y, intrinsicWidth - x, intrinsicHeight - y);
    }

    /**
     * Same angle lookup as getRotateDegree, but interval shifts the moment back in time. It
     * returns 0 before the cycle's start, after duration and past totalDuration, and never resets
     * startTime.
     */
    private float getShakeDegree(long interval) {
        long elapseTime = System.currentTimeMillis() - startTime - interval;
        float degree = 0f;
        if (elapseTime > totalDuration) return 0;
        if (elapseTime > duration) return 0;
        if (elapseTime < 0) return 0;
        // Subtracts keyframe durations until it finds the keyframe that contains the time. For
        // example, 200 ms after normalising passes the 150 ms first keyframe and lands 50 ms into
        // the 300 ms second one. That gives percentage 1/6 and amplitude 70, so the degree is -35
        // + 70/6, about -23.3.
        for (int i = 0; i < keyframes.length; i++) {
            if (elapseTime >= keyframes[i][0]) {
                elapseTime -= keyframes[i][0];
                continue;
            }
            float percentage = ((float) elapseTime) / keyframes[i][0];
            float amplitude = Math.abs(keyframes[i][1] - keyframes[i][2]);
            // 奇数点是正方向
            degree = keyframes[i][1] + amplitude * percentage * (i % 2 == 0 ? -1 : 1);
            break;
        }
        return degree;
    }

    private void init() {
        Resources resources = getContext().getResources();
        frontDrawable = resources.getDrawable(R.drawable.ic_phone_right);
        backDrawable = resources.getDrawable(R.drawable.ic_phone_left);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        // Must run before any draw, since both degree lookups expect durations that already sum to
        // duration.
        normalizeKeyframes();
    }

    // Scales the keyframe durations so that they add up to duration
    private void normalizeKeyframes() {
        float sum = 0;
        for (int i = 0; i < keyframes.length; i++)
            sum += keyframes[i][0];
        // Assumes the durations sum to more than zero; the six rows above sum to 3000, so fac is
        // 0.5.
        float fac = duration / sum;
        for (int i = 0; i < keyframes.length; i++)
            keyframes[i][0] *= fac;
    }

    /**
     * Undelayed angle for the front image. Once more than totalDuration has passed since
     * startTime, it sets startTime to now and returns 0; this starts the next cycle for both
     * images, since getShakeDegree measures from the same startTime.
     */
    private float getRotateDegree() {
        long curTime = System.currentTimeMillis();
        long elapseTime = curTime - startTime;
        float degree = 0f;
        if (elapseTime > totalDuration) {
            startTime = curTime;
            return 0f;
        }
        if (elapseTime > duration) {
            return 0f;
        }
        for (int i = 0; i < keyframes.length; i++) {
            if (elapseTime >= keyframes[i][0]) {
                elapseTime -= keyframes[i][0];
                continue;
            }
            float percentage = ((float) elapseTime) / keyframes[i][0];
            float amplitude = Math.abs(keyframes[i][1] - keyframes[i][2]);
            // 奇数点是正方向
            degree = keyframes[i][1] + amplitude * percentage * (i % 2 == 0 ? -1 : 1);
            break;
        }
        return degree;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.translate(getPaddingLeft(), getPaddingTop());
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();

        // Moves the origin so that the front image, at its intrinsic size, sits centred in the
        // padded area.
        canvas.translate((width - frontDrawable.getIntrinsicWidth()) / 2, (height - frontDrawable.getIntrinsicHeight()) / 2);

        setDrawableBounds(frontDrawable, pivotX, pivotY);
        setDrawableBounds(backDrawable, pivotX, pivotY);

        // Moves the origin to the pivot point of the front image's area; with the bounds set just
        // above, both drawables have their pivot at this origin, so each rotate turns them about
        // it.
        canvas.translate(frontDrawable.getBounds().width() * pivotX, frontDrawable.getBounds().height() * pivotY);
        // Each rotation is wrapped in save and restore so the back image's angle does not add to
        // the front image's.
        canvas.save();
        canvas.rotate(getShakeDegree(frameInterval));
        backDrawable.draw(canvas);
        canvas.restore();
        canvas.save();
        canvas.rotate(getRotateDegree());
        frontDrawable.draw(canvas);
        canvas.restore();

        // Calling invalidate from draw schedules the next frame at once, so the view keeps
        // redrawing even during the resting half of each cycle.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size comes only from the front image, 1.5 times its width and 1.25 times its height
        // plus padding, and the parent's specs are not read. This leaves more room than the
        // upright image needs.
        float width = frontDrawable.getIntrinsicWidth();
        float height = frontDrawable.getIntrinsicHeight();
        width *= 1.5f;
        height *= 1.25f;
        this.setMeasuredDimension((int) (width + getPaddingLeft() + getPaddingRight())
                , (int) (height + getPaddingTop() + getPaddingBottom()));
    }

    public PhoneShakeAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public PhoneShakeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PhoneShakeAnimView(Context context) {
        super(context);
        init();
    }

}
