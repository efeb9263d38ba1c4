/*
 * Serializable brand entry with id, logo URL, name, pinyin initial and the lowest second-hand
 * price plus its link. Value equality covers all six fields, so two entries from separate
 * responses compare equal, and hash the same, only when every field matches.
 */
package cn.briletia.martin.model.json.carquoter;

import java.io.Serializable;

public class CarQuoteBrand implements Serializable {

    private static final long serialVersionUID = -5393793134855757069L;
    private int brand_id;
    private String logo; //url 图片地址
    private String name;
    private String spell; // 中文拼音，首字母
    /**
     * Compared bit by bit in equals and hashCode rather than with ==.
     */
    private double second_hand_vehicle_min_price;
    private String second_hand_vehicle_url;

    public int getBrand_id() {
        return brand_id;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public double getSecond_hand_vehicle_min_price() {
        return second_hand_vehicle_min_price;
    }

    public String getSecond_hand_vehicle_url() {
        return second_hand_vehicle_url;
    }

    public String getSpell() {
        return spell;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSecond_hand_vehicle_min_price(double second_hand_vehicle_min_price) {
        this.second_hand_vehicle_min_price = second_hand_vehicle_min_price;
    }

    public void setSecond_hand_vehicle_url(String second_hand_vehicle_url) {
        this.second_hand_vehicle_url = second_hand_vehicle_url;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    /**
     * The price goes through Double.compare, so two NaN prices count as equal while 0.0 and -0.0
     * do not; each String field matches when both sides are null or equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CarQuoteBrand brand = (CarQuoteBrand) o;

        if (brand_id != brand.brand_id) return false;
        if (Double.compare(brand.second_hand_vehicle_min_price, second_hand_vehicle_min_price) != 0)
            return false;
        if (name != null ? !name.equals(brand.name) : brand.name != null) return false;
        if (logo != null ? !logo.equals(brand.logo) : brand.logo != null) return false;
        if (spell != null ? !spell.equals(brand.spell) : brand.spell != null) return false;
        return !(second_hand_vehicle_url != null ? !second_hand_vehicle_url.equals(brand.second_hand_vehicle_url) : brand.second_hand_vehicle_url != null);

    }

    /**
     * Uses the same six fields as equals in a different order, which keeps the two consistent
     * because only the set of fields must agree; the price is folded in by XOR-ing the high and
     * low halves of its bit pattern, matching how Double.compare treats NaN and signed zero.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = brand_id;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + (spell != null ? spell.hashCode() : 0);
        result = 31 * result + (second_hand_vehicle_url != null ? second_hand_vehicle_url.hashCode() : 0);
        temp = Double.doubleToLongBits(second_hand_vehicle_min_price);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
