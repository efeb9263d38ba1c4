/*
 * Holds a slimmer article record with the same core fields as Article, minus the view, share and
 * comment counts. getArticle turns it into a full Article, filling those counts with zero, and
 * getFirstTag picks the leading tag for display. equals compares all sixteen fields, while
 * hashCode folds every field but tags.
 */
package cn.briletia.news.oldnews.beans;

import java.io.Serializable;
import java.util.List;

public class ArticleLite implements Serializable{
	private long article_id;

	private long original_id;

	private String title;

	private String summary;

	private int create_time;

	private String image_url;

	private String url;

	private String share_url;

	private boolean forbid_comment;

	private boolean forbid_favorite;

	private boolean favorite;

	private int article_type;

	private String article_type_name;

	private String source;

	private List<ArticleTag> tags;

	private List<String> image_urls;

	/**
	 * Builds a new Article on every call, so changes to the result do not write back into this
	 * object's scalar fields.
	 */
	public Article getArticle() {
		Article article = new Article();
		article.setArticle_id(article_id);
		article.setOriginal_id(original_id);
		article.setTitle(title);
		article.setSummary(summary);
		article.setCreate_time(create_time);
		// ArticleLite carries no counts, so view, share and comment counts are set to zero here
		// rather than left to Article's defaults.
		article.setView_count(0);
		article.setImage_url(image_url);
		article.setUrl(url);
		article.setShare_url(share_url);
		article.setForbid_comment(forbid_comment);
		article.setForbid_favorite(forbid_favorite);
		article.setShare_count(0);
		article.setComment_count(0);
		article.setFavorite(favorite);
		article.setArticle_type(article_type);
		article.setArticle_type_name(article_type_name);
		article.setSource(source);
		// Tags and image URLs are passed to Article's setters as these fields hold them, including
		// null.
		article.setTags(tags);
		article.setImage_urls(image_urls);
		return article;
	}

	public long getArticle_id() {
		return article_id;
	}

	public int getArticle_type() {
		return article_type;
	}

	public String getArticle_type_name() {
		return article_type_name;
	}

	public int getCreate_time() {
		return create_time;
	}

	/**
	 * Returns null both when tags is null and when it is empty, so callers need only one null
	 * check; for tags [a, b] it returns a.
	 */
	public ArticleTag getFirstTag() {
		if (tags != null && tags.size() > 0) {
			return tags.get(0);
		}
		return null;
	}

	public String getImage_url() {
		return image_url;
	}

	public List<String> getImage_urls() {
		return image_urls;
	}

	public long getOriginal_id() {
		return original_id;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getSource() {
		return source;
	}

	public String getSummary() {
		return summary;
	}

	public List<ArticleTag> getTags() {
		return tags;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public boolean isForbid_comment() {
		return forbid_comment;
	}

	public boolean isForbid_favorite() {
		return forbid_favorite;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

	public void setArticle_type(int article_type) {
		this.article_type = article_type;
	}

	public void setArticle_type_name(String article_type_name) {
		this.article_type_name = article_type_name;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public void setForbid_comment(boolean forbid_comment) {
		this.forbid_comment = forbid_comment;
	}

	public void setForbid_favorite(boolean forbid_favorite) {
		this.forbid_favorite = forbid_favorite;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setImage_urls(List<String> image_urls) {
		this.image_urls = image_urls;
	}

	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public void setTags(List<ArticleTag> tags) {
		this.tags = tags;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleLite that = (ArticleLite) o;

		// Primitive fields are compared first, before the null-aware string and list comparisons.
		if (article_id != that.article_id) return false;
		if (original_id != that.original_id) return false;
		if (create_time != that.create_time) return false;
		if (forbid_comment != that.forbid_comment) return false;
		if (forbid_favorite != that.forbid_favorite) return false;
		if (favorite != that.favorite) return false;
		if (article_type != that.article_type) return false;
		if (title != null ? !title.equals(that.title) : that.title != null)
			return false;
		if (summary != null ? !summary.equals(that.summary) : that.summary != null)
			return false;
		if (image_url != null ? !image_url.equals(that.image_url) : that.image_url != null)
			return false;
		if (url != null ? !url.equals(that.url) : that.url != null)
			return false;
		if (share_url != null ? !share_url.equals(that.share_url) : that.share_url != null)
			return false;
		if (article_type_name != null ? !article_type_name.equals(that.article_type_name)
				: that.article_type_name != null)
			return false;
		// List equality is element by element and in order, so the same tags in another order make
		// the objects unequal.
		if (image_urls != null ? !image_urls.equals(that.image_urls) : that.image_urls != null)
			return false;
		if (tags != null ? !tags.equals(that.tags) : that.tags != null)
			return false;
		return source != null ? source.equals(that.source) : that.source == null;

	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into 32 bits by XOR of high and low halves, e.g. 2^32 + 5 gives 1 ^
		// 5 = 4.
		int result = (int) (article_id ^ (article_id >>> 32));
		result = 31 * result + (int) (original_id ^ (original_id >>> 32));
		result = 31 * result + create_time;
		result = 31 * result + (forbid_comment ? 1 : 0);
		result = 31 * result + (forbid_favorite ? 1 : 0);
		result = 31 * result + (favorite ? 1 : 0);
		result = 31 * result + article_type;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (summary != null ? summary.hashCode() : 0);
		result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
		result = 31 * result + (url != null ? url.hashCode() : 0);
		result = 31 * result + (share_url != null ? share_url.hashCode() : 0);
		result = 31 * result + (article_type_name != null ? article_type_name.hashCode() : 0);
		result = 31 * result + (image_urls != null ? image_urls.hashCode() : 0);
		// Tags are left out of the hash; because equals also compares tags, equal objects still
		// hash alike, and objects that differ only in tags just share a hash.
		result = 31 * result + (source != null ? source.hashCode() : 0);
		return result;
	}
}
