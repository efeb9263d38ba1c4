package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The rating of a comment as the server counts it: 差评 (-1) or 好评 (1), 0 until one is tapped.
 * The chosen one is drawn in colour (red for 差评, green for 好评), the other grey.
 */
public class ScoreView extends LinearLayout {
    private static final int[] SCORES = {-1, 1};
    private static final String[] NAMES = {"差评", "好评"};
    private static final int[] COLORS = {0xFFE53935, 0xFF00B36E};

    public interface OnScoreChangedListener {
        void onScoreChanged(int from, int to);

        void onScoreClicked();
    }

    private int score = 0;
    private OnScoreChangedListener listener;

    public ScoreView(Context context) {
        this(context, null);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        for (int i = 0; i < SCORES.length; i++) {
            final int value = SCORES[i];
            TextView option = new TextView(context);
            option.setText(NAMES[i]);
            option.setTextSize(16);
            option.setPadding(padding, padding / 2, padding, padding / 2);
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onScoreClicked();
                    }
                    setScore(value);
                }
            });
            addView(option);
        }
        updateOptions();
    }

    private void updateOptions() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(SCORES[i] == score ? COLORS[i] : 0xFF999999);
        }
    }

    public int getScore() {
        return score;
    }

    /**
     * The listener hears only a change.
     */
    public void setScore(int score) {
        int from = this.score;
        this.score = score;
        updateOptions();
        if (from != score && listener != null) {
            listener.onScoreChanged(from, score);
        }
    }

    public void setOnScoreChangedListener(OnScoreChangedListener listener) {
        this.listener = listener;
    }
}
