/*
 * Records which life-page banner was involved in an event: the article id, the article's service
 * id and the banner position. Equality compares all three, and the hash mixes the same three.
 */
package cn.briletia.martin.statisticsevent.beans;

import java.io.Serializable;

public class StatLifeBannerInfo implements Serializable {
    private static final long serialVersionUID = -4920941092415294160L;
    private long article_id;
    private long article_service_id;
    private int position;

    public long getArticle_id() {
        return article_id;
    }

    public void setArticle_id(long article_id) {
        this.article_id = article_id;
    }

    public long getArticle_service_id() {
        return article_service_id;
    }

    public void setArticle_service_id(long article_service_id) {
        this.article_service_id = article_service_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		StatLifeBannerInfo that = (StatLifeBannerInfo) o;

		if (article_id != that.article_id) return false;
		if (article_service_id != that.article_service_id) return false;
		// Position is part of equality, so the same article at two banner positions gives two
		// distinct values.
		return position == that.position;

	}

	@Override
	public int hashCode() {
		// Each long is folded into an int by XORing its high and low halves before the values are
		// combined with the multiplier 31.
		int result = (int) (article_id ^ (article_id >>> 32));
		result = 31 * result + (int) (article_service_id ^ (article_service_id >>> 32));
		result = 31 * result + position;
		return result;
	}
}
