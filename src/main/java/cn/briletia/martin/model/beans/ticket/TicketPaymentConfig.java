/*
 * Holds a payment configuration made of two lists, a summary string and a CityNeedInformation
 * value, with value-based equals and hashCode over all four fields. The list getters never return
 * null, while the other two getters pass null through. Equality and hashing work on the raw
 * fields, not on what the getters return.
 */
package cn.briletia.martin.model.beans.ticket;

import cn.briletia.martin.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketPaymentConfig implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class;
     * changing it makes existing streams fail to deserialize.
     */
    private static final long serialVersionUID = -5037939255225026465L;

    private ArrayList<CityTicketPaymentConfig> city_ticket_payment_configs;

    public ArrayList<CityTicketPaymentConfig> getCity_ticket_payment_configs() {
        // When the field is null, a new empty list is returned and not stored, so anything added
        // to it is lost; call the setter to keep entries.
        return city_ticket_payment_configs == null ? new ArrayList<CityTicketPaymentConfig>() : city_ticket_payment_configs;
    }

    public void setCity_ticket_payment_configs(ArrayList<CityTicketPaymentConfig> city_ticket_payment_configs) {
        this.city_ticket_payment_configs = city_ticket_payment_configs;
    }

    private ArrayList<PaymentChannelInfo> payment_channel_infos;

    public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
        return payment_channel_infos == null ? new ArrayList<PaymentChannelInfo>() : payment_channel_infos;
    }

    public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
        this.payment_channel_infos = payment_channel_infos;
    }

    private String ticket_payment_summary;

    public String getTicket_payment_summary() {
        return ticket_payment_summary;
    }

    public void setTicket_payment_summary(String ticket_payment_summary) {
        this.ticket_payment_summary = ticket_payment_summary;
    }

    private CityNeedInformation city_need;

    public CityNeedInformation getCity_need() {
        return city_need;
    }

    public void setCity_need(CityNeedInformation city_need) {
        this.city_need = city_need;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketPaymentConfig that = (TicketPaymentConfig) o;

        // List equality compares elements in order with their own equals. A null field and an
        // empty list are therefore unequal here, even though both getters return an empty list.
        if (city_ticket_payment_configs != null ? !city_ticket_payment_configs.equals(that.city_ticket_payment_configs) : that.city_ticket_payment_configs != null)
            return false;
        if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
            return false;
        if (ticket_payment_summary != null ? !ticket_payment_summary.equals(that.ticket_payment_summary) : that.ticket_payment_summary != null)
            return false;
        return !(city_need != null ? !city_need.equals(that.city_need) : that.city_need != null);

    }

    @Override
    public int hashCode() {
        // Null fields add 0 while an empty ArrayList hashes to 1, so a config with only an empty
        // first list starts at 1 and one with a null first list starts at 0.
        int result = city_ticket_payment_configs != null ? city_ticket_payment_configs.hashCode() : 0;
        result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
        result = 31 * result + (ticket_payment_summary != null ? ticket_payment_summary.hashCode() : 0);
        result = 31 * result + (city_need != null ? city_need.hashCode() : 0);
        return result;
    }
}
