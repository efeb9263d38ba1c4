/*
 * Shows an article's summary in an expandable text view, passing the out-link summary and URL as
 * well when the article has one, together with the article's stored expanded state.
 */
package cn.briletia.news.mvp.holder.article;

import android.content.Context;

import cn.briletia.martin.R;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsOutURL;

public class ExpandTextHolder extends ArticleViewHolder {

    public ExpandTextHolder(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        expandView = findView(R.id.summary);
        // The expandable view reports its expand and fold events back to this holder.
        expandView.setTextExpandListener(this);
    }

    @Override
    public void bind(int position, ArticleNews news) {
        super.bind(position, news);
        ArticleNewsOutURL outURL = news.getOut_url();
        if(outURL != null) {
            expandView.setContent(news.getSummary(), outURL.getUrl_summary(), outURL.getUrl(), news.isTextExpand());
        } else {
            expandView.setContentSimple(news.getSummary(), news.isTextExpand());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.article_vh_expand_text;
    }
}
