/*
 * Holds a list of comments, each a serializable Comment record with article and comment ids, an
 * author name, the text, a head image URL, a like count, an ordering value and a creation time.
 * The list is a plain ArrayList with no added members, so the usual list operations apply.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;
import java.util.ArrayList;

public class CommentList extends ArrayList<CommentList.Comment> {

	/**
	 * Declared static, so a Comment needs no enclosing list instance and can be built and stored
	 * on its own.
	 */
	public static class Comment implements Serializable {

		private static final long serialVersionUID = -4186088008120722186L;
		/**
		 * The article id is a long while the comment id and the other numbers are ints, and no
		 * code here interprets hot or deleted.
		 */
		private long article_id;
		private int comment_id;
		private String name;
		private String comment;
		private String head_image_url;
		private int like_count;
		private int hot;
		private int deleted;
		private int order_id;
		private int create_time;
		
		public long getArticle_id() {
			return article_id;
		}
		public String getComment() {
			return comment;
		}
		public int getComment_id() {
			return comment_id;
		}
		public int getCreate_time() {
			return create_time;
		}
		public int getDeleted() {
			return deleted;
		}
		public String getHead_image_url() {
			return head_image_url;
		}
		
		public int getHot() {
			return hot;
		}
		
		public int getLike_count() {
			return like_count;
		}
		public String getName() {
			return name;
		}
		public int getOrder_id() {
			return order_id;
		}
		public void setArticle_id(long article_id) {
			this.article_id = article_id;
		}
		public void setComment(String comment) {
			this.comment = comment;
		}
		public void setComment_id(int comment_id) {
			this.comment_id = comment_id;
		}
		public void setCreate_time(int create_time) {
			this.create_time = create_time;
		}
		public void setDeleted(int deleted) {
			this.deleted = deleted;
		}
		public void setHead_image_url(String head_image_url) {
			this.head_image_url = head_image_url;
		}
		
		public void setHot(int hot) {
			this.hot = hot;
		}
		
		public void setLike_count(int like_count) {
			this.like_count = like_count;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setOrder_id(int order_id) {
			this.order_id = order_id;
		}
	}
}
