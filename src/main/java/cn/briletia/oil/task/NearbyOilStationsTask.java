/*
 * Wraps a station-list API request in a typed job whose result is OilStations. The two parameter
 * constructors build the request from query values, and the shorter one passes a null keyword. The
 * third constructor takes a request that is already built.
 */
package cn.briletia.oil.task;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.oil.model.OilStations;

public class NearbyOilStationsTask extends ApiJob<OilStations> {

    public NearbyOilStationsTask(int refuel_qrcode, double latitude, double longitude, int page, int page_size, String sort_order, String province_name, String oil_no, String keyword) {
        this(ApiRequests.getOilStations(refuel_qrcode, latitude, longitude, page, page_size, sort_order, province_name, oil_no, keyword));
    }

    public NearbyOilStationsTask(int refuel_qrcode, double latitude, double longitude, int page, int page_size, String sort_order, String province_name, String oil_no) {
        this(refuel_qrcode, latitude, longitude, page, page_size, sort_order, province_name, oil_no, null);
    }

    public NearbyOilStationsTask(ApiRequest request) {
        super(request);
    }
}
