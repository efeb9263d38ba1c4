/*
 * Draws a pull-to-refresh header whose shape and contents follow the pull fraction given through
 * setProgress. onDraw fills a white cubic curve as deep as the pull and clips to it. It then
 * reveals the lower part of a background bitmap, slides a drawable down from above the view to its
 * centre, and writes a pull or refreshing label beneath it. The drawable is a LoadingDrawable by
 * default, animated only while refreshing at full pull. setBackgroundImage can replace it with a
 * down-sampled image file that reports taps to a ClickListener. State from PullRefreshLayout
 * arrives through onStateChanged and triggers a redraw when it changes.
 */
package cn.briletia.martin.widget.pulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.BitmapLoader;
import cn.briletia.martin.util.StringUtils2;
import cn.briletia.martin.widget.LoadingDrawable;

import java.io.File;

/**
 * 刷新控件，带有Path的Indicator. 可以拖动改变高度，可以定制背景图片。
 */
public class CurveImageIndicator extends View implements RefreshIndicator {

    private Context context;

    /**
     * Pull fraction in the range 0 to 1, as clamped by setProgress; it scales the curve depth, the
     * revealed image and the drawable's position.
     */
    private float progress = 0;
    private PullRefreshLayout.State state = PullRefreshLayout.State.IDLE;

    private Path path;
    private Paint paint;
    private Paint textPaint;
    private Rect pullTextBounds;
    private Rect refreshTextBounds;
    /**
     * Decoded once from a resource during initView; onDraw reads from it on every frame.
     */
    private Bitmap bgBitmap;
    /**
     * Holds the image decoded by setBackgroundImage; it is recycled before the next image is
     * decoded.
     */
    private Bitmap fileBitmap;
    private Rect dstRect;
    private Rect srcRect;
    private Drawable drawable;

    private String pullText;
    private float textSize;
    private int textColor;

    private String refreshingText;

    private float density;

    /**
     * Sizes used for the drawable's bounds in onDraw. They are the intrinsic size of the default
     * drawable, or a size derived from the image file in setBackgroundImage.
     */
    private int drawableWidth;
    private int drawableHeight;

    /**
     * DOWN and UP positions of the latest tap, read by isTouchOnDrawable and zeroed by handleTap
     * after each check.
     */
    private float upY, upX;
    private float downX, downY;

    private Drawable.Callback callback = new DrawableCallback(this);
    private ClickListener clickListener;

    public CurveImageIndicator(Context context) {
        super(context);
        initView(context, null);
    }

    public CurveImageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CurveImageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    /**
     * Shared by the bounds-only and full decodes in setBackgroundImage. Its inSampleSize stays set
     * between calls until the next calculation overwrites it.
     */
    private BitmapFactory.Options decodeOptions;

    /**
     * Picks a power-of-two down-sampling factor for the bounds in dimens. It first halves while
     * both halves still exceed the target, then keeps doubling until the pixel count is at most
     * twice maxWidth*maxHeight. For example, 4000x3000 into 500x500 gives 4 from the first loop;
     * 12,000,000/16 = 750,000 exceeds the 500,000 cap, so doubling continues to 8.
     */
    private int calculateSampleSize(BitmapFactory.Options dimens,
                                           int maxWidth, int maxHeight) {
        int inSampleSize = 1;
        int photoHeight = dimens.outHeight;
        int photoWidth = dimens.outWidth;
        // Images already within both limits keep a sample size of 1.
        if (photoHeight > maxHeight || photoWidth > maxWidth) {
            int halfHeight = photoHeight / 2;
            int halfWidth = photoWidth / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > maxHeight
                    && (halfWidth / inSampleSize) > maxWidth) {
                inSampleSize *= 2;
            }

            // The product is computed in long, and sampling reduces the pixel count by the
            // square of inSampleSize.
            long totalPixels = (long) photoWidth * photoHeight / ((long) inSampleSize * inSampleSize);

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = (long) maxWidth * maxHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                totalPixels /= 4;
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;

        // Density is read before readAttributes because the default text size there is 10 *
        // density pixels.
        density = ScreenUtils.getDensity(this.context);

        readAttributes(attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        path = new Path();

        loadDefaultDrawable();

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        pullTextBounds = new Rect();
        // Text bounds are measured here and again in setTextSize; onDraw uses their heights to
        // place the label under the drawable.
        textPaint.getTextBounds(pullText, 0, pullText.length(), pullTextBounds);

        refreshTextBounds = new Rect();
        textPaint.getTextBounds(refreshingText, 0, refreshingText.length(), refreshTextBounds);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }

        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inJustDecodeBounds = true;

        bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.refresh_bg);
        // srcRect starts as the whole bitmap, and onDraw moves only its top edge. dstRect keeps
        // left and top at 0, and onDraw sets its right and bottom.
        srcRect = new Rect(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        dstRect = new Rect(0, 0, 0, 0);
    }

    private void readAttributes(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet,
                R.styleable.CurveImageIndicator, 0, 0);

        pullText = typedArray.getString(R.styleable.CurveImageIndicator_pullText);
        // An empty attribute gives the built-in pull label, and the same applies to the refreshing
        // label below.
        if (StringUtils2.isEmpty(pullText)) {
            pullText = "下拉刷新";
        }

        refreshingText = typedArray.getString(R.styleable.CurveImageIndicator_refreshingText);
        if (StringUtils2.isEmpty(refreshingText)) {
            refreshingText = "刷新中...";
        }

        // The default argument is the colour resolved from the resource id.
        textColor = typedArray.getColor(R.styleable.CurveImageIndicator_textColor,
                getResources().getColor(R.color.zone_activity_indicator_text_color));

        // Without the attribute, the text size is 10dp expressed in pixels.
        textSize = typedArray.getDimension(R.styleable.CurveImageIndicator_textSize, 10 * density);

        typedArray.recycle();
    }

    private boolean isOwnDrawable(Drawable dr) {
        // Identity comparison: true only for the drawable currently shown, not for one already
        // replaced by setBackgroundImage or loadDefaultDrawable.
        return dr == this.drawable;
    }

    private void handleTap() {
        // The listener fires only when both DOWN and UP fell on the drawable. All four coordinates
        // are then zeroed, so an old position cannot count toward the next tap.
        if (isTouchOnDrawable()) {
            if (clickListener != null) {
                clickListener.onClick();
            }
        }

        upY = 0;
        upX = 0;
        downY = 0;
        downX = 0;
    }

    private boolean isTouchOnDrawable() {
        boolean result = false;
        if (drawable != null) {
            Rect bounds = drawable.getBounds();
            // Bounds are inclusive on every edge. With bounds (100,0,200,100), a DOWN at (150,50)
            // and an UP at (210,50) give false, because the UP lies beyond the right edge.
            boolean downOnDrawable = !(downX < bounds.left)
                    && !(downX > bounds.right)
                    && !(downY < bounds.top)
                    && !(downY > bounds.bottom);
            if (downOnDrawable) {
                boolean upOnDrawable = !(upX < bounds.left)
                        && !(upX > bounds.right)
                        && !(upY < bounds.top)
                        && !(upY > bounds.bottom);

                result = upOnDrawable;
            }
        }
        return result;
    }

    private void setTextColor(int textColor) {
        this.textColor = textColor;
        textPaint.setColor(this.textColor);
    }

    private void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(this.textSize);
        // Changing the size changes the text heights, so both label bounds are measured again.
        textPaint.getTextBounds(pullText, 0, pullText.length(), pullTextBounds);
        textPaint.getTextBounds(refreshingText, 0, refreshingText.length(), refreshTextBounds);
    }

    // 贝塞尔曲线控制点的纵坐标，使曲线中点落在 pullDistance 处
    float computeControlY(float currentProgress, float pullDistance) {
        // A cubic curve with both ends at y = currentProgress and both control points at y = c has
        // its midpoint at 0.25·currentProgress + 0.75·c. Solving for a midpoint equal to
        // pullDistance gives this c. onDraw passes 0, so with pullDistance 150 the control points
        // sit at 200.
        return (4.0f * pullDistance - currentProgress) / 3.0f;
    }

    public void loadDefaultDrawable() {
        // Clearing clickListener means taps on the default drawable call nothing; the intrinsic
        // size replaces any size taken from an earlier image file.
        this.drawable = new LoadingDrawable(this.context);
        this.drawable.setCallback(callback);
        this.drawableWidth = this.drawable.getIntrinsicWidth();
        this.drawableHeight = this.drawable.getIntrinsicHeight();
        this.clickListener = null;
    }

    @Override
    public void setProgress(float progress) {
        // Out-of-range input is clamped, so 1.4 becomes 1 and -0.2 becomes 0. A redraw is
        // requested only when the clamped value differs from the stored one.
        progress = Math.max(0, Math.min(1, progress));
        if (this.progress != progress) {
            this.progress = progress;
            invalidate();
        }
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State newState, PullRefreshLayout.State oldState) {
        // A redraw is requested only on a real state change, because the label and the animation
        // in onDraw depend on state.
        if (state != newState) {
            state = newState;
            invalidate();
        }
    }

    public void setBackgroundImage(File imageFile, ClickListener clickListener) {
        if (fileBitmap != null) {
            // The previous file image is recycled before it is replaced; imageFile must be
            // non-null, because its path is read right away.
            fileBitmap.recycle();
        }

        decodeOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageFile.getPath(), decodeOptions);

        // The target size is one third of the file's size in whole pixels, times density. A
        // 900x600 file at density 2 gives 600x400.
        drawableWidth = (int) (decodeOptions.outWidth / 3 * density);
        drawableHeight = (int) (decodeOptions.outHeight / 3 * density);

        // For that 900x600 file, halving never fits inside 600x400. The 540,000 pixels exceed the
        // 480,000 cap, so the sample size becomes 2 and the image is decoded at 450x300.
        decodeOptions.inSampleSize = calculateSampleSize(decodeOptions, drawableWidth, drawableHeight);
        decodeOptions.inJustDecodeBounds = false;

        try {
            fileBitmap = BitmapFactory.decodeFile(imageFile.getPath(), decodeOptions);
        } catch (OutOfMemoryError e) {
            // If the sampled decode runs out of memory, BitmapLoader is tried instead with the
            // same path.
            fileBitmap = BitmapLoader.loadBitmap(context, imageFile.getPath());
        }

        if (fileBitmap == null) {
            // A failed decode falls back to the default drawable, which also drops the click
            // listener and restores the intrinsic sizes.
            loadDefaultDrawable();
        } else {
            drawable = new BitmapDrawable(fileBitmap);
            drawable.setCallback(callback);
            this.clickListener = clickListener;
        }
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int width = getWidth();
        final int height = getHeight();

        // draw curve
        paint.setColor(Color.WHITE);
        path.reset();
        path.moveTo(0, 0);
        // Both control points sit 15% of the width in from each side; for example, 162 px on a
        // 1080 px wide view.
        int offset = (int) (width * 0.15);
        float offestProgress = height * progress;
        path.cubicTo(offset, computeControlY(0, offestProgress),
                width - offset, computeControlY(0, offestProgress),
                width, 0);
        // Closing the path adds the straight top edge, so the curve and the top of the view form
        // one filled white shape.
        path.close();
        canvas.drawPath(path, paint);

        // draw background
        canvas.clipPath(path);
        // Only the bottom fraction of the bitmap is drawn, squeezed into the pull depth. With a
        // 400 px tall bitmap at progress 0.25, rows 300 to 400 fill the top quarter of the view
        // height.
        srcRect.top = (int) (bgBitmap.getHeight() * (1 - progress));
        dstRect.right = width;
        dstRect.bottom = (int) offestProgress;
        canvas.drawBitmap(bgBitmap, srcRect, dstRect, null);

        int startOffsetY = -height / 2;
        int endOffsetY = (int) (height * progress) / 2;


        int offsetX = width / 2;
        // The drawable's centre moves from half the height above the view at progress 0 to the
        // view's centre at progress 1. With height 300 and progress 0.5, the start is -150, the
        // end is 75, and the centre is (int)(-37.5) = -37.
        int offsetY = (int) (startOffsetY + (endOffsetY - startOffsetY) * progress);

        drawable.setBounds(offsetX - drawableWidth / 2, offsetY - drawableHeight / 2,
                offsetX + drawableWidth / 2, offsetY + drawableHeight / 2);
        drawable.draw(canvas);

        // The refreshing label and animation need both the REFRESHING state and a full pull; any
        // smaller progress shows the pull label.
        boolean isRefreshing = (state == PullRefreshLayout.State.REFRESHING) && (progress == 1);
        if (isRefreshing) {
            canvas.drawText(refreshingText, offsetX, offsetY + drawableHeight / 2 + refreshTextBounds.height(), textPaint);
        } else {
            canvas.drawText(pullText, offsetX, offsetY + drawableHeight / 2 + pullTextBounds.height(), textPaint);
        }

        // Only the default LoadingDrawable is animated. It is started or stopped on each draw to
        // match isRefreshing, and a file image stays still.
        if (drawable instanceof LoadingDrawable) {
            if (isRefreshing) {
                ((LoadingDrawable) drawable).start();
            } else {
                ((LoadingDrawable) drawable).stop();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                upX = event.getX();
                upY = event.getY();
                handleTap();
                break;
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
        }

        // Returning true claims the gesture from its DOWN onward, so the UP that handleTap needs
        // is delivered here.
        return true;
    }
}
