package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 联想词或按 id 取车系的结果。
 */
public class AssociationResult implements Serializable {

    private static final long serialVersionUID = 1422379109615305109L;

    private List<CarSeries> carSeries;

    public List<CarSeries> getCarSeries() {
        return carSeries;
    }
}
