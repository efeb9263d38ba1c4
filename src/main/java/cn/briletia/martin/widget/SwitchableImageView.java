/*
 * Shows one of two drawable resources and flips between them, optionally animated, on a timer and
 * on clicks. init puts the view in PRIMARY and, when auto-switch is on, posts a delayed runnable.
 * updateState is the one entry point that cancels that runnable and then either re-posts it or
 * switches at once. switchImage changes the drawable and state and, on the way back to PRIMARY,
 * re-arms the timer. With auto-switch, the primary image stays up for autoSwitchInterval ms, and
 * the secondary one stays until a click switches back. Listener callbacks report clicks and
 * completed switches.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.AppCompatImageView;

import cn.briletia.martin.R;

public class SwitchableImageView extends AppCompatImageView {

    /**
     * Resource id 0 means no image; switchImage will not move to a side whose id is 0.
     */
    private int primaryImg = 0;
    private int secondaryImg = 0;
    private boolean autoSwitch = true;
    /**
     * Milliseconds the primary image stays up before an automatic switch; animDuration is also in
     * milliseconds.
     */
    private int autoSwitchInterval = 5000;
    private int animDuration = 300;

    private Context context;
    private Animation switchInAnim;
    private Animation switchOutAnim;
    private OnStateChangeListener listener;

    private ImgState state;
    private Runnable autoSwitchRunnable;

    /**
     * True from the start to the end of a switch animation; switchToSecondaryIfIdle reads it so it
     * won't start a second switch over a running one.
     */
    private boolean animating = false;
    private boolean showSwitchAnimation = true;

    private void init() {
        this.state = ImgState.PRIMARY;
        setImageResource(this.primaryImg);
        // updateState(true) posts this; when it fires, the switch happens immediately.
        this.autoSwitchRunnable = new Runnable() {

            public void run() {
                updateState(false);
            }

        };
        setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                // With auto-switch, a click on the secondary image switches back at once. A click
                // on the primary image only restarts the countdown, so the switch comes a full
                // interval after the last click.
                if (state == ImgState.SECONDARY) {
                    if (isAutoSwitch())
                        updateState(false);
                    if (listener != null)
                        listener.onSecondaryClicked();
                } else if (state == ImgState.PRIMARY) {
                    if (isAutoSwitch())
                        updateState(true);
                    if (listener != null)
                        listener.onPrimaryClicked();
                }
            }

        });
        if (isAutoSwitch())
            updateState(true);
    }

    private void switchImage() {
        // Each direction needs a non-zero target id; otherwise both the image and the state stay
        // as they are.
        if (this.state == ImgState.PRIMARY && this.secondaryImg != 0) {
            setImageResource(this.secondaryImg);
            this.state = ImgState.SECONDARY;
        } else if (this.state == ImgState.SECONDARY && this.primaryImg != 0) {
            setImageResource(this.primaryImg);
            this.state = ImgState.PRIMARY;
            // Re-arms the delayed switch so the primary-to-secondary cycle repeats.
            if (isAutoSwitch())
                updateState(true);
        }
    }

    private void startSwitchAnimation() {
        // The direction comes from the state before the switch. Leaving PRIMARY plays
        // switchOutAnim on the old image and swaps at its end; leaving SECONDARY swaps first and
        // plays switchInAnim on the new image.
        final boolean from1To2 = state == ImgState.PRIMARY ? true : false;
        Animation anim = from1To2 ? switchOutAnim : switchInAnim;
        if (!from1To2)
            switchImage();
        if (anim != null) {
            // The duration is applied on every start, so setAnimDuration affects the next switch
            // even for animations loaded earlier.
            anim.setDuration(animDuration);
            anim.setRepeatMode(-1);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation animation) {
                    if (from1To2) {
                        switchImage();
                        if (listener != null)
                            listener.onSwitchedToPrimary();
                    } else {
                        if (listener != null)
                            listener.onSwitchedToSecondary();
                    }
                    animating = false;
                }

                public void onAnimationRepeat(Animation animation) {

                }

                public void onAnimationStart(Animation animation) {
                    animating = true;
                }

            });
            startAnimation(anim);
        } else {
            // Without an animation, the swap and the callback run synchronously and use the same
            // mapping as the animated path: onSwitchedToPrimary after leaving PRIMARY,
            // onSwitchedToSecondary after leaving SECONDARY.
            switchImage();
            if (listener != null) {
                if (from1To2)
                    listener.onSwitchedToPrimary();
                else
                    listener.onSwitchedToSecondary();
            }
        }
    }

    public SwitchableImageView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public SwitchableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Each attribute falls back to the field's current value; for example, no
        // siv_autoSwitchInterval leaves 5000 ms.
        TypedArray da = context.obtainStyledAttributes(attrs, R.styleable.SwitchableImageView, 0, 0);
        this.primaryImg = da.getResourceId(R.styleable.SwitchableImageView_siv_primaryImg, 0);
        this.secondaryImg = da.getResourceId(R.styleable.SwitchableImageView_siv_secondaryImg, 0);
        this.autoSwitch = da.getBoolean(R.styleable.SwitchableImageView_siv_autoSwitch, this.autoSwitch);
        this.autoSwitchInterval = da.getInteger(R.styleable.SwitchableImageView_siv_autoSwitchInterval,
                this.autoSwitchInterval);
        this.animDuration = da.getInteger(R.styleable.SwitchableImageView_siv_animDuration,
                this.animDuration);
        // A missing attribute leaves that animation null, and the switch then happens without it.
        int switchInAnimId = da.getResourceId(6, 0);
        int switchOutAnimId = da.getResourceId(7, 0);
        this.switchInAnim = switchInAnimId == 0 ? null : AnimationUtils.loadAnimation(
                this.context,
                switchInAnimId);
        this.switchOutAnim = switchOutAnimId == 0 ? null : AnimationUtils.loadAnimation(
                this.context,
                switchOutAnimId);
        this.showSwitchAnimation = da.getBoolean(
                4, this.showSwitchAnimation);
        da.recycle();
        init();
    }

    public boolean isAutoSwitch() {
        return this.autoSwitch;
    }

    public ImgState getImgState() {
        return this.state;
    }

    public boolean isShowSwitchAnimation() {
        return this.showSwitchAnimation;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void switchToSecondaryIfIdle() {
        // Does nothing while an animation runs, while in SECONDARY, or when no secondary image is
        // set.
        if (state == ImgState.PRIMARY && this.secondaryImg != 0 && !isAnimating())
            updateState(false);
    }

    public void updateState(boolean delayed) {
        // Removing the pending runnable first keeps at most one delayed switch queued, so repeated
        // calls restart the countdown instead of stacking switches.
        if (this.autoSwitchRunnable != null)
            removeCallbacks(this.autoSwitchRunnable);
        if (delayed) {
            postDelayed(this.autoSwitchRunnable, this.autoSwitchInterval);
        } else {
            if (isShowSwitchAnimation())
                startSwitchAnimation();
            else if (!isShowSwitchAnimation())
                switchImage();
        }
    }

    public void setAnimDuration(int ms) {
        this.animDuration = ms;
    }

    public void setAutoSwitch(boolean autoSwitch) {
        this.autoSwitch = autoSwitch;
        // Turning auto-switch off cancels the pending switch and keeps the current image. Turning
        // it on from PRIMARY starts a fresh countdown; from SECONDARY it switches back
        // immediately.
        if (!autoSwitch)
            removeCallbacks(this.autoSwitchRunnable);
        else
            updateState(state == ImgState.PRIMARY ? true : false);
    }

    public void setAutoSwitchInterval(int intervalTime) {
        this.autoSwitchInterval = intervalTime;
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setPrimaryImg(int resId) {
        this.primaryImg = resId;
        // Redraws only if this side is showing; otherwise the new id is used at the next switch
        // into PRIMARY.
        if (this.state == ImgState.PRIMARY)
            setImageResource(resId);
    }

    public void setSecondaryImg(int resId) {
        this.secondaryImg = resId;
        if (this.state == ImgState.SECONDARY)
            setImageResource(resId);
    }

    public void setShowSwitchAnimation(boolean show) {
        this.showSwitchAnimation = show;
    }

    public void setSwitchInAnimation(int resId) {
        // Loaded at once with the context saved by the constructor; the duration is set later,
        // when the switch starts.
        this.switchInAnim = AnimationUtils.loadAnimation(this.context, resId);
    }

    public void setSwitchOutAnimation(int resId) {
        this.switchOutAnim = AnimationUtils.loadAnimation(this.context, resId);
    }

    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE && this.getVisibility() != View.VISIBLE)
            init();
    }

    public static enum ImgState {
        PRIMARY,
        SECONDARY;
    }

    public static interface OnStateChangeListener {

        void onPrimaryClicked();

        void onSecondaryClicked();

        void onSwitchedToPrimary();

        void onSwitchedToSecondary();
    }

    /**
     * Supplies no-op onSwitchedToPrimary and onSecondaryClicked, so a subclass must still
     * implement onPrimaryClicked and onSwitchedToSecondary.
     */
    public static abstract class EmptyStateChangeListener implements OnStateChangeListener {

        public EmptyStateChangeListener() {
        }

        public void onSwitchedToPrimary() {
        }

        public void onSecondaryClicked() {
        }
    }
}
