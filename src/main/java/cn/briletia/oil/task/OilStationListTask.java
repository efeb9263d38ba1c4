/*
 * Requests the oil stations for a coupon type within a distance of a coordinate, then exposes them
 * as a list.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilStationResp;

import java.util.ArrayList;
import java.util.List;

public class OilStationListTask extends BaseNetTask {

    public OilStationListTask(Context context, int couponType, double latitude, double longitude, int distance) {
        this(context, ApiRequests.getCouponOilStations(couponType, latitude, longitude, distance));
    }

    public OilStationListTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheFlags(false, true);
    }

    /**
     * Never returns null: a missing result or a missing station list both give a new empty list,
     * so callers can iterate straight away.
     */
    public List<OilStation> getOilStations(){
        OilStationResp res = (OilStationResp) getResult();
        if(res != null){
            return res.getOil_stations() != null ? res.getOil_stations() : new ArrayList<OilStation>();
        }
        return new ArrayList<>();
    }

}
