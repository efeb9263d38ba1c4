package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 关注的车系列表；nextPage 为 0 表示没有下一页。
 */
public class FollowVehicleStyleResult implements Serializable {

    private static final long serialVersionUID = -4023940580846475485L;

    private int nextPage;
    private List<CarSeries> carSeries;

    public int getNextPage() {
        return nextPage;
    }

    public List<CarSeries> getCarSeries() {
        return carSeries;
    }
}
