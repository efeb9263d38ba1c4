package cn.briletia.martin.service.onroad.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * 把高德定位（AMapLocationClient）的结果转给系统的 LocationListener：gpsFirst 时用卫星优先的
 * 高精度模式，否则只用网络（省电模式）。每个 listener 一个定位客户端，stopUpdates 时销毁。
 */
public class AmapLocationRelay {
    private final Context appContext;
    private final boolean gpsFirst;
    private final Map<LocationListener, AMapLocationClient> clients = new HashMap<>();

    public AmapLocationRelay(Context context) {
        this(context, false);
    }

    public AmapLocationRelay(Context context, boolean gpsFirst) {
        this.appContext = context.getApplicationContext();
        this.gpsFirst = gpsFirst;
    }

    /**
     * 每 intervalMillis 定位一次，位置变化不到 minDistance 米时不回调；定位客户端建不起来时抛出异常，
     * 由调用者改用系统的定位
     */
    public synchronized void requestUpdates(long intervalMillis, float minDistance, final LocationListener listener,
                                            boolean needAddress) throws Exception {
        stopUpdates(listener);
        AMapLocationClient client;
        try {
            client = new AMapLocationClient(appContext);
        } catch (LinkageError e) {
            throw new Exception(e);
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(gpsFirst ? AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                : AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        option.setGpsFirst(gpsFirst);
        option.setInterval(intervalMillis);
        option.setNeedAddress(needAddress);
        option.setDeviceModeDistanceFilter(minDistance);
        client.setLocationOption(option);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    listener.onLocationChanged(new Location(location));
                }
            }
        });
        clients.put(listener, client);
        client.startLocation();
    }

    public synchronized void stopUpdates(LocationListener listener) {
        AMapLocationClient client = clients.remove(listener);
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
        }
    }
}
