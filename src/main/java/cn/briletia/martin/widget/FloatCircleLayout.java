/*
 * Places each child as a square centred on one of eight points from a 720 by 860 design grid,
 * scaled to the layout's spec size, with one of three point tables chosen by pageIndex modulo 3.
 * The first layout pass notifies the layout-finished listener and slides children in from the
 * nearer side; when the last slide ends, every child starts an endless small floating drift,
 * cancelled on detach and restarted on reattach. layoutItem records each child's centre and radius
 * in itemInfos, which findItemAt hit-tests on a press to report taps to the item-click listener.
 */
package cn.briletia.martin.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FloatCircleLayout extends LinearLayout {
    private final int defaultRadius = 7;
    /**
     * While true, the next onLayout plays the slide-in; setIsFirstTime can set it again to replay
     * it.
     */
    private boolean firstTime = true;
    private OnItemClickListener itemClickListener;
    private OnLayoutFinishedListener layoutFinishedListener;
    private int[][] currentPositions;
    private List<ItemInfo> itemInfos;
    private int layoutHeight;
    private int layoutWidth;
    /**
     * Three tables of eight grid points each, so at most eight children can be placed.
     */
    private int[][][] pagePositions;
    private int pageIndex = 0;
    private final List<Animator> floatingAnimators = new ArrayList<>();
    /**
     * Set when a detach cancelled running floats, so the next attach knows to restart them.
     */
    private boolean floatingCancelled = false;

    public FloatCircleLayout(Context context) {
        this(context, null);
    }

    public FloatCircleLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FloatCircleLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        pagePositions = new int[][][]{{{360, 352}, {242, 164}, {478, 192}, {580, 385}, {513, 588}, {309, 554}, {151, 382}, {212, 720}},
                {{343, 354}, {238, 166}, {472, 164}, {567, 383}, {413, 550}, {218, 520}, {144, 341}, {355, 720}},
                {{323, 353}, {266, 152}, {485, 218}, {583, 397}, {448, 562}, {232, 534}, {135, 351}, {342, 730}}};
        itemInfos = new ArrayList<>();
        initialize();
    }

    private void initialize() {
    }

    private void animateItemsIn() {
        firstTime = false;
        if (layoutFinishedListener != null) {
            layoutFinishedListener.onLayoutFinished();
        }
        ObjectAnimator lastAnimator = null;
        // Starts at index 1, so the first child never slides in. Each child starts half the layout
        // width plus its radius out on the side its centre lies, e.g. width 720 and centre x 478
        // start it 360 + r px to the right.
        for (int i = 1; i < itemInfos.size(); i++) {
            View child = getChildAt(i);
            ItemInfo itemInfo = itemInfos.get(i);
            int distance;
            if (itemInfo.position.x >= layoutWidth / 2) {
                distance = (layoutWidth / 2) + itemInfo.radius;
            } else {
                distance = (-layoutWidth / 2) - itemInfo.radius;
            }
            ObjectAnimator animator = ObjectAnimator.ofFloat(child, View.TRANSLATION_X, new float[]{(float) distance, 0});
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(500);
            animator.start();
            if (i == itemInfos.size() - 1) {
                lastAnimator = animator;
            }
        }
        // With fewer than two items no animator exists, so the floating drift is not started from
        // here.
        if (lastAnimator != null) {
            lastAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(Animator animation) {
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {
                    startFloatingAnimation();
                }

                public void onAnimationCancel(Animator animation) {
                }
            });
        }
    }

    private void layoutItem(int index, View child) {
        float x = (float) this.currentPositions[index][0];
        float y = (float) this.currentPositions[index][1];
        int size = child.getMeasuredWidth();
        // e.g. point (360, 352) in a 1080 × 1290 layout maps to centre (540, 528); the child is
        // squared from its measured width alone and centred there.
        x = (x / 720.0f) * ((float) this.layoutWidth);
        y = (y / 860.0f) * ((float) this.layoutHeight);
        int left = (int) (x - ((float) (size / 2)));
        int top = (int) (y - ((float) (size / 2)));
        Point point = new Point((int) x, (int) y);
        ItemInfo info = new ItemInfo();
        info.position = point;
        info.radius = size / 2;
        // itemInfos is cleared at the start of every layout pass and by removeAllViews, so it
        // holds one entry per laid-out child.
        this.itemInfos.add(info);
        child.layout(left, top, left + size, top + size);
    }

    private void startFloatingAnimation() {
        Random random = new Random();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each offset is a random 0 to 6 px; 4 to 6 keep a positive sign and 0 to 3 turn
            // negative, so offsets fall in 4..6 or −3..0.
            int xDistance = random.nextInt(7);
            float xSign = xDistance > 3 ? 1.0f : -1.0f;
            int yDistance = random.nextInt(7);
            float ySign = yDistance > 3 ? 1.0f : -1.0f;
            int zDistance = random.nextInt(7);
            float zSign = zDistance > 3 ? 1.0f : -1.0f;

            // X and Y walk the same three offsets in opposite order and both end at 0, so each 5 s
            // cycle is a closed loop that restarts forever.
            ObjectAnimator xAnimator = ObjectAnimator.ofFloat(child, View.TRANSLATION_X,
                    0.0f, xDistance * xSign, yDistance * ySign, zDistance * zSign, 0.0f);
            ObjectAnimator yAnimator = ObjectAnimator.ofFloat(child, View.TRANSLATION_Y,
                    0.0f, zDistance * zSign, yDistance * ySign, xDistance * xSign, 0.0f);

            xAnimator.setRepeatMode(ValueAnimator.RESTART);
            xAnimator.setRepeatCount(ValueAnimator.INFINITE);
            yAnimator.setRepeatMode(ValueAnimator.RESTART);
            yAnimator.setRepeatCount(ValueAnimator.INFINITE);

            AnimatorSet set = new AnimatorSet();
            set.setInterpolator(new LinearInterpolator());
            set.playTogether(xAnimator, yAnimator);
            set.setDuration(5000);
            set.start();
            // Kept so onDetachedFromWindow can cancel them, since infinitely repeating animators
            // run until cancelled.
            floatingAnimators.add(set);
        }
    }

    public void addView(View child) {
        super.addView(child);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts floats that a detach cancelled; a first attach waits for the slide-in to
        // end.
        if (floatingCancelled) {
            floatingCancelled = false;
            startFloatingAnimation();
        }
    }

    protected void onDetachedFromWindow() {
        if (!floatingAnimators.isEmpty()) {
            for (Animator animator : floatingAnimators) {
                animator.cancel();
            }
            floatingAnimators.clear();
            floatingCancelled = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Takes y before x. Scans from the last item down so a later child wins where squares overlap;
     * the test uses the inclusive bounding square, and −1 means no hit.
     */
    public int findItemAt(int y, int x) {
        for (int i = itemInfos.size() - 1; i >= 0; i--) {
            ItemInfo info = itemInfos.get(i);
            int radius = info.radius;
            int centerY = info.position.y;
            int centerX = info.position.x;
            if (centerY - radius <= y && y <= centerY + radius
                    && centerX - radius <= x && x <= centerX + radius) {
                return i;
            }
        }
        return -1;
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // pageIndex must be non-negative, since a negative remainder would index outside the
        // tables.
        this.currentPositions = this.pagePositions[this.pageIndex % 3];
        this.itemInfos.clear();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            layoutItem(i, child);
        }
        if (firstTime) {
            animateItemsIn();
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The grid scale comes from the spec sizes, and measureChildren gives children those same
        // specs.
        layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Taps are detected on press only, before the event reaches LinearLayout.
        if (event.getAction() == MotionEvent.ACTION_DOWN && itemClickListener != null) {
            int index = findItemAt((int) event.getY(), (int) event.getX());
            if (index >= 0) {
                itemClickListener.onItemClick(getChildAt(index));
            }
        }
        return super.onTouchEvent(event);
    }

    public void removeAllViews() {
        super.removeAllViews();
        // Keeps hit-testing from matching removed children before the next layout.
        itemInfos.clear();
    }

    public void setIsFirstTime(boolean isFirstTime) {
        firstTime = isFirstTime;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnLayoutFinishedListener(OnLayoutFinishedListener listener) {
        layoutFinishedListener = listener;
    }

    public void setPageNum(int num) {
        // Read only in onLayout, so the new table appears at the next layout pass; no layout is
        // requested here.
        pageIndex = num;
    }

    class ItemInfo {
        Point position;
        int radius;
    }

    public interface OnLayoutFinishedListener {
        void onLayoutFinished();
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }
}
