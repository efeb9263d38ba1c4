package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

/**
 * 图片的颜色筛选项；val 是一种或两种颜色值。
 */
public class VehiclePicColor implements Serializable {

    private static final long serialVersionUID = 76384002157795774L;

    private int id;
    private String txt;
    private List<String> val;

    public int getId() {
        return id;
    }

    public String getTxt() {
        return txt;
    }

    public List<String> getVal() {
        return val;
    }
}
