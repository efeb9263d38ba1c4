package cn.briletia.news.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 资讯文章：服务器返回的字段加上列表自己用的标记（广告占位、新车占位、展开、播放进度）。
 * style、news_type、source 以数字保存，读取时才转成枚举。
 */
public class ArticleNews implements Serializable {

	private static final long serialVersionUID = 3419581146083366105L;

	private long article_id;
	private long favorite_id;
	private String summary;
	private String url;
	private String video_detail_url;
	private String quality_image_url;
	private int create_time;
	private float score;
	private int style;
	private int news_type;
	private int source;
	private boolean good;
	private int view_count;
	private int display_count;
	private int comment_count;
	private int like_count;
	private int favorite_count;
	private int share_count;
	private boolean favorite;
	private boolean liked;
	private boolean forbid_comment;
	private boolean forbid_favorite;
	private String share_title;
	private String share_summary;
	private String share_url;
	private String share_image_url;
	private List<ArticleNewsImage> images;
	private ArticleNewsVideo video;
	private ArticleNewsOutURL out_url;
	private ArticleNewsTheme primary_theme;
	private List<ArticleNewsTheme> other_themes;
	private List<ArticleNewsTheme> recommend_themes;
	private String recommend_themes_des;
	private NewCarRecommendation new_car;

	// 以下是客户端自己的标记
	private ThemeRecommendationType theme_recommendation_type;
	private boolean isJustAd;
	private boolean isJustNewCar;
	private boolean isRecommendThemes;
	private boolean textExpand;
	private int playPositionProgress;
	private FeedAd feedAd;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ArticleNews that = (ArticleNews) o;

		if (article_id != that.article_id) return false;
		if (isJustAd != that.isJustAd) return false;
		if (isJustNewCar != that.isJustNewCar) return false;
		if (feedAd != null ? !feedAd.equals(that.feedAd) : that.feedAd != null) return false;
		return new_car != null ? new_car.equals(that.new_car) : that.new_car == null;
	}

	@Override
	public int hashCode() {
		int result = (int) (article_id ^ (article_id >>> 32));
		result = 31 * result + (isJustAd ? 1 : 0);
		result = 31 * result + (isJustNewCar ? 1 : 0);
		result = 31 * result + (feedAd != null ? feedAd.hashCode() : 0);
		result = 31 * result + (new_car != null ? new_car.hashCode() : 0);
		return result;
	}

	/**
	 * 统计用的内容类型：视频、图集、文字。
	 */
	public String getArticleTypeDescription() {
		switch (getNews_type()) {
			case VIDEO:
				return "视频";
			case IMAGES:
				return "图集";
			default:
				return "文字";
		}
	}

	public long getArticle_id() {
		return article_id;
	}

	public void setArticle_id(long article_id) {
		this.article_id = article_id;
	}

	public long getFavorite_id() {
		return favorite_id;
	}

	public void setFavorite_id(long favorite_id) {
		this.favorite_id = favorite_id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideo_detail_url() {
		return video_detail_url;
	}

	public void setVideo_detail_url(String video_detail_url) {
		this.video_detail_url = video_detail_url;
	}

	public String getQuality_image_url() {
		return quality_image_url;
	}

	public void setQuality_image_url(String quality_image_url) {
		this.quality_image_url = quality_image_url;
	}

	public int getCreate_time() {
		return create_time;
	}

	public void setCreate_time(int create_time) {
		this.create_time = create_time;
	}

	public float getScore() {
		return score;
	}

	public void setScore(float score) {
		this.score = score;
	}

	public ArticleStyle getStyle() {
		return ArticleStyle.valueOf(style);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public ArticleNewsType getNews_type() {
		return ArticleNewsType.valueOf(news_type);
	}

	public void setNews_type(int news_type) {
		this.news_type = news_type;
	}

	public ArticleNewsSource getSource() {
		return ArticleNewsSource.valueOf(source);
	}

	public void setSource(int source) {
		this.source = source;
	}

	public boolean isGood() {
		return good;
	}

	public void setGood(boolean good) {
		this.good = good;
	}

	public int getView_count() {
		return view_count;
	}

	public void setView_count(int view_count) {
		this.view_count = view_count;
	}

	public int getDisplay_count() {
		return display_count;
	}

	public void setDisplay_count(int display_count) {
		this.display_count = display_count;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getLike_count() {
		return like_count;
	}

	public void setLike_count(int like_count) {
		this.like_count = like_count;
	}

	public int getFavorite_count() {
		return favorite_count;
	}

	public void setFavorite_count(int favorite_count) {
		this.favorite_count = favorite_count;
	}

	public int getShare_count() {
		return share_count;
	}

	public void setShare_count(int share_count) {
		this.share_count = share_count;
	}

	public boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public boolean isForbid_comment() {
		return forbid_comment;
	}

	public void setForbid_comment(boolean forbid_comment) {
		this.forbid_comment = forbid_comment;
	}

	public boolean isForbid_favorite() {
		return forbid_favorite;
	}

	public void setForbid_favorite(boolean forbid_favorite) {
		this.forbid_favorite = forbid_favorite;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_summary() {
		return share_summary;
	}

	public void setShare_summary(String share_summary) {
		this.share_summary = share_summary;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getShare_image_url() {
		return share_image_url;
	}

	public void setShare_image_url(String share_image_url) {
		this.share_image_url = share_image_url;
	}

	public List<ArticleNewsImage> getImages() {
		return images;
	}

	public void setImages(List<ArticleNewsImage> images) {
		this.images = images;
	}

	public ArticleNewsVideo getVideo() {
		return video;
	}

	public void setVideo(ArticleNewsVideo video) {
		this.video = video;
	}

	public ArticleNewsOutURL getOut_url() {
		return out_url;
	}

	public void setOut_url(ArticleNewsOutURL out_url) {
		this.out_url = out_url;
	}

	public ArticleNewsTheme getPrimary_theme() {
		return primary_theme;
	}

	public void setPrimary_theme(ArticleNewsTheme primary_theme) {
		this.primary_theme = primary_theme;
	}

	public List<ArticleNewsTheme> getOther_themes() {
		return other_themes;
	}

	public void setOther_themes(List<ArticleNewsTheme> other_themes) {
		this.other_themes = other_themes;
	}

	public List<ArticleNewsTheme> getRecommend_themes() {
		return recommend_themes;
	}

	public void setRecommend_themes(List<ArticleNewsTheme> recommend_themes) {
		this.recommend_themes = recommend_themes;
	}

	public String getRecommend_themes_des() {
		return recommend_themes_des;
	}

	public void setRecommend_themes_des(String recommend_themes_des) {
		this.recommend_themes_des = recommend_themes_des;
	}

	public NewCarRecommendation getNew_car() {
		return new_car;
	}

	public void setNew_car(NewCarRecommendation new_car) {
		this.new_car = new_car;
	}

	public ThemeRecommendationType getTheme_recommendation_type() {
		return theme_recommendation_type;
	}

	public void setTheme_recommendation_type(ThemeRecommendationType theme_recommendation_type) {
		this.theme_recommendation_type = theme_recommendation_type;
	}

	public boolean isJustAd() {
		return isJustAd;
	}

	public void setJustAd(boolean justAd) {
		isJustAd = justAd;
	}

	public boolean isJustNewCar() {
		return isJustNewCar;
	}

	public void setJustNewCar(boolean justNewCar) {
		isJustNewCar = justNewCar;
	}

	public boolean isRecommendThemes() {
		return isRecommendThemes;
	}

	public void setIsRecommendThemes(boolean recommendThemes) {
		isRecommendThemes = recommendThemes;
	}

	public boolean isTextExpand() {
		return textExpand;
	}

	public void setTextExpand(boolean textExpand) {
		this.textExpand = textExpand;
	}

	public int getPlayPositionProgress() {
		return playPositionProgress;
	}

	public void setPlayPositionProgress(int playPositionProgress) {
		this.playPositionProgress = playPositionProgress;
	}

	public FeedAd getFeedAd() {
		return feedAd;
	}

	public void setFeedAd(FeedAd feedAd) {
		this.feedAd = feedAd;
	}
}
