/*
 * Serializable bean describing one vehicle style: display strings, a list of ModelGroup year
 * groups, counters and int flags, a FloatIcon, a recommendation and share data. It holds no logic,
 * and every field is set and read through a plain setter and getter. It does not override equals
 * or hashCode, so instances compare by identity.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;

public class VehicleStyleDetailModel implements Serializable {
    private static final long serialVersionUID = -7487731143710778688L;
    private String name;
    private String title;
    private String askPrice;
    /**
     * Same element type as ModelGroups.modelYearGroups, so a year-grouped list fits either holder
     * without conversion.
     */
    private List<ModelGroup> modelYearGroups;
    private String cover;
    /**
     * Stored as an int, not a boolean; it holds whatever the setter receives and is 0 when unset.
     */
    private int isFollowed;
    private int picNum;
    /**
     * Also an int that defaults to 0 when unset; the class gives its values no meaning.
     */
    private int askPriceDialog;
    private FloatIcon floatIcon;
    private String info;
    private String guidePriceRange;
    private VehicleStyleRecommend recom;
    /**
     * Null when unset, like recom and floatIcon, so callers dereferencing getShare must check for
     * null.
     */
    private VehicleStyleShare share;

    public String getAskPrice() {
        return askPrice;
    }

    public int getAskPriceDialog() {
        return askPriceDialog;
    }

    public String getCover() {
        return cover;
    }

    public FloatIcon getFloatIcon() {
        return floatIcon;
    }

    public String getGuidePriceRange() {
        return guidePriceRange;
    }

    public String getInfo() {
        return info;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public List<ModelGroup> getModelYearGroups() {
        return modelYearGroups;
    }

    public String getName() {
        return name;
    }

    public int getPicNum() {
        return picNum;
    }

    public VehicleStyleRecommend getRecom() {
        return recom;
    }

    public VehicleStyleShare getShare() {
        return share;
    }

    public String getTitle() {
        return title;
    }

    public void setAskPrice(String askPrice) {
        this.askPrice = askPrice;
    }

    public void setAskPriceDialog(int askPriceDialog) {
        this.askPriceDialog = askPriceDialog;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setFloatIcon(FloatIcon floatIcon) {
        this.floatIcon = floatIcon;
    }

    public void setGuidePriceRange(String guidePriceRange) {
        this.guidePriceRange = guidePriceRange;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setModelYearGroups(List<ModelGroup> modelYearGroups) {
        this.modelYearGroups = modelYearGroups;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public void setRecom(VehicleStyleRecommend recom) {
        this.recom = recom;
    }

    public void setShare(VehicleStyleShare share) {
        this.share = share;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public VehicleStyleDetailModel() {
    }
}
