/*
 * Maps integer service type codes to named constants. from does the reverse lookup that
 * Service.getService_type relies on. It walks the constants in declaration order and returns the
 * first whose value equals the code, falling back to NONE. Every value is distinct, so at most one
 * constant can match.
 */
package cn.briletia.martin.model.beans.life.service;

import java.util.EnumSet;

public enum ServiceType {

    NONE(-1),           //未知类型
    WEB(0),             //webview页面
    ARTICLE(1),         //文章
    ORDER(2),           //上门保养
    VIOLATION_PAYMENT(3),   //违章代缴
    OIL_COUPON(4),
    ONROAD(5),          //道路救援
    TAIL_LIMIT(6),      //车辆限行
    EMERGENCY_TELEPHONE(7),     //应急电话
    WEICHE_OIL_STATION(8),      //加油站
    NEARBY_ILLEGAL_PARKING_ADDRESSES(9),      //附近违停易发地
    REFERRAL_PROGRAM(10),                //推荐计划
    OIL_PREPAY_CARD(11),
    JINRITOUTIAO(12),
    CAR_QUOTE(13);

    private final int value;
    private ServiceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Example: from(12) returns JINRITOUTIAO, while from(14) or any negative code returns NONE,
     * the same as from(-1). Each call scans the constants one by one.
     */
    public static ServiceType from(int type) {
        for (final ServiceType serviceType : EnumSet.allOf(ServiceType.class)) {
            if (serviceType.getValue() == type) {
                return serviceType;
            }
        }
        return ServiceType.NONE;
    }

}
