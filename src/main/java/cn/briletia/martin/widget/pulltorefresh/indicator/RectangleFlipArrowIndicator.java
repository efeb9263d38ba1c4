/*
 * Extends the rectangle image indicator with an optional second pull stage, shown through a
 * FlipArrowIndicator embedded in the layout's container. Callers switch the stage with
 * setSupportStage2PullRefresh and setIsJumpOnStage, and report releases through setIsRelease and
 * setIsStage2Release. onStateChanged uses those flags to remap IDLE, then stores the state and
 * passes it to the flip indicator. setPullProgress first lets the parent animate its image. When
 * the second stage is on, it then swaps captions and, with jump-on-stage set, scales down progress
 * past 1 before forwarding it.
 */
package cn.briletia.martin.widget.pulltorefresh.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.briletia.martin.R;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;

public class RectangleFlipArrowIndicator extends RectangleIndicator {
    /**
     * Normal-stage captions; null means the built-in default when they are applied again.
     */
    private String refreshText, releaseText, refreshingText;
    private int paddingTop;

    /**
     * While false, the container stays hidden, the parent supplies the refresh distance, and the
     * flip indicator gets no progress.
     */
    private boolean supportStage2PullRefresh = false;
    /**
     * Set by the caller; cleared whenever progress arrives while the current state is PULLING.
     */
    private boolean isReleased;
    private boolean isStage2Released;
    private boolean isJumpOnStage = false;
    private String stage2RefreshText;
    private String stage2ReleaseText;

    /**
     * The state after IDLE remapping, which setPullProgress reads.
     */
    private PullRefreshLayout.State currentState;
    private FlipArrowIndicator flipIndicator;

    private LinearLayout container;
    private View arrowView;

    public RectangleFlipArrowIndicator(Context context) {
        this(context, null);
    }

    public RectangleFlipArrowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container exists because the parent constructor already inflated getLayout(), which
        // this class overrides.
        container = findViewById(R.id.container);

        // Built in code without attributes, so it uses its layout's default text colour and arrow
        // image.
        flipIndicator = new FlipArrowIndicator(context);
        arrowView = flipIndicator.findViewById(R.id.arrow);
        arrowView.setVisibility(View.VISIBLE);

        container.addView(flipIndicator);
        // Hidden until the second stage is enabled.
        container.setVisibility(View.GONE);

        paddingTop = container.getPaddingTop();
    }

    @Override
    public void onStateChanged(PullRefreshLayout.State state, PullRefreshLayout.State lastState) {
        // The parent sees the real state first, so its spinner follows the layout's actual state.
        super.onStateChanged(state, lastState);
        // IDLE is remapped. If not released it becomes PULLING, so the flip indicator keeps its
        // pull look instead of resetting. If both released flags are set it becomes REFRESHING. If
        // only isReleased is set it stays IDLE.
        if (state == PullRefreshLayout.State.IDLE) {
            if (!isReleased) {
                state = PullRefreshLayout.State.PULLING;
            } else if (isStage2Released) {
                state = PullRefreshLayout.State.REFRESHING;
            }
        }
        currentState = state;
        // lastState is passed on unchanged; only the current state is remapped.
        flipIndicator.onStateChanged(state, lastState);
    }

    @Override
    public int getRefreshDistance() {
        // With the second stage on, the threshold is the embedded indicator's height instead of
        // the capped image height.
        if (supportStage2PullRefresh) {
            return flipIndicator.getRefreshDistance();
        } else {
            return super.getRefreshDistance();
        }
    }

    @Override
    public void setPullProgress(float progress) {
        super.setPullProgress(progress);

        if (currentState == PullRefreshLayout.State.PULLING) {
            // A PULLING state marks a new drag, so any earlier release is forgotten.
            isReleased = false;
        }

        if (supportStage2PullRefresh) {
            if (isJumpOnStage) {
                // Below the first threshold, the normal caption and a visible arrow are restored.
                if (progress < 1.0f) {
                    if (currentState == PullRefreshLayout.State.PULLING) {
                        flipIndicator.setRefreshText(refreshText == null ? "下拉刷新" : refreshText);

                        if (arrowView.getVisibility() == View.INVISIBLE || arrowView.getVisibility() == GONE) {
                            arrowView.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (currentState == PullRefreshLayout.State.PULLING) {
                        // Only null is replaced here; an empty string is passed on, and the flip
                        // indicator then shows its own blank-text label.
                        flipIndicator.setRefreshText(stage2RefreshText == null ? "继续下拉有惊喜" : stage2RefreshText);
                        flipIndicator.setReleaseText(stage2ReleaseText == null ? "松手得惊喜" : stage2ReleaseText);
                        flipIndicator.setRefreshingText(refreshingText == null ? "刷新中" : refreshingText);
                    }
                    // Example: raw 1.5 becomes 0.5, giving the pull-down look with the stage-2
                    // caption; raw 3.0 becomes 1.0 and flips the arrow to the stage-2 release
                    // caption.
                    progress /= 3.0f;
                }
            }

            flipIndicator.setPullProgress(progress);
        }
    }

    public void setIsJumpOnStage(boolean isJumpOnStage) {
        this.isJumpOnStage = isJumpOnStage;
        // Turning it off reapplies the normal captions; the last one set, the refreshing text,
        // stays visible until a show method replaces it.
        if (!isJumpOnStage) {
            flipIndicator.setRefreshText(refreshText == null ? "下拉刷新" : refreshText);
            flipIndicator.setReleaseText(releaseText == null ? "释放刷新" : releaseText);
            flipIndicator.setRefreshingText(refreshingText == null ? "刷新中" : refreshingText);
        }
    }

    public void setIsRelease(boolean isRelease) {
        // Plain flag setters, read on the next onStateChanged.
        this.isReleased = isRelease;
    }

    public void setIsStage2Release(boolean isRelease) {
        this.isStage2Released = isRelease;
    }

    public void setRefreshText(String text) {
        refreshText = text;
        flipIndicator.setRefreshText(text);
    }

    public void setRefreshingText(String text) {
        refreshingText = text;
        flipIndicator.setRefreshingText(text);
    }

    public void setReleaseText(String text) {
        releaseText = text;
        flipIndicator.setReleaseText(text);
    }

    public void setStage2RefreshText(String text) {
        // Only stored here; applied the next time the pull passes 1 with jump-on-stage on.
        this.stage2RefreshText = text;
    }

    public void setStage2ReleaseText(String text) {
        this.stage2ReleaseText = text;
    }

    public void setSupportStage2PullRefresh(boolean supportStage2PullRefresh) {
        this.supportStage2PullRefresh = supportStage2PullRefresh;
        if (supportStage2PullRefresh) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayout() {
        // Called from the parent constructor before this class's field initializers run, so it
        // returns a constant and uses no fields.
        return R.layout.view_rectangle_flip_arrow_indicator;
    }
}
