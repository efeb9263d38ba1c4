/*
 * Holds a snapshot of one article's per-user state and counters: the favorite and like flags, and
 * the share, view, image-view, video-view, comment-view, like, comment and favorite counts. Two
 * further flags record whether the favorite and like values carry meaning, and they are separate
 * from the values themselves. Equality and hashing cover the id, the two state flags and the eight
 * counters, but not the two validity flags.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class ArticleNewsUpdate implements Serializable {

	private static final long serialVersionUID = -5257757867070681556L;
	
	private long article_id;
	private boolean favorite;
	private boolean like;
	private int share_count;
	private int view_count;
	private int image_view_count;
	private int video_view_count;
	private int comments_view_count;
	private int like_count;
	private int comment_count;
	private int favorite_count;
	
	//用以判断favorite的值是否有效
	private boolean favoriteValid;
	//用以判断like的值是否有效
	private boolean likeValid;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleNewsUpdate that = (ArticleNewsUpdate) o;

		// Only the id, the two state flags and the eight counters are compared. Updates that
		// differ solely in favoriteValid or likeValid are equal, and hashCode leaves those two
		// flags out as well.
		if (article_id != that.article_id) return false;
		if (favorite != that.favorite) return false;
		if (like != that.like) return false;
		if (share_count != that.share_count) return false;
		if (view_count != that.view_count) return false;
		if (image_view_count != that.image_view_count) return false;
		if (video_view_count != that.video_view_count) return false;
		if (comments_view_count != that.comments_view_count) return false;
		if (like_count != that.like_count) return false;
		if (comment_count != that.comment_count) return false;
		return favorite_count == that.favorite_count;
	}

	@Override
	public int hashCode() {
		// Folds the long id into an int by XOR-ing its upper and lower 32 bits. For example, id
		// 4294967297 (2^32 + 1) gives 0 after the cast. Each boolean then adds 1 or 0, and each
		// counter is added after multiplying the running result by 31.
		int result = (int) (article_id ^ (article_id >>> 32));
		result = 31 * result + (favorite ? 1 : 0);
		result = 31 * result + (like ? 1 : 0);
		result = 31 * result + share_count;
		result = 31 * result + view_count;
		result = 31 * result + image_view_count;
		result = 31 * result + video_view_count;
		result = 31 * result + comments_view_count;
		result = 31 * result + like_count;
		result = 31 * result + comment_count;
		result = 31 * result + favorite_count;
		return result;
	}

	public long getArticle_id() {
		return article_id;
	}
	public int getComment_count() {
		return comment_count;
	}
	public int getComments_view_count() {
		return comments_view_count;
	}
	public int getFavorite_count() {
		return favorite_count;
	}
	public int getImage_view_count() {
		return image_view_count;
	}
	public int getLike_count() {
		return like_count;
	}
	public int getShare_count() {
		return share_count;
	}
	public int getVideo_view_count() {
		return video_view_count;
	}
	public int getView_count() {
		return view_count;
	}
	public boolean isFavorite() {
		return favorite;
	}
	public boolean isLike() {
		return like;
	}
	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	public void setComments_view_count(int comments_view_count) {
		this.comments_view_count = comments_view_count;
	}
	/**
	 * Leaves favoriteValid unchanged, and that flag is false on a new instance.
	 */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}
	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}
	public void setImage_view_count(int image_view_count) {
		this.image_view_count = image_view_count;
	}
	/**
	 * Leaves likeValid unchanged, and that flag is false on a new instance.
	 */
	public void setLike(boolean like) {
		this.like = like;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}
	public void setVideo_view_count(int video_view_count) {
		this.video_view_count = video_view_count;
	}
	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public boolean isFavoriteValid() {
		return favoriteValid;
	}

	public void setFavoriteValid(boolean favoriteValid) {
		this.favoriteValid = favoriteValid;
	}

	public boolean isLikeValid() {
		return likeValid;
	}

	public void setLikeValid(boolean likeValid) {
		this.likeValid = likeValid;
	}
}
