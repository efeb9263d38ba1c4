/*
 * Serializable holder for ticket payment settings: a summary string, a list of payment channels, a
 * list of per-city payment configs, and one city-needs object. The two list getters never return
 * null, but they only substitute a fresh empty list and do not store it. equals and hashCode are
 * built from the same four raw fields.
 */
package cn.briletia.violation.model.beans.ticket;

import cn.briletia.account.model.beans.PaymentChannelInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class TicketPaymentConfig implements Serializable {

	private static final long serialVersionUID = -5037939255225026465L;
	private String ticket_payment_summary;
	private ArrayList<PaymentChannelInfo> payment_channel_infos;
	private ArrayList<CityTicketPaymentConfig> city_ticket_payment_configs;
	private CityNeedInformation city_need;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		TicketPaymentConfig that = (TicketPaymentConfig) o;

		// Lists are compared with ArrayList.equals, so element order and each element's own equals
		// decide the result. A null list counts as different from an empty one here, even though
		// both getters return an empty list in either case.
		if (city_ticket_payment_configs != null ? !city_ticket_payment_configs.equals(that.city_ticket_payment_configs) : that.city_ticket_payment_configs != null)
			return false;
		if (payment_channel_infos != null ? !payment_channel_infos.equals(that.payment_channel_infos) : that.payment_channel_infos != null)
			return false;
		if (ticket_payment_summary != null ? !ticket_payment_summary.equals(that.ticket_payment_summary) : that.ticket_payment_summary != null)
			return false;
		return city_need != null ? city_need.equals(that.city_need) : that.city_need == null;
	}

	@Override
	public int hashCode() {
		// The hash folds the fields in the same order as equals checks them, multiplying by 31 at
		// each step, with null adding 0. A field added to equals must also be added here.
		int result = city_ticket_payment_configs != null ? city_ticket_payment_configs.hashCode() : 0;
		result = 31 * result + (payment_channel_infos != null ? payment_channel_infos.hashCode() : 0);
		result = 31 * result + (ticket_payment_summary != null ? ticket_payment_summary.hashCode() : 0);
		result = 31 * result + (city_need != null ? city_need.hashCode() : 0);
		return result;
	}

	public CityNeedInformation getCity_need() {
		return city_need;
	}

	public ArrayList<CityTicketPaymentConfig> getCity_ticket_payment_configs() {
		// When the field is null, a new empty list is returned and not kept, so anything added to
		// it is lost; use the setter to attach a list. Otherwise the stored list itself is
		// returned, and changes made through it alter this object's equality and hash.
		if (null == this.city_ticket_payment_configs) {
			return new ArrayList<>();
		}

		return city_ticket_payment_configs;
	}

	/**
	 * Follows the same null rule as the per-city config getter: a temporary empty list when unset,
	 * the live stored list otherwise.
	 */
	public ArrayList<PaymentChannelInfo> getPayment_channel_infos() {
		if (null == this.payment_channel_infos) {
			return new ArrayList<>();
		}

		return payment_channel_infos;
	}

	public String getTicket_payment_summary() {
		return ticket_payment_summary;
	}

	public void setCity_need(CityNeedInformation city_need) {
		this.city_need = city_need;
	}

	/**
	 * The list passed in is kept as given, so later changes the caller makes to it show up in this
	 * object.
	 */
	public void setCity_ticket_payment_configs(ArrayList<CityTicketPaymentConfig> city_ticket_payment_configs) {
		this.city_ticket_payment_configs = city_ticket_payment_configs;
	}

	public void setPayment_channel_infos(ArrayList<PaymentChannelInfo> payment_channel_infos) {
		this.payment_channel_infos = payment_channel_infos;
	}

	public void setTicket_payment_summary(String ticket_payment_summary) {
		this.ticket_payment_summary = ticket_payment_summary;
	}
}
