/*
 * A named ArrayList of Article that adds no fields or methods.
 */
package cn.briletia.martin.model.json;

import java.util.ArrayList;

public class ArticleList extends ArrayList<Article>{
}
