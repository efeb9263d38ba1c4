package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import cn.briletia.martin.R;
import cn.briletia.martin.util.MartinStringUtils;

public class TimelyTextView extends FontTextView {

    private double displayedValue = 0;
    private double targetValue = 0;
    private int duration;
    private int decimals;
    private Runnable updateRunnable;

    public TimelyTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public TimelyTextView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TimelyTextView(Context context,
                          AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * The initialization of the view.
     *
     * @param attrs the AttributeSet
     * @param defStyle defaultStyle
     */
    private void init(AttributeSet attrs, int defStyle) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TimelyTextView,
            defStyle, 0);
        this.duration = a.getInteger(R.styleable.TimelyTextView_ttv_duration, 0);
        a.recycle();
    }

    /**
     * Show the value.
     *
     * @param value the value
     */
    private void showValue(double value, int decimals) {
        setText(MartinStringUtils.formatDecimal(value, decimals));
    }

    /**
     * Update the value.
     *
     * @param value the target value
     * @param decimals how many decimals it will keep when displayed
     * @param animate should it animate
     */
    public void updateValue(double value, int decimals, boolean animate) {
        this.targetValue = value;
        this.decimals = decimals;
        if (animate)
            animateValue();
        else
            showValue(value, decimals);
    }

    /** Animate the value changes. */
    public void animateValue() {
        if (duration == 0) {
            showValue(this.targetValue, decimals);
            return;
        }
        // This divides in integers, so a duration below 20 ms divides by zero and throws. For
        // example, a target of 100 over 1000 ms steps by 2 every 20 ms.
        final double delta = this.targetValue / (duration / 20);
        post(this.updateRunnable = new Runnable() {

            @Override public void run() {
                // This counts up from 0 only. With a target of 0 or less it shows the target
                // straight away. displayedValue is reset afterwards, so the next animation starts
                // from 0 again.
                if (displayedValue < targetValue) {
                    showValue(displayedValue, decimals);
                    displayedValue += delta;
                    postDelayed(updateRunnable, 20);
                } else {
                    showValue(targetValue, decimals);
                    displayedValue = 0;
                    removeCallbacks(updateRunnable);
                }
            }

        });
    }

    /** Set the value of TimelyTextView  to display.
     */
    public void setValue(double value) {
        this.updateValue(value, 2, false);
    }
}
