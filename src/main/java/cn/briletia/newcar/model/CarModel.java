/*
 * Serializable bean for one car model entry: string fields for id, names, prices, engine and
 * related text, plus a needRemove flag. Fields are set and read through plain setters and getters.
 * equals and hashCode compare a fixed subset of fields, so instances can be matched as values.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.Objects;

public class CarModel implements Serializable {

    private static final long serialVersionUID = -8097223180784006919L;
    private String cmid;
    private String name;
    private String title;
    private String guidePrice;
    private String minPrice;
    private String engine;
    private String ask;
    private String serieName;
    private String brand;
    private String discount;
    /**
     * Mutable flag kept apart from identity: neither equals nor hashCode reads it, so toggling it
     * on an instance held in a HashSet or as a HashMap key does not move that entry.
     */
    private boolean needRemove;

    /**
     * Compares nine fields with Objects.equals, leaving out title and needRemove, so two models
     * differing only in those are equal. The type check uses getClass, so a subclass instance
     * never equals a plain CarModel.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CarModel carModel = (CarModel) o;
        return Objects.equals(cmid, carModel.cmid) &&
                Objects.equals(name, carModel.name) &&
                Objects.equals(guidePrice, carModel.guidePrice) &&
                Objects.equals(minPrice, carModel.minPrice) &&
                Objects.equals(engine, carModel.engine) &&
                Objects.equals(ask, carModel.ask) &&
                Objects.equals(serieName, carModel.serieName) &&
                Objects.equals(discount, carModel.discount) &&
                Objects.equals(brand, carModel.brand);
    }

    public String getAsk() {
        return ask;
    }

    public String getBrand() {
        return brand;
    }

    public String getCmid() {
        return cmid;
    }

    public String getDiscount() {
        return discount;
    }

    public String getEngine() {
        return engine;
    }

    public String getGuidePrice() {
        return guidePrice;
    }

    public String getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public String getSerieName() {
        return serieName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Hashes the same nine fields that equals compares, so equal models always hash alike; title
     * and needRemove do not affect the result.
     */
    @Override
    public int hashCode() {
        return Objects.hash(cmid, name, guidePrice, minPrice, engine, ask, serieName, brand, discount);
    }

    public boolean isNeedRemove() {
        return needRemove;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCmid(String cmid) {
        this.cmid = cmid;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setEngine(String engine) {
        this.engine = engine;
    }

    public void setGuidePrice(String guidePrice) {
        this.guidePrice = guidePrice;
    }

    public void setMinPrice(String minPrice) {
        this.minPrice = minPrice;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedRemove(boolean needRemove) {
        this.needRemove = needRemove;
    }

    public void setSerieName(String serieName) {
        this.serieName = serieName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
