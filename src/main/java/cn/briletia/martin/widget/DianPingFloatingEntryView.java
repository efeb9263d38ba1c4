/*
 * Shows an ad entry as an icon with a title label that slides in and slides out again five seconds
 * later. setData loads the ad image into the icon and, once the image is ready, passes the title
 * to showText unless the ad is picture-only. animationState marks the label as idle (0), shown (1)
 * or hiding (2), and the animation listener callbacks advance it. showText then does one of three
 * things: it starts the show sequence, or it replaces the text and restarts the hide timer, or it
 * queues the text until hiding ends. Clicks on the icon or the label go to the listener given to
 * setOnClickListener.
 */
package cn.briletia.martin.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.briletia.ad.model.SatelLinkAd;
import cn.briletia.ad.model.SatelLinkAdStyle;
import cn.briletia.common.AppContext;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class DianPingFloatingEntryView extends FrameLayout implements Animation.AnimationListener, View.OnClickListener {

    private TextView titleView;
    private ImageView iconView;

    /**
     * initView uses this to load the animations, so each constructor assigns it before calling
     * initView.
     */
    private Context context;
    private Animation showAnimation;
    private Animation hideAnimation;

    public DianPingFloatingEntryView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private int animationState = 0;
    /**
     * Shared handler from AppContext that runs the delayed hide. Its pending callback is removed
     * on detach.
     */
    private Handler handler = AppContext.getHandler();
    private boolean hasPendingText;
    /**
     * Only the most recent text is kept while a hide animation runs.
     */
    private String pendingText;
    private View.OnClickListener clickListener;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (titleView != null) {
                titleView.startAnimation(hideAnimation);
            }
        }
    };

    private void showText(String text) {
        switch (animationState) {
            case 0: {
                // Idle: the icon wiggles through 20 and -10 degrees over 500 ms. The show
                // animation is offset by 500 ms so the label enters after the wiggle.
                ObjectAnimator.ofFloat(iconView, "rotation",
                        0.0F, 20.0F, -10f, 0.0F).setDuration(500).start();
                showAnimation.setStartOffset(500);
                titleView.startAnimation(showAnimation);
                titleView.setText(text);
                break;
            }
            case 1: {
                titleView.setText(text);
                // Already shown: the text is swapped, and the five-second hide countdown restarts
                // from now.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 5000);
                break;
            }
            case 2: {
                hasPendingText = true;
                pendingText = text;
                break;
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation.equals(showAnimation)) {
            titleView.setVisibility(VISIBLE);
            animationState = 1;
        } else if (animation.equals(hideAnimation)) {
            animationState = 2;
        }
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation.equals(hideAnimation)) {
            animationState = 0;
            titleView.setVisibility(INVISIBLE);
            // The queued text is shown now that the state is idle again, so it goes through the
            // full show sequence.
            if (hasPendingText) {
                showText(pendingText);
                hasPendingText = false;
            }
        } else if (animation.equals(showAnimation)) {
            // schedule hide animation
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 5000);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.view_dian_ping_floating_entry, this);
        titleView = findViewById(R.id.title);
        iconView = findViewById(R.id.icon);
        titleView.setOnClickListener(this);
        iconView.setOnClickListener(this);

        showAnimation = AnimationUtils.loadAnimation(context, R.anim.float_entry_in);
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.float_entry_out);
        showAnimation.setAnimationListener(this);
        hideAnimation.setAnimationListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending hide from running after the view has left the window.
        handler.removeCallbacks(hideRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    public void setData(SatelLinkAd ad) {
        ImageLoader.loadUrl(getContext(), ad.getImageUrl())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide. No title is shown, and
                        // the icon's visibility is unchanged.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (ad.getAd_style() != SatelLinkAdStyle.PURE_PIC.getValue()) {
                            showText(ad.getTitle());
                        }
                        iconView.setVisibility(VISIBLE);
                        // Returning false lets Glide still set the drawable on iconView.
                        return false;
                    }
                })
                .into(iconView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public DianPingFloatingEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }
}
