package cn.briletia.martin.model.beans.life.article;

import java.io.Serializable;

/**
 * 文章的标签，随文章列表返回
 */
public class ArticleTag implements Serializable {
    private static final long serialVersionUID = 1L;
}
