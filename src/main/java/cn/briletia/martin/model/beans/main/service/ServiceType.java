/*
 * Maps integer service type ids to named constants and back. from scans every constant on each
 * call and returns the one whose value matches, or NONE when none does.
 */
package cn.briletia.martin.model.beans.main.service;

import java.util.EnumSet;

public enum ServiceType { // 服务类型ID

    NONE(-1),
    WEB(0), // 网页链接
    ARTICLE(1),
    ORDER(2),
    VIOLATION_PAYMENT(3), // 处理违章
    OIL_COUPON(4), // 加油
    ONROAD(5), // 路上
    TAIL_LIMIT(6), // 限号
    EMERGENCY_TELEPHONE(7), // 紧急电话
    WEICHE_OIL_STATION(8),
    NEARBY_ILLEGAL_PARKING_ADDRESSES(9), // 附近违停
    REFERRAL_PROGRAM(10), // 车友推荐
    OIL_PREPAY_CARD(11), // 加油卡购买
    JINRITOUTIAO(12), // 今日头条
    CAR_QUOTE(13),
    ALL_HOME_SERVICES(14), // 所有首页分组内的内容
    DRIVER_LICENSE_QUERY_POINT(15),// 查询扣分
    TICKET_PAYMENT(17),

    AD_AGGREGATION(18),
    ARTICLE_DETAIL(19), // 资讯详情
    ROLL_NUM(20),
    RECALL(21),
    ARTICLE_NEWS_DETAIL(22),// 新闻资讯类详情

    ARTICLE_NEWS_THEME(23),

    // 额外的ServiceType
    HOME_PAGE(24), LIFE(25), VIOLATION(26), OIL(27), MINE(28), MORE(29),
    NEW_CAR(31); // 新车快报

    /**
     * Each constant has a distinct value, so at most one matches in from. No constant has 16 or
     * 30, so from(16) gives NONE, and so does from(-1).
     */
    private final int value;

    ServiceType(int value) {
        this.value = value;
    }

    public static ServiceType from(int value) {
        for (ServiceType serviceType : EnumSet.allOf(ServiceType.class)) {
            if (serviceType.getValue() == value) {
                return serviceType;
            }
        }

        return NONE;
    }

    public int getValue() {
        return value;
    }
}
