/*
 * Serializable bean for a vehicle price query response: banners, a button image, a master id, a
 * recommendation with its integer type, and a result string. isNewType is the only derived value,
 * read from recomType.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class QueryVehiclePriceResult implements Serializable {
    private static final long serialVersionUID = 3464349320553186717L;
    private List<ImageBanner> banner;
    private String buttonImg;
    private int masterId;
    /**
     * Defaults to 0 when unset, which isNewType reports as false.
     */
    private int recomType;
    private VehicleStyleRecommend recom;
    private String result;

    public List<ImageBanner> getBanner() {
        return banner;
    }

    public String getButtonImg() {
        return buttonImg;
    }

    public int getMasterId() {
        return masterId;
    }

    public VehicleStyleRecommend getRecom() {
        return recom;
    }

    public int getRecomType() {
        return recomType;
    }

    public String getResult() {
        return result;
    }

    /**
     * True only when recomType is exactly 2: a value of 2 gives true, while 0, 1 or 3 give false.
     */
    public boolean isNewType() {
        return recomType == 2;
    }

    public void setBanner(List<ImageBanner> banner) {
        this.banner = banner;
    }

    public void setButtonImg(String buttonImg) {
        this.buttonImg = buttonImg;
    }

    public void setMasterId(int masterId) {
        this.masterId = masterId;
    }

    public void setRecom(VehicleStyleRecommend recom) {
        this.recom = recom;
    }

    public void setRecomType(int recomType) {
        this.recomType = recomType;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public QueryVehiclePriceResult(){

    }
}
