/*
 * Draws a lottery graphic centred in the view, made of main and base images plus a glow, a pointer
 * and a flash overlay, and plays a one-shot animation on the first click. Three inner effect
 * objects each own their animators and geometry, all derived from the main and base bounds set in
 * init. Each update callback invalidates the view so onDraw repaints every layer in a fixed order.
 * A click sets the shared clicked flag, which gates which effects start, then a handler callback
 * reports completion to the listener 1600 ms later.
 */
package cn.briletia.martin.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import cn.briletia.martin.R;
import android.animation.AnimatorListenerAdapter;

public class LotteryAnimView extends View implements View.OnClickListener {


    /**
     * Posts delayed starts and the finish callback to the looper of the thread that builds the
     * view.
     */
    private Handler handler;
    private Context context;
    private PointerEffect pointerEffect;
    private ScaleEffect scaleEffect;
    private FlashEffect flashEffect;

    private LotteryListener listener;

    public LotteryAnimView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LotteryAnimView(Context context) {
        super(context);
        init(context);
    }

    public LotteryAnimView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private Drawable mainDrawable;
    private Drawable baseDrawable;

    private void init(Context context) {
        handler = new Handler();
        this.context = context;
        mainDrawable = context.getResources().getDrawable(R.drawable.lottery_main);
        baseDrawable = this.context.getResources().getDrawable(R.drawable.lottery_base);

        int mainw = mainDrawable.getIntrinsicWidth();
        int mainh = mainDrawable.getIntrinsicHeight();
        // Bounds are centred on the origin because onDraw translates the canvas to the view
        // centre; with a 400×400 main and 300×100 base, main spans (-200,-200,200,200) and base
        // (-150,100,150,200), so the base's bottom edge lines up with the main's.
        mainDrawable.setBounds(-mainw / 2, -mainh / 2, mainw / 2, mainh / 2);
        int basew = baseDrawable.getIntrinsicWidth();
        int baseh = baseDrawable.getIntrinsicHeight();
        baseDrawable.setBounds(-basew / 2, mainh / 2 - baseh, basew / 2, mainh / 2);

        // The effects must be built after both bounds are set, since their constructors read those
        // bounds; their field initialisers load drawables through the outer view's resources.
        pointerEffect = new PointerEffect();
        scaleEffect = new ScaleEffect();
        flashEffect = new FlashEffect();
        setOnClickListener(this);
    }

    public void startAnimations() {
        pointerEffect.startSequence();
        scaleEffect.startDelayed();
        flashEffect.start();
    }

    /**
     * Assigned by FlashEffect's constructor, so onClick can cancel the flash loop that effect
     * owns.
     */
    private ValueAnimator animator;
    /**
     * Set on the first click and never cleared, so later clicks are ignored; the pointer and glow
     * only start while it is true, the flash only while it is false.
     */
    private boolean clicked = false;

    @Override
    public void onClick(View v) {
        if (clicked)
            return;
        // Cancelling a running flash triggers its cancel listener, which empties its bounds so it
        // disappears.
        if (animator != null && animator.isRunning())
            animator.cancel();
        clicked = true;

        startAnimations();
        // 1600 ms matches the end of the pointer rise (800 ms delay plus 800 ms duration); the
        // glow, started at 700 ms for 1000 ms, is still growing when the listener fires.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != listener)
                    listener.onFinished();
            }
        }, 1600);
    }

    private class ScaleEffect implements ValueAnimator.AnimatorUpdateListener {

        private float offsetY;

        /**
         * Drawable bounds start empty, so the glow draws nothing until the scale animator sets
         * them.
         */
        private Drawable glow = LotteryAnimView.this.getResources().getDrawable(R.drawable.lottery_glow);
        private ValueAnimator scaleAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);

        public ScaleEffect() {
            scaleAnimator.setDuration(1000);
            scaleAnimator.addUpdateListener(this);
            Rect mainr = mainDrawable.getBounds();
            float mainh = Math.abs(mainr.top - mainr.bottom);
            Rect baser = baseDrawable.getBounds();
            float baseh = Math.abs(baser.top - baser.bottom);
            // Places the glow centre at the top edge of the base; with the example sizes, 200 -
            // 100 = 100.
            offsetY = mainh / 2 - baseh;
        }


        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(0, offsetY);
            glow.draw(canvas);
            canvas.restore();
        }

        public void startDelayed() {
            if (!clicked)
                return;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scaleAnimator.start();
                }
            }, 700);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val = (float) animation.getAnimatedValue();
            int w = glow.getIntrinsicWidth();
            int h = glow.getIntrinsicHeight();
            // Grows the glow symmetrically around its centre; half sizes use integer division
            // first, so a 101-pixel width at value 0.5 gives 50 × 0.5 = 25 per side.
            glow.setBounds(
                    -(int) (w / 2 * val),
                    -(int) (h / 2 * val),
                    (int) (w / 2 * val),
                    (int) (h / 2 * val));
            invalidate();
        }
    }

    private class FlashEffect implements ValueAnimator.AnimatorUpdateListener {

        private Drawable drawable;
        private float baseY;
        private float offsetX;
        private float offsetY;

        public FlashEffect() {
            Rect mainr = mainDrawable.getBounds();
            float mainh = Math.abs(mainr.top - mainr.bottom);
            Rect baser = baseDrawable.getBounds();
            float baseh = Math.abs(baser.top - baser.bottom);
            // baseY sits a third of the base height above the bottom edge; with the example sizes,
            // 200 - 100/3 ≈ 166.7.
            baseY = mainh / 2 - baseh / 3f;
            offsetX = 20f;
            offsetY = baseY + offsetX;
            drawable = getResources().getDrawable(R.drawable.img_flash);
            // Runs eight 400 ms passes (the first plus seven repeats), each going from value 1 to
            // 0.
            animator = ObjectAnimator.ofFloat(1.0f, 0.0f);
            animator.addUpdateListener(this);
            animator.setDuration(400);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.setRepeatCount(7);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    drawable.setBounds(0, 0, 0, 0);
                    invalidate();
                }
            });
        }

        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(offsetX, offsetY);
            drawable.draw(canvas);
            canvas.restore();
        }

        public void start() {
            if (!clicked)
                animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val = (float) animation.getAnimatedValue();
            // Slides the flash diagonally from (20, baseY + 20) back to (0, baseY) during each
            // pass.
            offsetY = baseY + 20f * val;
            offsetX = 20f * val;
            // At the end of a pass the bounds are emptied, hiding the drawable.
            if (val == 0f) {
                drawable.setBounds(0, 0, 0, 0);
            }
            invalidate();
        }
    }

    private class PointerEffect implements ValueAnimator.AnimatorUpdateListener {

        private float startY;
        private float endY;
        private float currentY;

        private Drawable ringDrawable = LotteryAnimView.this.getResources().getDrawable(R.drawable.pointer_ring);
        private Drawable pointerDrawable = LotteryAnimView.this.getResources().getDrawable(R.drawable.pointer);
        private ValueAnimator spinAnimator;
        private ValueAnimator riseAnimator;
        private float angle;
        private float offsetX;

        public PointerEffect() {
            Rect mainr = mainDrawable.getBounds();
            float mainh = Math.abs(mainr.top - mainr.bottom);
            Rect baser = baseDrawable.getBounds();
            float baseh = Math.abs(baser.top - baser.bottom);
            // The ring height divided by 4 is integer division; with a 100-pixel base, 400-pixel
            // main and 80-pixel ring, startY = 200 - 100 + 20 = 120 and endY = 120 - 80 = 40.
            startY = mainh / 2 - baseh + ringDrawable.getIntrinsicHeight() / 4;
            offsetX = 0;
            endY = startY - ringDrawable.getIntrinsicHeight();
            currentY = startY;
            int w = pointerDrawable.getIntrinsicWidth();
            int h = pointerDrawable.getIntrinsicHeight();
            // The pointer keeps its intrinsic size but is shifted up by half the base's intrinsic
            // height, so rotation pivots on that point below its top edge.
            pointerDrawable.setBounds(-w / 2, -baseDrawable.getIntrinsicHeight() / 2, w / 2, h - baseDrawable.getIntrinsicHeight() / 2);
            riseAnimator = ObjectAnimator.ofFloat(0.0f, 1.0f);
            riseAnimator.setDuration(800);
            riseAnimator.addUpdateListener(this);
            // Swings the angle between -2 and 2 degrees over four 300 ms passes that reverse
            // direction, 1200 ms in total.
            spinAnimator = ObjectAnimator.ofFloat(-1.0f, 1.0f);
            spinAnimator.setRepeatCount(3);
            spinAnimator.setRepeatMode(ValueAnimator.REVERSE);
            spinAnimator.setDuration(300);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float f = (float) animation.getAnimatedValue();
                    angle = 2 * f;
                    invalidate();
                }
            });
        }


        public void drawRotated(Canvas canvas) {
            canvas.save();
            canvas.translate(offsetX, currentY);
            canvas.rotate(angle);
            pointerDrawable.draw(canvas);
            canvas.restore();
        }

        public void startSequence() {
            if (!clicked)
                return;
            // Spin starts on the next handler turn; the rise begins 800 ms later and lasts 800 ms,
            // lifting the pointer from startY to endY.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    spinAnimator.start();
                }
            });
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    riseAnimator.start();
                }
            }, 800);

        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float value = (float) animation.getAnimatedValue();
            // Linear interpolation; with the example values, value 0.5 gives 120 + (40 - 120) ×
            // 0.5 = 80.
            currentY = startY + (endY - startY) * value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the view centre so every origin-centred bound lands there; later
        // draws paint over earlier ones, so the flash is topmost.
        canvas.translate(getWidth() / 2, getHeight() / 2);
        mainDrawable.draw(canvas);
        baseDrawable.draw(canvas);
        scaleEffect.draw(canvas);
        pointerEffect.drawRotated(canvas);
        flashEffect.draw(canvas);
    }

    /**
     * Receives one onFinished call per view, 1600 ms after the first click.
     */
    public interface LotteryListener {
        void onFinished();
    }

    public void setLotteryAnimListener(LotteryListener listener) {
        this.listener = listener;
    }
}
