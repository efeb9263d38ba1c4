/*
 * Carries one weather reading with temperatures, air quality, an image URL and a car-washing note,
 * and formats parts of it for display. It is Serializable with a fixed serialVersionUID, so
 * changing the fields can break reading of previously serialized instances. equals and hashCode
 * use the same eight fields and leave out air_quality and aqi, so two readings that differ only in
 * air quality compare equal.
 */
package cn.briletia.martin.model.beans.life;

import cn.briletia.common.util.StringUtils;

import java.io.Serializable;

public class Weather implements Serializable {

	private static final int TYPE_CURRENT = 1;
	private static final int TYPE_INTERVAL = 0;

	private static final long serialVersionUID = 4816574605636050671L;

	private String air_quality;
	private int aqi;
	private String car_washing_info;
	private int current_temperature;
	private int high_temperature;
	private String image_url;

	private int low_temperature;
	private int temperature_type;
	private int weather_time;
	private String weather_title;

	/**
	 * Returns an empty string when StringUtils.isBlank reports the note blank; otherwise appends a
	 * fixed Chinese suffix to the stored note.
	 */
	public String carWashingInfo() {
		if (StringUtils.isBlank(car_washing_info))
			return "";
		return car_washing_info + "清洗车辆";
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass rather than using instanceof means a subclass instance never equals a
		// plain Weather, even with identical fields.
		if (getClass() != obj.getClass())
			return false;
		Weather other = (Weather)obj;
		if (car_washing_info == null) {
			if (other.car_washing_info != null)
				return false;
		} else if (!car_washing_info.equals(other.car_washing_info))
			return false;
		if (image_url == null) {
			if (other.image_url != null)
				return false;
		} else if (!image_url.equals(other.image_url))
			return false;

		if (high_temperature != other.high_temperature)
			return false;
		if (low_temperature != other.low_temperature)
			return false;
		if (weather_time != other.weather_time)
			return false;
		if (temperature_type != other.temperature_type)
			return false;
		if (current_temperature != other.current_temperature)
			return false;
		// Null-safe comparison: two null titles match, but null and an empty title do not, even
		// though getWeather_title returns an empty string for null.
		if (weather_title == null) {
			if (other.weather_title != null)
				return false;
		} else if (!weather_title.equals(other.weather_title))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each field folds in as result * 31 + value, with int overflow wrapping silently; keep
		// this field set identical to the one in equals, or equal objects could hash differently.
		result = prime * result + ((car_washing_info == null) ? 0 : car_washing_info.hashCode());
		result = prime * result + ((image_url == null) ? 0 : image_url.hashCode());
		result = prime * result + high_temperature;
		result = prime * result + low_temperature;
		result = prime * result + weather_time;
		result = prime * result + temperature_type;
		result = prime * result + current_temperature;
		result = prime * result + ((weather_title == null) ? 0 : weather_title.hashCode());
		return result;
	}

	public String getAir_quality() {
		return air_quality;
	}

	public int getAqi() {
		return aqi;
	}

	public String getCar_washing_info() {
		return car_washing_info;
	}

	public int getCurrent_temperature() {
		return current_temperature;
	}

	public int getHigh_temperature() {
		return high_temperature;
	}

	public String getImage_url() {
		return image_url;
	}

	public int getLow_temperature() {
		return low_temperature;
	}

	public int getTemperature_type() {
		return temperature_type;
	}

	public int getWeather_time() {
		return weather_time;
	}

	public String getWeather_title() {
		// Never returns null, unlike getCar_washing_info and getImage_url, which return the raw
		// field.
		return weather_title == null ? "" : weather_title;
	}

	public void setAir_quality(String air_quality) {
		this.air_quality = air_quality;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	public void setCar_washing_info(String car_washing_info) {
		this.car_washing_info = car_washing_info;
	}

	public void setCurrent_temperature(int current_temperature) {
		this.current_temperature = current_temperature;
	}

	public void setHigh_temperature(int high_temperature) {
		this.high_temperature = high_temperature;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public void setLow_temperature(int low_temperature) {
		this.low_temperature = low_temperature;
	}

	public void setTemperature_type(int temperature_type) {
		this.temperature_type = temperature_type;
	}

	public void setWeather_time(int weather_time) {
		this.weather_time = weather_time;
	}

	public void setWeather_title(String weather_title) {
		this.weather_title = weather_title;
	}

	/**
	 * Formats low first, then high, each followed by a degree sign: low 3 and high 12 give
	 * "3°/12°". current_temperature is not part of this text.
	 */
	public CharSequence temperature() {
		return low_temperature + "°" + "/" + high_temperature + "°";
	}

}
