/*
 * Shows a text label with either a flipping arrow or a progress bar, driven by PullRefreshLayout
 * through setProgress and onStateChanged. While pulling, the arrow points down below a full pull
 * and flips up at or past it, with the label changing to match. REFRESHING hides the arrow and
 * shows the progress bar. IDLE hides both and shows the reset text. Each of the four texts can be
 * replaced through a setter, and an empty value falls back to a built-in default.
 */
package cn.briletia.martin.widget.pulltorefresh;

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

import cn.briletia.martin.R;
import cn.briletia.martin.util.StringUtils2;

public class FlipArrowIndicator extends FrameLayout implements RefreshIndicator {

    private TextView textView;
    private ImageView arrowView;
    private ProgressBar progressBar;

    /**
     * Last state given to onStateChanged; it is null before the first call, so setProgress does
     * nothing until then.
     */
    private PullRefreshLayout.State state;

    private final Animation flipUpAnimation;

    private final Animation flipDownAnimation;

    private String refreshText;

    private String refreshingText;

    private String releaseText;

    private String resetText;

    public FlipArrowIndicator(Context context) {
        this(context, null);
    }

    public FlipArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(context).inflate(R.layout.view_flip_indicator, this);

        textView = (TextView) view.findViewById(R.id.pull_refresh_text);
        arrowView = (ImageView) findViewById(R.id.pull_refresh_arrow);
        progressBar = (ProgressBar) findViewById(R.id.pull_refresh_progress);

        arrowView.setImageResource(R.drawable.refresh_arrow);

        // Each animation turns the arrow half a turn about its centre in 150 ms. setFillAfter
        // keeps the end rotation, and the arrow keeps the animation until clearAnimation is
        // called. showPullText and showRelease read that attached animation to tell which way the
        // arrow points.
        flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipUpAnimation.setDuration(150);
        flipUpAnimation.setFillAfter(true);

        flipDownAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipDownAnimation.setDuration(150);
        flipDownAnimation.setFillAfter(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlipArrowIndicator);
        // The colour is applied only when the attribute is present, so the layout's own text
        // colour stays otherwise.
        if (a.hasValue(R.styleable.FlipArrowIndicator_textColor))
            textView.setTextColor(a.getColor(R.styleable.FlipArrowIndicator_textColor, 0x000));

        if (a.hasValue(R.styleable.FlipArrowIndicator_arrowDrawable)) {
            Drawable arrow = a.getDrawable(R.styleable.FlipArrowIndicator_arrowDrawable);
            // A null drawable leaves the refresh_arrow image set above.
            if (arrow != null) {
                arrowView.setImageDrawable(arrow);
            }
        }
        a.recycle();
    }

    protected void showPullText() {
        // Flips down only when the last flip was up, so repeated progress updates below a full
        // pull do not restart the animation.
        if (flipUpAnimation == arrowView.getAnimation()) {
            arrowView.startAnimation(flipDownAnimation);
        }

        // The arrow is made visible again here after showReset or showRefreshing hid it.
        arrowView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        textView.setText(StringUtils2.isEmpty(refreshText) ? "下拉刷新" : refreshText);
    }

    @Override
    public void setProgress(float percentage) {
        // Progress matters only in PULLING, and 1.0 is the boundary: 0.8 shows the pull text,
        // while 1.0 or more shows the release text.
        if (state == PullRefreshLayout.State.PULLING) {
            if (percentage < 1.0f) {
                showPullText();
            } else if (percentage >= 1.0f) {
                showRelease();
            }
        }
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State newState, PullRefreshLayout.State oldState) {
        state = newState;
        // Only REFRESHING and IDLE change the views here; any other state is just stored for
        // setProgress.
        if (state == PullRefreshLayout.State.REFRESHING) {
            showRefreshing();
        } else if (state == PullRefreshLayout.State.IDLE) {
            showReset();
        }
    }

    @Override
    public View asView() {
        return this;
    }

    protected void showRefreshing() {
        // Clearing the animation drops the held rotation, so the next pull starts with no
        // animation attached and the arrow pointing down.
        arrowView.clearAnimation();
        arrowView.setVisibility(View.INVISIBLE);

        progressBar.setVisibility(View.VISIBLE);
        textView.setText(StringUtils2.isEmpty(refreshingText) ? "刷新中" : refreshingText);
    }

    protected void showRelease() {
        // Flips up only once per crossing; further updates at or past a full pull just rewrite the
        // label.
        if (flipUpAnimation != arrowView.getAnimation()) {
            arrowView.startAnimation(flipUpAnimation);
        }

        textView.setText(StringUtils2.isEmpty(releaseText) ? "释放刷新" : releaseText);
    }

    protected void showReset() {
        // Both the arrow and the progress bar are hidden, leaving only the reset text.
        arrowView.clearAnimation();

        progressBar.setVisibility(View.INVISIBLE);
        arrowView.setVisibility(View.INVISIBLE);
        textView.setText(StringUtils2.isEmpty(resetText) ? "刷新成功" : resetText);
    }

    public void setRefreshText(String refreshText) {
        this.refreshText = refreshText;

        // Each setter also writes its text into the label at once, whatever the current state, and
        // an empty value shows the default. The next state change or pull update replaces it.
        textView.setText(StringUtils2.isEmpty(refreshText) ? "下拉刷新" : refreshText);
    }

    public void setRefreshingText(String refreshingText) {
        this.refreshingText = refreshingText;

        textView.setText(StringUtils2.isEmpty(refreshingText) ? "刷新中" : refreshingText);

    }

    public void setReleaseText(String releaseText) {
        this.releaseText = releaseText;

        textView.setText(StringUtils2.isEmpty(releaseText) ? "释放刷新" : releaseText);
    }

    public void setResetText(String resetText) {
        this.resetText = resetText;

        textView.setText(StringUtils2.isEmpty(resetText) ? "刷新成功" : resetText);
    }
}
