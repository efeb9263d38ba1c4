package cn.briletia.news.mvp.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.martin.R;
import cn.briletia.martin.activity.web.WebPageView;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.mvp.holder.ArticleActionBar;
import cn.briletia.news.mvp.holder.article.InformationViewHolder;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;

/**
 * 资讯原文页：标题栏下是文章所属主题和订阅按钮，中间是网页正文，底部是评论输入框和点赞、评论、分享栏。
 */
public class NewsDetailView extends WebPageView {
    private View header;
    private TextView themeTitleView;
    private TextView subscribeButton;
    private TextView subscribedView;
    private TextView commentInput;
    private ViewGroup actionBarContainer;
    private ArticleActionBar actionBar;

    public NewsDetailView(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_news_detail;
    }

    @Override
    protected void onViewInflated() {
        super.onViewInflated();
        header = findViewById(R.id.news_detail_header);
        themeTitleView = findViewById(R.id.theme_title);
        subscribeButton = findViewById(R.id.subscribe);
        subscribedView = findViewById(R.id.subscribed);
        commentInput = findViewById(R.id.write_your_comment);
        actionBarContainer = findViewById(R.id.action_bar_container);

        actionBar = new ArticleActionBar(context, false, false);
        actionBar.setOperationPage(getSourceTitle());
        actionBarContainer.addView(actionBar.getView());
    }

    /**
     * 订阅、评论输入框的点击交给页面处理
     */
    public void setClickListener(View.OnClickListener listener) {
        subscribeButton.setOnClickListener(listener);
        commentInput.setOnClickListener(listener);
    }

    public void setArticleActionListener(InformationViewHolder.ArticleActionListener listener) {
        actionBar.setCommentListener(listener);
    }

    /**
     * 显示文章的主题、订阅状态和底部栏的计数
     */
    public void bindArticle(ArticleNews article) {
        final ArticleNewsTheme theme = article.getPrimary_theme();
        if (theme == null) {
            header.setVisibility(View.GONE);
        } else {
            header.setVisibility(View.VISIBLE);
            themeTitleView.setText(theme.getTheme());
            // 点主题名打开主题页
            themeTitleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ThemeDetailActivity.class);
                    intent.putExtra(ThemeDetailActivity.EXTRA_THEME_ID, theme.getTheme_id());
                    context.startActivity(intent);
                }
            });
            if (theme.isSubscribing()) {
                showSubscribed();
            } else {
                showUnsubscribed();
            }
        }
        actionBar.bind(article);
        showNews(article);
    }

    // 子类在这里显示正文以外的内容（如视频）
    public void showNews(ArticleNews articleNews) {
    }

    public void showSubscribed() {
        subscribeButton.setVisibility(View.GONE);
        subscribedView.setVisibility(View.VISIBLE);
    }

    public void showUnsubscribed() {
        subscribedView.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.VISIBLE);
    }

    public void setCommentCount(int count) {
        actionBar.setCommentCount(count);
    }

    public void resetCommentInput() {
        commentInput.setText(R.string.news_write_comment_hint);
    }

    // 沉浸式状态栏下把内容下移；原文页不需要
    public void setHeaderOffset(int headerOffset) {
    }

    // 页面离开前收起头部
    public void onHeaderHidden() {
        header.setVisibility(View.GONE);
    }

    // 统计里的页面名
    protected String getSourceTitle() {
        return "原链页";
    }
}
