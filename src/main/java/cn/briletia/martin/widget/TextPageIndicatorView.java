/*
 * Draws the current page as "position/total" text, centred in the view, using the 0-based position
 * and page count from BaseIndicatorView. Colour and size are copied into the paint on every draw,
 * so the setters take effect at the next onDraw.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zhpan.indicator.base.BaseIndicatorView;

/**
 *  文本进度指示器
 */

public class TextPageIndicatorView extends BaseIndicatorView {
    private int textColor = Color.WHITE;
    /**
     * The default is 9 dp, converted to pixels once when the view is built.
     */
    private int textSize = com.zhpan.bannerview.util.BannerUtils.dp2px(9.0F);

    private Paint paint = new Paint();

    public TextPageIndicatorView(Context context) {
        this(context, null);
    }

    public TextPageIndicatorView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextPageIndicatorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        // The position is 0-based, so the third of five pages shows "3/5".
        String drawText = (getCurrentPosition() + 1) + "/" + getPageSize();
        int textWidth = (int) paint.measureText(drawText);
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Centres the text box vertically. With height 40, top -10 and bottom 3, (40 - 3 - 10) / 2
        // = 13, and 13 + 10 gives baseline 23.
        int baseLine = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        canvas.drawText(drawText, (getWidth() - textWidth) / 2f, baseLine, paint);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }
}
