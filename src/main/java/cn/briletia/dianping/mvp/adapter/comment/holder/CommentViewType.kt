/*
 * Row kinds of the comment list, each with a distinct integer.
 */
package cn.briletia.dianping.mvp.adapter.comment.holder

enum class CommentViewType(val value: Int) {
    COMMENT_CONTENT(0), SHOP_INFO(1), COMMENT_TITLE(2), COMMENT_ITEM(3);
}
