/*
 * Shows a QR code for a content string: a QRCodeTask builds the bitmap in the background, and
 * onSuccess applies it. Layout attributes can pin width and height to fractions of the screen, set
 * a minimum content size and set a padding ratio. onMeasure keeps the view square when only one
 * side is known, and onSizeChanged turns the ratio into padding. setImageQRCode starts a task only
 * when the content changes or the current bitmap is gone, and it cancels any unfinished task
 * first. release cancels work and recycles the bitmap.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.briletia.common.task.BaseTask;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;

public class QRCodeView extends ImageView implements BaseTask.TaskListener {

    /**
     * Most recent generation task, kept so it can be cancelled before a new one starts or on
     * release.
     */
    private QRCodeTask generateTask;

    private Bitmap qrBitmap;
    private String qrContent;

    /**
     * -1 means no fixed size; the frv_widthRate and frv_heightRate attributes set these when the
     * rate is in (0, 1].
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;

    /**
     * Fraction of the view's width and height used as padding on each side; attribute values
     * outside [0, 1] fall back to 0.05.
     */
    private float paddingRatio = 0.05f;
    /**
     * Lower bound for getContentSize, set as a fraction of the screen width; stays 0 when unset.
     */
    private int minimumSize = 0;

    /**
     * Both are recomputed on every new generation in setImageQRCode, and seed is also passed to
     * the task.
     */
    int seed;
    int stringHash;

    public QRCodeView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        this.setScaleType(ScaleType.CENTER_INSIDE);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.FixedRateView, 0, 0);

            float widthRate = a.getFloat(R.styleable.FixedRateView_frv_widthRate, -1);
            float heightRate = a.getFloat(R.styleable.FixedRateView_frv_heightRate, -1);

            if (widthRate > 0 && widthRate <= 1) {
                // E.g. a rate of 0.5 on a 1080 px wide screen gives a fixed width of 540 px.
                fixedWidth = (int) (widthRate * ScreenUtils.getScreenWidth(context));
            }

            if (heightRate > 0 && heightRate <= 1) {
                fixedHeight = (int) (heightRate * ScreenUtils.getScreenHeight(context));
            }

            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView, 0, 0);

            float minSizeRate = a.getFloat(R.styleable.QRCodeView_qrcv_minSizeRate, 0);
            if (minSizeRate > 0 && minSizeRate <= 1) {
                minimumSize = (int) (minSizeRate * ScreenUtils.getScreenWidth(context));
            }

            paddingRatio = a.getFloat(R.styleable.QRCodeView_qrcv_paddingRatio, paddingRatio);
            if (paddingRatio < 0 || paddingRatio > 1) {
                paddingRatio = 0.05f;
            }

            a.recycle();
        }
    }

    /**
     * The new bitmap is shown before the old one is recycled, so the view never draws a recycled
     * bitmap.
     */
    private void setQrBitmap(Bitmap bitmap) {
        Bitmap oldBitmap = qrBitmap;
        setImageBitmap(bitmap);
        qrBitmap = bitmap;
        if (oldBitmap != null && !oldBitmap.isRecycled()) {
            oldBitmap.recycle();
        }
    }

    /**
     * Rejects the -1 unset marker and any size at or above 0xFFFFFF.
     */
    private boolean isValidSize(int size) {
        return size > 0 && size < 0xFFFFFF;
    }

    /**
     * Side of the largest square inside the padding, raised to minimumSize; e.g. 400x300 with 20
     * px padding on every side gives min(360, 260) = 260.
     */
    final int getContentSize() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(minimumSize, size);
    }

    /**
     * Cancels an unfinished task and recycles the bitmap, ignoring any exception. The reference is
     * kept, so a later setImageQRCode with the same content finds a recycled bitmap and
     * regenerates.
     */
    public void release() {
        try {
            if (generateTask != null && generateTask.getStatus() != AsyncTask.Status.FINISHED) {
                generateTask.cancel(true);
            }
            if (qrBitmap != null && !qrBitmap.isRecycled()) {
                qrBitmap.recycle();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void onSuccess(BaseTask task, Object param) {
        // The image changes only for a succeeded QRCodeTask with a non-null result; other
        // callbacks leave it as it is.
        if (task instanceof QRCodeTask) {
            QRCodeTask qrCodeTask = (QRCodeTask) task;
            if (qrCodeTask.isSucceeded() && qrCodeTask.getResult() != null) {
                setQrBitmap(qrCodeTask.getResult());
            }
        }
    }

    @Override
    public void onFail(BaseTask task, Object param) {

    }

    /**
     * Builds the code of the current content again, e.g. for a code that the server changes.
     */
    public void refresh() {
        // Clearing qrContent first defeats the same-content check in setImageQRCode, so a new task
        // starts; with empty content the image is simply cleared.
        String content = qrContent;
        qrContent = null;
        setImageQRCode(content);
    }

    public Bitmap getQRBitmap() {
        return qrBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When both fixed sizes are set, they take precedence over the parent's spec.
        if (isValidSize(fixedWidth) && isValidSize(fixedHeight)) {
            setMeasuredDimension(fixedWidth, fixedHeight);
            return;
        }
        int pW = MeasureSpec.getSize(widthMeasureSpec);
        int pH = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Width is known, so height follows it at 1:1, capped by an AT_MOST limit; e.g. width
        // EXACTLY 600 with height AT_MOST 400 measures 600x400.
        if ((widthMode == MeasureSpec.EXACTLY || isValidSize(fixedWidth)) && heightMode != MeasureSpec.EXACTLY) {
            if (isValidSize(fixedWidth)) {
                pW = fixedWidth;
            }
            int newHeight = (int) (pW * 1.0);
            if (heightMode == MeasureSpec.AT_MOST) {
                newHeight = Math.min(pH, newHeight);
            } else if (heightMode != MeasureSpec.UNSPECIFIED) {
                newHeight = pH;
            }
            pH = newHeight;
        } else if ((heightMode == MeasureSpec.EXACTLY || isValidSize(fixedHeight)) && widthMode != MeasureSpec.EXACTLY) {
            if (isValidSize(fixedHeight)) {
                pH = fixedHeight;
            }
            int newWidth = (int) (pH / 1.0);
            if (widthMode == MeasureSpec.AT_MOST) {
                pW = Math.min(pW, newWidth);
            } else if (widthMode == MeasureSpec.UNSPECIFIED) {
                pW = newWidth;
            }
        }
        setMeasuredDimension(pW, pH);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // getWidth already equals w here; e.g. 400x400 with ratio 0.05 gives 20 px of padding on
        // each side.
        int paddingLeft = (int) (paddingRatio * getWidth());
        int paddingTop = (int) (paddingRatio * getHeight());
        setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
    }

    /**
     * Synchronized on the view, so overlapping calls do not start or cancel tasks at the same
     * time.
     */
    public synchronized void setImageQRCode(String qrContent) {
        if (StringUtils.isEmpty(qrContent)) {
            if (generateTask != null && generateTask.getStatus() != AsyncTask.Status.FINISHED) {
                generateTask.cancel(true);
            }
            this.qrContent = null;
            setImageDrawable(null);
            return;
        }
        // Repeated calls with the same content and a live bitmap do nothing; a changed content or
        // a missing or recycled bitmap starts a new generation.
        if (!qrContent.equals(this.qrContent) || qrBitmap == null || qrBitmap.isRecycled()) {
            // seed lies in 0..5183999 and comes from the wall clock.
            this.seed = (int) (System.currentTimeMillis() % (60 * 60 * 24 * 60));
            this.stringHash = qrContent.hashCode();
            // An unfinished older task is cancelled before its replacement starts.
            if (generateTask != null && generateTask.getStatus() != AsyncTask.Status.FINISHED) {
                generateTask.cancel(true);
            }
            this.qrContent = qrContent;
            generateTask = new QRCodeTask(this, getContext(), qrContent, seed);
            generateTask.setListener(this);
            generateTask.execute();
        }
    }

}
