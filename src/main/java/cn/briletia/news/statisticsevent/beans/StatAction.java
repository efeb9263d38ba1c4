/*
 * Holds numeric action codes for statistics events as public static int fields that callers read
 * without creating an instance. hashCode and toString only defer to Object, so instances keep
 * identity-based hashing and the default text form.
 */
package cn.briletia.news.statisticsevent.beans;

import java.io.Serializable;

public class StatAction implements Serializable {
    private static final long serialVersionUID = 2319570205987260020L;

    public static int LIFE_BANNER = 11;
    public static int PUSH_ARTICLE_NEWS = 33;
    public static int AD_ARTICLE_NEWS = 35;
    public static int OIL_BANNER_ARTICLE_NEWS = 36;
    public static int HOME_EVENT_ARTICLE_NEWS = 37;
    public static int HOME_BANNER_ARTICLE_NEWS = 38;
    public static int LIFE_BANNER_ARTICLE_NEWS = 41;
    public static int LIFE_GOTO_REGISTER = 49;
    public static int LIFE_GOTO_LOGIN = 50;
    @Override
    public int hashCode() {
        return super.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
