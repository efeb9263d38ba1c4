/*
 * Carries view count, share count and favorite values for one article, identified by article_id,
 * plus an int giving where the view came from.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ArticleUpdate implements Serializable {
	private static final long serialVersionUID = -192100513178249944L;
	
	private long article_id;
    /**
     * These initializers match Java's defaults, so a new update reports zero counts and not
     * favorite.
     */
    private int view_count = 0;
    private boolean favorite = false;
    private int share_count = 0;
    
    /**
     * Left at 0 unless set, which ArticleViewCountFrom.valueOf maps to HOME_BOTTOM.
     */
    private int view_count_from; //增加浏览次数的来源

	public long getArticle_id() {
		return article_id;
	}

	public int getShare_count() {
		return share_count;
	}

	public int getView_count() {
		return view_count;
	}

	public int getView_count_from() {
		return view_count_from;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public void setView_count_from(int view_count_from) {
		this.view_count_from = view_count_from;
	}

	/**
	 * Prints the id, counts and favorite but leaves out view_count_from.
	 */
	@Override
	public String toString() {
		return "ArticleUpdate{" +
				"article_id=" + article_id +
				", view_count=" + view_count +
				", favorite=" + favorite +
				", share_count=" + share_count +
				'}';
	}
}
