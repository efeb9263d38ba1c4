/*
 * Shows a theme card inside an article feed. bindArticle keeps the article's primary theme and
 * copies its name and content into the two text views. A tap on the card opens the theme detail
 * screen with that theme's id, and does nothing until a theme has been bound.
 */
package cn.briletia.news.mvp.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;

/**
 * 在消息流中的专题卡片
 */
public class ThemeInFeedViewHolder extends BaseViewHolder {

    private Context context;
    private TextView titleView;
    private TextView contentView;
    private ArticleNewsTheme theme;

    public ThemeInFeedViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        initViews();
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before any bind, or after binding an article with no primary theme, is
                // ignored. Without this check getTheme_id would be called on null.
                if (theme == null) {
                    return;
                }
                openThemeDetail();
                onEmptyClick();
            }
        });
    }

    private void initViews() {
        titleView = findViewById(R.id.theme_title);
        contentView = findViewById(R.id.recommend_content);
    }

    private void openThemeDetail() {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("extra_theme_id", theme.getTheme_id());
        context.startActivity(intent);
    }

    @Override
    public HolderType getHolderType() {
        return HolderType.ThemeInFeedViewHolder;
    }

    @Override
    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void bindArticle(ArticleNews article) {
        if (article == null) {
            return;
        }
        theme = article.getPrimary_theme();
        // Without a primary theme the text views are left untouched, but theme is now null, so
        // taps on the card do nothing.
        if (theme != null) {
            titleView.setText(theme.getTheme());
            contentView.setText(theme.getContent());
        }
    }

    private void onEmptyClick() {

    }
}
