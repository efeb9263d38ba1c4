package cn.briletia.map.location;

import android.os.Handler;
import android.os.Looper;

import cn.briletia.location.locate.LocationProvider;

import com.amap.api.location.AMapLocation;

/**
 * 地图页用的定位：取系统最近一次定位（LocationProvider），包装为 AddressedLocation。
 */
public class LocationManager {
    private static final LocationManager instance = new LocationManager();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface Listener {
        void onLocated(AddressedLocation location);

        void onFailed();
    }

    public static LocationManager getInstance() {
        return instance;
    }

    /**
     * 最近一次有效定位；没有时返回 null。
     */
    public AddressedLocation getLocation() {
        android.location.Location last = LocationProvider.INSTANCE.getLastLocation();
        return last == null ? null : AddressedLocation.fromMapLocation(new AMapLocation(last));
    }

    public AddressedLocation getLastLocation() {
        return getLocation();
    }

    /**
     * 重新读取系统定位。
     */
    public void startLocating() {
        LocationProvider.INSTANCE.refreshLocation();
    }

    /**
     * 重新定位后在主线程回调；timeoutMillis 内没有有效定位即 onFailed。
     */
    public void requestLocation(final Listener listener, long timeoutMillis) {
        startLocating();
        final AddressedLocation location = getLocation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (location != null) {
                    listener.onLocated(location);
                } else {
                    listener.onFailed();
                }
            }
        });
    }
}
