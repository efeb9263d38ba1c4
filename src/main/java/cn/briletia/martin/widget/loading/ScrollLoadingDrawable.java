/*
 * Animates a loading strip: a wide background scrolls left behind a fixed frame image, and an
 * overlay rides along once until it has scrolled out. update() lays them out from the current
 * bounds: the frame is fitted and centred, then the background and overlay are placed from the
 * frame's bounds. start() begins a tick that invalidates every frameDelay ms. Each draw advances
 * both offsets by scrollSpeed, so speed is per drawn frame, not per millisecond.
 */
package cn.briletia.martin.widget.loading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.R;

public class ScrollLoadingDrawable extends AnimatedDrawableBase implements Runnable {
    private Drawable background, frame, overlay;
    /**
     * Pixels added per draw; at one draw per 20 ms tick, about 300 px/s.
     */
    private float scrollSpeed = 6f;
    private int scrollOffset = 0, overlayOffset = 0;
    private long frameDelay = 20;
    private boolean running = false;
    /**
     * Set once overlayOffset covers the scroll span; the overlay stays hidden until stop() resets
     * it.
     */
    private boolean overlayDone = false;
    private boolean loadFailed;

    /**
     * Takes the frame's top, left and height and keeps the image's aspect ratio, so it usually
     * extends past the frame. Example: a 1000x100 image in a 50 px tall frame becomes 500 wide.
     */
    private void fitBackground() {
        Rect bounds = frame.getBounds();
        int top = bounds.top;
        int left = bounds.left;
        int bottom = bounds.bottom;
        int right = (int) ((background.getIntrinsicWidth() * 1.f * bounds.height()) / (background.getIntrinsicHeight())) + left;
        background.setBounds(left, top, right, bottom);
    }
    /**
     * Shrinks the frame, never enlarges it, to fit the bounds with its aspect ratio kept, then
     * centres it. Example: a 200x100 frame in 100x100 bounds becomes (0,25,100,75).
     */
    private void fitFrame() {
        Rect bounds = getBounds();
        int frameWidth = frame.getIntrinsicWidth();
        int frameHeight = frame.getIntrinsicHeight();
        if (frameWidth > bounds.width()) {
            frameHeight = (int) ((frameHeight * 1.f * bounds.width()) / frameWidth);
            frameWidth = bounds.width();
        }
        if (frameHeight > bounds.height()) {
            frameWidth = (int) ((frameWidth * 1.f * bounds.height()) / frameHeight);
            frameHeight = bounds.height();
        }
        int leftOffset = (bounds.width() - frameWidth) / 2;
        int topOffset = (bounds.height() - frameHeight) / 2;
        frame.setBounds(bounds.left + leftOffset, bounds.top + topOffset,
                bounds.right - leftOffset, bounds.bottom - topOffset);
    }
    /**
     * fitBackground and layoutOverlay read the frame bounds that fitFrame sets, so fitFrame must
     * come first.
     */
    private void update() {
        if (loadFailed) return;
        fitFrame();
        fitBackground();
        layoutOverlay();
    }
    private void layoutOverlay() {
        // 37.5% of the frame's height, placed 37.5% down and right-aligned to the frame, with
        // width from its aspect ratio.
        int height = (int) (frame.getBounds().height() * 0.375f);
        int width = (int) ((overlay.getIntrinsicWidth() * 1.f * height) / (overlay.getIntrinsicHeight()));
        int top = (int) (frame.getBounds().top + frame.getBounds().height() * 0.375f);
        int right = frame.getBounds().right;
        overlay.setBounds(right - width, top, right, top + height);
    }

    private void loadDrawables(Context ctx) {
        try {
            background = ctx.getResources().getDrawable(R.drawable.pullrefresh_loading_background);
            frame = ctx.getResources().getDrawable(R.drawable.pullrefresh_car_mesh);
            overlay = ctx.getResources().getDrawable(R.drawable.pullrefresh_car_overlay);
        }catch (Throwable ex) {
            loadFailed = true;
            Logger.errorWithTag("MainPageLoadingDrawable", "加载Drawable发生异常"+ex.toString());
        }
        // Runs even after a load failure, when update() returns early.
        update();
    }

    public ScrollLoadingDrawable(Context ctx) {
        loadDrawables(ctx);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn while stopped, so the drawable is blank until start().
        if (loadFailed || !isRunning()) return;
        int save = canvas.save();
        canvas.clipRect(frame.getBounds());

        if (isRunning()) {
            scrollOffset += scrollSpeed;
            overlayOffset += scrollSpeed;
            // The scroll span is how much wider the background is than the frame. Reaching it
            // jumps the background back to the start: a 500 wide background behind a 100 wide
            // frame wraps after 67 draws.
            if (scrollOffset >= background.getBounds().width() - frame.getBounds().width()) {
                scrollOffset = 0;
            }
            if (overlayOffset >= background.getBounds().width() - frame.getBounds().width()) {
                overlayDone = true;
            }
        }

        canvas.save();
        canvas.translate(-scrollOffset, 0);
        background.draw(canvas);
        canvas.restore();
        // Drawn between background and frame, so the frame stays on top.
        if (!overlayDone) {
            canvas.save();
            canvas.translate(-overlayOffset, 0);
            overlay.draw(canvas);
            canvas.restore();
        }
        frame.draw(canvas);
        canvas.restoreToCount(save);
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
        // The frame's intrinsic size, or 0 if it failed to load.
        return frame != null ? frame.getIntrinsicHeight() : 0;
    }

    @Override
    public int getIntrinsicWidth() {
        return frame != null ? frame.getIntrinsicWidth() : 0;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        update();
    }

    @Override
    public void run() {
        if (running && !loadFailed) {
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
        }
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        invalidateSelf();
        super.scheduleSelf(what, when);
    }

    @Override
    public void start() {
        if (loadFailed) return;
        if (!running) {
            running = true;
            run();
        }
    }

    @Override
    public void stop() {
        if (loadFailed) return;
        if (running) {
            running = false;
            unscheduleSelf(this);
            if (overlayOffset >= background.getBounds().width() - frame.getBounds().width()) {
                overlayDone = false;
                overlayOffset = 0;
            }
        }
    }
}
