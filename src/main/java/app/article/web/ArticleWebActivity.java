/*
 * A WebPageView that supplies the article web page layout through getLayoutId2.
 */
package app.article.web;

import android.content.Context;

import cn.briletia.martin.activity.web.WebPageView;

public class ArticleWebActivity extends WebPageView {

    public ArticleWebActivity(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId2() {
        return R.layout.activity_web_article;
    }
}
