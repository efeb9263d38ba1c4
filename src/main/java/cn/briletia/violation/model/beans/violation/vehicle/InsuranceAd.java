/*
 * Serializable pairing of an insurance ad id with a url, compared and hashed by both fields.
 */
package cn.briletia.violation.model.beans.violation.vehicle;

import java.io.Serializable;

public class InsuranceAd implements Serializable {
    private static final long serialVersionUID = -5223363100022600233L;

    private int insurance_ad_id;
    private String url;

    /**
     * Matches only objects of exactly this class with an equal id and url, where a null url equals
     * only another null url.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InsuranceAd that = (InsuranceAd) o;

        if (insurance_ad_id != that.insurance_ad_id) return false;
        return url != null ? url.equals(that.url) : that.url == null;

    }

    public int getInsurance_ad_id() {
        return insurance_ad_id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Starts from the id and adds the url hash after multiplying by 31, so id 7 with a null url
     * gives 217.
     */
    @Override
    public int hashCode() {
        int result = insurance_ad_id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    public void setInsurance_ad_id(int insurance_ad_id) {
        this.insurance_ad_id = insurance_ad_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
