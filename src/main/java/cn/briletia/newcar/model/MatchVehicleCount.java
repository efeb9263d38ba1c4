package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 符合筛选条件的车款数。
 */
public class MatchVehicleCount implements Serializable {

    private static final long serialVersionUID = -604094579554685803L;

    private int total;

    public int getTotal() {
        return total;
    }
}
