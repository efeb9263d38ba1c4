/*
 * Draws an animated intro scene on a custom View: a hill, three trees, a phone and a sun grow into
 * place while eleven bubbles fly up around them, and four of the bubbles release a line sprite
 * when they land. Each sprite owns a 0-to-1 ValueAnimator. Its updates set the sprite's Drawable
 * bounds and invalidate the view, and onDraw then places every drawable with canvas translations
 * built from screen size and shared fields such as groundOffset, baseSize and the hill's scale.
 * startIntro runs from onFinishInflate and schedules everything on one Handler. It notifies an
 * AnimListener at 2100 ms and releases the bubble wobble at 3100 ms. When a gyroscope exists and
 * registerSensor has been called, its readings shift the phone, the lines and the later bubbles by
 * up to maxTilt pixels.
 */
package cn.briletia.martin.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;

/**
 * Screen size and density are read once in initLayout, so all geometry follows the display, not
 * the size the layout gives this view.
 */
public class GuideAnimView extends View implements SensorEventListener {
    private double piValue = Math.PI;
    private float viewWidth; // 屏幕宽度
    private float viewHeight; // 屏幕高度
    private float density; // 屏幕密度
    /**
     * Created on the constructing thread's looper. Every delayed start, the intro timeline and the
     * wobble ticker are posted to it.
     */
    private Handler handler = new Handler();
    /**
     * Starts as 10 dp and becomes 0 when no gyroscope is found; initLayout then converts it to
     * pixels. It bounds the accumulated tilt and sets the fixed counter-offset in the draw
     * methods.
     */
    private int maxTilt = 10; // 最大偏移量
    private float baseSize;
    private float largeSize;
    private HillSprite hill;
    private CircleSprite[] circles;
    private SunSprite sun;
    private PhoneSprite phone;
    private float groundOffset;
    private TreeSprite[] trees;
    private SensorManager sensorManager;
    private Sensor accelerometer; // 陀螺仪
    public GuideAnimView(Context context) {
        super(context);
        this.initLayout(context);
    }

    public GuideAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout(context);
    }

    public GuideAnimView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    public GuideAnimView(Context context, AttributeSet attrs, int defStyle,
                         int defStyleRes) {
        super(context, attrs, defStyle);
        this.initLayout(context);
    }

    /**
     * Order matters here. viewWidth, viewHeight and density must be set before any sprite is
     * built, because sprite field initializers such as hillWidth and wobbleRange read them. The
     * hill and phone must also exist before the sun, trees and circles, whose init methods read
     * the hill drawable and the phone height.
     */
    private void initLayout(Context context) {
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        }
        // Zeroing before the density scale leaves maxTilt at 0 pixels, so the tilt clamp and all
        // counter-translations vanish when there is no gyroscope.
        if (accelerometer == null) {
            maxTilt = 0;
        }
        this.viewWidth = ScreenUtils.getScreenWidth(context);
        this.viewHeight = ScreenUtils.getScreenHeight(context);
        this.density = ScreenUtils.getDensity(context);
        maxTilt = (int) (maxTilt * density);
        // baseSize is the layout unit for the bubbles. For example, a 1080 px wide screen at
        // density 3 gives (1080 - 90) / 2.5196, about 392.9 px.
        baseSize = (viewWidth-30*density)/2.5196f;

        hill = new HillSprite(R.drawable.ic_hill);

        // About 202.4 px in the same example; used as the orbit distance of the three large
        // bubbles.
        largeSize = baseSize * 0.515f;
        // Space kept below the fully grown hill's bottom edge; on a 1920 px tall screen it is
        // about 284.9 px.
        groundOffset = 0.1484f * viewHeight;

        sun = new SunSprite(R.drawable.ic_sun);
        phone = new PhoneSprite(R.drawable.ic_phone);
        // The two floats are fractions: x of the view width from the center, and y of the scaled
        // hill height measured from its top. initTree uses them to place each tree.
        trees = new TreeSprite[] {
                new TreeSprite(R.drawable.ic_tree_1, -0.2653f, 0.3132f),
                new TreeSprite(R.drawable.ic_tree_2, -0.1708f, 0.2906f),
                new TreeSprite(R.drawable.ic_tree_3, 0.1639f, 0.2906f) };
        // Arguments are angle in degrees, image, distance from the origin, size ratio, optional
        // line, level, fromLeft and rotate. Levels 1 to 5 launch in the first wave and levels 6 to
        // 11 in the second, and only levels above 5 wobble. Each line's shifted flag matches its
        // circle's fromLeft, so the two share a vertical origin.
        circles = new CircleSprite[] {
                new CircleSprite(203, R.drawable.ic_circle_transparent_2, baseSize, 0.1031f,
                        null, 1, false, false),
                new CircleSprite(331, R.drawable.ic_circle_transparent_3, baseSize, 0.1402f,
                        null, 2, false, false),
                new CircleSprite(65, R.drawable.ic_circle_transparent_1, largeSize, 0.4625f,
                        null, 3, true, false),
                new CircleSprite(237, R.drawable.ic_circle_transparent_4, baseSize, 0.1402f,
                        null, 4, false, false),
                new CircleSprite(294, R.drawable.ic_circle_transparent_5, baseSize, 0.0999f,
                        null, 5, false, false),
                new CircleSprite(63, R.drawable.ic_circle_2, baseSize, 0.5093f, new LineSprite(108,
                        R.drawable.ic_line_2, false), 6, false, false),
                new CircleSprite(175, R.drawable.ic_circle_5, largeSize, 0.7167f, new LineSprite(57,
                        R.drawable.ic_line_3, true), 7, true, true),
                new CircleSprite(118, R.drawable.ic_circle_1, baseSize, 0.3485f,
                        new LineSprite(62, R.drawable.ic_line_1, false), 8, false, true),
                new CircleSprite(343, R.drawable.ic_circle_6, largeSize, 0.5583f,
                        new LineSprite(115, R.drawable.ic_line_4, true), 9, true, false),
                new CircleSprite(8, R.drawable.ic_circle_4, baseSize, 0.2598f, null, 10, false,
                        false),
                new CircleSprite(161, R.drawable.ic_circle_3, baseSize, 0.2082f, null, 11, false,
                        false) };
    }

    /**
     * Common state for every sprite: a position, the drawable and one animator running from 0 to
     * 1. Implementing Runnable lets a sprite be posted to the handler directly, and subclasses
     * that are posted override run to start their animator. HillSprite and LineSprite keep the
     * empty defaults and are started through start() instead.
     */
    private abstract class SpriteBase implements AnimatorUpdateListener, Runnable {
        protected float posX;
        protected float posY;
        protected Drawable drawable;
        /**
         * ObjectAnimator.ofFloat(float...) is the static ValueAnimator factory, so this animator
         * has no target and only reports its value to update listeners.
         */
        protected ValueAnimator animator = ObjectAnimator.ofFloat(0f, 1f);

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
        }

        @Override
        public void run() {
        }
    }

    private class HillSprite extends SpriteBase {
        private float hillWidth = viewWidth;
        private float hillHeight;
        private float scaleY;

        public HillSprite(int id) {
            this.drawable = getContext().getResources().getDrawable(id);
            initAnimator();
        }

        /**
         * hillHeight keeps the drawable's aspect ratio at full view width. For example, a 360 x
         * 120 drawable on a 1080 px screen gives 360 px.
         */
        private void initAnimator() {
            this.animator.addUpdateListener(this);
            this.hillHeight = drawable.getIntrinsicHeight()
                    * (1.0f * viewWidth / drawable.getIntrinsicWidth());
            this.animator.setDuration(1000);
        }

        public void start() {
            this.animator.start();
        }

        /**
         * The bounds are centered on the origin, so translating by half their height puts the
         * bottom edge at viewHeight - groundOffset * scaleY. As the animation runs, the hill grows
         * and its base rises from the screen bottom to groundOffset. Before the first update the
         * bounds are empty and dh is 0.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            int dh = Math.abs(this.drawable.getBounds().top - this.drawable.getBounds().bottom);
            canvas.translate(viewWidth / 2.0f, viewHeight - groundOffset * scaleY - dh / 2);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        public Drawable getDrawable() {
            return this.drawable;
        }

        public float getScale() {
            return this.scaleY;
        }

        /**
         * scaleY is stored for draw and for PhoneSprite, which anchors to the same point.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            this.scaleY = v;
            drawable.setBounds(-(int) (this.hillWidth / 2.0f * v),
                    -(int) (this.hillHeight / 2.0f * v),
                    (int) (this.hillWidth / 2.0f * v),
                    (int) (this.hillHeight / 2.0f * v));
            invalidate();
        }
    }

    private class PhoneSprite extends SpriteBase {
        private float spriteWidth;
        private float spriteHeight;
        private int delayMs = 350;

        public PhoneSprite(int id) {
            this.drawable = getContext().getResources().getDrawable(id);
            initAnimator();
        }

        private void initAnimator() {
            this.animator.addUpdateListener(this);
            this.animator.setDuration(1000);
            // The phone is 23.06% of the screen width, and its height keeps the drawable's aspect
            // ratio.
            this.spriteWidth = viewWidth * 0.2306f;
            this.spriteHeight = drawable.getIntrinsicHeight()
                    * (spriteWidth / drawable.getIntrinsicWidth());
        }

        public float getSpriteHeight() {
            return this.spriteHeight;
        }

        /**
         * The first translate plus shiftX and shiftY (tiltX - maxTilt) nets to the current tilt.
         * Before applyTilt is first called the shifts are 0, so the offset is (maxTilt, maxTilt).
         * The last translate reuses the hill's center, so the phone's bottom edge sits at the
         * hill's vertical middle.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(maxTilt, maxTilt);
            canvas.translate(shiftX, shiftY);
            Rect dRect = hill.getDrawable().getBounds();
            int dh = Math.abs(dRect.top - dRect.bottom);
            canvas.translate(viewWidth / 2.0f, viewHeight - groundOffset * hill.getScale() - dh
                    / 2);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * run then starts the 1 s grow animation 350 ms after this call.
         */
        public void scheduleNext() {
            handler.postDelayed(this, delayMs);
        }

        /**
         * Bounds run from -spriteHeight * v up to 0, so the phone grows upward from a fixed bottom
         * edge while its width grows symmetrically.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            drawable.setBounds(-(int) (this.spriteWidth / 2.0f * v),
                    -(int) (this.spriteHeight * v),
                    (int) (this.spriteWidth / 2.0f * v), 0);
            invalidate();
        }

        @Override
        public void run() {
            this.animator.start();
        }
    }

    /**
     * A line that travels from below the origin to a point beside its circle while growing from
     * nothing. Its CircleSprite calls initLine while setting itself up, which attaches the
     * listener and computes the path, and calls start once its own flight ends.
     */
    private class LineSprite extends SpriteBase {
        private float startX;
        private float startY;
        private float deltaX;
        private float deltaY;
        private float spriteWidth;
        private float spriteHeight;
        private float scale = 1.5f;
        private boolean shifted;
        private float angle;

        public LineSprite(float theta, int imageId, boolean shifted) {
            this.shifted = shifted;
            this.angle = theta;
            this.drawable = getContext().getResources().getDrawable(imageId);
        }

        public void start() {
            this.animator.start();
        }

        /**
         * lineY uses the same formula as CircleSprite.yPos, so with matching flags the line shares
         * its circle's origin. The line follows the tilt offset but not the circle's wobble.
         */
        public void draw(Canvas canvas) {
            float shift = shifted ? 0.1132f : 0;
            float lineY = Math.max(
                    baseSize,
                    viewHeight - groundOffset
                            - hill.getDrawable().getIntrinsicHeight()
                            - phone.getSpriteHeight() / 7f - baseSize + (shift * baseSize));
            canvas.save();
            canvas.translate(maxTilt, maxTilt);
            canvas.translate(shiftX, shiftY);
            canvas.translate(viewWidth / 2.0f, lineY);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * fx and fy are the circle's end position and r its half-size, all relative to the shared
         * origin. The start point (0, baseSize) lies directly below that origin.
         */
        public void initLine(float fx, float fy, float r) {
            this.startX = 0;
            this.startY = baseSize;

            this.animator.addUpdateListener(this);
            this.animator.setDuration(1000);

            // Here the angle is not negated as it is in CircleSprite, so positive sines point down
            // the screen. For angle 108 the endpoint lies below and left of the circle center, 1.5
            // half-sizes away.
            double x = Math.cos(this.angle / 180 * piValue) * r * scale;
            double y = Math.sin(this.angle / 180 * piValue) * r * scale;
            this.posX = (float) (fx + x);
            this.posY = (float) (fy + y);
            this.deltaX = this.posX - this.startX;
            this.deltaY = this.posY - this.startY;

            this.spriteWidth = drawable.getIntrinsicWidth();
            this.spriteHeight = drawable.getIntrinsicHeight();
        }

        /**
         * The center moves linearly from start to end with v while the intrinsic-size box scales
         * from 0. At v = 0.5 the line is halfway along and at half size.
         */
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();

            drawable.setBounds(
                    (int) (this.startX + this.deltaX * v - this.spriteWidth / 2.0f * v),
                    (int) (this.startY + this.deltaY * v - this.spriteHeight / 2.0f * v),
                    (int) (this.startX + this.deltaX * v + this.spriteWidth / 2.0f * v),
                    (int) (this.startY + this.deltaY * v + this.spriteHeight / 2.0f * v));
            invalidate();
        }

    }

    /**
     * A bubble that flies from a start point to a spot on a circle around the shared origin,
     * growing from a point to its full half-extent size. Levels above 5 then wobble and follow the
     * tilt.
     */
    private class CircleSprite extends SpriteBase {
        private boolean movesLeft;
        private float size;
        private float baseX;
        private float baseY;
        private float deltaX;
        private float deltaY;
        private float progress;
        private float yPos;
        private float shiftAmount;
        private double wobbleX;
        private double wobbleY;
        private boolean movingRight;
        private int delayMs = 0;
        /**
         * 5 dp in pixels for the horizontal wobble; the vertical wobble allows twice this range.
         */
        private float wobbleRange = 5.0f * density;
        private boolean rotates;
        private boolean fromLeft;
        private float angleDeg;
        private float distance;
        private float ratio;
        private LineSprite lineSprite;
        private int level;

        public CircleSprite(float drawAngle, int imageId, float radius, float ratio,
                            LineSprite lineSprite, int index, boolean direction, boolean rotate) {
            this.rotates = rotate;
            this.fromLeft = direction;
            this.angleDeg = drawAngle;
            this.drawable = getContext().getResources().getDrawable(imageId);
            distance = radius;
            this.ratio = ratio;
            this.lineSprite = lineSprite;
            this.animator.addUpdateListener(this);
            this.level = index;
            initCircle();
        }

        /**
         * size is the half-extent of the final bounds. For example, level 7 at a largeSize of
         * 202.4 px gives about 145 px.
         */
        public void initCircle() {
            this.size = distance * this.ratio;

            // cos(2pi - a) equals cos(a) and sin(2pi - a) equals -sin(a), so angles run
            // counter-clockwise on screen from the right. Angle 63 at 392.9 px ends about 178 px
            // right of and 350 px above the origin.
            this.posX = (float) (distance * Math.cos(piValue * 2 - (angleDeg) * piValue / 180.0f));
            this.posY = (float) (distance * Math.sin(piValue * 2 - (angleDeg) * piValue / 180.0f));

            if (fromLeft) {
                shiftAmount = 0.1132f;
            } else {
                shiftAmount = 0;
            }
            // yPos is the vertical origin shared with the line, and Math.max keeps it at least
            // baseSize from the top. fromLeft bubbles sit 0.1132 * baseSize lower.
            yPos = Math.max(
                    baseSize,
                    viewHeight - groundOffset
                            - hill.getDrawable().getIntrinsicHeight()
                            - phone.getSpriteHeight() / 7f - baseSize + (shiftAmount * baseSize));

            this.baseX = 0;
            // By default a bubble starts 1.5 distances below the origin; only second-wave bubbles
            // keep this.
            this.baseY = 1.5f * distance;

            // For the first wave, baseY makes the start land at absolute y = viewHeight -
            // groundOffset - hill intrinsic height, so these bubbles rise from the hill's unscaled
            // top edge over 1000 ms instead of 600 ms.
            if (level <= 5) {
                this.animator.setDuration(1000);
                this.baseY = viewHeight - yPos - groundOffset
                        - hill.getDrawable().getIntrinsicHeight();
            } else {
                this.animator.setDuration(600);
            }

            // draw moves the bubble along base + delta * progress.
            this.deltaX = this.posX - this.baseX;
            this.deltaY = this.posY - this.baseY;

            // Must come after posX, posY and size are set, because the line's path is computed
            // from them.
            if (lineSprite != null) {
                lineSprite.initLine(this.posX, this.posY, this.size);
            }

            // Seeds the first wobble direction of the second wave: movingRight drives wobbleX and
            // movesLeft drives wobbleY. Levels 1 to 5 are left with both false but never wobble.
            switch (this.level) {
                case 6:
                    movingRight = true;
                    movesLeft = false;
                    break;
                case 7:
                    movesLeft = true;
                    movingRight = false;
                    break;
                case 8:
                    movesLeft = true;
                    movingRight = false;
                    break;
                case 9:
                    movingRight = true;
                    movesLeft = false;
                    break;
                case 10:
                    movesLeft = true;
                    movingRight = false;
                    break;
                case 11:
                    movingRight = true;
                    movesLeft = false;
                    break;
            }
        }

        /**
         * Translations apply in order: tilt and wobble, then origin, then the interpolated path,
         * then optional rotation. The origin-centered bounds therefore rotate about the bubble's
         * own center.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            if (level > 5) {
                canvas.translate(maxTilt, maxTilt);
                canvas.translate(shiftX, shiftY);
                // The wobble only advances and is applied once paused is cleared at 3100 ms. Each
                // drawn frame moves it by 0.2 px.
                if (!paused) {
                    if (movingRight) {
                        // wobbleX ping-pongs between about ±wobbleRange. At density 3 that is ±15
                        // px, or 150 frames per leg.
                        wobbleX += 0.2;
                        if (wobbleX > wobbleRange) {
                            movingRight = false;
                        }
                    } else {
                        wobbleX -= 0.2;
                        if (wobbleX < -wobbleRange) {
                            movingRight = true;
                        }
                    }
                    if (movesLeft) {
                        wobbleY += 0.2;
                        // The vertical range is wobbleRange + 5 dp, which is ±30 px at density 3.
                        if (wobbleY > wobbleRange + 5.0f * density) {
                            movesLeft = false;
                        }
                    } else {
                        wobbleY -= 0.2;
                        if (wobbleY < -wobbleRange - 5.0f * density) {
                            movesLeft = true;
                        }
                    }
                    canvas.translate((float) wobbleX, (float) wobbleY);
                }
            }
            canvas.translate(viewWidth / 2.0f, yPos);
            canvas.translate(this.baseX + this.deltaX * this.progress, this.baseY
                    + this.deltaY * this.progress);
            if (rotates) {
                // Turns counter-clockwise by up to 90 degrees as progress reaches 1.
                canvas.rotate(-this.progress * 90.0f);
            }
            this.drawable.draw(canvas);

            canvas.restore();
        }

        public void scheduleNext() {
            handler.postDelayed(this, delayMs);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();

            this.progress = v;

            // Bounds scale with v from a point to ±size around the center set by draw's
            // translations.
            drawable.setBounds((int) (-this.size * v), (int) (-this.size * v),
                    (int) (this.size * v), (int) (this.size * v));
            invalidate();

            // The line starts when the animated value reaches 1, the end of this circle's flight.
            if (this.progress == 1f && lineSprite != null) {
                lineSprite.start();
            }
        }

        @Override
        public void run() {
            this.animator.start();
        }
    }

    /**
     * Up and right of center: scales in over 500 ms, then spins one full turn over 1000 ms on a
     * second animator.
     */
    private class SunSprite extends SpriteBase {
        private int frameWidth;
        private int frameHeight;
        private ValueAnimator rotateAnimator;
        private float rotation;
        private float sunSize;
        private float orbitRatio = 0.225f;
        private float heightRatio = 0.1019f;
        private int pulseDelay = 1000;

        public SunSprite(int imageId) {
            this.drawable = getContext().getResources().getDrawable(imageId);

            initSun();
        }

        public void initSun() {
            this.animator.addUpdateListener(this);
            this.animator.setDuration(500);

            this.rotateAnimator = ObjectAnimator.ofFloat(0f, 1f);
            this.rotateAnimator.setDuration(1000);
            this.rotateAnimator.addUpdateListener(new AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator v) {
                    rotation = (Float) v.getAnimatedValue();
                    invalidate();
                }
            });

            posX = viewWidth * orbitRatio;
            // sunSize equals HillSprite's hillHeight, the hill's height scaled to view width, so
            // the sun is placed against the fully grown hill.
            sunSize = hill.getDrawable().getIntrinsicHeight()
                    * (viewWidth / hill.getDrawable().getIntrinsicWidth());
            // With draw's translate, the center lands at viewHeight - groundOffset - sunSize +
            // 0.1019 * sunSize, about a tenth of the hill height below its top, and 22.5% of the
            // view width right of center.
            posY = sunSize * heightRatio - sunSize / 2.0f;

            frameWidth = drawable.getIntrinsicWidth();
            frameHeight = drawable.getIntrinsicHeight();
        }

        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(viewWidth / 2.0f, viewHeight - groundOffset - sunSize / 2.0f);
            canvas.translate(posX, posY);
            // rotation runs from 0 to 1 and maps to 0 to 360 degrees about the sun's center.
            canvas.rotate(rotation * 360);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        /**
         * Scale-in starts at 1000 ms, and the spin starts at 1500 ms, when the 500 ms scale-in has
         * run its length.
         */
        public void startPulse() {
            handler.postDelayed(this, pulseDelay);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    rotateAnimator.start();
                }
            }, pulseDelay + 500);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            drawable.setBounds((int) (-frameWidth / 2 * v), (int) (-frameHeight / 2 * v),
                    (int) (frameWidth / 2 * v), (int) (v * (frameHeight / 2)));
            invalidate();
        }

        @Override
        public void run() {
            this.animator.start();
        }
    }

    /**
     * A tree that grows about a fixed point on the hill. Unlike the sun, its position is written
     * into the bounds rather than applied by translation.
     */
    private class TreeSprite extends SpriteBase {
        private float treeWidth;
        private float treeHeight;
        private float treeSize;
        private int swayDelay = 1000;
        private float offsetX;
        private float offsetY;

        public TreeSprite(int imageId, float x, float y) {
            this.offsetX = x;
            this.offsetY = y;
            this.drawable = getContext().getResources().getDrawable(imageId);
            initTree();
        }

        public void scheduleNext() {
            handler.postDelayed(this, swayDelay);
        }

        /**
         * Translates to the full-size hill center, and posX and posY in the bounds then offset the
         * tree from there.
         */
        public void draw(Canvas canvas) {
            canvas.save();
            canvas.translate(viewWidth / 2.0f, viewHeight - groundOffset - treeSize / 2.0f);
            this.drawable.draw(canvas);
            canvas.restore();
        }

        public void initTree() {
            this.animator.addUpdateListener(this);
            this.animator.setDuration(1000);

            posX = viewWidth * offsetX;
            treeSize = hill.getDrawable().getIntrinsicHeight()
                    * (viewWidth / hill.getDrawable().getIntrinsicWidth());
            // The tree center ends at viewHeight - groundOffset - treeSize + offsetY * treeSize.
            // Tree 1 uses 0.3132, about a third of the way down the hill.
            posY = treeSize * offsetY - treeSize / 2.0f;

            treeWidth = drawable.getIntrinsicWidth();
            treeHeight = drawable.getIntrinsicHeight();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float v = (Float) animation.getAnimatedValue();
            // Bounds grow from a point at (posX, posY) to the intrinsic size as v goes from 0 to
            // 1.
            drawable.setBounds((int) (posX - treeWidth / 2.0f * v),
                    (int) (posY - treeHeight / 2.0f * v),
                    (int) (posX + treeWidth / 2.0f * v),
                    (int) (posY + treeHeight / 2.0f * v));
            invalidate();
        }

        @Override
        public void run() {
            this.animator.start();
        }
    }

    /**
     * Each line is drawn right after its circle, so it covers that circle and is covered by later
     * bubbles.
     */
    private void drawCircles(Canvas canvas) {
        for (int i = 0; i < circles.length; i++) {
            CircleSprite circle = circles[i];
            circle.draw(canvas);
            if (circle.lineSprite != null) {
                circle.lineSprite.draw(canvas);
            }
        }
    }

    /**
     * Runs after drawCircles in onDraw, so the hill, trees, phone and sun paint over any bubble
     * they overlap. Within the scene the sun is topmost.
     */
    private void drawScene(Canvas canvas) {
        hill.draw(canvas);
        for (int i = 0; i < trees.length; i++) {
            trees[i].draw(canvas);
        }
        phone.draw(canvas);
        sun.draw(canvas);
    }

    /**
     * Receives onIntroFinished 2100 ms after the intro starts, provided it is set by then.
     */
    private AnimListener animListener;

    public interface AnimListener {
        void onIntroFinished();
    }

    /**
     * The whole timeline is built from one moment. The hill starts at 0 ms, the phone at 350 ms,
     * and the trees and sun scale-in at 1000 ms. First-wave bubbles follow at level * 100 ms and
     * second-wave bubbles at 1000 + (level - 5) * 250 ms. The listener fires at 2100 ms and the
     * wobble starts at 3100 ms.
     */
    private void startIntro() {
        // Holds the second-wave wobble still while bubbles fly in.
        paused = true;
        hill.start();
        for (int i = 0; i < trees.length; i++) {
            trees[i].scheduleNext();
        }
        phone.scheduleNext();
        sun.startPulse();
        /* Bubbles begin flying up */
        for (int i = 0; i < circles.length - 6; i++) {
            // circles.length - 6 is 5, so this covers indices 0 to 4, levels 1 to 5, launched 100
            // to 500 ms in.
            final CircleSprite circle = circles[i];
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    circle.scheduleNext();
                }
            }, circle.level * 100);
            invalidate();
        }
        /* The remaining bubbles follow one second later */
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Index 5 is level 6, picking up where the first loop stopped. Levels 6 to 11
                // launch 250 to 1500 ms after this runnable, which is 1250 to 2500 ms into the
                // intro.
                for (int j = 5; j < circles.length; j++) {
                    final CircleSprite circle = circles[j];
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            circle.scheduleNext();
                        }
                    }, (circle.level - 5) * 250);
                    invalidate();
                }
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (animListener != null) {
                    animListener.onIntroFinished();
                }
            }
        }, 2100);
        // At 3100 ms the wobble is released. Without a gyroscope nothing else calls invalidate, so
        // a ticker reposts itself every 40 ms while the view is attached. The wobble only advances
        // when a frame is drawn.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                paused = false;
                wobbleStarted = true;
                invalidate();
                // If the view is detached here, onAttachedToWindow starts the ticker later because
                // wobbleStarted is already true. removeCallbacks prevents a second self-reposting
                // chain.
                if (accelerometer == null && getWindowToken() != null) {
                    handler.removeCallbacks(wobbleTick);
                    handler.postDelayed(wobbleTick, 40);
                }
            }
        }, 3100);
    }

    private boolean paused;
    private boolean wobbleStarted;
    /**
     * Invalidates once per run and reposts itself only when there is no gyroscope; with a
     * gyroscope, sensor events drive the redraws.
     */
    private final Runnable wobbleTick = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (accelerometer == null) {
                handler.postDelayed(this, 40);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts redraws after reattachment once the wobble is released. With a gyroscope this
        // single run only invalidates.
        if (wobbleStarted) {
            handler.removeCallbacks(wobbleTick);
            wobbleTick.run();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(wobbleTick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        startIntro();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircles(canvas);
        drawScene(canvas);
    }

    /**
     * tiltX and tiltY accumulate sensor input clamped to ±maxTilt. shiftX and shiftY are those
     * values minus maxTilt, which the +maxTilt translate in each draw cancels back to the tilt.
     */
    private float tiltX;
    private float tiltY;
    private float shiftX;
    private float shiftY;

    // 启动陀螺仪监听
    public void registerSensor() {
        // Does nothing without a gyroscope. The listener stays registered until unregisterSensor
        // is called.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Each call adds 2% of maxTilt times the input. At density 3 (maxTilt 30 px), a reading of 1.0
     * adds 0.6 px, so 50 such readings reach the clamp.
     */
    public void applyTilt(float x, float y) {
        this.tiltX += maxTilt * x * 0.02f;
        this.tiltY += maxTilt * y * 0.02f;
        if (Math.abs(tiltX) > maxTilt) {
            tiltX = tiltX < 0 ? -maxTilt : maxTilt;
        }
        if (Math.abs(tiltY) > maxTilt) {
            tiltY = tiltY < 0 ? -maxTilt : maxTilt;
        }
        // The shifts range from 0 down to -2 * maxTilt, so with the draw-time +maxTilt the net
        // offset is the tilt itself, within ±maxTilt.
        this.shiftX = tiltX - maxTilt;
        this.shiftY = tiltY - maxTilt;
        invalidate();
    }

    // 关闭陀螺仪监听
    public void unregisterSensor() {
        if (accelerometer != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        // values[1] feeds the horizontal tilt and values[0] the vertical one. For a gyroscope
        // these are angular speeds about the device's y and x axes, summed per event without
        // scaling by time.
        applyTilt(event.values[1], x);
    }

    public void setAnimListener(AnimListener animListener) {
        this.animListener = animListener;
    }
}
