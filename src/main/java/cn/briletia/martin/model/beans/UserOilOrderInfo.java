/*
 * Holds an oil name and a licence plate number, and treats two instances as equal when both fields
 * match.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class UserOilOrderInfo implements Serializable {

    private static final long serialVersionUID = -7221011749870230836L;

    private String oil_name;
    private String license_plate_num;

    public String getLicense_plate_num() {
        return license_plate_num;
    }

    public void setLicense_plate_num(String license_plate_num) {
        this.license_plate_num = license_plate_num;
    }

    public String getOil_name() {
        return oil_name;
    }

    public void setOil_name(String oil_name) {
        this.oil_name = oil_name;
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // Requires the exact same class, so an instance of a subclass is never equal to this one.
        if (o == null || getClass() != o.getClass()) return false;

        UserOilOrderInfo that = (UserOilOrderInfo) o;

        // Null-safe: two null plates count as equal, a null and a non-null plate do not.
        if (license_plate_num != null ? !license_plate_num.equals(that.license_plate_num) : that.license_plate_num != null)
            return false;
        return oil_name != null ? oil_name.equals(that.oil_name) : that.oil_name == null;

    }

    @Override
    public int hashCode() {
        // Built from the same two fields equals compares, so equal objects share a hash; with both
        // fields null the result is 0.
        int result = license_plate_num != null ? license_plate_num.hashCode() : 0;
        result = 31 * result + (oil_name != null ? oil_name.hashCode() : 0);
        return result;
    }
}
