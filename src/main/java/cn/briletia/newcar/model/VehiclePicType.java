package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片分类（外观、内饰……）及其可选颜色。
 */
public class VehiclePicType implements Serializable {

    private static final long serialVersionUID = 929757914142059985L;

    private String txt;
    private String val;
    private List<VehiclePicColor> colors;

    public String getTxt() {
        return txt;
    }

    public String getVal() {
        return val;
    }

    public List<VehiclePicColor> getColors() {
        return colors;
    }
}
