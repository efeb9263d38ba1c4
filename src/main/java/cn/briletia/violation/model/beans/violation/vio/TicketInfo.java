/*
 * Carries one ticket's city, payer, date, fine and number, plus an int status whose named values
 * are the STATUS_ constants. equals and hashCode cover all seven fields. isValidate decides
 * whether the ticket holds enough data by checking three strings and the fine.
 */
package cn.briletia.violation.model.beans.violation.vio;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class TicketInfo implements Serializable {
    private static final long serialVersionUID = -6353938592419610208L;
    /**
     * A new instance has status 0, which equals STATUS_FAILED; setStatus accepts any int, not only
     * these four.
     */
    public static final int STATUS_FAILED = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_NOT_FOUND = 2;
    public static final int STATUS_RECOMMIT = 3;

    private int city_id;
    private String city_name;
    private String fined_person;
    private int status;
    private String ticket_date;
    private double ticket_fine;
    private String ticket_no;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TicketInfo that = (TicketInfo) o;

        if (status != that.status) return false;
        if (city_id != that.city_id) return false;
        // Double.compare makes NaN equal to NaN and treats 0.0 and -0.0 as different, which
        // matches the bit-based hash below.
        if (Double.compare(that.ticket_fine, ticket_fine) != 0) return false;
        // Each string field is compared null-safely: both null counts as equal, one null as
        // unequal.
        if (city_name != null ? !city_name.equals(that.city_name) : that.city_name != null)
            return false;
        if (ticket_no != null ? !ticket_no.equals(that.ticket_no) : that.ticket_no != null)
            return false;
        if (fined_person != null ? !fined_person.equals(that.fined_person) : that.fined_person != null)
            return false;
        return ticket_date != null ? ticket_date.equals(that.ticket_date) : that.ticket_date == null;
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getFined_person() {
        return fined_person;
    }

    public int getStatus() {
        return status;
    }

    public String getTicket_date() {
        return ticket_date;
    }

    public double getTicket_fine() {
        return ticket_fine;
    }

    public String getTicket_no() {
        return ticket_no;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        result = status;
        result = 31 * result + city_id;
        result = 31 * result + (city_name != null ? city_name.hashCode() : 0);
        result = 31 * result + (ticket_no != null ? ticket_no.hashCode() : 0);
        // The fine is hashed through its raw bits, with the high and low 32 bits folded together
        // by XOR, so doubles that are equal under Double.compare give equal hashes.
        temp = Double.doubleToLongBits(ticket_fine);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fined_person != null ? fined_person.hashCode() : 0);
        result = 31 * result + (ticket_date != null ? ticket_date.hashCode() : 0);
        return result;
    }

    /**
     * True only when ticket_no, fined_person and ticket_date each pass StringUtils.isNotBlank and
     * the fine is not zero; city and status are not checked. A fine of 0.0 fails, while a negative
     * fine such as -50.0 passes.
     */
    public boolean isValidate() {
        return StringUtils.isNotBlank(ticket_no) && StringUtils.isNotBlank(fined_person) &&
                StringUtils.isNotBlank(ticket_date) && ticket_fine != 0;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public void setFined_person(String fined_person) {
        this.fined_person = fined_person;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTicket_date(String ticket_date) {
        this.ticket_date = ticket_date;
    }

    public void setTicket_fine(double ticket_fine) {
        this.ticket_fine = ticket_fine;
    }

    public void setTicket_no(String ticket_no) {
        this.ticket_no = ticket_no;
    }
}
