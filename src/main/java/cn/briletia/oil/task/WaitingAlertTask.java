package cn.briletia.oil.task;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.oil.model.OilStationAlert;

/**
 * 打开或关闭即将开通油站的开通提醒，结果为该油站现在的提醒状态。
 */
public class WaitingAlertTask extends ApiJob<OilStationAlert> {

    public WaitingAlertTask(final int stationId, final boolean alert) {
        super(new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().usePutMethod()
                        .url(AppConfig.getMainApiUrl() + "/oil_stations/" + stationId + "/waiting_alert")
                        .addFormValue("waiting_oil_station_alert", alert ? 1 : 0)
                        .build())
                .setResponseClass(OilStationAlert.class)
                .build());
    }
}
