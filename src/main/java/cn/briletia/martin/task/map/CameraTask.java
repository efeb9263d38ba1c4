package cn.briletia.martin.task.map;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 地图中心附近的电子眼（CheckPointList）
 */
public class CameraTask extends BaseNetTask {

    public CameraTask(Context context, double latitude, double longitude) {
        super(context, ApiRequests.getNearbyCameras(latitude, longitude));
    }
}
