package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 车系搜索结果；nextPage 为 0 表示没有下一页。
 */
public class CarSeriesSearchResult implements Serializable {

    private static final long serialVersionUID = -2690047200237834400L;

    private int nextPage;
    private List<CarSeries> carSeries;

    public int getNextPage() {
        return nextPage;
    }

    public List<CarSeries> getCarSeries() {
        return carSeries;
    }
}
