/*
 * A named ArrayList of Article that adds no members of its own.
 */
package cn.briletia.martin.model.beans.life.article;

import cn.briletia.martin.model.json.Article;
import java.util.ArrayList;

public class ArticleList extends ArrayList<Article> {
}
