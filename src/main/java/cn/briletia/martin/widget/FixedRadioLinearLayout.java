/*
 * LinearLayout whose height is tied to its measured width by the frl_ratio attribute, read once at
 * construction as a float or a fraction. Without a positive ratio it measures like a plain
 * LinearLayout.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.briletia.martin.R;

/**
 * just make its height getWidth/ratio when a positive ratio is set
 */
public class FixedRadioLinearLayout extends LinearLayout {

    private float ratio = -1;

    public FixedRadioLinearLayout(Context context) {
        super(context);
        initAttributes(context, null, 0, 0);
    }

    public FixedRadioLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0, 0);
    }

    public FixedRadioLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Views built in code have no attributes, so ratio stays -1 and no height is forced.
        if (attrs == null) return;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedRadioLinearLayout,
                defStyleAttr, defStyleRes);

        TypedValue ratioValue = a.peekValue(R.styleable.FixedRadioLinearLayout_frl_ratio);
        if (ratioValue == null) {
            // No ratio attribute: ratio stays at -1.
        } else if (ratioValue.type == TypedValue.TYPE_FLOAT) {
            ratio = a.getFloat(R.styleable.FixedRadioLinearLayout_frl_ratio, -1);
        } else if (ratioValue.type == TypedValue.TYPE_FRACTION) {
            // getFraction with base and parent base 1 turns "50%" into 0.5; value types other than
            // float or fraction leave ratio at -1.
            ratio = a.getFraction(R.styleable.FixedRadioLinearLayout_frl_ratio, 1, 1, -1);
        }
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio > 0) {
            // The first pass yields the measured width; the second remeasures children against an
            // exact height, e.g. width 400 and ratio 1.5 give 266.67 + 0.5, truncated to 267.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) (getMeasuredWidth() / ratio + 0.5f),
                            MeasureSpec.EXACTLY));
        }
    }
}
