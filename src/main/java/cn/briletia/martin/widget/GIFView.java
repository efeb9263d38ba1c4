/*
 * Plays an android.graphics.Movie frame by frame, scaled to fill the padded content area. Loading
 * starts asynchronously from a resource id (given in XML or to the constructor) or from a URL,
 * through task objects that receive this view. Nothing in this class assigns movie, and play,
 * onDraw and onMeasure each check isMovieValid first, so the view stays blank until a usable movie
 * is present. After play, each onDraw draws the current time, advances it by frameDelay and
 * schedules the next redraw.
 */
package cn.briletia.martin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import cn.briletia.common.rx.inner.scheduler.SchedulerProvider;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.AppLogger;

/**
 * 播放 gif 图片的控件
 */
public class GIFView extends View {

    Movie movie;

    private int movieTime;
    private int frameDelay;
    private boolean playing;

    public GIFView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GIFView(Context context, int resId) {
        this(context, null);
        setDrawable(resId);
    }

    public GIFView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        setFocusable(true);
        initLayer();
        // Attributes are read by index: 0 is the resource to load and 1 is the delay between
        // frames in milliseconds, defaulting to 200.
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.GIFView, defStyleAttr, 0);
        int id = styledAttributes.getResourceId(0, 0);
        frameDelay = styledAttributes.getInt(1, 200);
        styledAttributes.recycle();

        setDrawable(id);
        playing = false;
    }

    @SuppressLint("NewApi")
    private void initLayer() {
        // Movie drawing goes through a software layer; setLayerType exists from API 11 on.
        if (Build.VERSION.SDK_INT >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
        }
    }

    public boolean isMovieValid() {
        boolean b = false;
        if (movie != null) {
            int w = movie.width();
            int h = movie.height();
            b = w > 0 && w < 4000 && h > 0 && h < 4000;
        }
        return b;
    }

    public void play() {
        if (isMovieValid()) {
            movieTime = 0;
            playing = true;
            invalidate();
        } else {
            AppLogger.warn("movie not valid ");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isMovieValid()) {
            drawMovie(canvas);
            if (playing) {
                advanceFrame();
                // Scheduling the next redraw from inside onDraw keeps playback running. It stops
                // only when playing is false or the movie stops being valid.
                postInvalidateDelayed(frameDelay);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isMovieValid()) {
            // Width resolves from the movie width plus padding, and height then keeps the aspect
            // ratio. A 100x50 movie in an exact 300 px width with no padding measures 300x150.
            int w = movie.width() + getPaddingLeft() + getPaddingRight();
            int width_measure = resolveSize(w, widthMeasureSpec);
            int movie_width = width_measure - getPaddingLeft() - getPaddingRight();
            int h = (int) (movie_width * 1.0f / movie.width() * movie.height() + getPaddingTop() + getPaddingBottom());
            setMeasuredDimension(width_measure, h);
        }
    }

    private void drawMovie(Canvas canvas) {
        movie.setTime(movieTime);
        int width_measure = getWidth() - getPaddingLeft() - getPaddingRight();
        int height_measure = getHeight() - getPaddingTop() - getPaddingBottom();
        // x and y scale independently, so the picture stretches whenever the view's final size
        // differs from the ratio onMeasure chose.
        float x = 1.0f * width_measure / movie.width();
        float y = 1.0f * height_measure / movie.height();

        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.scale(x, y);
        movie.draw(canvas, 0, 0);
        canvas.restore();
    }

    private void advanceFrame() {
        int gifDuration = movie.duration();
        // A zero duration is treated as 2000 ms so the time still wraps.
        if (gifDuration == 0) {
            gifDuration = 2000;
        }
        // With duration 1000 and delay 200 the times go 0, 200, ... 1000; the next step, 1200,
        // exceeds 1000 and wraps to 0.
        movieTime += frameDelay;
        if (movieTime > gifDuration) {
            movieTime = 0;
        }
    }

    public void setDrawable(int resId) {
        if (resId != 0) {
            new GifResourceTask(this, SchedulerProvider.getScheduler(), resId).start(new GifResourceCallback(this));
        }
    }

    public void setDrawable(String url) {
        if (StringUtils.isNotEmpty(url)) {
            new GifUrlTask(this, SchedulerProvider.getScheduler(), url).start(new GifUrlCallback(this));
        }
    }
}
