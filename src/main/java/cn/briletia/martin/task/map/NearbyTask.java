package cn.briletia.martin.task.map;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 地图中心附近的贴条地点和道路（NearbyIllegalParkingInfo）
 */
public class NearbyTask extends BaseNetTask {

    public NearbyTask(Context context, double latitude, double longitude, int cityId) {
        super(context, ApiRequests.getNearbyIllegalParking(latitude, longitude, cityId));
    }
}
