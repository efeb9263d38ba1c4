/*
 * Shows a title that slides in beside an icon, stays for 5 seconds and slides out again. An int
 * state written by the animation callbacks drives it: 0 is idle and hidden, 1 means the enter
 * animation has started, and 2 means the exit animation is running. showText reads that state to
 * start the entry sequence, to refresh the text and restart the 5-second timer, or to queue the
 * text until the exit animation ends. Clicks on the title or icon reach the listener given to
 * setOnClickListener, with this view as the source.
 */
package cn.briletia.martin.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.martin.R;

public class EasyPayEntryView extends FrameLayout implements Animation.AnimationListener, View.OnClickListener {
    private TextView titleView;
    private ImageView iconView;
    private Handler handler;
    private Animation enterAnimation;
    private Animation exitAnimation;
    private int state = 0;
    /**
     * Only the last text passed during an exit is kept, since each call overwrites pendingText.
     */
    private boolean hasPendingText;
    private String pendingText;
    private Context context;
    private OnClickListener clickListener;

    public EasyPayEntryView(Context context) {
        super(context);
        this.handler = AppContext.getHandler();
        this.context = context;
        this.initViews();
    }

    public EasyPayEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.handler = AppContext.getHandler();
        this.context = context;
        this.initViews();
    }

    private void initViews() {
        inflate(this.getContext(), R.layout.view_easy_pay_entry, this);
        titleView = findViewById(R.id.tv_barcode);
        iconView = findViewById(R.id.iv_icon);
        titleView.setOnClickListener(this);
        iconView.setOnClickListener(this);
        enterAnimation = AnimationUtils.loadAnimation(context, R.anim.easy_pay_entry_slide_in);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.easy_pay_entry_slide_out);
        enterAnimation.setAnimationListener(this);
        exitAnimation.setAnimationListener(this);
    }

    /**
     * Posted with a 5000 ms delay once the title has entered or its text has changed, on the
     * handler taken from AppContext.
     */
    private Runnable exitRunnable = new Runnable() {

        @Override
        public void run() {
            if (titleView != null) {
                titleView.startAnimation(exitAnimation);
            }
        }
    };

    public void showText(String title) {
        switch (state) {
            case 0:
                // The icon wiggles from 0 to 20 to -10 and back to 0 degrees over 500 ms, and the
                // 500 ms start offset makes the title slide in after the wiggle.
                ObjectAnimator anim = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 20f, -10f, 0f);
                anim.setDuration(500);
                anim.start();
                enterAnimation.setStartOffset(500);
                titleView.startAnimation(enterAnimation);
                // The text is set at once, but the title is made visible only when the enter
                // animation actually starts.
                titleView.setText(title);
                break;
            case 1:
                titleView.setText(title);
                // Removing before posting leaves one pending exit, so each new text gets a full 5
                // seconds.
                handler.removeCallbacks(exitRunnable);
                handler.postDelayed(exitRunnable, 5000);
                break;
            case 2:
                this.hasPendingText = true;
                this.pendingText = title;
                break;
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Both animations report to this one listener, so each callback tells them apart by
        // instance.
        if (animation.equals(enterAnimation)) {
            titleView.setVisibility(VISIBLE);
            state = 1;
        } else if (animation.equals(exitAnimation)) {
            state = 2;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(exitAnimation)) {
            // State 0 must be set before the queued text is replayed so that showText runs the
            // full entry sequence again.
            state = 0;
            titleView.setVisibility(INVISIBLE);
            if (hasPendingText) {
                showText(pendingText);
                hasPendingText = false;
            }
        } else if (animation.equals(enterAnimation)) {
            // The 5-second countdown begins only once the title has fully entered.
            handler.removeCallbacks(exitRunnable);
            handler.postDelayed(exitRunnable, 5000);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The handler comes from AppContext rather than from this view, so a pending exit is
        // removed to keep it from running against a detached view.
        handler.removeCallbacks(exitRunnable);
        super.onDetachedFromWindow();
    }
}
