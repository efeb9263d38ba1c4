/*
 * Holds one lottery code record as a mutable serializable bean of five ints and two strings,
 * written through setters and read through getters. equals and hashCode read the same seven
 * fields, so equal objects always hash alike.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

public class LotteryCode implements Serializable {

    private static final long serialVersionUID = -3896861965988040355L;

    private int lottery_id;
    private int code;
    private int user_id;
    private int oil_station_id;
    private String oil_station_name;
    private String order_id;
    private int is_share_code;

    /**
     * Value equality over all seven fields. Using getClass() rather than instanceof makes any
     * subclass instance unequal to a LotteryCode. Here code1 is the other object, while code alone
     * still means this object's int field.
     */
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        LotteryCode code1 = (LotteryCode) o;

        if (lottery_id != code1.lottery_id)
            return false;
        if (code != code1.code)
            return false;
        if (user_id != code1.user_id)
            return false;
        if (oil_station_id != code1.oil_station_id)
            return false;
        if (is_share_code != code1.is_share_code)
            return false;
        // Null-safe: two nulls count as equal, and one null counts as different.
        if (oil_station_name != null ? !oil_station_name.equals(code1.oil_station_name)
                : code1.oil_station_name != null)
            return false;
        return order_id != null ? order_id.equals(code1.order_id) : code1.order_id == null;
    }

    public int getCode() {
        return code;
    }

    public int getIs_share_code() {
        return is_share_code;
    }

    public int getLottery_id() {
        return lottery_id;
    }

    public int getOil_station_id() {
        return oil_station_id;
    }

    public String getOil_station_name() {
        return oil_station_name;
    }

    public String getOrder_id() {
        return order_id;
    }

    public int getUser_id() {
        return user_id;
    }

    @Override
    public int hashCode() {
        // Starts from lottery_id and folds in each field as 31*result+value. With lottery_id 1 and
        // code 2, the first two steps give 1 and 33; overflow in later steps wraps around.
        int result = lottery_id;
        result = 31 * result + code;
        result = 31 * result + user_id;
        result = 31 * result + oil_station_id;
        result = 31 * result + (oil_station_name != null ? oil_station_name.hashCode() : 0);
        result = 31 * result + (order_id != null ? order_id.hashCode() : 0);
        result = 31 * result + is_share_code;
        return result;
    }

    /**
     * Mutating any field read by hashCode while the object is a hash key loses it from that
     * collection.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public void setIs_share_code(int is_share_code) {
        this.is_share_code = is_share_code;
    }

    public void setLottery_id(int lottery_id) {
        this.lottery_id = lottery_id;
    }

    public void setOil_station_id(int oil_station_id) {
        this.oil_station_id = oil_station_id;
    }

    public void setOil_station_name(String oil_station_name) {
        this.oil_station_name = oil_station_name;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
