package cn.briletia.newcar.model;

import java.io.Serializable;

/**
 * 经销商：报价、优惠、距离（公里）和地址。
 */
public class Dealer implements Serializable, Comparable<Dealer> {

    private static final long serialVersionUID = -3849958077599047297L;

    private int did;
    private String name;
    private String address;
    private String distance;
    private String dealerPrice;
    private String discount;
    private String flag;

    public int getDid() {
        return did;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getDistance() {
        return distance;
    }

    public String getDealerPrice() {
        return dealerPrice;
    }

    public String getDiscount() {
        return discount;
    }

    public String getFlag() {
        return flag;
    }

    /**
     * 按距离（公里）由近到远；距离缺失或不是数字的排在最后
     */
    @Override
    public int compareTo(Dealer other) {
        return Double.compare(distanceKm(), other.distanceKm());
    }

    private double distanceKm() {
        try {
            return Double.parseDouble(distance);
        } catch (NullPointerException | NumberFormatException e) {
            return Double.MAX_VALUE;
        }
    }
}
