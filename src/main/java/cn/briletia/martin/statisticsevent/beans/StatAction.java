/*
 * Integer codes for user actions in behavior statistics; StatEvent.action holds one of them. The
 * values run from 1 to 51 and then from 54 to 59, so 52 and 53 are unused. The class has no
 * instance fields, so instances carry no data and all meaning sits in these static ints. Its
 * hashCode and toString only delegate to Object, and equals is not overridden, so two instances
 * compare equal only when they are the same object.
 */
package cn.briletia.martin.statisticsevent.beans;

import java.io.Serializable;

public class StatAction implements Serializable{

	private static final long serialVersionUID = 2319570205987260020L;

	/**
	 * Delegating keeps Object's identity-based hash, which matches the inherited identity equals.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	/**
	 * Returns Object's default form, the class name followed by the hash in hex.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
    //每个action设置一个id，以基本功能功能为主
	//服务生活页点击发现按钮1
    public static int DISCOVER = 1;
	//服务生活页点关闭发现按钮2
	public static int CLOSE_DISCOVER = 2;
	//服务生活页点下方切换按钮3
	public static int NEXT_THEME_GROUP = 3;
	
	//4，生活页面初始切换
	public static int LIFE_FEEDS_INIT_START = 4;
	
	//5,服务生活页点tab标签
	public static int LIFE_TAB = 5;
	
	//6，生活页面内容的展示， 我的订阅tab
	public static int LIFE_SUBSCRIPTIONS_CHANNEL = 6;
	
	//7，生活页面内容的展示， 给你推荐tab
	public static int LIFE_RECOMMENDATIONS_CHANNEL = 7;
	
	//8,当前服务生活检索界面，更多按钮点击事件
	public static int LIFE_MORE_BUTTON = 8;
	
	//9,我的订阅按钮点击事件
	public static int LIFE_MY_SUBSCRIPTIONS_BUTTON = 9;
	
	//10,我的收藏按钮点击事件
	public static int LIFE_FAVORITE_BUTTON = 10;
	
	//11,服务生活页面的顶部轮播图的点击次数统计
	public static int LIFE_BANNER = 11;
	
	//12,服务生活启动页面主题选中，右上角完成点击， -选中主题
	public static int LIFE_FEEDS_INIT_PAGE_CHECK_THEME = 12;
	
	//13,服务生活启动页面主题选中，右上角完成点击， -未选中主题
	public static int LIFE_FEEDS_INIT_PAGE_UNCHECK_THEME = 13;
	
	//14,推荐Feed流顶部的主题订阅选择统计
	public static int LIFE_FEED_TOP_THEME = 14;
	
	//15,推荐Feed流文章的点击数统计, 跳外链的
	public static int LIFE_FEED_OUT_URL = 15;
	
	//16,推荐Feed流文章的点击数统计, 不是外链跳转
	public static int LIFE_FEED_URL = 16;
	
	//17,推荐Feed流文章的底部更多按钮
	public static int LIFE_FEED_MORE = 17;
	
	//18,推荐Feed流文章图片统计
	public static int LIFE_FEED_IMAGE = 18;
	
	//19,推荐Feed流文章视频点击播放统计
	public static int LIFE_FEED_VIDEO = 19;
	
	//20,推荐Feed流文章全屏点击按钮统计，统计收集
	public static int LIFE_FEED_VIDEO_FULL = 20;
	
	//21,推荐Feed流文章视频统计
	public static int LIFE_FEED_VIDEO_FULL_SHARE = 21;
	
	//22,点赞
	public static int LIFE_FEED_LIKE = 22;
	
	//23,取消点赞
	public static int LIFE_FEED_CANCEL_LIKE = 23;
	
	//24,评论
	public static int LIFE_FEED_COMMENTS = 24;
	
	//25,收藏
	public static int LIFE_FEED_FAVORITE = 25;
	
	//26,取消收藏
	public static int LIFE_FEED_CANCEL_FAVORITE = 26;
	
	//27,分享
	public static int LIFE_FEED_SHARE = 27;
	
	//28,底部文章标题点击主题跳转
	public static int LIFE_FEED_BOTTOM_THEME = 28;
	
	//29,底部文章更多主题
	public static int LIFE_FEED_BOTTOM_MORE_THEMES = 29;
	
	//30,底部订阅
	public static int LIFE_FEED_SUBSCRIBE = 30;
	
	//31, 底部取消订阅
	public static int LIFE_FEED_UNSUBSCRIBE = 31;
	
	//32, 单条FEED卡片的曝光量
	public static int LIFE_FEED_SHOW = 32;

    //33, 常驻服务通知
    public static int PUSH_ARTICLE_NEWS = 33;

	//34, 消息页面
	public static int MESSAGE_ARTICLE_NEWS = 34;

	//35, 广告页面
	public static int AD_ARTICLE_NEWS = 35;

	//36, 油价Banner
	public static int OIL_BANNER_ARTICLE_NEWS = 36;

	//37, 首页活动
	public static int HOME_EVENT_ARTICLE_NEWS = 37;

	// 38，首页banner
	public static int HOME_BANNER_ARTICLE_NEWS = 38;

	// 39, 首页服务广告
	public static int HOME_SERVICE_AD_ARTICLE_NEWS = 39;

	// 40, 首页底部广告
	public static int HOME_BOTTOM_AD_ARTICLE_NEWS = 40;

	// 41, 生活页Banner
	public static int LIFE_BANNER_ARTICLE_NEWS = 41;

	//42, 生活页上拉展示
	public static int LIFE_PULL_UP = 42;

	//43, 生活页下拉刷新
	public static int LIFE_PULL_DOWN = 43;

	//44, 生活页下拉刷新成功但无数据
	public static int LIFE_PULL_DOWN_NO_DATA = 44;

    //45, 我的订阅栏点击推荐主题
    public static int LIFE_SUBSCRIPTION_TOP_RECOMMENDATION = 45;

    //46, 在页面上停留的时间
    public static int PAGE_STANDING_TIME = 46;

    //47,服务生活页"未订阅"下方切换按钮
    public static int UN_SUBSCRIPTIONS_NEXT_THEME_GROUP = 47;

	/**
	 * Codes from 48 on no longer carry their number in the comment. A new action needs a value not
	 * yet used, because StatEvent stores only the int and two constants with one value could not
	 * be told apart.
	 */
	public static int LIFE_FEEDS_REPERT_INIT_START = 48;

	// 我的活跃度等级-未登录 去注册按钮
	public static int LIFE_GOTO_REGISTER = 49;

	// 我的活跃度等级-未登录 去登录 按钮
	public static int LIFE_GOTO_LOGIN = 50;

    //服务生活页点推荐主题底部按钮，继续订阅
    public static int SUBSCRIPTIONS_BOTTOM_CLICK = 51;

	//重新启动APP，点了我的订阅tab次数
	public static int RESTART_CLICK_LIFE_TAB = 54;

	//点击我的订阅去订阅按钮
	public static int MY_SUBSCRIPTION_SUB_BUTTON = 55;

	//点击给你推荐订阅你可能感兴趣的按钮
	public static int MY_SUBSCRIPTION_RECOMMEND_SUB = 56;

	//点击我的订阅推荐订阅的按钮
	public static int MY_RECOMMEND_SUBSCRIPTION_SUB = 57;

	//决定开屏
	public static int LIFE_COOL_START_EXPOSURE = 58;

    //59,自动开屏广告图的曝光统计
    public static int LIFE_FORM_APP_HOME_EXPOSURE = 59;
}
