package cn.briletia.dianping.graphic.imagelib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.dianping.graphic.cameralibrary.engine.model.AspectRatio;

import java.util.ArrayList;
import java.util.List;

/**
 * Button that switches the aspect ratio: each tap moves to the next ratio and tells the
 * listeners. It draws a frame of the current ratio.
 */
public class RatioImageView extends AppCompatImageView implements View.OnClickListener {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private final List<OnRatioChangedListener> ratioChangedListeners = new ArrayList<>();
    private OnRatioSelectedListener ratioSelectedListener;
    private AspectRatio ratio = AspectRatio.RATIO_1_1;
    private boolean pictureOnly;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        framePaint.setColor(Color.WHITE);
        setOnClickListener(this);
    }

    public AspectRatio getRatio() {
        return ratio;
    }

    /**
     * 仅拍照时比例切换照常进行，只记录状态
     */
    public void setPictureOnly(boolean pictureOnly) {
        this.pictureOnly = pictureOnly;
    }

    public boolean isPictureOnly() {
        return pictureOnly;
    }

    public void addRatioChangedListener(OnRatioChangedListener listener) {
        if (listener != null) {
            ratioChangedListeners.add(listener);
        }
    }

    public void setOnRatioSelectedListener(OnRatioSelectedListener listener) {
        this.ratioSelectedListener = listener;
    }

    @Override
    public void onClick(View v) {
        ratio = ratio.next();
        invalidate();
        for (OnRatioChangedListener listener : ratioChangedListeners) {
            listener.onRatioChanged(ratio);
        }
        if (ratioSelectedListener != null) {
            ratioSelectedListener.onRatioSelected(ratio);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight()) * 0.6F;
        float width = ratio.getHeightToWidth() > 1 ? size / ratio.getHeightToWidth() : size;
        float height = width * ratio.getHeightToWidth();
        float left = (getWidth() - width) / 2F;
        float top = (getHeight() - height) / 2F;
        frame.set(left, top, left + width, top + height);
        canvas.drawRect(frame, framePaint);
    }

    public interface OnRatioChangedListener {
        void onRatioChanged(AspectRatio aspectRatio);
    }

    public interface OnRatioSelectedListener {
        void onRatioSelected(AspectRatio ratio);
    }
}
