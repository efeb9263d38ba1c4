/*
 * Holds one record for a user as a mutable bean: string identifiers, int flags and counts, three
 * long values plus a receive value, a status code with message, a row number and a remark. Every
 * field takes part in equals and hashCode, so records that differ only in remark, msg or row_id
 * are unequal.
 */
package cn.briletia.martin.model.beans.violation.driverLicensePoint;

import java.io.Serializable;

public class DriverLicense implements Serializable {
    /**
     * Default serialization writes all thirteen instance fields; this constant must stay the same
     * for existing serialized records to load.
     */
    private static final long serialVersionUID = -59250397560261269L;
    private int user_id;
    private String driver_license_id;
    private String document_num;
    /**
     * The long fields carry no unit or range checks here and default to 0 until set.
     */
    private long receive_time;
    private int allow_push;
    private int points;
    private long next_clean_time;
    private long last_clean_time;
    private long last_success_time;
    private int status;
    private String msg;
    private int row_id;

    /**
     * The remark accessors come before the field's declaration, which Java allows because instance
     * methods can refer to fields declared anywhere in the class.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 备注信息
     */
    private String remark;

    public int getRow_id() {
        return row_id;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getDriver_license_id() {
        return driver_license_id;
    }

    public void setDriver_license_id(String driver_license_id) {
        this.driver_license_id = driver_license_id;
    }

    public String getDocument_num() {
        return document_num;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public long getReceive_time() {
        return receive_time;
    }

    public void setReceive_time(long receive_time) {
        this.receive_time = receive_time;
    }

    public int getAllow_push() {
        return allow_push;
    }

    public void setAllow_push(int allow_push) {
        this.allow_push = allow_push;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public long getNext_clean_time() {
        return next_clean_time;
    }

    public void setNext_clean_time(long next_clean_time) {
        this.next_clean_time = next_clean_time;
    }

    public long getLast_clean_time() {
        return last_clean_time;
    }

    public void setLast_clean_time(long last_clean_time) {
        this.last_clean_time = last_clean_time;
    }

    public long getLast_success_time() {
        return last_success_time;
    }

    public void setLast_success_time(long last_success_time) {
        this.last_success_time = last_success_time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DriverLicense license = (DriverLicense) o;

        // The int and long fields are compared with != first, then the four strings null-safely,
        // so cheap mismatches return early.
        if (user_id != license.user_id) return false;
        if (receive_time != license.receive_time) return false;
        if (allow_push != license.allow_push) return false;
        if (points != license.points) return false;
        if (next_clean_time != license.next_clean_time) return false;
        if (last_clean_time != license.last_clean_time) return false;
        if (last_success_time != license.last_success_time) return false;
        if (status != license.status) return false;
        if (row_id != license.row_id) return false;
        if (driver_license_id != null ? !driver_license_id.equals(license.driver_license_id) : license.driver_license_id != null)
            return false;
        if (document_num != null ? !document_num.equals(license.document_num) : license.document_num != null)
            return false;
        if (msg != null ? !msg.equals(license.msg) : license.msg != null) return false;
        // remark is compared last; a null remark equals only another null remark.
        return !(remark != null ? !remark.equals(license.remark) : license.remark != null);

    }

    @Override
    public int hashCode() {
        // Fields are combined in declaration order, with row_id and remark at the end. The
        // 31-multiplier sum may overflow and wrap, which is harmless for a hash.
        int result = user_id;
        result = 31 * result + (driver_license_id != null ? driver_license_id.hashCode() : 0);
        result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
        // Each long is folded as the XOR of its high and low 32 bits. For 4294967297 (2^32 + 1)
        // both halves are 1, so the value adds 0, the same as an unset field.
        result = 31 * result + (int) (receive_time ^ (receive_time >>> 32));
        result = 31 * result + allow_push;
        result = 31 * result + points;
        result = 31 * result + (int) (next_clean_time ^ (next_clean_time >>> 32));
        result = 31 * result + (int) (last_clean_time ^ (last_clean_time >>> 32));
        result = 31 * result + (int) (last_success_time ^ (last_success_time >>> 32));
        result = 31 * result + status;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + row_id;
        // A new field must be added here and in equals together, or equal records could produce
        // different hashes.
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        return result;
    }
}
