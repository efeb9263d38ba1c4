package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 车系。special 为 1 时是广告位，点击打开 target；ask 是询底价链接。
 * equals 和 hashCode 只看 csid，所以浏览历史里同一车系只留一条。
 */
public class CarSeries implements Serializable {

    private static final long serialVersionUID = 5283021781367345570L;

    private String csid;
    private String name;
    private String title;
    private String brand;
    private String level;
    private String priceRange;
    private String count;
    private String thumb;
    private String bigimg;
    private String flag;
    private String memo;
    private String ask;
    private int special;
    private String target;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarSeries that = (CarSeries) o;
        return csid != null ? csid.equals(that.csid) : that.csid == null;
    }

    @Override
    public int hashCode() {
        return csid != null ? csid.hashCode() : 0;
    }

    public String getCsid() {
        return csid;
    }

    public void setCsid(String csid) {
        this.csid = csid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public String getBrand() {
        return brand;
    }

    public String getLevel() {
        return level;
    }

    public String getPriceRange() {
        return priceRange;
    }

    public String getCount() {
        return count;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBigimg() {
        return bigimg;
    }

    public String getFlag() {
        return flag;
    }

    public String getMemo() {
        return memo;
    }

    public String getAsk() {
        return ask;
    }

    public int getSpecial() {
        return special;
    }

    public String getTarget() {
        return target;
    }

    // 联想词列表（ArrayAdapter）显示的文字
    @Override
    public String toString() {
        return name;
    }
}
