/*
 * Holds one driver licence record with its point total, clean-up timestamps and binding status, as
 * a serializable bean with a getter and setter per field. Value equality covers every instance
 * field: equals compares each one, strings null-safely, and hashCode folds the same thirteen
 * fields with the multiplier 31, so two equal records always hash alike. The bean keeps no
 * invariants of its own, and each setter stores its value as given.
 */
package cn.briletia.violation.model.beans.violation.driverLicensePoint;

import java.io.Serializable;

public class DriverLicense implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable while this value is unchanged;
     * altering it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = -59250397560261269L;
    private int user_id;
    private String driver_license_id;
    private String document_num;//档案编号
    private long receive_time;
    private int allow_push;
    private int points;//累积扣分
    private long next_clean_time;//预计下一次清分的时间
    private long last_clean_time;//最后一次清分的时间
    private long last_success_time;//最后一次请求成功的时间
    private int status;//绑定状态
    private String msg;
    private int row_id;
    private String remark;

    public int getAllow_push() {
        return allow_push;
    }

    public String getDocument_num() {
        return document_num;
    }

    public String getDriver_license_id() {
        return driver_license_id;
    }

    public long getLast_clean_time() {
        return last_clean_time;
    }

    public long getLast_success_time() {
        return last_success_time;
    }

    public String getMsg() {
        return msg;
    }

    public long getNext_clean_time() {
        return next_clean_time;
    }

    public int getPoints() {
        return points;
    }

    public long getReceive_time() {
        return receive_time;
    }

    public String getRemark() {
        return remark;
    }

    public int getRow_id() {
        return row_id;
    }

    public int getStatus() {
        return status;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAllow_push(int allow_push) {
        this.allow_push = allow_push;
    }

    public void setDocument_num(String document_num) {
        this.document_num = document_num;
    }

    public void setDriver_license_id(String driver_license_id) {
        this.driver_license_id = driver_license_id;
    }

    public void setLast_clean_time(long last_clean_time) {
        this.last_clean_time = last_clean_time;
    }

    public void setLast_success_time(long last_success_time) {
        this.last_success_time = last_success_time;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setNext_clean_time(long next_clean_time) {
        this.next_clean_time = next_clean_time;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public void setReceive_time(long receive_time) {
        this.receive_time = receive_time;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRow_id(int row_id) {
        this.row_id = row_id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public boolean equals(Object o) {
        // A same reference returns true at once; null or any other runtime class, a subclass
        // included, returns false because getClass is compared rather than using instanceof.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DriverLicense that = (DriverLicense) o;

        // Primitive fields are compared first as cheap exits; the string fields follow, where two
        // nulls count as equal and a null never equals a non-null value.
        if (user_id != that.user_id) return false;
        if (receive_time != that.receive_time) return false;
        if (allow_push != that.allow_push) return false;
        if (points != that.points) return false;
        if (next_clean_time != that.next_clean_time) return false;
        if (last_clean_time != that.last_clean_time) return false;
        if (last_success_time != that.last_success_time) return false;
        if (status != that.status) return false;
        if (row_id != that.row_id) return false;
        if (driver_license_id != null ? !driver_license_id.equals(that.driver_license_id) : that.driver_license_id != null)
            return false;
        if (document_num != null ? !document_num.equals(that.document_num) : that.document_num != null) return false;
        if (msg != null ? !msg.equals(that.msg) : that.msg != null) return false;
        return remark != null ? remark.equals(that.remark) : that.remark == null;

    }

    @Override
    public int hashCode() {
        // Seeds with user_id and multiplies by 31 before adding each next field, so field order
        // matters; a null string adds 0.
        int result = user_id;
        result = 31 * result + (driver_license_id != null ? driver_license_id.hashCode() : 0);
        result = 31 * result + (document_num != null ? document_num.hashCode() : 0);
        // Each long is folded by XOR of its high and low 32 bits before the int cast, e.g.
        // receive_time 4294967301 (2^32+5) gives 4294967301 ^ 1 = 4294967300, which narrows to 4.
        result = 31 * result + (int) (receive_time ^ (receive_time >>> 32));
        result = 31 * result + allow_push;
        result = 31 * result + points;
        result = 31 * result + (int) (next_clean_time ^ (next_clean_time >>> 32));
        result = 31 * result + (int) (last_clean_time ^ (last_clean_time >>> 32));
        result = 31 * result + (int) (last_success_time ^ (last_success_time >>> 32));
        result = 31 * result + status;
        result = 31 * result + (msg != null ? msg.hashCode() : 0);
        result = 31 * result + row_id;
        result = 31 * result + (remark != null ? remark.hashCode() : 0);
        // Intermediate products may overflow int and wrap silently, which keeps the result
        // deterministic for equal field values.
        return result;
    }
}
