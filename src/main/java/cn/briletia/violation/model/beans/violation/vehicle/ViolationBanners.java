/*
 * Serializable wrapper around one list of ServiceWithDsp banner entries, with equality based on
 * that list alone.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import cn.briletia.martin.model.beans.main.service.ServiceWithDsp;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class ViolationBanners implements Serializable{
    private static final long serialVersionUID = 3639756798377129273L;

    private List<ServiceWithDsp> vio_banners;

    public List<ServiceWithDsp> getVio_banners() {
        return vio_banners;
    }

    public void setVio_banners(List<ServiceWithDsp> vio_banners) {
        this.vio_banners = vio_banners;
    }


    /**
     * Objects.equals handles a null list on either side. Two non-null lists match element by
     * element through ServiceWithDsp.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ViolationBanners that = (ViolationBanners) o;
        return Objects.equals(vio_banners, that.vio_banners);
    }

    /**
     * Objects.hash of the single field gives 31 for a null list and 31 plus the list's hash
     * otherwise.
     */
    @Override
    public int hashCode() {
        return Objects.hash(vio_banners);
    }
}
