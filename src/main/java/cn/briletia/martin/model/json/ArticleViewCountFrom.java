/*
 * Maps where an article view came from to codes 0 to 2; valueOf(int) never returns null, mapping
 * any code other than 0 or 1, such as 7, to ARTICLES.
 */
package cn.briletia.martin.model.json;

/**
 * 浏览数增加的来源
 * 0:首页
 * 1:Banner
 * 2:文章列表
 */
public enum ArticleViewCountFrom {

	HOME_BOTTOM(0), LIFE_BANNER(1), ARTICLES(2);

	public static ArticleViewCountFrom valueOf(int value) {
		switch (value) {
		case 0:
			return HOME_BOTTOM;
		case 1:
			return LIFE_BANNER;
		default:
			return ARTICLES;
		}
	}
	
	
	private final int value;
	
	private ArticleViewCountFrom(int value) {
		this.value = value;
	}

	public int getValue() {
		return this.value;
	}
}
