/*
 * Integer page codes from 0 to 14 that tell StatEvent.page where an event happened; 0 stands for
 * no life page. The class has no instance fields. Its equals and hashCode only delegate to Object,
 * so instances compare by identity.
 */
package cn.briletia.martin.statisticsevent.beans;

import java.io.Serializable;

/**
 * 行为统计里面的页面基本信息的封装，el里的page
 */
public class StatPage implements Serializable{
	private static final long serialVersionUID = -3952097019248221955L;
	
	@Override
	public boolean equals(Object o) {
		// Delegating keeps identity equality, which matches the identity hash below.
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	//定义当前页面的id，标识是第几个页面
	public static int LIFE_NONE_PAGE = 0;
	
	//服务生活页的我的订阅tab页
	public static int LIFE_SUBSCRIPTIONS = 1;
	
	//服务生活页的给你推荐tab页
	public static int LIFE_RECOMMENDATIONS = 2;
	
	//当前服务生活->生活文章界面
	public static int LIFE_ARTICLE_NEWS_DETAIL = 3;

    //生活文章界面，原始内容模式
    public static int LIFE_ARTICLE_NEWS_DETAIL_RAW_CONTENT = 4;

	//首页
	public static int HOMEPAGE  = 5;
	
	//服务生活初始化页面
	public static int LIFE_FEEDS_INIT_PAGE = 6;

	//app引导页面
	public static int APP_GUIDE_PAGE = 7;

    //我的收藏
    public static int LIFE_MY_FAVORITE_PAGE = 8;

    //我的订阅
    public static int LIFE_MY_SUBSCRIPTION_PAGE = 9;

    //订阅列表内嵌主题feed页
    public static int LIFE_THEME_DETAIL_PAGE = 10;

    //push的点击页面
    public static int PUSH_CILCK_PAGE = 11;

	//消息页面
	public static int MESSAGE_ARTICLE_PAGE = 12;

	//老司机
	public static int LIFE_LAOSIJI_PAGE = 13;

	//二楼启动页
	public static int LIFE_SECOND_START_PAGE = 14;

}
