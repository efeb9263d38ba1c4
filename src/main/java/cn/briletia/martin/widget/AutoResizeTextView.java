/*
 * Shrinks the text size so that the text fits the padded width within maxLines. autoFit runs after
 * each layout, each text change and each change to the max or min size or to max lines. It first
 * checks the text at maxTextSize. Only if the text overflows does findFittingSize step down 1 px
 * at a time until a size fits or minTextSize is passed. Fitting is skipped when autoResize is off,
 * when maxLines is unset, or when the view has no width yet.
 */
package cn.briletia.martin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.martin.R;

/**
 * 用于实现自动缩放文字大小的TextView类.
 */
public class AutoResizeTextView extends AppCompatTextView {

    /**
     * Line limit for fitting; a value of 0 or less, or Integer.MAX_VALUE, means no limit, and
     * autoFit then does nothing.
     */
    private int maxLines;
    /**
     * Pixel size that autoFit starts from: the text size at construction, unless changed through
     * the setMaxTextSize methods.
     */
    private float maxTextSize;
    private float minTextSize;

    private boolean autoResize; // 是否需要自动缩放。

    private TextPaint textPaint;

    public AutoResizeTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * 自动拟合文字大小的逻辑
     */
    private void autoFit() {
        if (!isAutoResize()) {
            return;
        }

        if (maxLines <= 0 || maxLines == Integer.MAX_VALUE) {
            // 如果没有设置最大文字行数，则不需要进行文字缩放。
            return;
        }

        // Width available for text; it is 0 or less before the first layout, so nothing is fitted
        // until then.
        final int targetWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        if (targetWidth <= 0) return;

        CharSequence text = getText();
        final TransformationMethod method = getTransformationMethod();
        // Measures the text as it is displayed, after any transformation such as single-line or
        // password.
        if (method != null) text = method.getTransformation(text, this);

        float size = maxTextSize;
        final float mMinTextSize = minTextSize;

        // Works on a copy of the view's paint so that measuring does not change the paint used for
        // drawing.
        textPaint.set(getPaint());
        textPaint.setTextSize(size);

        // The text overflows if, with one line allowed, its width exceeds the target, or if
        // wrapping at this size needs more than maxLines lines.
        if ((maxLines == 1 && textPaint.measureText(text, 0, text.length()) > targetWidth)
                || countLines(text, textPaint, size, targetWidth) > maxLines) {
            /**
             * 先直接申请一个StaticLayout获得文字行数，如果大于maxLines或一行放不下，
             * 则逐步缩小文字，直到文字可以完全放下，但增设了一个最小文字尺寸
             */
            size = findFittingSize(text, textPaint, targetWidth, maxLines, mMinTextSize, size);
        }
        // 确保文字不会比最小文字还要小
        size = size < minTextSize ? minTextSize : size;
        // Every size here is already in pixels, so it is applied with COMPLEX_UNIT_PX.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * 从上限开始每次减小1，找到合适的尺寸，使得文字既可以适应文本框限定的宽度，又可以满足最大的行数。
     *
     * @param text       要缩放文字的String
     * @param paint      TextPaint
     * @param targetWidth 最大宽度
     * @param maxLines   最大行数
     * @param low        缩放下限
     * @param high       缩放上限
     * @return 合适的尺寸
     */
    private float findFittingSize(CharSequence text, TextPaint paint,
                                  float targetWidth, int maxLines, float low, float high) {
        // Stays 1 when maxLines is 1, so in that case only the width decides.
        int lineCount = 1;

        // With high 20 px and low 12 px, sizes 20, 19, 18 and so on are tried and the first that
        // fits is returned. If none fits, the loop ends at 11 px and that is returned, which
        // autoFit then raises to minTextSize.
        for (; high >= low; high -= 1.0f) {
            paint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_PX, high));
            float maxLineWidth = 0;
            // 使用staticlayout直接判断文字的行数
            if (maxLines > 1) {
                // Lines wrap at targetWidth, so the line count shows whether the text fits the
                // line limit.
                StaticLayout layout = new StaticLayout(text, paint,(int) targetWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0, true);
                lineCount = layout.getLineCount();
                for (int i = 0; i < lineCount; i++)
                    if (layout.getLineWidth(i) > maxLineWidth) maxLineWidth = layout.getLineWidth(i);
            }
            if (lineCount <= maxLines) {
                // No layout was built (maxLines is 1), so the full unwrapped width is measured
                // instead.
                if (maxLineWidth == 0) {
                    maxLineWidth = paint.measureText(text, 0, text.length());
                }
                //如果没超过行数，也没超过宽度，则使用当前尺寸。
                if (!(maxLineWidth > targetWidth)) {
                    return high;
                }
            }
        }
        return high;
    }

    /**
     * Builds a layout at size pixels and returns its line count; as a side effect it leaves paint
     * set to that size.
     */
    private int countLines(CharSequence text, TextPaint paint, float size, float width) {
        paint.setTextSize(toPixels(TypedValue.COMPLEX_UNIT_PX, size));
        StaticLayout layout = new StaticLayout(text, paint, (int) width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0,
                true);
        return layout.getLineCount();
    }

    /**
     * Converts size in unit to pixels using the context's display metrics, or the system's when
     * there is no context.
     */
    private float toPixels(int unit, float size) {
        final Context c = getContext();
        Resources r;

        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();

        return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        textPaint = new TextPaint();
        maxLines = getMaxLines();
        maxTextSize = getTextSize(); // 记录下初始的文字大小
        minTextSize = spToPx(context, 8); // 最小文字大小为8sp；
        // autoResize is false until this line, so autoFit calls made from the superclass
        // constructor return at once.
        autoResize = true; // 默认自动进行拟合大小

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoResizeTextView, defStyle, 0);
            // Attributes override the defaults: max lines from the current TextView setting, max
            // size from the current text size, min size 8sp.
            autoResize = a.getBoolean(R.styleable.AutoResizeTextView_artv_autoResize, autoResize); // 从xml设置属性中读取autoResize属性
            minTextSize = a.getDimensionPixelSize(R.styleable.AutoResizeTextView_artv_minTextSize, (int) minTextSize); // 从xml设置属性中读取minTextSize属性
            maxLines = a.getInteger(R.styleable.AutoResizeTextView_artv_maxLines, maxLines);
            a.recycle();
        }
    }

    /**
     * 获取当前TextView设置的最大line数。由于TextView的getMaxLines在API 16以下不可用，故自己重写一个。
     */
    @SuppressLint("NewApi")
    @Override
    public int getMaxLines() {
        TransformationMethod method = getTransformationMethod();
        // A single-line transformation counts as 1 line; otherwise the framework value is used on
        // API 16 and above, and -1, treated as no limit, below that.
        return method != null && method instanceof SingleLineTransformationMethod ? 1
                : (Build.VERSION.SDK_INT >= 16) ? super.getMaxLines() : -1;
    }

    public float getMaxTextSize() {
        return maxTextSize;
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    /**
     * 是否启用自动缩小文字功能；
     * 可以在代码中设置。
     */
    public boolean isAutoResize() {
        return autoResize;
    }

    /**
     * 按指定单位设置最大文字大小，有变化时重新拟合。
     */
    public void setMaxTextSizeForUnit(int unit, float size) {
        float value = toPixels(unit, size);
        // Refits only when the pixel value actually changes.
        if (value != maxTextSize) {
            maxTextSize = value;
            autoFit();
        }
    }

    /**
     * 按指定单位设置最小文字大小，有变化时重新拟合。
     */
    public void setMinTextSizeForUnit(int unit, float size) {
        float value = toPixels(unit, size);
        if (value != minTextSize) {
            minTextSize = value;
            autoFit();
        }
    }

    /**
     * 代码中直接设置最大文字大小
     */
    public void setMaxTextSize(float size) {
        // The size is interpreted as sp.
        setMaxTextSizeForUnit(TypedValue.COMPLEX_UNIT_SP, size);
    }

    /**
     * 代码中直接设置最小文字大小
     */
    public void setMinTextSize(int minSize) {
        setMinTextSizeForUnit(TypedValue.COMPLEX_UNIT_SP, minSize);
    }

    /**
     * Rounds to the nearest pixel: 8sp at scaledDensity 2.0 gives (int)(16 + 0.5) = 16.
     */
    public int spToPx(Context context, float spValue) {
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fitting runs after layout because only then is the width known.
        autoFit();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start,
                                 final int before, final int after) {
        super.onTextChanged(text, start, before, after);
        autoFit();
    }

    /**
     * 启用
     */
    public void setAutoResize(boolean autoResize) {
        // Does not refit by itself; the change takes effect on the next layout or text change.
        this.autoResize = autoResize;
    }

    @Override
    public void setLines(int lines) {
        super.setLines(lines);
        // Keeps maxLines in step with setLines so fitting uses the same limit.
        setMaxLines(lines);
    }

    @Override
    public void setMaxLines(int maxLines) {
        super.setMaxLines(maxLines);
        // The field is updated and the text refitted only when the value changes.
        if (this.maxLines != maxLines) {
            this.maxLines = maxLines;
            autoFit();
        }
    }
}
