/*
 * Keeps one weather record of strings and ints and defines value equality over it. equals and
 * hashCode use the same seven fields in the same order and leave extra_small_image_url out of
 * both. Two records that differ only there are therefore equal and hash alike, as the Object
 * contract requires.
 */
package cn.briletia.martin.model.json;

import java.io.Serializable;

/**
 * Weather snapshot.
 */
public class Weather implements Serializable {
    private static final long serialVersionUID = 4816574605636050671L;
    private String car_washing_info;
    private String extra_small_image_url;
    private int high_temperature;
    private String large_image_url;
    private int low_temperature;
    private String small_image_url;
    private int weather_time;
    private String weather_title;

    // extra_small_image_url is not part of the comparison
    @Override
    public boolean equals(Object o) {
        // Starts true so the identity case (this == o) falls straight through to the return. Each
        // failed check below either returns false at once or clears this flag, and both give the
        // same outcome.
        boolean result = true;
        if (this != o) {
            if (o == null) {
                result = false;
            } else if (getClass() != o.getClass()) {
                result = false;
            } else {
                // The cast cannot fail because the class check above has just matched.
                Weather weather = (Weather) o;
                // Null-aware string comparison: two nulls count as equal, but a null and a
                // non-null do not.
                if (this.car_washing_info == null) {
                    if (weather.car_washing_info != null) {
                        return false;
                    }
                } else if (!this.car_washing_info.equals(weather.car_washing_info)) {
                    return false;
                }
                // The remaining fields are compared only inside the else branches, so a mismatch
                // in an earlier int skips every later check.
                if (this.high_temperature != weather.high_temperature) {
                    result = false;
                } else {
                    if (this.large_image_url == null) {
                        if (weather.large_image_url != null) {
                            return false;
                        }
                    } else if (!this.large_image_url.equals(weather.large_image_url)) {
                        return false;
                    }
                    if (this.low_temperature != weather.low_temperature) {
                        result = false;
                    } else {
                        if (this.small_image_url == null) {
                            if (weather.small_image_url != null) {
                                return false;
                            }
                        } else if (!this.small_image_url.equals(weather.small_image_url)) {
                            return false;
                        }
                        if (this.weather_time != weather.weather_time) {
                            result = false;
                        } else if (this.weather_title == null) {
                            if (weather.weather_title != null) {
                                result = false;
                            }
                        } else if (!this.weather_title.equals(weather.weather_title)) {
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Combines the fields with the usual multiplier of 31, counts null strings as 0, and lets int
     * overflow wrap. With all strings null, high 30, low 20 and weather_time 5, the running value
     * goes 0, 30, 930, 28850, 894350, 27724855, 859470505. Any field added to equals must be added
     * here too.
     */
    @Override
    public int hashCode() {
        int result = car_washing_info != null ? car_washing_info.hashCode() : 0;
        result = 31 * result + high_temperature;
        result = 31 * result + (large_image_url != null ? large_image_url.hashCode() : 0);
        result = 31 * result + low_temperature;
        result = 31 * result + (small_image_url != null ? small_image_url.hashCode() : 0);
        result = 31 * result + weather_time;
        result = 31 * result + (weather_title != null ? weather_title.hashCode() : 0);
        return result;
    }

    public String getCar_washing_info() {
        return this.car_washing_info;
    }

    public String getExtra_small_image_url() {
        return this.extra_small_image_url;
    }

    public int getHigh_temperature() {
        return this.high_temperature;
    }

    public String getLarge_image_url() {
        return this.large_image_url;
    }

    public int getLow_temperature() {
        return this.low_temperature;
    }

    public String getSmall_image_url() {
        return this.small_image_url;
    }

    public int getWeather_time() {
        return this.weather_time;
    }

    public String getWeather_title() {
        return this.weather_title;
    }

    public void setCar_washing_info(String car_washing_info) {
        this.car_washing_info = car_washing_info;
    }

    public void setExtra_small_image_url(String extra_small_image_url) {
        this.extra_small_image_url = extra_small_image_url;
    }

    public void setHigh_temperature(int high_temperature) {
        this.high_temperature = high_temperature;
    }

    public void setLarge_image_url(String large_image_url) {
        this.large_image_url = large_image_url;
    }

    public void setLow_temperature(int low_temperature) {
        this.low_temperature = low_temperature;
    }

    public void setSmall_image_url(String small_image_url) {
        this.small_image_url = small_image_url;
    }

    public void setWeather_time(int weather_time) {
        this.weather_time = weather_time;
    }

    public void setWeather_title(String weather_title) {
        this.weather_title = weather_title;
    }
}
