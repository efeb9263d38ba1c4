/*
 * Serializable bean holding a list of daily articles and a last-update time, with equals and
 * hashCode based on both fields.
 */
package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

public class DailyArticleNewsList implements Serializable {

  private List<ArticleNews> daily_articles;
  private int last_update_time;
  /**
   * A fixed serialVersionUID stops the runtime from deriving one from the class shape.
   */
  private static final long serialVersionUID = 6670909816983935110L;
  
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DailyArticleNewsList other = (DailyArticleNewsList) obj;
		if (last_update_time != other.last_update_time) {
			return false;
		}
		// Null-safe list comparison: two null lists count as equal, and null against non-null does
		// not.
		if (daily_articles != null) {
			return daily_articles.equals(other.daily_articles);
		} else if (other.daily_articles != null) {
			return false;
		}
		return true;
	}

	public List<ArticleNews> getDaily_articles() {
		return daily_articles;
	}

	public int getLast_update_time() {
		return last_update_time;
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals; for example, a null list with time 7 hashes to 31 * 0 +
		// 7 = 7.
		return 31 * (daily_articles != null ? daily_articles.hashCode() : 0) + last_update_time;
	}

	public void setDaily_articles(List<ArticleNews> daily_articles) {
		this.daily_articles = daily_articles;
	}

	public void setLast_update_time(int last_update_time) {
		this.last_update_time = last_update_time;
	}

}
