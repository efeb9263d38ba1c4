/*
 * Serializes and parses JSON through one lazily created Gson shared by every method.
 */
package cn.briletia.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils2 {
    private static Gson gson;

    public static <T> T fromJson(String json, Class<T> classOfT) throws com.google.gson.JsonSyntaxException {
        initGson();
        return gson.fromJson(json, classOfT);
    }

    /**
     * Takes a full Type, so generic targets such as parameterized lists keep their element type.
     */
    public static <T> T fromJsonType(String json, Type typeOfT) throws com.google.gson.JsonSyntaxException {
        initGson();
        return gson.fromJson(json, typeOfT);
    }

    private static void initGson() {
        if (gson == null) {
            // Rechecks under the class lock so concurrent first calls create one Gson.
            synchronized (JsonUtils2.class) {
                if (gson == null)
                    gson = new Gson();
            }
        }
    }

    public static String toJson(Object src) {
        initGson();
        return gson.toJson(src);
    }
}
