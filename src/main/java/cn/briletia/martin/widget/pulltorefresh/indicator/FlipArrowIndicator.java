/*
 * Shows a classic pull-to-refresh header: an arrow that flips when the pull passes the threshold,
 * a progress bar while refreshing, and a caption for each phase. onStateChanged records the layout
 * state and switches to the refreshing or reset look. While the recorded state is PULLING,
 * setPullProgress picks the pull-down or release look depending on whether progress has reached 1.
 * The two rotations keep their end pose, and the show methods check the arrow's current animation
 * so a flip is not restarted. Each caption setter stores its text and shows it at once, using a
 * built-in label when the text is blank.
 */
package cn.briletia.martin.widget.pulltorefresh.indicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.pulltorefresh.RefreshIndicator;

public class FlipArrowIndicator extends FrameLayout implements RefreshIndicator {
    private TextView textView;
    private ProgressBar progressBar;
    private ImageView arrowImage;

    /**
     * flipUp turns 0 to −180 and flipDown turns 180 to 0, each over 150 ms. fillAfter keeps the
     * final angle after the animation ends.
     */
    private final Animation flipUpAnimation;
    private final Animation flipDownAnimation;

    private String refreshText, releaseText, refreshingText, resetText;
    /**
     * Null until the first onStateChanged, so setPullProgress does nothing before then.
     */
    private PullRefreshLayout.State state;

    public FlipArrowIndicator(Context context) {
        this(context, null);
    }

    public FlipArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflated into this frame; the three lookups below depend on the ids in that layout.
        LayoutInflater.from(context).inflate(R.layout.view_flip_arrow_indicator, this);
        textView = findViewById(R.id.title);
        arrowImage = findViewById(R.id.arrow);
        progressBar = findViewById(R.id.progressbar);
        arrowImage.setImageResource(R.drawable.pic_loading);

        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);
        flipDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(150);
        flipDownAnimation.setFillAfter(true);

        // With the one-argument constructor attrs is null, hasValue returns false and the layout
        // defaults stay.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FlipArrowIndicator);

        if (array.hasValue(R.styleable.FlipArrowIndicator_flip_txt_color)) {
            textView.setTextColor(array.getColor(R.styleable.FlipArrowIndicator_flip_txt_color, 0));
        }
        if (array.hasValue(R.styleable.FlipArrowIndicator_flip_img_drawable)) {
            Drawable drawable = array.getDrawable(R.styleable.FlipArrowIndicator_flip_img_drawable);
            if (drawable != null)
                arrowImage.setImageDrawable(drawable);
        }


        array.recycle();
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State state, PullRefreshLayout.State lastState) {
        // Every state is stored, but only REFRESHING and IDLE change the views here; PULLING is
        // handled through setPullProgress.
        this.state = state;

        if (state == PullRefreshLayout.State.REFRESHING) {
            showRefreshingState();
        } else if (state == PullRefreshLayout.State.IDLE) {
            showResetState();
        }
    }

    protected void showRefreshingState() {
        // Clearing the animation resets the arrow, so the checks in the pull-down and release
        // methods see no flip attached.
        arrowImage.clearAnimation();
        arrowImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(StringUtils.isBlank(refreshingText) ? "刷新中" : refreshingText);
    }

    protected void showPullDownState() {
        // Reverses only when the arrow is currently flipped up; repeated calls below the threshold
        // do not restart an animation.
        if (flipUpAnimation == arrowImage.getAnimation()) {
            arrowImage.startAnimation(flipDownAnimation);
        }

        progressBar.setVisibility(View.INVISIBLE);
        arrowImage.setVisibility(View.VISIBLE);
        textView.setText(StringUtils.isBlank(refreshText) ? "下拉刷新" : refreshText);
    }

    protected void showReleaseState() {
        // Starts the flip once; later calls at progress 1 or more find flipUp already attached.
        if (flipUpAnimation != arrowImage.getAnimation()) {
            arrowImage.startAnimation(flipUpAnimation);
        }
        textView.setText(StringUtils.isBlank(releaseText) ? "释放刷新" : releaseText);
    }

    protected void showResetState() {
        arrowImage.clearAnimation();

        progressBar.setVisibility(View.INVISIBLE);
        // Arrow and progress bar are both hidden, leaving only the caption.
        arrowImage.setVisibility(View.INVISIBLE);
        textView.setText(StringUtils.isBlank(resetText) ? "刷新成功" : resetText);
    }

    @Override
    public int getRefreshDistance() {
        return getHeight();
    }

    @Override
    public void setPullProgress(float progress) {
        // Example: progress 0.6 shows the pull-down look and 1.2 shows the release look; in any
        // other state progress is ignored.
        if (state == PullRefreshLayout.State.PULLING) {
            if (progress < 1.0f) {
                showPullDownState();
            } else if (progress >= 1.0f) {
                showReleaseState();
            }
        }
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    public void setRefreshText(String text) {
        // Each setter replaces the visible caption whatever the state; the next show method
        // overwrites it with its own text.
        refreshText = text;
        textView.setText(StringUtils.isBlank(refreshText) ? "下拉刷新" : refreshText);
    }

    public void setRefreshingText(String text) {
        refreshingText = text;
        textView.setText(StringUtils.isBlank(refreshingText) ? "刷新中" : refreshingText);
    }

    public void setReleaseText(String text) {
        releaseText = text;
        textView.setText(StringUtils.isBlank(releaseText) ? "释放刷新" : releaseText);
    }

    public void setResetText(String text) {
        resetText = text;
        textView.setText(StringUtils.isBlank(resetText) ? "刷新成功" : resetText);
    }

}
