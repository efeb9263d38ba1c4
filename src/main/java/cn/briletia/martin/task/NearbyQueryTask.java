package cn.briletia.martin.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.JsonUtils2;
import cn.briletia.martin.data.NearbyDataManager;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.util.MapUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Loads the places of one type around a position into NearbyDataManager. With checkModify the task
 * also tells whether the list differs from the one it replaces.
 */
public class NearbyQueryTask extends BaseNetTask {
    private final double latitude;
    private final double longitude;
    private final MapUtils.POIType type;
    private boolean checkModify;
    private boolean modified = true;

    public NearbyQueryTask(Context context, double latitude, double longitude, MapUtils.POIType type) {
        super(context, ApiRequests.getNearbyPois(type, latitude, longitude));
        this.latitude = latitude;
        this.longitude = longitude;
        this.type = type;
        setShowErrorMessage(true);
    }

    public void setCheckModify(boolean checkModify) {
        this.checkModify = checkModify;
    }

    public boolean isModified() {
        return modified;
    }

    @Override
    protected Object request() throws CustomException {
        Object code = super.request();
        NearbyCheckPoint[] result = getResult();
        List<NearbyCheckPoint> pois = result == null ? new ArrayList<NearbyCheckPoint>() : new ArrayList<>(Arrays.asList(result));
        NearbyDataManager manager = NearbyDataManager.getInstance();
        if (checkModify) {
            List<NearbyCheckPoint> old = manager.getPois(type);
            modified = old == null || !JsonUtils2.toJson(old).equals(JsonUtils2.toJson(pois));
        }
        manager.putPois(type, latitude, longitude, pois);
        return code;
    }
}
