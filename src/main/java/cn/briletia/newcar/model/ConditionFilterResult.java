package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 条件选车的结果；nextPage 为 0 表示没有下一页。
 */
public class ConditionFilterResult implements Serializable {

    private static final long serialVersionUID = 2203760172082794309L;

    private int nextPage;
    private List<CarSeries> carSeries;

    public int getNextPage() {
        return nextPage;
    }

    public List<CarSeries> getCarSeries() {
        return carSeries;
    }
}
