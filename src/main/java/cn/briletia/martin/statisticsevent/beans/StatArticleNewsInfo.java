/*
 * Identifies the article attached to a StatEvent by its id and image. Equality and hashing cover
 * both fields, so events naming the same article and image compare equal.
 */
package cn.briletia.martin.statisticsevent.beans;

import cn.briletia.news.beans.ArticleNewsImage;

import java.io.Serializable;

public class StatArticleNewsInfo implements Serializable {
	private static final long serialVersionUID = 6069382474305483684L;

	private long article_id;

	private ArticleNewsImage image;

	public long getArticle_id() {
		return article_id;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

	public ArticleNewsImage getImage() {
		return image;
	}

	public void setImage(ArticleNewsImage image) {
		this.image = image;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		StatArticleNewsInfo that = (StatArticleNewsInfo) o;

		if (article_id != that.article_id) {
			return false;
		}
		// Two null images count as equal, while a null image never equals a non-null one.
		return !(image != null ? !image.equals(that.image) : that.image != null);
	}

	@Override
	public int hashCode() {
		// XORing the high 32 bits into the low 32 bits keeps both halves of the long id in the int
		// hash.
		int result = (int) (article_id ^ (article_id >>> 32));
		result = 31 * result + (image != null ? image.hashCode() : 0);
		return result;
	}
}
