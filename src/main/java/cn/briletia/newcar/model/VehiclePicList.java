/*
 * Serializable bean bundling a title, an ask-price string, a list of VehiclePicType and one
 * VehiclePicData. The pictures and their nextPage value sit one level down and are reached through
 * getPicData.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class VehiclePicList implements Serializable {
    private static final long serialVersionUID = -8526349321016064401L;

    private String title;
    private String askPrice;
    private List<VehiclePicType> picType;
    /**
     * Null until setPicData runs, so getPicData().getPics() needs a null check first.
     */
    private VehiclePicData picData;

    public String getAskPrice() {
        return askPrice;
    }

    public VehiclePicData getPicData() {
        return picData;
    }

    public List<VehiclePicType> getPicType() {
        return picType;
    }

    public String getTitle() {
        return title;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public void setPicData(VehiclePicData picData) {
        this.picData = picData;
    }

    public void setPicType(List<VehiclePicType> picType) {
        this.picType = picType;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
