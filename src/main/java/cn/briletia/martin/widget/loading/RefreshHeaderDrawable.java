/*
 * Draws an animated refresh header: three wheel images along the bottom, two streams of small
 * sprites moving from the outer edges toward the middle wheel, and a center image on top that a
 * URL-fetched image can replace. draw() clips to a fixed rect built from intrinsic sizes, then
 * calls drawWheels, drawSprites and drawCenter in that order. Each of those translates the canvas
 * from where the previous one left it. start() begins a 20 ms self-rescheduling loop and records
 * startTime, which the sprites use both as their on-switch and to ramp their speed; stop() clears
 * it and rebuilds the sprites. Sprites read the enclosing drawable's state: wheel sizes,
 * travelDistance, and the flags and counters that decide when a recycled sprite carries the left
 * or right image.
 */
package cn.briletia.martin.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;

import androidx.annotation.Nullable;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Also a Runnable: run() is the frame tick it schedules on itself through the Drawable callback.
 */
public class RefreshHeaderDrawable extends AnimatedDrawableBase implements Runnable {
    /**
     * Fixed rect from the intrinsic size, set once in loadDrawables; draw() clips to it and
     * drawWheels uses its bottom as the wheels' baseline.
     */
    private Rect bounds;
    private String imageUrl;
    private boolean useActive;
    private Context context;
    private Handler handler;
    /**
     * updateBounds anchors these at the canvas origin (bottom-left for wheels, bottom-centre for
     * the center images), so drawing code places them by translating the canvas.
     */
    private Drawable centerDrawable, centerActiveDrawable, leftWheel, rightWheel, middleWheel, tailDrawable;
    /**
     * Images a recycled sprite may carry instead of the tail: leftSprite on the forward side,
     * rightSprite on the return side. Sprite.draw compares against these by reference to pick the
     * anchoring.
     */
    private Drawable rightSprite, leftSprite;
    /**
     * Left-side sprites move right and up, right-side sprites move left and up; initSprites fills
     * each list with exactly three, layered 1 to 3.
     */
    private List<Sprite> forwardSprites = new ArrayList<>();
    private List<Sprite> returnSprites = new ArrayList<>();
    private float travelDistance;
    private boolean running;
    private Drawable customImage;
    private boolean loadFailed;
    /**
     * 0 means stopped, and Sprite.draw draws nothing while it is 0; start() sets it and stop()
     * resets it.
     */
    private long startTime = 0;
    /**
     * Set when the next recycled sprite on that side should carry the side image; cleared once it
     * does.
     */
    private boolean leftReset, rightReset;
    /**
     * Count recycles, not frames, on each side; every 20th sets the matching reset flag.
     */
    private int leftFrames = 0, rightFrames = 0;
    /**
     * False until 2500 ms after start(); left-side counting waits on it, the right side does not.
     */
    private boolean delayPassed;
    /**
     * Posted 2500 ms after start(): lets the left side begin counting and makes the next left
     * recycle carry leftSprite. stop() removes it if still pending.
     */
    private Runnable stopCallback = new Runnable() {
        @Override
        public void run() {
            delayPassed = true;
            leftReset = true;
        }
    };
    /**
     * Handler() binds to the constructing thread's Looper; loadImage posts the fetched image back
     * through it.
     */
    public RefreshHeaderDrawable(Context ctx) {
        context = ctx;
        handler = new Handler();
        loadDrawables(ctx);
    }
    /**
     * Any failure here sets loadFailed, after which start, stop, run and updateBounds do nothing.
     */
    private void loadDrawables(Context ctx) {
        try {
            centerDrawable = ctx.getResources().getDrawable(R.drawable.refresh_header_center_nor);
            centerActiveDrawable = ctx.getResources().getDrawable(R.drawable.refresh_header_center_active);
            leftWheel = ctx.getResources().getDrawable(R.drawable.refresh_header_left_wheel);
            rightWheel = ctx.getResources().getDrawable(R.drawable.refresh_header_right_wheel);
            middleWheel = ctx.getResources().getDrawable(R.drawable.refresh_header_middle_wheel);
            tailDrawable = ctx.getResources().getDrawable(R.drawable.refresh_header_tail);
            rightSprite = ctx.getResources().getDrawable(R.drawable.refresh_header_watermark);
            leftSprite = ctx.getResources().getDrawable(R.drawable.refresh_header_mask);
            updateBounds();
            // Width is the three wheels plus one tail width, height the active center image plus
            // the middle wheel.
            bounds = new Rect();
            bounds.bottom = getIntrinsicHeight();
            bounds.right = getIntrinsicWidth();
            bounds.top = 0;
            bounds.left = 0;
            initSprites();
        }catch (Throwable ex) {
            Logger.errorWithTag("MainPageLoadingDrawable", "加载Drawable发生异常"+ex.toString());
            loadFailed = true;
        }
    }
    /**
     * Bounds depend only on intrinsic sizes, so calling this again on a bounds change yields the
     * same layout.
     */
    private void updateBounds() {
        if (loadFailed) return;
        //left wheel
        int w = leftWheel.getIntrinsicWidth();
        int h = leftWheel.getIntrinsicHeight();
        leftWheel.setBounds(0, -h, w, 0);
        //middle wheel
        w = middleWheel.getIntrinsicWidth();
        h = middleWheel.getIntrinsicHeight();
        middleWheel.setBounds(0, -h, w, 0);
        //righ wheel
        w = rightWheel.getIntrinsicWidth();
        h = rightWheel.getIntrinsicHeight();
        rightWheel.setBounds(0, -h, w, 0);

        //center
        w = centerDrawable.getIntrinsicWidth();
        h = centerDrawable.getIntrinsicHeight();
        centerDrawable.setBounds(-w / 2, -h, w / 2, 0);
        w = centerActiveDrawable.getIntrinsicWidth();
        h = centerActiveDrawable.getIntrinsicHeight();
        centerActiveDrawable.setBounds(-w / 2, -h, w / 2, 0);
    }
    /**
     * Runs after drawSprites, so the origin is the middle wheel's bottom-centre; lifting by a
     * quarter of its height seats the image over the wheel. Once loaded, customImage replaces both
     * bundled center images.
     */
    private void drawCenter(Canvas c) {
        c.translate(0, -(middleWheel.getIntrinsicHeight()*1.f/4));
        if (customImage != null) {
            customImage.draw(c);
        } else {
            if (useActive) {
                centerActiveDrawable.draw(c);
            } else {
                centerDrawable.draw(c);
            }
        }
    }

    /**
     * drawWheels left the origin at the right wheel's bottom-left; moving back half the middle
     * wheel gives the middle wheel's bottom-centre, the origin all sprite coordinates use.
     */
    private void drawSprites(Canvas c) {
        c.translate(-middleWheel.getIntrinsicWidth()*1.f/2, 0);
        // Sorted on every frame because Sprite.draw reassigns layers when a sprite cycles. A lower layer
        // is drawn first, so it ends up underneath.
        Collections.sort(forwardSprites, new Comparator<Sprite>() {
            @Override
            public int compare(Sprite first, Sprite second) {
                return first.getLayer() - second.getLayer();
            }
        });

        Collections.sort(returnSprites, new Comparator<Sprite>() {
            @Override
            public int compare(Sprite first, Sprite second) {
                return first.getLayer() - second.getLayer();
            }
        });
        // Return sprites are drawn after forward ones, so they cover the left stream wherever the
        // two overlap.
        for(Sprite sp : forwardSprites) {
            sp.draw(c);
        }
        for(Sprite sp : returnSprites) {
            sp.draw(c);
        }
    }

    /**
     * Shifting by half the tail width leaves a half-tail margin at each side, and bounds.bottom is
     * the baseline. The wheels are laid edge to edge, leaving the origin at the right wheel's left
     * edge.
     */
    private void drawWheels(Canvas c) {
        c.translate(tailDrawable.getIntrinsicWidth() / 2, bounds.bottom);
        leftWheel.draw(c);
        c.translate(leftWheel.getIntrinsicWidth(), 0);
        middleWheel.draw(c);
        c.translate(middleWheel.getIntrinsicWidth(), 0);
        rightWheel.draw(c);
    }

    private void initSprites() {
        forwardSprites.clear();
        returnSprites.clear();
        // Example with left wheel 100 wide and 40 tall, middle 60 wide: startX -130, endX -30,
        // startY -40, so the midpoint is (-80, -20).
        float startX = -(leftWheel.getIntrinsicWidth() + middleWheel.getIntrinsicWidth() / 2);
        float endX = -(middleWheel.getIntrinsicWidth() / 2);
        float startY = -leftWheel.getIntrinsicHeight();
        float endY = 0;
        float midX = (startX + endX) / 2;
        float midY = (startY + endY) / 2;
        // The base speed covers the full span in 1000 ms. Sprite.draw scales it by up to 2x during the
        // first second.
        float accelX = 1.f*(endX - startX)/1000;
        // Base velocity in px/ms; with the example, accelX 0.1 and accelY -0.04, i.e. rightward
        // and upward.
        float accelY = 1.f*(startY - endY)/1000;
        Sprite sp = new Sprite(startX, 0, endX, startY, accelX, accelY, 1, true);
        forwardSprites.add(sp);
        sp = new Sprite(midX, midY, endX, startY, accelX, accelY, 2, true);
        forwardSprites.add(sp);
        // Starts three quarters of the way from the midpoint to the target: x -42.5, y -35 in the
        // example.
        sp = new Sprite(((endX + midX)/2 + endX)/2, ((startY + midY)/2 + startY)/2, endX, startY, accelX, accelY, 3, true);
        forwardSprites.add(sp);

        // Length of one side's path. Sprite.draw divides by it to map position to scale.
        travelDistance = Math.abs(startX) - Math.abs(endX);

        // Mirrors the path to the right side. The start x still comes from the left wheel's width,
        // and the target height from the right wheel. Example: startX 130, endX 30, accelX -0.1.
        startX = -startX;
        endX = middleWheel.getIntrinsicWidth() / 2;
        startY = -rightWheel.getIntrinsicHeight();
        endY = 0;
        accelX = 1.f*(endX - startX)/1000;
        accelY = 1.f*(startY - endY)/1000;
        sp = new Sprite(startX, 0, endX, startY, accelX, accelY, 1, false);

        // Only this outer right sprite starts with a side image; the left image first appears
        // after stopCallback fires.
        sp.setVisible(true);
        sp.setDrawable(rightSprite);
        returnSprites.add(sp);
        sp = new Sprite(-midX, midY, endX, startY, accelX, accelY, 2, false);
        returnSprites.add(sp);
        sp = new Sprite(((endX - midX)/2 + endX)/2, ((startY + midY)/2 + startY)/2, endX, startY, accelX, accelY, 3, false);
        returnSprites.add(sp);
    }

    /**
     * Each frame, position is computed from a fixed start point, the shared speed and the time on
     * the sprite's own clock; the moved position is never stored.
     */
    private class Sprite {

        private float x, y;
        private float velocityX, velocityY;
        private float accelX, accelY;
        private int layer;
        private float targetX, targetHeight;
        private Drawable drawable;
        /**
         * A size factor applied to the bounds in draw, not a transparency.
         */
        private float alpha;
        private int drawableWidth, drawableHeight;
        private boolean forward;
        /**
         * Marks a sprite carrying the side image, so its next recycle swaps the tail back in.
         */
        private boolean visible;
        /**
         * Own clock, 0 until the sprite's first draw; a recycle sets it back to 0 so the sprite
         * restarts from its new start point.
         */
        private long startTime;
        public Sprite(float x, float y, float xTo, float yTo, float accel_x, float accel_y, int layer, boolean isForward) {
            this.accelX = accel_x;
            this.accelY = accel_y;
            this.x = x;
            this.y = y;
            this.targetX = xTo;
            this.targetHeight = yTo;
            this.drawable = context.getResources().getDrawable(R.drawable.refresh_header_tail);
            this.drawableWidth = this.drawable.getIntrinsicWidth();
            this.drawableHeight = this.drawable.getIntrinsicHeight();
            this.layer = layer;
            this.forward = isForward;
            this.drawable.setBounds(-this.drawableWidth/2, -this.drawableHeight, this.drawableWidth/2, 0);
        }

        public void draw(Canvas c) {
            // Nothing is drawn until start() sets the outer start time. stop() clears that start
            // time.
            if (RefreshHeaderDrawable.this.startTime == 0) {
                return;
            }
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            c.save();
            long cur = System.currentTimeMillis();
            float timeUsed = cur - RefreshHeaderDrawable.this.startTime;
            float t = timeUsed * 1f;
            // Speed ramps linearly from 1x at start() to 2x at 1000 ms; at 500 ms velocityX is 1.5
            // * accelX. Afterwards the last computed value is kept.
            if (t <= 1000) {
                float multiplier = 1 + t/1000;
                velocityX = accelX * multiplier;
                velocityY = accelY * multiplier;
            }
            float time = cur - startTime;
            float nextX = x + velocityX  * time;
            float nextY = y + velocityY * time;
            // Distance still to go on this side of centre; a sprite that has crossed the centre
            // line gets a negative value.
            float alphaDistance = Math.abs(nextX) - Math.abs(targetX);
            if ((forward && nextX > 0) || (!forward && nextX < 0)) {
                alphaDistance = -Math.abs(nextX) - Math.abs(targetX);
            }
            // At the outer start edge the factor is 1 and at the middle wheel's edge 0.5; it is
            // clamped at 0. Example: a forward sprite at x -80 gives (50/100)*0.5+0.5 = 0.75.
            alpha = (alphaDistance / travelDistance) * 0.5f + 0.5f;
            if (alpha < 0) {
                alpha = 0;
            }
            // leftSprite grows rightward from its bottom-left, rightSprite leftward from its
            // bottom-right, the tail about its bottom-centre.
            if (drawable == leftSprite) {
                drawable.setBounds(0, (int) (-drawableHeight * alpha), (int) (drawableWidth * alpha), 0);
            } else if (drawable == rightSprite) {
                drawable.setBounds(-(int) (drawableWidth * alpha), (int) (-drawableHeight * alpha), 0, 0);
            } else {
                drawable.setBounds((int) ((-drawableWidth / 2) * alpha), (int) (-drawableHeight * alpha), (int) ((drawableWidth / 2) * alpha), 0);
            }
            c.translate(nextX, nextY);
            drawable.draw(c);
            c.restore();

            // Recycle: once the layer-1 sprite has risen to half the path height or come within
            // |targetX|/2 of centre, the furthest sprite goes back to the outer start. In the
            // example the height test fires first, at nextY -20.
            if (layer == 1 && (Math.abs(nextX) <= Math.abs(targetX)/2 || nextY <= targetHeight/2)) {
                List<Sprite> nextSprites;
                if (forward) {
                    nextSprites = forwardSprites;
                } else {
                    nextSprites = returnSprites;
                }
                // Index 2 is the layer-3 sprite because drawSprites sorted the list by layer
                // before this frame's draws began.
                Sprite sp = nextSprites.get(2);
                sp.setStartTime(0);
                // The sign of this sprite's start x picks the side: in the example, 130 * -1 =
                // -130 on the left.
                sp.setX((leftWheel.getIntrinsicWidth() + middleWheel.getIntrinsicWidth() / 2) * Math.abs(x) / x);
                sp.setY(0);
                if (sp.isVisible()) {
                    sp.setVisible(false);
                    sp.setDrawable(context.getResources().getDrawable(R.drawable.refresh_header_tail));
                }
                // The recycled sprite becomes the outermost layer 1, drawn first and so
                // underneath, and the other two each move up one layer.
                sp.setLayer(1);
                nextSprites.get(0).setLayer(2);
                nextSprites.get(1).setLayer(3);

                // A side image appears, then after 20 further recycles the flag is set again, so
                // an image rides every 21st recycle. The left side counts only once delayPassed is
                // set; the right side counts from the first recycle.
                if (forward) {
                    if (leftReset) {
                        sp.setDrawable(leftSprite);
                        sp.setVisible(true);
                        leftReset = false;
                    } else if (delayPassed){ //到达停留时间
                        leftFrames++;
                        if (leftFrames % 20 == 0) {
                            leftReset = true;
                        }
                    }
                } else {
                    if (rightReset) {
                        sp.setDrawable(rightSprite);
                        sp.setVisible(true);
                        rightReset = false;
                    } else {
                        rightFrames++;
                        if (rightFrames % 20 == 0) {
                            rightReset = true;
                        }
                    }
                }

            }

        }
        public boolean isVisible() {
            return visible;
        }
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
        /**
         * Re-reads the intrinsic size so draw scales the new image by its own dimensions; a null
         * drawable keeps the old size.
         */
        public void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            if (drawable != null) {
                this.drawableWidth = this.drawable.getIntrinsicWidth();
                this.drawableHeight = this.drawable.getIntrinsicHeight();
            }
        }

        public int getLayer() {
            return layer;
        }
        public void setLayer(int layer) {
            this.layer = layer;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }
    }

    /**
     * useActive switches the bundled center image at once, even if the fetch later fails. The
     * image is requested at the chosen placeholder's size. Both callbacks return false, leaving
     * Glide's default handling in place.
     */
    public void loadImage(boolean isActive, String imageUrl) {
        this.useActive = isActive;
        this.imageUrl = imageUrl;
        Drawable placeholder;
        if (isActive) {
            placeholder = centerActiveDrawable;
        } else {
            placeholder = centerDrawable;
        }
        RequestBuilder<Drawable> builder = ImageLoader.loadUrl(context, imageUrl);
        builder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource == null) return false;
                final Drawable image = resource;
                //updateBounds
                int w = image.getIntrinsicWidth();
                int h = image.getIntrinsicHeight();
                // Anchored bottom-centre like the bundled center images, so drawCenter places it
                // the same way.
                image.setBounds(-w / 2, -h, w / 2, 0);
                // customImage is assigned, and the redraw requested, on the handler's thread
                // rather than the thread delivering this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        customImage = image;
                        invalidateSelf();
                    }
                });

                return false;
            }
        }).submit(placeholder.getIntrinsicWidth(), placeholder.getIntrinsicHeight());
    }

    /**
     * Each helper translates from where the previous one stopped, so these three calls must stay
     * in this order.
     */
    @Override
    public void draw(Canvas canvas) {
        canvas.clipRect(bounds);
        drawWheels(canvas);
        drawSprites(canvas);
        drawCenter(canvas);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public int getIntrinsicHeight() {
        return centerActiveDrawable.getIntrinsicHeight() + middleWheel.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return leftWheel.getIntrinsicWidth() + middleWheel.getIntrinsicWidth() + rightWheel.getIntrinsicWidth() + tailDrawable.getIntrinsicWidth();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Re-anchoring ignores the new bounds; the clip rect stays the intrinsic one.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        updateBounds();
    }

    @Override
    public void run() {
        if (running && !loadFailed) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 20);
        }
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        invalidateSelf();
        super.scheduleSelf(what, when);
    }

    @Override
    public void start() {
        if (loadFailed) {
            Logger.debugWithTag("refershHeader", "has error");
            return;
        }
        if (!running) {
            Logger.debugWithTag("refershHeader", "!mIsRunning");
            running = true;
            run();
            // The start time is set after run(). Until then, Sprite.draw skips drawing.
            startTime = System.currentTimeMillis();
            handler.postDelayed(stopCallback, 2500);
        }
        Logger.debugWithTag("refershHeader", "doNothing");
    }

    @Override
    public void stop() {
        if (loadFailed) return;
        if (running) {
            leftFrames = 0;rightFrames = 0;
            delayPassed = false;
            running = false;
            startTime = 0;
            unscheduleSelf(this);
            initSprites();
            handler.removeCallbacks(stopCallback);
        }
    }
}
