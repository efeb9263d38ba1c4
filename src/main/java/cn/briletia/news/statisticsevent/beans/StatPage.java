/*
 * Lists numeric page codes for statistics events as public static int fields numbered 0 through
 * 17. equals and hashCode only defer to Object, so two StatPage instances are equal only when they
 * are the same object.
 */
package cn.briletia.news.statisticsevent.beans;

import java.io.Serializable;

public class StatPage implements Serializable {
    private static final long serialVersionUID = -3952097019248221955L;

    /**
     * Values 0 through 17 are each used once, so a new page code needs a number outside that range
     * to stay distinguishable from the existing pages.
     */
    public static int LIFE_NONE_PAGE = 0;
    public static int LIFE_SUBSCRIPTIONS = 1;
    public static int LIFE_RECOMMENDATIONS = 2;
    public static int LIFE_ARTICLE_NEWS_DETAIL = 3;
    public static int LIFE_ARTICLE_NEWS_DETAIL_RAW_CONTENT = 4;
    public static int HOMEPAGE = 5;
    public static int LIFE_FEEDS_INIT_PAGE = 6;
    public static int APP_GUIDE_PAGE = 7;
    public static int LIFE_MY_FAVORITE_PAGE = 8;
    public static int LIFE_MY_SUBSCRIPTION_PAGE = 9;
    public static int LIFE_THEME_DETAIL_PAGE = 10;
    public static int PUSH_CILCK_PAGE = 11;
    public static int MESSAGE_ARTICLE_PAGE = 12;
    public static int LIFE_LAOSIJI_PAGE = 13;
    public static int LIFE_SECOND_START_PAGE = 14;
    public static int LIFE_DAY_MUST_LOOK = 15;
    public static int LIFE_HOT_CONTENTS = 16;
    public static int LIFE_HOT_THEME = 17;


    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

}
