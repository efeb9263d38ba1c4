/*
 * Loads one oil station's details and, in the same background request, downloads its share images
 * into the file cache.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.cache.FileCache;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.OilStation;
import cn.briletia.martin.model.json.oil.OilStationPaymentAd;
import cn.briletia.oil.model.ShareConfig;

import java.util.List;

public class OilStationInfoTask extends BaseNetTask {

    public OilStationInfoTask(Context context, int stationId) {
        this(context, ApiRequests.getOilStation(stationId));
    }

    /**
     * Error code 1043 maps to a prompt to rescan the station's QR code.
     */
    public OilStationInfoTask(Context context, ApiRequest request){
        super(context, request);
        setCacheFlags(false, false);
        setErrorMessage(1043, "加油站信息有误，请重新扫描二维码");
    }

    @Override
    protected Object request() throws CustomException {
        // Runs the base request first so getResult holds the parsed station. Its return value
        // passes through unchanged.
        Object result = super.request();
        OilStation oilStation = (OilStation) getResult();
        if (oilStation != null) {
            List<OilStationPaymentAd> ads = oilStation.getOil_station_payment_ads();
            // Only the first payment ad is considered, and its share image is downloaded only when
            // the ad reports itself valid. The share-config image is fetched separately whenever a
            // share config exists.
            if (ads != null && ads.size() > 0) {
                OilStationPaymentAd ad = ads.get(0);
                if (ad.isValid()) {
                    FileCache.getInstance(context).download(ad.getShare_image_url(), null);
                }
            }
            ShareConfig config = oilStation.getShare_config();
            if (config != null) {
                FileCache.getInstance(context).download(config.getShare_image_url(), null);
            }
        }
        return result;
    }
}
