/*
 * Maps numeric article-style codes to layout constants. It also exposes those codes, plus a few
 * extra ones, as plain int constants for code that works with raw numbers.
 */
package cn.briletia.news.beans;

/**
 * 这个定义是用来说明文章是属于哪天类型的文章的
 *
 * 1是传统左文右图
 * 2是上文下图
 * 3是精品文章
 * 4是图集
 * 40是视频文章(web播放)
 * 80是视频文章(native播放)
 * 6是全屏图片（单张图片）
 * 7是纯文字，无图片
 */

public enum ArticleStyle {
	LEFT_TEXT_RIGHT_IMAGE(1),
	TOP_TEXT_BOTTOM_IMAGE(2),
	HIGH_QUALITY_ARTICLE(3),
	MULTI_IMAGE_ARTICLE(4),
	VIDEO_ARTICLE_PLAYED_BY_WEB(40),
	VIDEO_ARTICLE_PLAYED_BY_NATIVE(80),
	SINGLE_IMAGE_ARTICLE(6),
	TEXT(7),
	THEME(8);

	public static final int FLAG_VIDEO_PLAYED_BY_WEB = 3;
	public static final int FLAG_VIDEO_PLAYED_BY_NATIVE = 4;

	public static final int INTEGER_LEFT_TEXT_RIGHT_IMAGE = 1;
	public static final int INTEGER_TOP_TEXT_BOTTOM_IMAGE = 2;
	public static final int INTEGER_HIGH_QUALITY_ARTICLE = 3;
	public static final int INTEGER_MULTI_IMAGE_ARTICLE = 4;

	/**
	 * No enum constant carries 5, so valueOf(5) returns TEXT.
	 */
	public static final int INTEGER_BASE_VIDEO_ARTICLE = 5;
	public static final int INTEGER_VIDEO_ARTICLE_PLAYED_BY_WEB = 40;
	public static final int INTEGER_VIDEO_ARTICLE_PLAYED_BY_NATIVE = 80;

	public static final int INTEGER_SINGLE_IMAGE_ARTICLE = 6;
	public static final int INTEGER_TEXT_ONLY = 7;
	public static final int INTEGER_THEME = 8;

	private final int value;

	private ArticleStyle(int value) {this.value = value;}

	/**
	 * Scans the constants in declaration order. A code with no constant, for example 5 or 9,
	 * resolves to TEXT and never to null.
	 */
	public static ArticleStyle valueOf(int value) {
		for (ArticleStyle articleStyle : ArticleStyle.values()) {
			if (articleStyle.value == value) return articleStyle;
		}

		return TEXT;
	}
}
