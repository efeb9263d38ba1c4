/*
 * Holds one comment on an article as a serializable value object: its identifier, author name and
 * avatar address, text, like count, whether it is liked, whether the current user wrote it, and a
 * creation time. Equality and hashing cover all eight instance fields, so two instances that agree
 * on every field act as the same key in hash-based collections.
 */
package cn.briletia.news.beans;

import java.io.Serializable;

public class ArticleNewsComment implements Serializable{

	/**
	 * Fixed serialization version; if it changes, previously serialized comments no longer
	 * deserialize into this class.
	 */
	private static final long serialVersionUID = -8410123265679054348L;
	private long comment_id;
	private String user_name;
	private String avatar_url; 
	private String comment;
	private int like_count;
	private boolean liked;
	private boolean by_current_user;
	private int create_time;
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleNewsComment that = (ArticleNewsComment) o;

		if (comment_id != that.comment_id) return false;
		if (like_count != that.like_count) return false;
		if (liked != that.liked) return false;
		if (by_current_user != that.by_current_user) return false;
		if (create_time != that.create_time) return false;
		// String fields are compared null-safely: two nulls are equal, and a null never equals a
		// non-null.
		if (user_name != null ? !user_name.equals(that.user_name) : that.user_name != null) return false;
		if (avatar_url != null ? !avatar_url.equals(that.avatar_url) : that.avatar_url != null) return false;
		return comment != null ? comment.equals(that.comment) : that.comment == null;
	}

	@Override
	public int hashCode() {
		// Folds the 64-bit id into an int by XOR-ing its high and low halves. For example, id
		// 4294967296 (2^32) gives 4294967297 before the cast and 1 after it. The other seven
		// fields are then mixed in with multiplier 31, covering the same fields equals compares,
		// so equal comments hash alike.
		int result = (int) (comment_id ^ (comment_id >>> 32));
		result = 31 * result + (user_name != null ? user_name.hashCode() : 0);
		result = 31 * result + (avatar_url != null ? avatar_url.hashCode() : 0);
		result = 31 * result + (comment != null ? comment.hashCode() : 0);
		result = 31 * result + like_count;
		result = 31 * result + (liked ? 1 : 0);
		result = 31 * result + (by_current_user ? 1 : 0);
		result = 31 * result + create_time;
		return result;
	}

	public String getAvatar_url() {
		return avatar_url;
	}
	public String getComment() {
		return comment;
	}
	public long getComment_id() {
		return comment_id;
	}
	public int getCreate_time() {
		return create_time;
	}
	public int getLike_count() {
		return like_count;
	}
	public String getUser_name() {
		return user_name;
	}
	public boolean isBy_current_user() {
		return by_current_user;
	}
	public boolean isLiked() {
		return liked;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public void setBy_current_user(boolean by_current_user) {
		this.by_current_user = by_current_user;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}
	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}
	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}
	public void setLiked(boolean liked) {
		this.liked = liked;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
