/*
 * A custom image view that plays GIF animations with the platform Movie class and falls back to
 * normal drawable behaviour when no usable movie is loaded. A Movie comes from a raw resource, a
 * file path or a caller and passes through setMovie, which clears any drawable and starts
 * playback. Each onDraw advances elapsedTime from the wall clock, counts loops, fires listener
 * callbacks, draws the frame scaled by screen density and the image scale type, and schedules the
 * next draw until the loop limit ends playback. Optional rounded-corner clipping is rebuilt from
 * cornerRadii whenever the size or radii change.
 */
package cn.briletia.common.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.common.R;
import cn.briletia.common.rx.ScheduledJob;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import rx.functions.Action1;

/**
 * A simple view that is able to display animated gifs. Based on the standard
 * Android Movie class it makes it easy to use GIF files as animation frames.
 */
public class GIFView extends AppCompatImageView {
    private static final String TAG = "GIFView";

    /**
     * Shared no-op listener, so listener is never null and onDraw can call it without checks.
     */
    private static final AnimationListener DEFAULT_LISTENER = new NoOpAnimationListener();

    private int frameInterval;
    /**
     * A negative value means loop forever; otherwise playback ends once loopCount exceeds it.
     */
    private int loopLimit = -1;
    /**
     * Counts passes through the movie: it becomes 1 on the first drawn frame and grows each time
     * elapsedTime wraps back to 0.
     */
    private int loopCount;
    /**
     * Milliseconds into the current pass, kept between 0 and getMovieDuration().
     */
    private int elapsedTime;
    /**
     * Wall-clock time of the previous tick; 0 means no tick yet, so the first frame after
     * startPlayback stays at time 0.
     */
    private long lastTickTime;

    /**
     * animating is true while frames are still being scheduled; finished asks playback to stop at
     * the next wrap, and both together decide whether onDraw advances time.
     */
    private boolean animating;
    private boolean finished;
    private boolean useDrawableAfterEnd = false;
    private boolean stopAtFirstFrame = false;

    // density the gif frames were made for; frames are scaled by screen density / gifDensity
    private float gifDensity;

    /**
     * Drawable that was showing before a movie replaced it, restored at the end only when
     * useDrawableAfterEnd is set.
     */
    private Drawable savedDrawable;

    /**
     * Null means no clipping; set only when at least one corner radius is positive.
     */
    private Path clipPath;
    private float[] cornerRadii;
    private Movie movie;

    /**
     * Turns on anti-aliasing and bitmap filtering for every draw, so scaled frames are smoothed.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * 倒放
     */
    private boolean reverse = false;

    private AnimationListener listener = DEFAULT_LISTENER;

    public GIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GIFView, defStyle, 0);

        int resource = a.getResourceId(R.styleable.GIFView_drawable, 0);
        frameInterval = a.getInt(R.styleable.GIFView_interval, 45);
        loopLimit = a.getInt(R.styleable.GIFView_loopLimit, -1);
        useDrawableAfterEnd = a.getBoolean(R.styleable.GIFView_useDrawableAfterGifEnd, false);
        stopAtFirstFrame = a.getBoolean(R.styleable.GIFView_stopAtFirstFrame, false);
        gifDensity = a.getFloat(R.styleable.GIFView_gifDensity, 2.0f);

        readRadii(a);

        a.recycle();

        // Starts an asynchronous load when the layout names a resource; a resource id of 0 is
        // ignored.
        setImageGif(resource);
        animating = false;
    }

    /**
     * Converts a size in GIF pixels to view pixels, e.g. 100 GIF pixels at scale 1.5 give 150.
     */
    private int toViewPixels(int gifPixel) {
        return (int) (gifPixel * getMovieScale());
    }

    /**
     * Centers the movie inside the padded area. For example, inner 300x200, movie 150x150 and
     * scale 4/3 give dx = (300 - 200) / 2 = 50 and dy = 0, then the canvas is scaled by 4/3.
     */
    private void applyMovieTransform(Canvas canvas, float scale) {
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = ((float) getWidth() - getPaddingLeft() - getPaddingRight() - scale * toViewPixels(movie.width())) / 2.0f;
        float dy = ((float) innerHeight - scale * toViewPixels(movie.height())) / 2.0f;

        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
    }

    @SuppressLint("NewApi")
    private void useSoftwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, new Paint());
        }
    }

    private void drawMovieFrame(Canvas canvas) {
        // In reverse mode the same elapsed time maps to the mirrored position, e.g. 300 ms into a
        // 1000 ms movie shows the frame at 700 ms.
        if (reverse)
            movie.setTime(getMovieDuration() - elapsedTime);
        else
            movie.setTime(elapsedTime);

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        // The scale-type transform is applied before the density scale, so the drawn size is the
        // scale-type factor times toViewPixels of the movie size.
        applyScaleType(canvas);
        canvas.scale(getMovieScale(), getMovieScale());
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    /**
     * Builds the path only when some radius is positive. When all radii are zero it leaves
     * clipPath untouched, so setCornerRadii clears it first.
     */
    private void updateClipPath() {
        for (float radii : cornerRadii) {
            if (radii > 0) {
                clipPath = new Path();
                clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadii, Path.Direction.CW);
                return;
            }
        }
    }

    /**
     * A non-negative overall radius fills all eight entries; each per-corner attribute that is
     * non-negative then overrides its two entries (x and y radius). When neither is set, every
     * entry stays 0.
     */
    private void readRadii(TypedArray a) {
        float overallRadius = a.getDimension(R.styleable.GIFView_radius, -1);
        if (overallRadius >= 0) {
            cornerRadii = new float[] {overallRadius, overallRadius, overallRadius, overallRadius, overallRadius, overallRadius, overallRadius, overallRadius};
        } else {
            cornerRadii = new float[8];
        }

        float leftTopRadius = a.getDimension(R.styleable.GIFView_leftTopRadius, -1);
        if (leftTopRadius >= 0) {
            cornerRadii[0] = cornerRadii[1] = leftTopRadius;
        }

        float rightTopRadius = a.getDimension(R.styleable.GIFView_rightTopRadius, -1);
        if (rightTopRadius >= 0) {
            cornerRadii[2] = cornerRadii[3] = rightTopRadius;
        }

        float leftBottomRadius = a.getDimension(R.styleable.GIFView_leftBottomRadius, -1);
        if (leftBottomRadius >= 0) {
            cornerRadii[4] = cornerRadii[5] = leftBottomRadius;
        }

        float rightBottomRadius = a.getDimension(R.styleable.GIFView_rightBottomRadius, -1);
        if (rightBottomRadius >= 0) {
            cornerRadii[6] = cornerRadii[7] = rightBottomRadius;
        }
    }

    private int getMovieDuration() {
        if (movie == null) return 0;
        int duration = movie.duration();
        // A reported duration of 0 is treated as 2000 ms, so elapsedTime still wraps and loops and
        // the end can still be reached.
        return duration == 0 ? 2000 : duration;
    }

    private float getMovieScale() {
        // Scales frames from the density they were made for to the screen, e.g. screen density 3.0
        // with gifDensity 2.0 gives 1.5.
        return ScreenUtils.getDensity(getContext()) / gifDensity;
    }

    private void useHardwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_NONE, null);
        }
    }

    private void applyScaleType(Canvas c) {
        int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();

        // Ratios compare the padded area with the density-scaled movie; with inner 300x200 and a
        // 150x150 movie, xRatio is 2 and yRatio is 4/3.
        float xRatio = innerWidth * 1.0f / toViewPixels(movie.width());
        float yRatio = innerHeight * 1.0f / toViewPixels(movie.height());

        float fitRatio = Math.min(xRatio, yRatio);

        switch (getScaleType()) {
            case CENTER:
                applyMovieTransform(c, 1.0f);
                break;
            case CENTER_CROP:
                applyMovieTransform(c, Math.max(xRatio, yRatio));
                break;
            case CENTER_INSIDE:
                // CENTER_INSIDE shrinks to fit but never enlarges beyond 1.
                applyMovieTransform(c, Math.min(1f, Math.min(xRatio, yRatio)));
                break;
            case FIT_CENTER:
                applyMovieTransform(c, fitRatio);
                break;
            case FIT_END:
                // FIT_END keeps the fitted size and pushes the movie to the bottom-right of the
                // padded area.
                c.translate(innerWidth - fitRatio * toViewPixels(movie.width()), innerHeight - fitRatio * toViewPixels(movie.height()));
                c.scale(fitRatio, fitRatio);
                break;
            case FIT_START:
                c.translate(0, 0);
                c.scale(fitRatio, fitRatio);
                break;
            case FIT_XY:
                c.scale(xRatio, yRatio);
                break;
            // Any other scale type, such as MATRIX, draws the movie at its density-scaled size
            // from the padded top-left.
            default:
                break;
        }
    }

    private void updateElapsedTime() {
        int duration = getMovieDuration();
        // Time comes from the wall clock, so a late redraw skips ahead in the movie instead of
        // slowing it down.
        long now = System.currentTimeMillis();
        if (lastTickTime > 0) {
            elapsedTime += (now - lastTickTime);
        }
        lastTickTime = now;
        // Passing the duration wraps to 0. For example, at 990 ms of a 1000 ms movie a 45 ms tick
        // gives 1035, which becomes 0 and makes onDraw count a new loop.
        if (elapsedTime > duration) elapsedTime = 0;
    }

    /**
     * Also used as a gate by onDraw and onMeasure. A set drawable takes priority and discards the
     * movie, and a scaled size outside 1..3999 pixels is rejected. Any invalid result resets the
     * playback state to finished.
     */
    public boolean checkMovieValid() {
        boolean valid = true;
        if (getDrawable() != null) {
            movie = null;
            valid = false;
        } else if (movie == null) {
            valid = false;
        } else {
            int movieWidth = toViewPixels(movie.width());
            int movieHeight = toViewPixels(movie.height());
            if (movieWidth <= 0
                    || movieWidth >= 4000
                    || movieHeight <= 0
                    || movieHeight >= 4000) {
                valid = false;
            }
        }
        if (!valid) {
            finished = true;
            animating = false;
            loopCount = 0;
            elapsedTime = 0;
        }
        return valid;
    }

    public int getAnimLoopCount() {
        return loopCount;
    }

    public int getAnimLoopLimit() {
        return loopLimit;
    }

    protected void setMovie(Movie movie) {
        if (movie == null) {
            Logger.debugWithTag(TAG, "加载Movie得到null, 加载失败");
            return;
        }

        // The drawable is saved before it is cleared, because checkMovieValid would discard the
        // movie while a drawable is still set.
        if (useDrawableAfterEnd && getDrawable() != null) {
            savedDrawable = getDrawable();
        }
        // Calls the superclass directly so the overridden setImageDrawable does not switch back to
        // the default layer type.
        super.setImageDrawable(null);
        this.movie = movie;
        useSoftwareLayer();
        requestLayout();
        startPlayback();
    }

    public void setImageGif(Movie movie) {
        setMovie(movie);
    }

    public void setCornerRadii(float lt, float rt, float lb, float rb) {
        // Each corner takes two equal entries (x and y radius) in the layout that
        // Path.addRoundRect expects.
        cornerRadii = new float[] {lt, lt, rt, rt, lb, lb, rb, rb};
        // Cleared first because updateClipPath keeps the old path when every new radius is 0.
        clipPath = null;
        updateClipPath();
        invalidate();
    }

    public void startPlayback() {
        if (checkMovieValid()) {

            // lastTickTime = 0 makes the first onDraw keep elapsedTime at 0, which counts loop 1
            // and fires onStart.
            elapsedTime = 0;
            lastTickTime = 0;
            loopCount = 0;
            animating = true;
            finished = false;
            invalidate();

        } else {
            Logger.warn("movie not valid ");
        }
    }

    /**
     * Only marks playback as finished; frames keep playing until elapsedTime next wraps to 0, and
     * onDraw then ends playback. It returns false only when playback has already ended.
     */
    public boolean tryFinish() {
        if (animating || !finished) {
            finished = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean jumpToEnd() {
        boolean success = tryFinish();
        if (success) {
            // Setting elapsedTime to the duration makes the next tick pass it and wrap to 0, so
            // playback ends on the next drawn frame.
            elapsedTime = getMovieDuration();
        }
        return success;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // Every return path restores to this count, so the clip never leaks to later drawing.
        int saveCount = canvas.save();

        if (clipPath != null) {
            canvas.clipPath(clipPath);
        }

        if (checkMovieValid()) {
            // After playback ends, redraws keep showing the stopped frame: frame 0 with
            // stopAtFirstFrame, otherwise the last frame.
            if (finished && !animating) {
                // Playback has ended; keep showing the frame it stopped on.
                drawMovieFrame(canvas);
                canvas.restoreToCount(saveCount);
                return;
            }
            updateElapsedTime();
            if (elapsedTime == 0) {
                loopCount++;
            }
            // With loopLimit 2, loopCount reaches 3 at the second wrap, so the movie plays two
            // full passes; loopLimit 0 ends at the very first frame.
            if (loopLimit >= 0
                    && loopCount > loopLimit) {
                tryFinish();
            }
            if (finished && elapsedTime == 0) {
                animating = false;

                if (useDrawableAfterEnd && savedDrawable != null) {
                    // Restoring the drawable makes the next checkMovieValid drop the movie, and
                    // later draws go through the superclass.
                    setImageDrawable(savedDrawable);
                } else if (stopAtFirstFrame) {
                    drawMovieFrame(canvas);
                } else {
                    elapsedTime = getMovieDuration();
                    drawMovieFrame(canvas);
                }
                listener.onEnd(this);
                canvas.restoreToCount(saveCount);
                return;
            } else {

                if (elapsedTime == 0) {
                    if (loopCount == 1) {
                        listener.onStart(this);
                    } else if (loopCount > 1) {
                        listener.onLoop(this, loopCount);
                    }
                }

                listener.onFrame(this, loopCount, getMovieDuration(), elapsedTime);
                drawMovieFrame(canvas);
                if (animating) {
                    // Only this path schedules another frame, after frameInterval milliseconds (45
                    // by default), so animation stops once animating is false.
                    postInvalidateDelayed(frameInterval);
                }
            }
        } else {
            super.onDraw(canvas);
        }

        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (checkMovieValid()) {
            // Width starts from the density-scaled movie width plus padding, and height follows
            // the resolved width to keep the aspect ratio. For example, a 150x100 movie given an
            // exact width of 300 with no padding gets scale 2 and asks for height 200.
            int desiredWidth = toViewPixels(movie.width()) + getPaddingLeft() + getPaddingRight();
            int actualWidth = resolveSize(desiredWidth, widthMeasureSpec);
            float scale = (actualWidth - getPaddingLeft() - getPaddingRight()) * 1.0f / toViewPixels(movie.width());
            int actualHeight = resolveSize((int) (toViewPixels(movie.height()) * scale + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
            setMeasuredDimension(actualWidth, actualHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The round-rect path covers the whole view, so it has to be rebuilt for the new size.
        updateClipPath();
    }

    /**
     * Changes only the counter; onDraw compares it with loopLimit and uses it for listener
     * callbacks.
     */
    public void setAnimLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public void setAnimLoopLimit(int animLoopLimit) {
        this.loopLimit = animLoopLimit;
    }

    public void setGifViewAnimationListener(AnimationListener animationListener) {
        if (animationListener != null) {
            this.listener = animationListener;
        } else {
            this.listener = DEFAULT_LISTENER;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        useHardwareLayer();
        super.setImageDrawable(drawable);
    }

    public void setImageGif(int resId) {
        if (resId != 0) {
            new ScheduledJob<Movie>() {
                @Override
                protected Movie doInBackground() throws Throwable {
                    Context context = getContext();
                    Resources res = context.getResources();
                    // The whole raw resource is read into memory and decoded inside the job's
                    // doInBackground, and setOnNext passes the result to setMovie. A length of
                    // AssetFileDescriptor.UNKNOWN_LENGTH (-1) returns null, which setMovie logs
                    // and ignores.
                    AssetFileDescriptor descripter = res.openRawResourceFd(resId);
                    int len = (int) descripter.getLength();
                    if (len == -1) {
                        descripter.close();
                        return null;
                    }
                    byte[] buffer = new byte[len];
                    InputStream inputStream = descripter.createInputStream();
                    len = inputStream.read(buffer);
                    inputStream.close();
                    descripter.close();
                    return Movie.decodeByteArray(buffer, 0, len);
                }
            }
                    .setOnNext(new Action1<Movie>() {
                        @Override
                        public void call(Movie movie) {
                            setMovie(movie);
                        }
                    })
                    .execute();
        }
    }

    @Override
    public void setImageResource(int resId) {
        useHardwareLayer();
        super.setImageResource(resId);
    }

    @Override
    public void setImageURI(Uri uri) {
        useHardwareLayer();
        super.setImageURI(uri);
    }

    public void setRadius(float radius) {
        setCornerRadii(radius, radius, radius, radius);
    }

    /**
     * Read on each drawMovieFrame, so changing it takes effect from the next frame.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setStopAtFirstFrame(boolean stopAtFirstFrame) {
        this.stopAtFirstFrame = stopAtFirstFrame;
    }

    public void setImageGif(String path) {
        if (StringUtils.isNotBlank(path)) {
            new ScheduledJob<Movie>() {
                @Override
                protected Movie doInBackground() throws Throwable {
                    // Reads the whole file into a buffer the size of file.length() and decodes
                    // only the bytes that read returned; a blank path starts no job.
                    File file = new File(path);
                    byte[] bytes = new byte[((int) file.length())];
                    FileInputStream fInputStream = new FileInputStream(file);
                    int len = fInputStream.read(bytes);
                    fInputStream.close();
                    return Movie.decodeByteArray(bytes, 0, len);
                }
            }
                    .setOnNext(new Action1<Movie>() {
                        @Override
                        public void call(Movie movie) {
                            setMovie(movie);
                        }
                    })
                    .execute();
        }
    }

    /**
     * Read when a movie is set (to save the drawable) and when playback ends (to restore it), so
     * it has to be set before setMovie to take effect.
     */
    public void setUseDrawableAfterGifEnd(boolean isTrue) {
        this.useDrawableAfterEnd = isTrue;
    }

    public interface AnimationListener {
        /**
         * Called on every animated frame with the current loop number, the duration in
         * milliseconds and the time into the current pass.
         */
        void onFrame(GIFView gifView, int loopCount, int duration, int elapsedTime);

        void onStart(GIFView gifView);

        void onEnd(GIFView gifView);

        void onLoop(GIFView gifView, int loopCount);
    }

    public static class NoOpAnimationListener implements AnimationListener {
        @Override
        public void onStart(GIFView gifView) {}

        @Override
        public void onEnd(GIFView gifView) {}

        @Override
        public void onLoop(GIFView gifView, int loopCount) {}

        @Override
        public void onFrame(GIFView gifView, int loopCount, int duration, int elapsedTime) {}
    }
}
