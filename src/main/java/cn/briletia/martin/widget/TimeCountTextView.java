/*
 * Turns a text view into a countdown button. startTimer disables it, saves its text, optionally
 * recolours it and starts a CountDownTimer whose ticks replace the text with the remaining
 * seconds. When the timer finishes, or stopCountDown is called, CountTimer.onFinish re-enables the
 * view, restores the colour and text, and clears counting. Starting a new timer cancels the one
 * held before.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.briletia.common.util.StringUtils;

public class TimeCountTextView extends AppCompatTextView {

    /**
     * Format string that gets the seconds as its %s argument; when empty, the text is "<n>s".
     */
    private String countDownTip;
    private int countDownTextColor;
    private int normalTextColor;
    private boolean counting;
    /**
     * Milliseconds: 60 s by default, with a tick every 1000 ms.
     */
    private int totalTime = 60 * 1000;
    private int interval = 1000;
    private boolean needAutoDisable = true;
    private CountDownTimer countDownTimer;
    private String originalText;
    /**
     * These flags let any colour, including 0, be set explicitly; without them, startTimer and
     * onFinish leave the text colour alone.
     */
    private boolean hasCountDownTextColor;
    private boolean hasNormalTextColor;

    public TimeCountTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeCountTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isCounting() {
        return this.counting;
    }

    public void stopCountDown() {
        // Does nothing if no countdown was ever started. Calling onFinish directly restores the text
        // and enables the view even when the timer had already finished.
        if (this.countDownTimer == null) {
            return;
        }
        this.countDownTimer.cancel();
        this.countDownTimer.onFinish();
    }

    public void startCountDown() {
        // Uses the current totalTime and interval, so setCountTotalTime applies from the next
        // start.
        startTimer(new CountTimer(this.totalTime, this.interval));
    }

    /**
     * Any CountDownTimer can be passed; the tick text and the restore on finish come from
     * CountTimer's callbacks.
     */
    public void startTimer(CountDownTimer timer) {
        if (this.needAutoDisable) {
            setEnabled(false);
        }
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Save this before any tick overwrites the text. A restart while counting keeps the text
        // saved at the first start.
        if (!this.counting) {
            this.originalText = getText().toString();
        }
        if (this.hasCountDownTextColor) {
            setTextColor(this.countDownTextColor);
        }
        this.countDownTimer = timer;
        this.countDownTimer.start();
        this.counting = true;
    }

    public void setCountDownTextColor(int countDownTextColor) {
        this.countDownTextColor = countDownTextColor;
        this.hasCountDownTextColor = true;
    }

    public void setCountDownTip(String countDownTip) {
        this.countDownTip = countDownTip;
    }

    public void setCountTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setNeedAutoDisable(boolean needAutoDisable) {
        this.needAutoDisable = needAutoDisable;
    }

    public void setNormalTextColor(int normalTextColor) {
        this.normalTextColor = normalTextColor;
        this.hasNormalTextColor = true;
    }

    private class CountTimer extends CountDownTimer {

        CountTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            if (TimeCountTextView.this.needAutoDisable) {
                TimeCountTextView.this.setEnabled(true);
            }
            if (TimeCountTextView.this.hasNormalTextColor) {
                TimeCountTextView.this.setTextColor(TimeCountTextView.this.normalTextColor);
            }
            TimeCountTextView.this.setText(TimeCountTextView.this.originalText);
            TimeCountTextView.this.counting = false;
        }

        public void onTick(long millisUntilFinished) {
            if (StringUtils.isEmpty(TimeCountTextView.this.countDownTip)) {
                // Whole seconds, rounded down: 59,400 ms left shows "59s".
                TimeCountTextView.this.setText(String.valueOf(millisUntilFinished / 1000L) + "s");
            } else {
                // For example, the tip "Resend in %ss" shows "Resend in 59s".
                TimeCountTextView.this.setText(String.format(TimeCountTextView.this.countDownTip, String.valueOf(millisUntilFinished / 1000L)));
            }
        }
    }
}
