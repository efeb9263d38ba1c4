package cn.briletia.news.oldnews.beans;

import java.util.ArrayList;

public class ArticleList extends ArrayList<Article> {

}
