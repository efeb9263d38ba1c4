/*
 * Serializable per-city settings bean: an int city id, a ticket-number prefix, a double service
 * fee and a flag for on-the-spot ticket fines, all set and read through plain accessors. equals
 * and hashCode cover all four fields, so two configs match only when every setting matches.
 */
package cn.briletia.martin.model.beans.ticket;

import java.io.Serializable;

public class CityTicketPaymentConfig implements Serializable {
	private static final long serialVersionUID = -1876653150748803218L;

	private int city_id;
	private String ticket_no_prefix;
	private double service_fee;
	private boolean has_spot_ticket_fine;
	public boolean isHas_spot_ticket_fine() {
		return has_spot_ticket_fine;
	}
	public void setHas_spot_ticket_fine(boolean has_spot_ticket_fine) {
		this.has_spot_ticket_fine = has_spot_ticket_fine;
	}
	public int getCity_id() {
		return city_id;
	}
	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}
	public String getTicket_no_prefix() {
		return ticket_no_prefix;
	}
	public void setTicket_no_prefix(String ticket_no_prefix) {
		this.ticket_no_prefix = ticket_no_prefix;
	}
	public double getService_fee() {
		return service_fee;
	}
	public void setService_fee(double service_fee) {
		this.service_fee = service_fee;
	}
	
	@Override
	public boolean equals(Object object) {
		if (this == object) return true;
		if (object == null || getClass() != object.getClass()) return false;

		CityTicketPaymentConfig that = (CityTicketPaymentConfig) object;

		if (city_id != that.city_id) return false;
		// Double.compare is used instead of == so that two NaN fees count as equal and 0.0 and
		// -0.0 differ, which keeps equals in step with the bit-based hash below.
		if (Double.compare(that.service_fee, service_fee) != 0) return false;
		if (has_spot_ticket_fine != that.has_spot_ticket_fine) return false;
		return ticket_no_prefix != null ? ticket_no_prefix.equals(that.ticket_no_prefix) : that.ticket_no_prefix == null;
	}
	@Override
	public int hashCode() {
		int result;
		long temp;
		result = city_id;
		result = 31 * result + (ticket_no_prefix != null ? ticket_no_prefix.hashCode() : 0);
		// The fee's 64 bits are folded to an int by XOR of the high and low halves, the same value
		// Double.hashCode gives.
		temp = Double.doubleToLongBits(service_fee);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		result = 31 * result + (has_spot_ticket_fine ? 1 : 0);
		return result;
	}
}
