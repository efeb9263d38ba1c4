package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 同一发动机的车款。
 */
public class EngineGroup implements Serializable {

    private static final long serialVersionUID = -1933833323174454932L;

    private String label;
    private List<CarModel> list;

    public String getLabel() {
        return label;
    }

    public List<CarModel> getList() {
        return list;
    }
}
