/*
 * Serializable response carrying an order event summary and its icon URL, compared by content.
 * equals and hashCode both use these two fields null-safely, with two nulls counting as equal, so
 * they agree for every pair of instances.
 */
package cn.briletia.martin.model.beans.oil.pay;

import java.io.Serializable;

public class PreOilOrderInfoResponse implements Serializable {

    private static final long serialVersionUID = -4256168389125152551L;
    private String oil_order_event_summary;
    private String oil_order_event_icon_url;

    public String getOil_order_event_summary() {
        return oil_order_event_summary;
    }

    public void setOil_order_event_summary(String oil_order_event_summary) {
        this.oil_order_event_summary = oil_order_event_summary;
    }

    public String getOil_order_event_icon_url() {
        return oil_order_event_icon_url;
    }

    public void setOil_order_event_icon_url(String oil_order_event_icon_url) {
        this.oil_order_event_icon_url = oil_order_event_icon_url;
    }

    /**
     * Requires the exact same class, then compares the summary and then the icon URL.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        PreOilOrderInfoResponse that = (PreOilOrderInfoResponse) o;

        if (oil_order_event_summary != null ? !oil_order_event_summary.equals(that.oil_order_event_summary) : that.oil_order_event_summary != null)
            return false;
        return oil_order_event_icon_url != null ? oil_order_event_icon_url.equals(that.oil_order_event_icon_url) : that.oil_order_event_icon_url == null;

    }

    /**
     * The summary's hash (0 if null) times 31, plus the icon URL's hash. Both null gives 0, and
     * with only the icon URL set the result is just its hash.
     */
    @Override
    public int hashCode() {
        int result = oil_order_event_summary != null ? oil_order_event_summary.hashCode() : 0;
        result = 31 * result + (oil_order_event_icon_url != null ? oil_order_event_icon_url.hashCode() : 0);
        return result;
    }
}
