/*
 * Pairs an ArticleNews with a public flagged mark, which the one-argument constructor sets to
 * false.
 */
package app.news.model;

import cn.briletia.news.beans.ArticleNews;

public class ArticleNewsWrapper {
    public ArticleNews article;
    public boolean flagged;

    public ArticleNewsWrapper(ArticleNews article) {
        this(article, false);
    }

    public ArticleNewsWrapper(ArticleNews article, boolean flagged) {
        this.article = article;
        this.flagged = flagged;
    }

}
