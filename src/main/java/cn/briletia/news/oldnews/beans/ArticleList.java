/*
 * Gives a list of Article objects its own named type with no added behaviour.
 */
package cn.briletia.news.oldnews.beans;

import cn.briletia.martin.model.json.Article;

import java.util.ArrayList;

public class ArticleList extends ArrayList<Article> {

}
