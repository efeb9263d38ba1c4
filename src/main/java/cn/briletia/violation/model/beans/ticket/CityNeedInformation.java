/*
 * Serializable value bean holding three boolean flags, one each for the licence plate, engine and
 * body number, with equality and hashing over all three.
 */
package cn.briletia.violation.model.beans.ticket;

import java.io.Serializable;

public class CityNeedInformation implements Serializable{
    private static final long serialVersionUID = -7829108813062298180L;
    private boolean license_plate_num;
    private boolean engine_num;
    private boolean body_num;

    /**
     * Equal only when all three flags match; the getClass check means a subclass instance never
     * equals a base instance, even with the same flags.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityNeedInformation that = (CityNeedInformation) o;

        if (license_plate_num != that.license_plate_num) return false;
        if (engine_num != that.engine_num) return false;
        if (body_num != that.body_num) return false;

        return true;
    }

    /**
     * Treats the flags as base-31 digits in declaration order: all true gives (1*31+1)*31+1 = 993
     * and all false gives 0, so each of the eight flag combinations hashes differently.
     */
    @Override
    public int hashCode() {
        int result = (license_plate_num ? 1 : 0);
        result = 31 * result + (engine_num ? 1 : 0);
        result = 31 * result + (body_num ? 1 : 0);
        return result;
    }

    public boolean isBody_num() {
        return body_num;
    }

    public boolean isEngine_num() {
        return engine_num;
    }

    public boolean isLicense_plate_num() {
        return license_plate_num;
    }

    public void setBody_num(boolean body_num) {
        this.body_num = body_num;
    }

    public void setEngine_num(boolean engine_num) {
        this.engine_num = engine_num;
    }

    public void setLicense_plate_num(boolean license_plate_num) {
        this.license_plate_num = license_plate_num;
    }
}
