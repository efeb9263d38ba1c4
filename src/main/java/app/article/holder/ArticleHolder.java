/*
 * Holds one Article passed in at construction.
 */
package app.article.holder;

import cn.briletia.martin.model.json.Article;

public class ArticleHolder{

    private Article article;

    public ArticleHolder(Article article) {
        this.article = article;
    }
}
