/*
 * Holds home-screen values as a JSON bean: an alert list, four integer update times, an integer
 * color array, a service list and a distance. equals and hashCode cover the same eight instance
 * fields under matching rules, so objects that compare equal also hash alike. Getters and setters
 * pass references straight through without copying, so a list or array handed in stays shared with
 * the caller.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONBean;
import cn.briletia.common.json.OptionalField;

import java.util.Arrays;

public class HomeInfo implements JSONBean {
	private static final long serialVersionUID = -1299764911161232561L;
	@OptionalField
    private AlertMsgList alert_msgs;

    private int cp_update_time;

    private int frequent_cp_update_time;

    private int hot_ipa_update_time;

    @OptionalField
    private int[] hot_service_colors;

    private int life_banner_update_time;

    private LifeLatestInfo.ServiceList services;

    private double today_distance;

    /**
     * getClass comparison requires an exact class match, so a subclass instance never equals a
     * plain HomeInfo even with identical fields.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HomeInfo other = (HomeInfo) obj;
        if (alert_msgs == null) {
            if (other.alert_msgs != null)
                return false;
        } else if (!alert_msgs.equals(other.alert_msgs))
            return false;
        if (cp_update_time != other.cp_update_time)
            return false;
        if (frequent_cp_update_time != other.frequent_cp_update_time)
            return false;
        if (hot_ipa_update_time != other.hot_ipa_update_time)
            return false;
        // Arrays.equals compares element by element and treats two null arrays as equal; calling
        // equals on an int[] would compare only references.
        if (!Arrays.equals(hot_service_colors, other.hot_service_colors))
            return false;
        if (life_banner_update_time != other.life_banner_update_time)
            return false;
        if (services == null) {
            if (other.services != null)
                return false;
        } else if (!services.equals(other.services))
            return false;
        // Comparing bit patterns makes NaN equal to NaN and keeps 0.0 and -0.0 apart, which agrees
        // with hashCode hashing the same bits.
        if (Double.doubleToLongBits(today_distance) != Double
                .doubleToLongBits(other.today_distance))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Each field is folded in with the multiplier 31, in the same order that equals checks
        // them.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((alert_msgs == null) ? 0 : alert_msgs.hashCode());
        result = prime * result + cp_update_time;
        result = prime * result + frequent_cp_update_time;
        result = prime * result + hot_ipa_update_time;
        result = prime * result + Arrays.hashCode(hot_service_colors);
        result = prime * result + life_banner_update_time;
        result = prime * result + ((services == null) ? 0 : services.hashCode());
        // Folds the 64-bit pattern into 32 bits by XORing its high and low halves; for example,
        // bits 0x00000001_00000002 give 1 ^ 2 = 3.
        long temp = Double.doubleToLongBits(today_distance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    public AlertMsgList getAlert_msgs() {
        return alert_msgs;
    }

    public int getCp_update_time() {
        return cp_update_time;
    }

    public int getFrequent_cp_update_time() {
        return frequent_cp_update_time;
    }

    public int getHot_ipa_update_time() {
        return hot_ipa_update_time;
    }

    /**
     * Returns the held array itself, so a caller that writes into it changes this object's equals
     * and hashCode results.
     */
    public int[] getHot_service_colors() {
        return hot_service_colors;
    }

    public int getLife_banner_update_time() {
        return life_banner_update_time;
    }

    public LifeLatestInfo.ServiceList getServices() {
        return services;
    }

    public double getToday_distance() {
        return today_distance;
    }

    public void setAlert_msgs(AlertMsgList alert_msgs) {
        this.alert_msgs = alert_msgs;
    }

    public void setCp_update_time(int cp_update_time) {
        this.cp_update_time = cp_update_time;
    }

    public void setFrequent_cp_update_time(int frequent_cp_update_time) {
        this.frequent_cp_update_time = frequent_cp_update_time;
    }

    public void setHot_ipa_update_time(int hot_ipa_update_time) {
        this.hot_ipa_update_time = hot_ipa_update_time;
    }

    /**
     * Stores the array by reference; later changes the caller makes to it show through this
     * object.
     */
    public void setHot_service_colors(int[] hot_service_colors) {
        this.hot_service_colors = hot_service_colors;
    }

    public void setLife_banner_update_time(int life_banner_update_time) {
        this.life_banner_update_time = life_banner_update_time;
    }

    public void setServices(LifeLatestInfo.ServiceList services) {
        this.services = services;
    }

    public void setToday_distance(double today_distance) {
        this.today_distance = today_distance;
    }
}
