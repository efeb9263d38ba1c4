/*
 * Carries the icon URL and summary text for the card-linking guide shown before a fuel order is
 * placed, with value equality over both strings.
 */
package cn.briletia.oil.model;

import java.io.Serializable;

/**
 * 预下单时，查询当前下单加油站的挂卡美团券引导
 */
public class PreOilOrderInfoResponse implements Serializable{
    
    /** serialVersionUID */
    private static final long serialVersionUID = -4256168389125152551L;
    
    private String oil_order_event_icon_url; // 加油预下单的挂卡引导条左侧图片地址
    private String oil_order_event_summary; // 加油预下单的挂卡引导条描述文字
    
    public String getOil_order_event_icon_url() {
        return oil_order_event_icon_url;
    }
    public void setOil_order_event_icon_url(String oil_order_event_icon_url) {
        this.oil_order_event_icon_url = oil_order_event_icon_url;
    }
    public String getOil_order_event_summary() {
        return oil_order_event_summary;
    }
    public void setOil_order_event_summary(String oil_order_event_summary) {
        this.oil_order_event_summary = oil_order_event_summary;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PreOilOrderInfoResponse that = (PreOilOrderInfoResponse) o;

        // Checks the summary before the icon URL; this is the reverse of the declaration order but
        // does not change the result.
        if (oil_order_event_summary != null ? !oil_order_event_summary.equals(that.oil_order_event_summary) : that.oil_order_event_summary != null)
            return false;
        return !(oil_order_event_icon_url != null ? !oil_order_event_icon_url.equals(that.oil_order_event_icon_url) : that.oil_order_event_icon_url != null);

    }

    @Override
    public int hashCode() {
        // Folds in the summary first and the icon second, the same pair that equals compares.
        // Example: summary hash s and icon hash i give 31 * s + i, and both null give 0.
        int result = oil_order_event_summary != null ? oil_order_event_summary.hashCode() : 0;
        result = 31 * result + (oil_order_event_icon_url != null ? oil_order_event_icon_url.hashCode() : 0);
        return result;
    }
}
