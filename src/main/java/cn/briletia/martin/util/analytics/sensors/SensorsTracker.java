/*
 * Builds one analytics event from enum-keyed properties and writes a readable form of it to the
 * debug log. Each put method stores the raw value in one map and a display string in another, both
 * keyed by the enum constant's name. send builds JSON from the raw map, then logEvent logs the
 * display map under the event name.
 */
package cn.briletia.martin.util.analytics.sensors;

import androidx.collection.ArrayMap;

import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 埋点事件构建器：收集事件属性，并以可读形式输出到日志。
 */

public class SensorsTracker {
    private String eventName;
    private ArrayMap<String, Object> values;
    /**
     * Display forms of the same keys, used only for logging.
     */
    private ArrayMap<String, Object> stringValues;

    /**
     * Reached only through create; a blank name throws IllegalArgumentException.
     */
    private SensorsTracker(String eventName) {
        this.eventName = eventName;
        if (StringUtils.isBlank(eventName)) {
            throw new IllegalArgumentException("EventName can not be empty");
        }
        this.values = new ArrayMap<>();
        this.stringValues = new ArrayMap<>();
    }

    public static SensorsTracker create(String eventName) {
        return new SensorsTracker(eventName);
    }

    private void logEvent() {
        JSONObject object = new JSONObject();
        // A failing put is logged and skipped, so the remaining keys still appear.
        for (Map.Entry<String, Object> entry : this.stringValues.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Logger.debug("SensorEvent build failed, JSONException ,EventName = " + this.eventName + "\n" + e.getMessage());
            }
        }
        Logger.debugWithTag("GrowingEvent", eventName + ":\n" + object.toString());
    }


    public SensorsTracker putBoolean(Enum key, Boolean value) {
        // Keys use only the constant's name, so a repeated name overwrites the earlier entry.
        this.values.put(key.name(), value);
        // The Boolean is unboxed here, so null throws NullPointerException; true shows as "1".
        this.stringValues.put(key.name(), value ? "1" : "0");
        return this;
    }


    public SensorsTracker putNumber(Enum key, Number value) {
        this.values.put(key.name(), value);
        this.stringValues.put(key.name(), value.toString());
        return this;
    }


    public SensorsTracker putString(Enum key, String value) {
        this.values.put(key.name(), value);
        // A null or blank value is logged as a placeholder, while the raw map keeps the original.
        this.stringValues.put(key.name(), StringUtils.isBlank(value) ? "空" : value);
        return this;
    }


    public SensorsTracker putArray(Enum key, JSONArray value) {
        this.values.put(key.name(), value);
        this.stringValues.put(key.name(), "暂不支持");
        return this;
    }


    /**
     * 构建属性 JSON 后仅输出调试日志，不做实际上报。
     */
    public void send() {
        JSONObject object = new JSONObject();
        for (Map.Entry<String, Object> entry : this.values.entrySet()) {
            try {
                object.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                Logger.debug("SensorEvent build failed, JSONException ,EventName = " + this.eventName + "\n" + e.getMessage());
            }
        }
        // The log shows display strings, not the raw values.
        logEvent();
    }
}
