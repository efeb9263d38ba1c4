package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 车系图片：缩略图和大图。
 */
public class VehiclePic implements Serializable {

    private static final long serialVersionUID = 3443636644087119326L;

    private String thumb;
    private String bigimg;

    public String getThumb() {
        return thumb;
    }

    public String getBigimg() {
        return bigimg;
    }
}
