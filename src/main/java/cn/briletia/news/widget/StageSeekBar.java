/*
 * Extends a seek bar so the thumb snaps to evenly spaced stages when the user lets go. stagePoints
 * holds each stage at even indices with the midpoints between them at odd indices; on release a
 * binary search finds where the progress lies, and a midpoint hit is pushed to the stage on the
 * matching side. The bar listens to itself, and any listener the caller sets is kept aside and
 * receives every event after the snap.
 */
package cn.briletia.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import cn.briletia.martin.R;

public class StageSeekBar extends androidx.appcompat.widget.AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /**
     * No-op listener so callers can override only the events they need.
     */
    public static class SimpleSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * For 3 stages and max 100 this holds [0, 25, 50, 75, 100]: stages at even indices, midpoints
     * at odd ones.
     */
    private int[] stagePoints;

    /**
     * Stored as an index into stagePoints, always even after a snap; public callers see it halved
     * as a stage number.
     */
    private int nearestPoint;


    private OnSeekBarChangeListener changeListener;


    public StageSeekBar(Context context) {
        // With null attrs the styled attributes fall back to defaults, so this constructor gets 3
        // stages.
        this(context, null);
    }

    public StageSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before any snapping, since stagePoints is null until this sets it up.
        initStages(context, attrs);
        // seek events pass through this view so a released thumb snaps to a stage
        super.setOnSeekBarChangeListener(this);
    }


    /**
     * Trace with points [0, 25, 50, 75, 100] and progress 60: probe 50, then 75, loop ends on odd
     * index 3, and 60 < 75 gives index 2.
     */
    private int findNearestStageIndex() {
        int progress = getProgress();
        int begin = 0, midIndex = (begin + stagePoints.length - 1) / 2;
        int end = stagePoints.length - 1;
        while (end >= begin) {
            midIndex = (begin + end) / 2;
            if (progress > stagePoints[midIndex]) {
                begin = midIndex + 1;
            } else if (progress < stagePoints[midIndex]) {
                end = midIndex - 1;
            } else {
                break;
            }
        }
        // An odd index is a midpoint: below it snaps to the lower stage, at or above it to the
        // higher one.
        if (midIndex % 2 != 0) {
            if (progress < stagePoints[midIndex]) {
                midIndex--;
            } else {
                midIndex++;
            }
        }
        return midIndex;
    }

    private void initStages(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.StageSeekBar);
        //count * 2 - 1
        stagePoints = new int[ta.getInt(0, 3) * 2 - 1];
        computeStagePoints();
        ta.recycle();
    }

    /**
     * Computed once, from the max in effect while the view is built.
     */
    private void computeStagePoints() {
        int maxProgress = getMax();
        int count = stagePoints.length;
        for (int i = 0; i < count; ++i) {
            // The cast truncates, e.g. max 10 with 5 points gives 2 at index 1 and 7 at index 3.
            stagePoints[i] = (int)(maxProgress * i * 1.0f / (count - 1));
        }
    }

    public int getNearestPoint() {
        return nearestPoint / 2;
    }

    /**
     * The stage must lie between 0 and stages minus 1, or the array access throws; stage 1 of 3
     * with max 100 sets progress 50.
     */
    public void setNearestPoint(int nearestPoint) {
        this.nearestPoint = nearestPoint * 2;
        setProgress(stagePoints[nearestPoint * 2]);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        this.changeListener = l;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (changeListener != null) {
            changeListener.onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (changeListener != null) {
            changeListener.onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Snaps before notifying, so the caller's listener sees the snapped progress and an
        // updated getNearestPoint.
        nearestPoint = findNearestStageIndex();
        setProgress(stagePoints[nearestPoint]);
        if (changeListener != null) {
            changeListener.onStopTrackingTouch(seekBar);
        }
    }
}
