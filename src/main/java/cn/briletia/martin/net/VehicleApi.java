package cn.briletia.martin.net;

import cn.briletia.common.net.api.ApiRequest;

/**
 * 车辆的请求，与 ApiRequests 中的同名请求相同
 */
public class VehicleApi {

    /**
     * 只凭车牌添加车辆
     */
    public static ApiRequest addVehicle(String plate, int seriesType) {
        return ApiRequests.addVehicleByPlate(plate, seriesType);
    }

    /**
     * 取消该车牌的添加车辆提醒
     */
    public static ApiRequest clearAlarmRequest(String plate) {
        return ApiRequests.deleteAddVehiclePushByPlate(plate);
    }
}
