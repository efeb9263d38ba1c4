/*
 * Serializable bean pairing a brand string with a list of CarSeries, with value equality over both
 * fields.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class BrandCarSeries implements Serializable {
    private static final long serialVersionUID = -4911321622832031306L;
    private String brand;
    private List<CarSeries> list;

    public BrandCarSeries() {

    }

    /**
     * Equal only for the same runtime class with brand and list both matching by Objects.equals,
     * so two null fields count as equal; the list compares through its own element-wise equals.
     * hashCode below hashes the same two fields.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BrandCarSeries that = (BrandCarSeries) o;
        return Objects.equals(brand, that.brand) &&
                Objects.equals(list, that.list);
    }

    public String getBrand() {
        return brand;
    }

    public List<CarSeries> getList() {
        return list;
    }

    @Override
    public int hashCode() {
        return Objects.hash(brand, list);
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setList(List<CarSeries> list) {
        this.list = list;
    }
}
