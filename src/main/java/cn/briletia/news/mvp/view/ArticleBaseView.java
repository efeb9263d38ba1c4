package cn.briletia.news.mvp.view;

import cn.briletia.martin.R;
import cn.briletia.martin.mvp.view.base.BaseView;

/**
 * 资讯页面的基础容器View，只提供放 Fragment 的布局（container）
 */
public class ArticleBaseView extends BaseView {

    @Override
    public int getLayoutId2() {
        return R.layout.view_article_base;
    }
}
