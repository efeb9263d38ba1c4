package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 推荐车系区块。
 */
public class VehicleStyleRecommend implements Serializable {

    private static final long serialVersionUID = 2580164986051796551L;

    private String title;
    private List<CarSeries> list;

    public String getTitle() {
        return title;
    }

    public List<CarSeries> getList() {
        return list;
    }
}
