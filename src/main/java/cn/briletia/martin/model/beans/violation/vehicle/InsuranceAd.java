/*
 * Pairs an integer id with a URL string and gives the pair value equality.
 */
package cn.briletia.martin.model.beans.violation.vehicle;

import java.io.Serializable;

public class InsuranceAd implements Serializable {
    private static final long serialVersionUID = -5223363100022600233L;

    private int insurance_ad_id;
    private String url;

    public int getInsurance_ad_id() {
        return insurance_ad_id;
    }

    public void setInsurance_ad_id(int insurance_ad_id) {
        this.insurance_ad_id = insurance_ad_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        InsuranceAd that = (InsuranceAd) o;

        if (insurance_ad_id != that.insurance_ad_id) {
            return false;
        }
        // A null url equals only another null url, so both ads need the same id and the same url
        // to match.
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = insurance_ad_id;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }
}
