/*
 * Serializable bean for one user-defined reminder tied to a vehicle, with a theme, a time and a
 * calendar id, plus value-based equals and hashCode over all five instance fields, so equal
 * reminders hash alike.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class CustomRemind implements Serializable {
    /**
     * Fixed serial version, so serialized reminders stay compatible while it is unchanged.
     */
    private static final long serialVersionUID = 4921236905295115981L;
    private int reminder_id;
    private int vehicle_id;
    private String theme;
    private long time;
    private String calendar_id;

    public String getCalendar_id() {
        return calendar_id;
    }

    public int getReminder_id() {
        return reminder_id;
    }

    public String getTheme() {
        return theme;
    }

    public long getTime() {
        return time;
    }

    public int getVehicle_id() {
        return vehicle_id;
    }

    public void setCalendar_id(String calendar_id) {
        this.calendar_id = calendar_id;
    }

    public void setReminder_id(int reminder_id) {
        this.reminder_id = reminder_id;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setVehicle_id(int vehicle_id) {
        this.vehicle_id = vehicle_id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a subclass instance never equals a CustomRemind; ids and time
        // are checked before the null-safe string comparisons.
        if (o == null || getClass() != o.getClass()) return false;

        CustomRemind that = (CustomRemind) o;

        if (reminder_id != that.reminder_id) return false;
        if (vehicle_id != that.vehicle_id) return false;
        if (time != that.time) return false;
        if (theme != null ? !theme.equals(that.theme) : that.theme != null) return false;
        return calendar_id != null ? calendar_id.equals(that.calendar_id) : that.calendar_id == null;

    }

    @Override
    public int hashCode() {
        int result = reminder_id;
        result = 31 * result + vehicle_id;
        result = 31 * result + (theme != null ? theme.hashCode() : 0);
        // The long time is folded by XOR of its two 32-bit halves, e.g. time 4294967296 (2^32)
        // gives 2^32 ^ 1, whose low 32 bits are 1.
        result = 31 * result + (int) (time ^ (time >>> 32));
        result = 31 * result + (calendar_id != null ? calendar_id.hashCode() : 0);
        return result;
    }
}
