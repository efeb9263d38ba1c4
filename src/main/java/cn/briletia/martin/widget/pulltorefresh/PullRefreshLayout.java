package cn.briletia.martin.widget.pulltorefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import cn.briletia.martin.widget.pulltorefresh.indicator.FlipArrowIndicator;

/**
 * 下拉刷新布局。子 view 中实现 {@link Pullable} 的是内容，实现 {@link RefreshIndicator} 的是顶部指示器
 * （没有时用 FlipArrowIndicator）。内容在顶端时向下拉，超过指示器的刷新距离松手即开始刷新，
 * 回调 {@link PullRefreshListener#onRefresh()}；刷新结束调用 {@link #finishRefresh()}。
 */
public class PullRefreshLayout extends ViewGroup {
    public enum State {
        IDLE,
        PULLING,
        REFRESHING
    }

    public interface PullRefreshListener {
        // 返回 false 表示没有开始刷新，布局随即收回
        boolean onRefresh();
    }

    public interface OnListScrollListener {
        // y：内容被拉下的距离（像素）
        void onListScroll(int y);
    }

    public interface OnSmoothScrollFinishedListener {
        void onScrollFinished();
    }

    private static final float DRAG_RATE = 0.5f;
    private static final int ANIMATION_DURATION = 300;

    private RefreshIndicator indicator;
    private View indicatorView;
    private View contentView;
    private Pullable pullable;

    private State state = State.IDLE;
    private int offset = 0;
    private float downY;
    private float lastY;
    private boolean dragging = false;
    private boolean forbidTouch = false;
    private final int touchSlop;
    private ValueAnimator animator;

    private PullRefreshListener pullRefreshListener;
    private OnListScrollListener scrollListener;
    private OnSmoothScrollFinishedListener smoothScrollFinishedListener;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findChildren();
    }

    private void findChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (indicator == null && child instanceof RefreshIndicator) {
                indicator = (RefreshIndicator) child;
                indicatorView = child;
            } else if (contentView == null) {
                contentView = child;
                if (child instanceof Pullable) {
                    pullable = (Pullable) child;
                }
            }
        }
        if (indicator == null) {
            FlipArrowIndicator arrowIndicator = new FlipArrowIndicator(getContext());
            indicator = arrowIndicator;
            indicatorView = arrowIndicator.getIndicatorView();
            addView(indicatorView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 代码里创建的布局没有 onFinishInflate
        if (indicator == null) {
            findChildren();
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // 代码里添加内容时（没有布局文件）
        if (contentView == null && child != indicatorView && !(child instanceof RefreshIndicator)) {
            contentView = child;
            if (child instanceof Pullable) {
                pullable = (Pullable) child;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (contentView != null) {
            measureChildWithMargins(contentView, widthMeasureSpec, 0, heightMeasureSpec, 0);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = contentView.getMeasuredHeight() + getPaddingTop() + getPaddingBottom()
                        + ((MarginLayoutParams) contentView.getLayoutParams()).topMargin;
            }
        }
        if (indicatorView != null) {
            measureChild(indicatorView, widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (contentView != null) {
            // 内容的上边距（如列表为筛选菜单上移时设的负边距）
            top += ((MarginLayoutParams) contentView.getLayoutParams()).topMargin;
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
        if (indicatorView != null) {
            int indicatorHeight = indicatorView.getMeasuredHeight();
            indicatorView.layout(left, top - indicatorHeight, left + indicatorView.getMeasuredWidth(), top);
        }
    }

    // 子 view 使用 MarginLayoutParams，调用方可设置内容的边距
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    private boolean canPull() {
        if (forbidTouch || !isEnabled() || state == State.REFRESHING || contentView == null) {
            return false;
        }
        if (pullable != null) {
            return pullable.isAtTop();
        }
        return !canScrollUp(contentView);
    }

    // 内容或其中显示着的列表还能向上滚时，手指下拉滚动列表而不是刷新
    private static boolean canScrollUp(View view) {
        if (view.getVisibility() != VISIBLE) {
            return false;
        }
        if (view.canScrollVertically(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (canScrollUp(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && dy > touchSlop && canPull()) {
                    dragging = true;
                    lastY = ev.getY();
                    cancelAnimation();
                    setState(State.PULLING);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (ev.getY() - downY > touchSlop && canPull()) {
                        dragging = true;
                        lastY = ev.getY();
                        setState(State.PULLING);
                    }
                    return dragging;
                }
                float delta = (ev.getY() - lastY) * DRAG_RATE;
                lastY = ev.getY();
                moveTo(Math.max(0, offset + (int) delta));
                indicator.setPullProgress(offset / (float) getRefreshDistance());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    onRelease();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void onRelease() {
        if (offset >= getRefreshDistance()) {
            beginRefreshing(true);
        } else {
            scrollTo(0, State.IDLE);
        }
    }

    private int getRefreshDistance() {
        int distance = indicator.getRefreshDistance();
        if (distance <= 0 && indicatorView != null) {
            distance = indicatorView.getMeasuredHeight();
        }
        return distance > 0 ? distance : (int) (60 * getResources().getDisplayMetrics().density);
    }

    private void beginRefreshing(boolean notify) {
        setState(State.REFRESHING);
        scrollTo(getRefreshDistance(), State.REFRESHING);
        if (notify && pullRefreshListener != null) {
            if (!pullRefreshListener.onRefresh()) {
                finishRefresh();
            }
        }
    }

    private void moveTo(int newOffset) {
        if (newOffset == offset) return;
        offset = newOffset;
        requestLayout();
        if (scrollListener != null) {
            scrollListener.onListScroll(offset);
        }
    }

    private void scrollTo(final int target, final State endState) {
        cancelAnimation();
        if (offset == target) {
            onScrollEnd(endState);
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled = false;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!canceled) {
                    onScrollEnd(endState);
                }
            }
        });
        animator.start();
    }

    private void onScrollEnd(State endState) {
        if (endState == State.IDLE) {
            setState(State.IDLE);
        }
        if (smoothScrollFinishedListener != null) {
            smoothScrollFinishedListener.onScrollFinished();
        }
    }

    private void cancelAnimation() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = null;
    }

    private void setState(State newState) {
        if (state == newState) return;
        State last = state;
        state = newState;
        indicator.onStateChanged(newState, last);
    }

    public State getState() {
        return state;
    }

    public void setPullRefreshListener(PullRefreshListener listener) {
        this.pullRefreshListener = listener;
    }

    public void setOnScrollListener(OnListScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setOnSmoothScrollFinishedListener(OnSmoothScrollFinishedListener listener) {
        this.smoothScrollFinishedListener = listener;
    }

    /**
     * 不再处理下拉（例如内容自己处理手势时）
     */
    public void setIsForbidenProcessTouchEvent(boolean forbid) {
        this.forbidTouch = forbid;
    }

    /**
     * true：显示刷新状态（不回调 onRefresh）；false：结束刷新
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            if (state != State.REFRESHING) {
                beginRefreshing(false);
            }
        } else {
            finishRefresh();
        }
    }

    // 显示刷新状态并回调 onRefresh
    public void startRefreshing() {
        if (state != State.REFRESHING) {
            if (pullable != null) {
                pullable.scrollToTop();
            }
            beginRefreshing(true);
        }
    }

    public void finishRefresh() {
        if (state == State.IDLE && offset == 0) return;
        scrollTo(0, State.IDLE);
    }

    public void stopRefreshing() {
        finishRefresh();
    }

    /**
     * 显示刷新状态（不回调 onRefresh，调用方自己加载）
     */
    public void startRefreshing(boolean animate) {
        setRefreshing(true);
    }

    public void stopRefreshing(boolean animate) {
        finishRefresh();
    }

    /**
     * 结束刷新；success 只影响提示，布局都会收回
     */
    public void finishRefresh(boolean success) {
        finishRefresh();
    }

    /**
     * true：显示刷新状态（不回调 onRefresh）；false：收回
     */
    public void showRefresh(boolean show) {
        setRefreshing(show);
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
