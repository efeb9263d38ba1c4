/*
 * Serializable bean for a price-query result: the user, a dealer list, a recommendation, car
 * header info, a news-type list, a service provider string and a check flag. Fields are set and
 * read through plain accessors, and equals and hashCode treat five of them as the object's value.
 */
package cn.briletia.newcar.model;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class QueryPriceModel implements Serializable {
    private static final long serialVersionUID = 1726051143214789881L;

    /**
     * Compares user, dealers, recom, carInfo and service_provider, so two results differing only
     * in nws_type or check_status are equal. Nested objects compare through their own equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueryPriceModel that = (QueryPriceModel) o;
        return Objects.equals(user, that.user) &&
                Objects.equals(dealers, that.dealers) &&
                Objects.equals(recom, that.recom) &&
                Objects.equals(carInfo, that.carInfo) &&
                Objects.equals(service_provider, that.service_provider);
    }

    public QueryPriceHeaderModel getCarInfo() {
        return carInfo;
    }

    public List<Dealer> getDealers() {
        return dealers;
    }

    public List<QueryPriceNewsType> getNws_type() {
        return nws_type;
    }

    public Recommend getRecom() {
        return recom;
    }

    public String getService_provider() {
        return service_provider;
    }

    public QueryPriceUser getUser() {
        return user;
    }

    /**
     * Hashes the same five fields as equals, so equal instances get equal hash codes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(user, dealers, recom, carInfo, service_provider);
    }

    public boolean isCheck_status() {
        return check_status;
    }

    public void setCarInfo(QueryPriceHeaderModel carInfo) {
        this.carInfo = carInfo;
    }

    public void setCheck_status(boolean check_status) {
        this.check_status = check_status;
    }

    public void setDealers(List<Dealer> dealers) {
        this.dealers = dealers;
    }

    public void setNws_type(List<QueryPriceNewsType> nws_type) {
        this.nws_type = nws_type;
    }

    public void setRecom(Recommend recom) {
        this.recom = recom;
    }

    public void setService_provider(String service_provider) {
        this.service_provider = service_provider;
    }

    public void setUser(QueryPriceUser user) {
        this.user = user;
    }

    private QueryPriceUser user;
    private List<Dealer> dealers;
    private Recommend recom;
    private QueryPriceHeaderModel carInfo;
    private List<QueryPriceNewsType> nws_type;
    private String service_provider;
    /**
     * Defaults to false; setCheck_status is the only writer in this class.
     */
    private boolean check_status;

    public QueryPriceModel() {

    }

}
