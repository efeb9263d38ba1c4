/*
 * Shows a card of recommended themes for an article, with one inflated item per theme that has a
 * name, subscriber count, round avatar and subscribe toggle. bind rebuilds every item each time it
 * runs. A subscribe tap flips the theme's state in memory and on screen, saves it through
 * ArticleNewsManager, posts an ArticleNewsThemeWrapper and then sends an analytics event. The page
 * name stored through setPageName is reported with that event. Tapping an avatar opens the theme's
 * detail screen.
 */
package cn.briletia.news.mvp.holder;

import cn.briletia.martin.util.analytics.sensors.AnalyticsEventKeys;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.martin.util.analytics.sensors.SensorsTracker;
import cn.briletia.martin.util.glide.transform.CropCircleTransformation;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;

import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class RecommendThemesHolder extends BaseViewHolder {

    private Context context;
    private ArticleNews article;
    private LinearLayout themeContainer;
    private TextView titleView;

    public RecommendThemesHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        findViews();
    }

    private void findViews() {
        titleView = findViewById(R.id.title_view);
        themeContainer = findViewById(R.id.theme_container);
    }

    @Override
    public HolderType getHolderType() {
        return HolderType.RecommendThemeViewHolder;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * A null article leaves the previous content in place. Otherwise, the container is cleared
     * first so that rebinding a recycled holder does not stack old theme views.
     * getRecommend_themes must not be null.
     */
    public void bind(ArticleNews article) {

        if (article == null) {
            return;
        }
        this.article = article;
        themeContainer.removeAllViews();
        titleView.setText(article.getRecommend_themes_des());
        List<ArticleNewsTheme> themes = article.getRecommend_themes();
        // With two or fewer themes the container is centered horizontally; otherwise it starts
        // from the start edge.
        FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) themeContainer.getLayoutParams();
        // For example, two themes are centered, while three start from the start edge.
        containerLp.gravity = themes.size() <= 2 ? Gravity.CENTER_HORIZONTAL : Gravity.START;
        themeContainer.setLayoutParams(containerLp);
        for (int i = 0; i < themes.size(); i++) {
            final ArticleNewsTheme theme = themes.get(i);
            final View itemView = View.inflate(AppContext.getContext(), R.layout.theme_info_part, null);
            View avatarContainer = itemView.findViewById(R.id.avatar_container);
            TextView title = itemView.findViewById(R.id.theme_title);
            ImageView avatarView = itemView.findViewById(R.id.avatar);
            final TextView subscriberCount = itemView.findViewById(R.id.subscriber_count);
            final TextView subscribeButton = itemView.findViewById(R.id.subscribe);

            title.setText(theme.getTheme());
            subscriberCount.setText(theme.getSubscriber_count() + "人已订阅");
            itemView.setSelected(theme.isSubscribing());
            subscribeButton.setText(theme.isSubscribing() ? "已订阅" : "+订阅");
            // Each item is 40% of the screen width wide, so a 1080 px screen gives 432 px, with a
            // bottom margin of twice 5 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    (int) (ScreenUtils.getScreenWidth(AppContext.getContext()) * 0.4), LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, ScreenUtils.dp2px(AppContext.getContext(), 5.0F) * 2);
            themeContainer.addView(itemView, lp);

            ImageLoader.loadUrl(AppContext.getContext(), theme.getTheme_image_url())
                    .transform(new CropCircleTransformation(AppContext.getContext()))
                    .placeholder(R.drawable.image_place_holder)
                    .error(R.drawable.image_place_holder).into(avatarView);

            // The theme, item view and labels are captured per iteration, so each button updates
            // only its own item. Tracking runs after the toggle, so it reports the new state.
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSubscribe(theme, itemView, subscribeButton, subscriberCount);
                    trackSubscribe(theme);
                }
            });
            avatarContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openThemeDetail(theme);
                }
            });
        }
    }

    /**
     * This also sets allow_push to true on every toggle, including unsubscribing. The count moves
     * by one and is clamped at zero: unsubscribing from a theme with 0 subscribers leaves 0. The
     * null checks let it run without some of the views.
     */
    private void toggleSubscribe(ArticleNewsTheme theme, View itemView, TextView subscribeButton, TextView subscriberCount) {
        if (theme == null) {
            return;
        }
        theme.setAllow_push(true);
        theme.setSubscribing(!theme.isSubscribing());
        if (subscribeButton != null) {
            subscribeButton.setText(theme.isSubscribing() ? "已订阅" : "+订阅");
        }
        if (itemView != null) {
            itemView.setSelected(theme.isSubscribing());
        }
        int subscribeCount = theme.isSubscribing() ? theme.getSubscriber_count() + 1 : Math.max(theme.getSubscriber_count() - 1, 0);
        theme.setSubscriber_count(subscribeCount);
        if (subscriberCount != null) {
            subscriberCount.setText(theme.getSubscriber_count() + "人已订阅");
        }
        // The state is saved before the wrapper is broadcast on the default EventBus.
        ArticleNewsManager.getInstance().setThemeSubscription(theme);
        EventBus.getDefault().post(new ArticleNewsThemeWrapper(theme, true));
    }

    private void openThemeDetail(ArticleNewsTheme theme) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("extra_theme_id", theme.getTheme_id());
        context.startActivity(intent);
    }

    private String getPageName() {
        return pageName;
    }

    public ArticleNews getArticle() {
        return article;
    }

    /**
     * The theme number is always 1, because each tap changes a single theme.
     */
    private void trackSubscribe(ArticleNewsTheme theme) {
        if (theme == null) {
            return;
        }
        SensorsTracker tracker = SensorsTracker.create("oldDriveSubscribe")
                .putString(AnalyticsEventKeys.OldDriver.operationMode, theme.isSubscribing() ? "订阅" : "取消订阅")
                .putNumber(AnalyticsEventKeys.OldDriver.themeNumber, 1)
                .putString(AnalyticsEventKeys.OldDriver.themeID, String.valueOf(theme.getTheme_id()))
                .putString(AnalyticsEventKeys.OldDriver.themeName, theme.getTheme())
                .putString(AnalyticsEventKeys.OldDriver.operationPage, getPageName());
        tracker.send();
    }
}
