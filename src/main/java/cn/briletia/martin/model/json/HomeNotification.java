/*
 * Holds home-screen notification data as a JSON bean: an optional bottom ad, a current
 * temperature, message and weather lists, a tail-limit value and a wallet update time. The nested
 * WeatherList is the Weather-typed list used for the weathers field. Getters and setters pass
 * references through unchanged.
 */
package cn.briletia.martin.model.json;

import cn.briletia.common.json.JSONArrayBean;
import cn.briletia.common.json.JSONBean;
import cn.briletia.common.json.OptionalField;

import java.util.ArrayList;

public class HomeNotification implements JSONBean {
	private static final long serialVersionUID = -6407648955027348710L;
	/**
	 * A raw ArrayList that reports Weather as its element class, following the same pattern as the
	 * package's other list beans.
	 */
	public static class WeatherList extends ArrayList implements
            JSONArrayBean {
		private static final long serialVersionUID = 1046824103179561151L;

        @Override
        public Class getGenericClass() {
            return Weather.class;
        }

		@Override
		public boolean add(JSONBean object) {
			// Throws ClassCastException for any bean that is not a Weather.
			return super.add((Weather) object);
		}
    }

    @OptionalField
    private BottomAd bottom_ad;

    private int current_temperature;

    private MessageList new_messages;

    private TailLimitNum tail_limit_num;

    private int wallet_update_time;

    private WeatherList weathers;

    /**
     * Compares bottom_ad, current_temperature, new_messages, tail_limit_num and weathers, with
     * null-safe checks on the object fields, and requires an exact class match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        HomeNotification other = (HomeNotification) obj;
        if (bottom_ad == null) {
            if (other.bottom_ad != null)
                return false;
        } else if (!bottom_ad.equals(other.bottom_ad))
            return false;
        if (current_temperature != other.current_temperature)
            return false;
        if (new_messages == null) {
            if (other.new_messages != null)
                return false;
        } else if (!new_messages.equals(other.new_messages))
            return false;
        if (tail_limit_num == null) {
            if (other.tail_limit_num != null)
                return false;
        } else if (!tail_limit_num.equals(other.tail_limit_num))
            return false;
        if (weathers == null) {
            if (other.weathers != null)
                return false;
        } else if (!weathers.equals(other.weathers))
            return false;
        return true;
    }

    public BottomAd getBottom_ad() {
        return bottom_ad;
    }

    public int getCurrent_temperature() {
        return current_temperature;
    }

    public MessageList getNew_messages() {
        return new_messages;
    }

    public TailLimitNum getTail_limit_num() {
        return tail_limit_num;
    }

    public int getWallet_update_time() {
        return wallet_update_time;
    }

    public WeatherList getWeathers() {
        return weathers;
    }

    public void setBottom_ad(BottomAd bottom_ad) {
        this.bottom_ad = bottom_ad;
    }

    public void setCurrent_temperature(int current_temperature) {
        this.current_temperature = current_temperature;
    }

    public void setNew_messages(MessageList new_messages) {
        this.new_messages = new_messages;
    }

    public void setTail_limit_num(TailLimitNum tail_limit_num) {
        this.tail_limit_num = tail_limit_num;
    }

    public void setWallet_update_time(int wallet_update_time) {
        this.wallet_update_time = wallet_update_time;
    }

    public void setWeathers(WeatherList weathers) {
        this.weathers = weathers;
    }
}
