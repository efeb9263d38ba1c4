package cn.briletia.martin.service.onroad.location;

import android.content.Context;

import cn.briletia.location.locate.LocationProvider;

/**
 * “在路上”开关前后的定位：开始时从系统取一次最近的定位，更新 LocationProvider 的当前位置和城市。
 */
public class LocationCollector {
    private static LocationCollector instance;

    private final Context appContext;

    private LocationCollector(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized LocationCollector getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCollector(context);
        }
        return instance;
    }

    public void start() {
        LocationProvider.INSTANCE.init(appContext);
    }
}
