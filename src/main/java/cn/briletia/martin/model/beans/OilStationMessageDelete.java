/*
 * Wraps a single deleted flag; equals compares only that flag and hashCode maps it to 1 or 0, so
 * any two instances with the same flag are equal.
 */
package cn.briletia.martin.model.beans;

import java.io.Serializable;

public class OilStationMessageDelete implements Serializable {
    private static final long serialVersionUID = -3566145944645711481L;

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Declared after its accessors; defaults to false until set.
     */
    private boolean deleted;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OilStationMessageDelete that = (OilStationMessageDelete) o;

        return deleted == that.deleted;

    }

    @Override
    public int hashCode() {
        return deleted ? 1 : 0;
    }
}
