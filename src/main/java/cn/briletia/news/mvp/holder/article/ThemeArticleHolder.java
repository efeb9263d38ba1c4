/*
 * Binds an article as summary text, an optional first thumbnail, a link to its primary theme and a
 * formatted view count. The tab given at construction decides two things: whether the theme link
 * is hidden (theme list), and whether the theme detail intent carries the extra_back_to_recommend
 * flag (home articles). Clicks on the link open the theme detail, and every other click goes on to
 * the base holder.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.briletia.common.util.ScreenUtils;
import cn.briletia.martin.R;
import cn.briletia.martin.util.ImageLoader;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;

/**
 * <p>带有主题入口和浏览量的展示样式</p>
 */
public class ThemeArticleHolder extends ArticleViewHolder {

    private TextView summaryView;
    private ImageView image;
    private TextView themeLink;
    private TextView displayCountView;

    private InformationListAdapter.InformationTab tab;

    private int cachedImageWidth;

    ThemeArticleHolder(Context context, InformationListAdapter.InformationTab tab) {
        super(context);
        this.tab = tab;
    }

    /**
     * Counts below 1000 are shown as they are, and zero or negatives show 0. Thousands get one
     * truncated decimal and K, so 1234 gives 1.2K; ten-thousands get one decimal and W, so 123456
     * gives 12.3W. From 990000 up, the display is capped at 99W+.
     */
    private String formatCount(int count) {
        if(count <= 0) {
            return "0";
        } else if(count < 1000) {
            return count + "";
        } else if(count < 10000) {
            return (count / 1000) + "." + (count % 1000) / 100 + "K";
        } else if(count >= 990000) {
            return "99W+";
        } else {
            return (count / 10000) + "." + (count % 10000) / 1000 + "W";
        }
    }

    private int getImageHeight() {
        // For example, a width of 324 gives a height of 231.
        return (int) (0.7143f * getImageWidth());
    }

    private int getImageWidth() {
        if(cachedImageWidth == 0) {
            // The width is the screen minus the big padding on both sides and 10 dp, split in
            // three. It is computed once and cached, with 0 meaning not computed yet.
            int allWidth = ScreenUtils.getScreenWidth(context) - 2 * context.getResources().getDimensionPixelSize(R.dimen.padding_width_big) - ScreenUtils.dpToPx(context, 10);
            cachedImageWidth =  allWidth/3;
        }
        return cachedImageWidth;
    }

    private void openThemeDetail(ArticleNewsTheme theme_) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("extra_theme_id", theme_.getTheme_id());
        if(tab == InformationListAdapter.InformationTab.HOME_ARTICLES) {
            intent.putExtra("extra_back_to_recommend", true);
        }
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.themeLink) {
            // Nothing happens until bind has set an article that has a primary theme.
            if(article != null && article.getPrimary_theme() != null) {
                openThemeDetail(article.getPrimary_theme());
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        summaryView = findView(R.id.summary);
        image = findView(R.id.image);
        themeLink = findView(R.id.themeLink);
        themeLink.setOnClickListener(this);
        TextView tv = findView(R.id.tvDisplayTip);
        tv.setText("浏览量");
        displayCountView = findView(R.id.tvDisplayCount);
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        // super.bind still runs for a null article, but none of this holder's views change.
        if(news == null)
            return;
        article = news;
        summaryView.setText(news.getSummary());

        if(news.getImages() != null && !news.getImages().isEmpty()) {
            image.setVisibility(View.VISIBLE);
            image.setLayoutParams(new FrameLayout.LayoutParams(getImageWidth(), getImageHeight()));
            ImageLoader.loadUrl(context, news.getImages().get(0).getSmall_image_url()).placeholder(R.drawable.image_loading_placeholder).error(R.drawable.image_loading_placeholder).into(image);
        } else {
            image.setVisibility(View.GONE);
        }

        ArticleNewsTheme primaryTheme = article.getPrimary_theme();
        // The theme list hides the link completely. Elsewhere, a missing theme uses INVISIBLE, so
        // the link keeps its space in the layout.
        if(tab == InformationListAdapter.InformationTab.THEME_LIST) {
            themeLink.setVisibility(View.GONE);
        } else if(primaryTheme != null) {
            themeLink.setVisibility(View.VISIBLE);
            themeLink.setText(primaryTheme.getTheme());
        } else {
            themeLink.setVisibility(View.INVISIBLE);
        }
        displayCountView.setText(formatCount(article.getDisplay_count()));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.article_vh_image_theme;
    }
}
