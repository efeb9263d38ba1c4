/*
 * Image view that, when fixWH is set, measures its height from its width instead of the parent's
 * height spec.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class FixHeiImageView extends AppCompatImageView {

    private double ratio = 1;
    private boolean fixWH = false;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is content width over ratio, rounded and forced EXACTLY; with ratio 1, width 300
        // and 10 px padding each side give height 280.
        super.onMeasure(widthMeasureSpec, fixWH ? MeasureSpec.makeMeasureSpec((int) ((MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()) / ratio + 0.5), MeasureSpec.EXACTLY) : heightMeasureSpec);
    }

    public void setIsFixWH(boolean isFixWH) {
        fixWH = isFixWH;
    }

    public FixHeiImageView(Context context) {
        super(context);
    }

    public FixHeiImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FixHeiImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }
}
