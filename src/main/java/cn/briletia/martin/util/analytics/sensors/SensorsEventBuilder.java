/*
 * Builds and sends one Sensors Analytics event. create checks the name, setMode and addProperty
 * collect settings on the builder, and send picks a SensorsDataAPI call by mode. Properties are
 * keyed by enum constant name and turned into a JSONObject only at send time. TIME_START ignores
 * all properties and calls trackTimerBegin; NORMAL calls track and TIME_END calls trackTimerEnd
 * with the JSON.
 */
package cn.briletia.martin.util.analytics.sensors;

import androidx.collection.ArrayMap;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.util.LogUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorsEventBuilder {
    private String eventName;
    private EventMode mode = EventMode.NORMAL;
    private ArrayMap<String, Object> properties;

    private SensorsEventBuilder(String eventName) {
        this.eventName = eventName;
        // The name is stored before the check, but an empty name throws, so no builder with an
        // empty name is returned.
        if (StringUtils.isEmpty(eventName))
            throw new IllegalArgumentException("EventName can not be empty");
        properties = new ArrayMap<>();
    }

    public static SensorsEventBuilder create(String eventName) {
        return new SensorsEventBuilder(eventName);
    }

    public SensorsEventBuilder setMode(EventMode mode) {
        this.mode = mode;
        return this;
    }

    public SensorsEventBuilder addProperty(Enum key, Boolean value) {
        // Keys use only the constant's name, so Common.clickButton and OldDriver.clickButton both
        // write "clickButton", and a repeated key replaces the earlier value.
        this.properties.put(key.name(), value);
        return this;
    }

    public SensorsEventBuilder addProperty(Enum key, Number value) {
        this.properties.put(key.name(), value);
        return this;
    }

    /**
     * All overloads store the value unchanged; which one runs is fixed at compile time by the
     * argument's static type.
     */
    public SensorsEventBuilder addProperty(Enum key, Object value) {
        this.properties.put(key.name(), value);
        return this;
    }

    public SensorsEventBuilder addProperty(Enum key, String value) {
        this.properties.put(key.name(), value);
        return this;
    }

    public SensorsEventBuilder addProperty(Enum key, JSONArray value) {
        this.properties.put(key.name(), value);
        return this;
    }

    public void send() {
        if (mode == EventMode.TIME_START) {
            SensorsDataAPI.sharedInstance(AppContext.getContext()).trackTimerBegin(eventName);
        } else {
            JSONObject properties_json = new JSONObject();
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                try {
                    properties_json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    LogUtils.log("SensorEvent build failed, JSONException ,EventName = " + eventName + "\n" + e.getMessage());
                }
            }
            // A null mode reaches this point, builds and logs the JSON, but tracks nothing.
            if (mode == EventMode.NORMAL) {
                SensorsDataAPI.sharedInstance(AppContext.getContext()).track(eventName, properties_json);
            } else if (mode == EventMode.TIME_END) {
                SensorsDataAPI.sharedInstance(AppContext.getContext()).trackTimerEnd(eventName, properties_json);
            }
            LogUtils.logWithTag("SensorsEvent", eventName + ":\n" + properties_json.toString());
        }
    }

    public enum EventMode {
        NORMAL,
        TIME_START,
        TIME_END

    }
}
