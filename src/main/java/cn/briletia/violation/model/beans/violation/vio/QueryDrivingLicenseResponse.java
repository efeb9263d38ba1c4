/*
 * Holds the fields of one driving-license query result and keeps its status as an int. setStatus
 * turns the enum into its number, and getStatus turns the stored number back through
 * OrderDrivingLicenseStatus.valueOf(int), so any number outside 0 to 4 reads back as ERROR. equals
 * and hashCode cover the same five fields.
 */
package cn.briletia.violation.model.beans.violation.vio;

import java.io.Serializable;

public class QueryDrivingLicenseResponse implements Serializable {
    private static final long serialVersionUID = 8731887102439862684L;
    private int current_points;
    private String error_message;
    private int left_points;
    private int need_points;
    /**
     * Stored as the enum's number; a new instance holds 0, so getStatus reports OK until setStatus
     * is called.
     */
    private int status;

    public enum OrderDrivingLicenseStatus {
        OK(0),
        BAD(1),
        INSUFFICIENT(2),
        ERROR(3),
        FAIL(4);

        private final int value;

        OrderDrivingLicenseStatus(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Overloads the implicit valueOf(String); every int without a constant, such as 5 or -1,
         * falls through to ERROR instead of throwing.
         */
        public static OrderDrivingLicenseStatus valueOf(int value) {
            switch (value) {
                case 0:
                    return OK;
                case 1:
                    return BAD;
                case 2:
                    return INSUFFICIENT;
                case 3:
                    return ERROR;
                case 4:
                    return FAIL;
                default:
                    return ERROR;
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        QueryDrivingLicenseResponse that = (QueryDrivingLicenseResponse) o;

        if (status != that.status) return false;
        if (current_points != that.current_points) return false;
        if (left_points != that.left_points) return false;
        if (need_points != that.need_points) return false;
        // Two null messages count as equal; a null and a non-null message do not.
        return error_message != null ? error_message.equals(that.error_message) : that.error_message == null;
    }

    public int getCurrent_points() {
        return current_points;
    }

    public String getError_message() {
        return error_message;
    }

    public int getLeft_points() {
        return left_points;
    }

    public int getNeed_points() {
        return need_points;
    }

    public OrderDrivingLicenseStatus getStatus() {
        return OrderDrivingLicenseStatus.valueOf(status);
    }

    @Override
    public int hashCode() {
        // With status 2, current 10, left 2, need 8 and a null message, the steps give 2, 72,
        // 2234, 69262 and finally 2147122.
        int result = status;
        result = 31 * result + current_points;
        result = 31 * result + left_points;
        result = 31 * result + need_points;
        result = 31 * result + (error_message != null ? error_message.hashCode() : 0);
        return result;
    }

    public void setCurrent_points(int current_points) {
        this.current_points = current_points;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public void setLeft_points(int left_points) {
        this.left_points = left_points;
    }

    public void setNeed_points(int need_points) {
        this.need_points = need_points;
    }

    /**
     * Passing null throws NullPointerException at getValue, because the enum is read before
     * anything is stored.
     */
    public void setStatus(OrderDrivingLicenseStatus status) {
        this.status = status.getValue();
    }
}
