/*
 * Lays out an article's time and theme tags as a row of TextViews that wraps onto new lines.
 * showThemes sorts the themes and builds a time label. On the theme-list tab it drops the
 * currently shown theme. It then adds one clickable tag per theme, with styling and filtering
 * chosen by tab. shouldWrap adds a check on text width to the parent's wrapping rule, using a
 * single Paint reused across calls.
 */
package cn.briletia.martin.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.Application;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.information.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.martin.mvp.adapter.InformationListAdapter;
import cn.briletia.martin.util.TimeUtils;

import java.util.Collections;
import java.util.List;

public class InformationThemeFlowLayout extends FlowLayout {

    private Paint paint;
    ThemeClickListener themeClickListener;

    public InformationThemeFlowLayout(Context context) {
        super(context);
        init(context);
    }

    public InformationThemeFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        setHorizontalSpacing(10);
        setVerticalSpacing(10);
    }

    @Override
    protected boolean shouldWrap(View v, int maxLength) {
        boolean shouldWrap = super.shouldWrap(v, maxLength);

        if (!shouldWrap && v instanceof TextView) {
            TextView canvasTextView = (TextView) v;

            CharSequence subSequence;
            if (canvasTextView.getText().length() < 4) {
                return false;
            } else {
                subSequence = canvasTextView.getText().subSequence(0, 4);
            }
            paint.setTextSize(canvasTextView.getTextSize());
            String str = subSequence + "";
            float textWidth = paint.measureText(str);
            shouldWrap = textWidth < maxLength;
        }
        return shouldWrap;
    }

    /**
     * Does nothing unless themes is non-empty and article is non-null. It sorts the caller's list
     * in place and may remove items from it, and it appends views without removing any already
     * present.
     */
    public void showThemes(List<ArticleNewsTheme> themes, ArticleNews article, InformationListAdapter.InformationTab tab, int themeId) {
        if (themes != null && !themes.isEmpty() && article != null) {
            Collections.sort(themes, new ThemeComparator(this));

            TextView textView = (TextView) inflate(Application.getAppContext(),
                    R.layout.view_simple_article_information_text, null);
            textView.setTextColor(Application.getAppContext().getResources()
                    .getColor(R.color.text_color_additional));
            // create_time is multiplied by 1000, so it is taken as seconds; a value of 60 becomes
            // 60000 ms.
            String timeStr = formatTime(article.getCreate_time() * 1000L);
            if (isThemeListTab(tab)) {
                // Removing while indexing forward steps the index back after each removal, so
                // consecutive matches are all removed.
                for (int i = 0; i < themes.size(); i++) {
                    if (themes.get(i) != null && themes.get(i).getTheme_id() == themeId) {
                        themes.remove(i--);
                    }
                }
            }
            // Only the theme-list tab with every theme removed shows the plain time; every other
            // case adds the "来自:" suffix.
            if (isEmptyThemeListTab(tab, themes.size())) {
                textView.setText(timeStr);
                addView(textView);
            } else {
                textView.setText(timeStr + "    来自:");
                // On other tabs the time label is built but not added, so only the tags appear.
                if (isSubscriptionOrThemeListTab(tab)) {
                    addView(textView);
                }
                int i = 0;
                while (i < themes.size()) {
                    final ArticleNewsTheme theme = themes.get(i);
                    // On the subscription tab, themes the user does not subscribe to are skipped
                    // and get no tag.
                    if(isSubscriptionTab(tab) && theme.isSubscribing() == false) {
                        i++;
                        continue;
                    }
                    TextView tagTextView = (TextView) inflate(Application.getAppContext(),
                            R.layout.view_simple_article_information_text, null);

                    tagTextView.setText(theme.getTheme());

                    if (isRecommendOrFavoriteTab(tab)) {
                        tagTextView.setBackgroundResource(R.drawable.shape_corner_light_blue_solid);
                    } else {
                        tagTextView.setBackgroundDrawable(null);
                    }
                    // The listener is read at click time, so one set after showThemes still
                    // receives clicks.
                    tagTextView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (themeClickListener != null) {
                                themeClickListener.onThemeClick(theme);
                            }
                        }
                    });
                    addView(tagTextView);
                    i++;
                }
            }
        }
    }

    private boolean isThemeListTab(InformationListAdapter.InformationTab tab) {
        return tab == InformationListAdapter.InformationTab.THEMELIST;
    }

    private boolean isEmptyThemeListTab(InformationListAdapter.InformationTab tab, int size) {
        return tab == InformationListAdapter.InformationTab.THEMELIST && size == 0;
    }

    private boolean isRecommendOrFavoriteTab(InformationListAdapter.InformationTab tab) {
        return tab == InformationListAdapter.InformationTab.RECOMMEND
                || tab == InformationListAdapter.InformationTab.FAVORITE;
    }

    private boolean isSubscriptionTab(InformationListAdapter.InformationTab tab) {
        return tab == InformationListAdapter.InformationTab.SUBSCRIPTION;
    }

    private boolean isSubscriptionOrThemeListTab(InformationListAdapter.InformationTab tab) {
        return tab == InformationListAdapter.InformationTab.SUBSCRIPTION
                || tab == InformationListAdapter.InformationTab.THEMELIST;
    }

    /**
     * Measures from the start of the item's day: if less than 24 hours have passed since then, the
     * item is from today and shows hour and minute. An item from 09:00 yesterday, viewed at 08:00
     * today, is 32 hours past its day start and shows month and day. Older items from the same
     * year show month and day; items from other years show the full date.
     */
    private String formatTime(long time) {
        long dayStart = TimeUtils.getDayStartMillis(time);
        long currentTime = System.currentTimeMillis();

        String timeDesc;
        if (currentTime - dayStart < 24 * 60 * 60 * 1000) {
            timeDesc = TimeUtils.formatHourMinute(time);
        } else if (TimeUtils.getYear(time) == TimeUtils.getYear(currentTime)) {
            timeDesc = TimeUtils.formatMonthDay(time);
        } else {
            timeDesc = TimeUtils.formatDate(time);
        }

        return timeDesc;
    }

    public void setOnThemeClickListener(ThemeClickListener themeClickListener) {
        this.themeClickListener = themeClickListener;
    }

    public interface ThemeClickListener {
        void onThemeClick(ArticleNewsTheme theme);
    }

}
