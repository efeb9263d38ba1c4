package cn.briletia.martin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * 只读的五星评分条。进度为评分的十倍，满分 50，例如 3.5 分为 35。
 */
public class StarRatingBar extends RatingBar {
    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.ratingBarStyleSmall);
        setNumStars(5);
        setMax(50);
        setIsIndicator(true);
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }
}
