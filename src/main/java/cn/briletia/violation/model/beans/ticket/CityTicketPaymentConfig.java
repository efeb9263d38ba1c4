/*
 * Serializable per-city settings bean made of a city id, a ticket number prefix string, a service
 * fee and a spot-fine flag, with value equality over all four fields. Nothing sets defaults, so a
 * fresh instance has city id 0, fee 0.0, flag false and a null prefix.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

/**
 * 直接缴费城市配置表
 */
public class CityTicketPaymentConfig implements Serializable {
    private static final long serialVersionUID = -1876653150748803218L;
    private boolean has_spot_ticket_fine;
    private String ticket_no_prefix;
    private double service_fee;
    private int city_id;

    /**
     * The fee is compared with Double.compare rather than ==, so NaN equals NaN and 0.0 differs
     * from -0.0, which keeps equals in step with the bit-based hash below; two null prefixes count
     * as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityTicketPaymentConfig that = (CityTicketPaymentConfig) o;

        if (city_id != that.city_id) return false;
        if (Double.compare(that.service_fee, service_fee) != 0) return false;
        if (has_spot_ticket_fine != that.has_spot_ticket_fine) return false;
        return ticket_no_prefix != null ? ticket_no_prefix.equals(that.ticket_no_prefix) : that.ticket_no_prefix == null;

    }

    public int getCity_id() {
        return city_id;
    }

    public double getService_fee() {
        return service_fee;
    }

    public String getTicket_no_prefix() {
        return ticket_no_prefix;
    }

    /**
     * Mixes the fields in base 31; the double is turned into its 64-bit pattern and the two halves
     * are XORed into an int, e.g. 1.0 has bits 0x3FF0000000000000, which folds to 0x3FF00000.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = city_id;
        result = 31 * result + (ticket_no_prefix != null ? ticket_no_prefix.hashCode() : 0);
        temp = Double.doubleToLongBits(service_fee);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (has_spot_ticket_fine ? 1 : 0);
        return result;
    }

    public boolean isHas_spot_ticket_fine() {
        return has_spot_ticket_fine;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setHas_spot_ticket_fine(boolean has_spot_ticket_fine) {
        this.has_spot_ticket_fine = has_spot_ticket_fine;
    }

    public void setService_fee(double service_fee) {
        this.service_fee = service_fee;
    }

    public void setTicket_no_prefix(String ticket_no_prefix) {
        this.ticket_no_prefix = ticket_no_prefix;
    }
}
