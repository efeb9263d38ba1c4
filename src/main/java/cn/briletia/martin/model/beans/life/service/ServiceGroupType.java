/*
 * Maps integer group type codes to named constants. from scans them in declaration order and
 * returns NONE for any code that no constant carries: from(2) gives LIFE_SERVICE, and from(3)
 * gives NONE.
 */
package cn.briletia.martin.model.beans.life.service;

import java.util.EnumSet;

public enum ServiceGroupType {

    NONE(-1),           //未知类型
    HOT(0),             //热门推荐
    NORMAL(1),          //普通类型
    LIFE_SERVICE(2);

    private final int value;


    private ServiceGroupType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * ServiceGroup.getService_group_type calls this, so a group's stored int is decoded again on
     * every read.
     */
    public static ServiceGroupType from(int type) {
        for (final ServiceGroupType serviceGroupType : EnumSet.allOf(ServiceGroupType.class)) {
            if (serviceGroupType.getValue() == type) {
                return serviceGroupType;
            }
        }
        return ServiceGroupType.NONE;
    }

}
