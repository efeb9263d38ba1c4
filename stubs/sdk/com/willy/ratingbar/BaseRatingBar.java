package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for SimpleRatingBar's BaseRatingBar (com.willy.ratingbar, served by no registry the
 * build uses): a row of star images; a touch or a drag sets the rating (in whole steps), setRating
 * sets it from code, and each change is reported to the OnRatingChangeListener.
 */
public class BaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private int numStars = 5;
    private float stepSize = 1f;
    private float rating = 0f;
    private Drawable filledDrawable;
    private Drawable emptyDrawable;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // the library's bars take touches by default (its srb_clickable)
        setClickable(true);
        filledDrawable = new StarDrawable(Color.rgb(0xFF, 0xB3, 0x00));
        emptyDrawable = new StarDrawable(Color.rgb(0xDD, 0xDD, 0xDD));
        buildStars();
    }

    private void buildStars() {
        removeAllViews();
        int size = (int) (getResources().getDisplayMetrics().density * 24);
        for (int i = 0; i < numStars; i++) {
            ImageView star = new ImageView(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = size / 4;
            addView(star, params);
        }
        updateStars();
    }

    private void updateStars() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView star = (ImageView) getChildAt(i);
            star.setImageDrawable(i < Math.round(rating) ? filledDrawable : emptyDrawable);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setNumStars(int numStars) {
        if (numStars <= 0) return;
        this.numStars = numStars;
        buildStars();
    }

    public int getNumStars() {
        return numStars;
    }

    public void setStepSize(float stepSize) {
        if (stepSize > 0) this.stepSize = stepSize;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        float clamped = Math.max(0f, Math.min(numStars, value));
        clamped = Math.round(clamped / stepSize) * stepSize;
        if (clamped == rating) return;
        rating = clamped;
        updateStars();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    public void setFilledDrawable(Drawable drawable) {
        if (drawable == null) return;
        filledDrawable = drawable;
        updateStars();
    }

    public void setFilledDrawableRes(int res) {
        setFilledDrawable(getResources().getDrawable(res));
    }

    public void setEmptyDrawable(Drawable drawable) {
        if (drawable == null) return;
        emptyDrawable = drawable;
        updateStars();
    }

    public void setEmptyDrawableRes(int res) {
        setEmptyDrawable(getResources().getDrawable(res));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !isClickable()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                setRating(ratingAt(event.getX()), true);
                return true;
            default:
                return true;
        }
    }

    /** The star under x counts whole: a touch on the third star gives 3. */
    private float ratingAt(float x) {
        for (int i = 0; i < getChildCount(); i++) {
            if (x < getChildAt(i).getRight()) {
                return i + 1;
            }
        }
        return getChildCount();
    }

    /** A five-pointed star of one colour, the default look of the filled and empty stars. */
    static class StarDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        StarDrawable(int color) {
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            float cx = getBounds().left + w / 2f;
            float cy = getBounds().top + h / 2f;
            float outer = Math.min(w, h) / 2f;
            float inner = outer * 0.4f;
            Path path = new Path();
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float px = cx + (float) (r * Math.cos(angle));
                float py = cy + (float) (r * Math.sin(angle));
                if (i == 0) path.moveTo(px, py); else path.lineTo(px, py);
            }
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
