/*
 * Holds a reduced article record without view, share or comment counts, source, tags or body image
 * list, and converts it into a full Article. Fields are set through setters and read back by
 * getArticle, the only method doing more than a get or set.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

public class ArticleLite implements Serializable{
	
	/**
	 * These fields carry the same names and types as the matching Article fields, so getArticle
	 * copies them one to one.
	 */
	private long article_id;
	private long original_id;
	private String title;
	private String summary;
	private int create_time;
	private String image_url;
	private String share_url;
	private String url;
	private boolean forbid_comment;
	private boolean forbid_favorite;
	private boolean favorite;
	private int article_type;
	private String article_type_name;
	private String badge_image_url;
	
	/**
	 * Builds a new Article on each call, copying the fourteen shared fields and setting view,
	 * share and comment counts to 0; source, tags and image_urls stay null, so getFirstImageUrl on
	 * the result returns null. Since Article.equals compares the counters, an article built here
	 * is not equal to a full copy of the same article whose counts are above zero.
	 */
	public Article getArticle(){
		Article article = new Article();
		article.setArticle_id(this.article_id);
		article.setOriginal_id(this.original_id);
		article.setTitle(this.title);
		article.setSummary(this.summary);
		article.setCreate_time(this.create_time);
		article.setView_count(0);
		article.setImage_url(this.image_url);
		article.setUrl(this.url);
		article.setShare_url(this.share_url);
		article.setForbid_comment(this.forbid_comment);
		article.setForbid_favorite(this.forbid_favorite);
		article.setShare_count(0);
		article.setComment_count(0);
		article.setFavorite(this.favorite);
		// The order of these setter calls does not matter, since each setter only assigns its own
		// field.
		article.setBadge_image_url(this.badge_image_url);
		article.setArticle_type(this.article_type);
		article.setArticle_type_name(this.article_type_name);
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
	public String getBadge_image_url() {
		return badge_image_url;
	}
	public int getCreate_time() {
		return create_time;
	}
	public String getImage_url() {
		return image_url;
	}
	public long getOriginal_id() {
		return original_id;
	}
	public String getShare_url() {
		return share_url;
	}
	public String getSummary() {
		return summary;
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
	public void setBadge_image_url(String badge_image_url) {
		this.badge_image_url = badge_image_url;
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
	public void setOriginal_id(long original_id) {
		this.original_id = original_id;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	

}
