/*
 * Text view that applies a named typeface from its XML attributes through FontManager and can
 * shrink its text size until one measured line fits a pixel width limit. Before that,
 * setTextWithLimit can cut the text to a character limit with "..." appended. computeFittingSize
 * measures candidate sizes with a private Paint that carries the current typeface, and the chosen
 * size is applied in pixels. setTextWidthLimit stores a new limit and reruns this on the current
 * text.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.FontManager;

public class FontTextView extends AppCompatTextView {
    private Paint paint;
    private int maxLength;

    private float maxWidth;
    private float sizeStep = 1f;
    private float originalTextSize = 0f;

    public FontTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    /**
     * Lowers the size by twice sizeStep until the width fits; with density 2 the step is 4, so a
     * 40px size tries 36, then 32, and so on. The loop ends because measureTextWidth returns 0
     * once the size is 0 or below. A negative final size becomes -1.
     */
    private float computeFittingSize(CharSequence text) {
        if (maxWidth <= 0 || text == null) return -1;
        // Cached on the first call, so later fits start from the unshrunk size, not from the size
        // a previous fit set.
        if (originalTextSize == 0f) originalTextSize = getTextSize();
        float textSize = originalTextSize;
        float width = measureTextWidth(textSize, text);
        if (width <= maxWidth) return textSize;
        float step = sizeStep * 2;
        while (width > maxWidth) {
            textSize -= step;
            width = measureTextWidth(textSize, text);
        }
        return textSize >= 0 ? textSize : -1;
    }

    private float measureTextWidth(float textSize, CharSequence text) {
        if (text == null || textSize <= 0) return 0;
        paint.setTypeface(getTypeface());
        paint.setTextSize(textSize);
        // Appending "" turns the CharSequence into a String for measureText.
        return paint.measureText(text + "");
    }

    private void initAttributes(Context context, @Nullable AttributeSet attrs) {
        // Without XML attributes, maxWidth stays 0, so width fitting only runs after
        // setTextWidthLimit.
        paint = new Paint();
        if (attrs == null) return;
        sizeStep = ScreenUtils.getDensity(context);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.FontTextView, 0, 0);
        String fontName = styledAttributes.getString(R.styleable.FontTextView_ftv_fontName);
        // Absent attributes give -1 for both limits, which turns off width fitting and truncation.
        maxWidth = styledAttributes.getDimension(R.styleable.FontTextView_ftv_maxWidth, -1);
        maxLength = styledAttributes.getInt(R.styleable.FontTextView_ftv_maxLength, -1);
        styledAttributes.recycle();
        Typeface typeface = FontManager.getInstance(context).getTypeface(fontName);
        if (typeface != null) setTypeface(typeface);
    }

    public void setTextWidthLimit(int width) {
        maxWidth = width;
        if (maxWidth > 0) setTextWithLimit(getText());
    }

    public void setTextWithLimit(CharSequence text) {
        if (text == null) return;
        if (maxLength > 0 && text.length() > maxLength) {
            // With maxLength 5, "abcdefg" becomes "abcde...".
            text = text.subSequence(0, maxLength) + "...";
        }
        if (maxWidth <= 0 || text.length() <= 0) {
            super.setText(text);
            return;
        }
        float textSize = computeFittingSize(text);
        setText(text);
        // A -1 result leaves the current text size as it is.
        if (textSize > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }
}
