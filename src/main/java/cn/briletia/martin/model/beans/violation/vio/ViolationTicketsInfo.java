/*
 * Wraps a list of violation tickets with a flag for whether the driving license needs checking,
 * and gives the pair value equality.
 */
package cn.briletia.martin.model.beans.violation.vio;

import java.io.Serializable;
import java.util.List;

public class ViolationTicketsInfo implements Serializable {
    private static final long serialVersionUID = -4075096701102535105L;
    private List<ViolationTicket> violation_tickets;
    private boolean need_check_driving_license;

    public List<ViolationTicket> getViolation_tickets() {
        return violation_tickets;
    }

    public void setViolation_tickets(List<ViolationTicket> violation_tickets) {
        this.violation_tickets = violation_tickets;
    }

    public boolean isNeed_check_driving_license() {
        return need_check_driving_license;
    }

    public void setNeed_check_driving_license(boolean need_check_driving_license) {
        this.need_check_driving_license = need_check_driving_license;
    }

    /**
     * Equality delegates to List.equals, which compares tickets pairwise in order. A null list
     * matches only another null list, and an empty list does not match null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViolationTicketsInfo that = (ViolationTicketsInfo) o;

        if (need_check_driving_license != that.need_check_driving_license) return false;
        return !(violation_tickets != null ? !violation_tickets.equals(that.violation_tickets) : that.violation_tickets != null);

    }

    @Override
    public int hashCode() {
        // A null list starts the hash at 0, while an empty list's hash is 1, so the two hash
        // differently just as they compare differently.
        int result = violation_tickets != null ? violation_tickets.hashCode() : 0;
        result = 31 * result + (need_check_driving_license ? 1 : 0);
        return result;
    }
}
