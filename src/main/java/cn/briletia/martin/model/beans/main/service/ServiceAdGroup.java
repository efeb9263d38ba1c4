/*
 * Groups ServiceAd items under a group id and a position, and reports itself to TypedItem
 * consumers with type code 1. Equality and hashing use all three fields, and the list is compared
 * element by element through ServiceAd.equals.
 */
package cn.briletia.martin.model.beans.main.service;

import java.io.Serializable;
import java.util.List;

public class ServiceAdGroup implements TypedItem, Serializable {
    private static final long serialVersionUID = 1541567609856295735L;

    private int service_ad_group_id;
    private int position;
    private List<ServiceAd> service_ads;

    public int getService_ad_group_id() {
        return service_ad_group_id;
    }

    public void setService_ad_group_id(int service_ad_group_id) {
        this.service_ad_group_id = service_ad_group_id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<ServiceAd> getService_ads() {
        return service_ads;
    }

    public void setService_ads(List<ServiceAd> service_ads) {
        this.service_ads = service_ads;
    }

    @Override
    public int getType() {
        // This value is constant for every instance and depends on no field.
        return 1;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ServiceAdGroup that = (ServiceAdGroup) o;

        if (service_ad_group_id != that.service_ad_group_id) return false;
        if (position != that.position) return false;
        // List.equals is order-sensitive, so the same ads in another order make two groups
        // unequal.
        return service_ads != null ? service_ads.equals(that.service_ads) : that.service_ads == null;

    }

    @Override
    public int hashCode() {
        int result = service_ad_group_id;
        result = 31 * result + position;
        result = 31 * result + (service_ads != null ? service_ads.hashCode() : 0);
        return result;
    }
}
