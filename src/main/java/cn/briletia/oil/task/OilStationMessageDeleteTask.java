package cn.briletia.oil.task;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;

/**
 * 删除当前账号的一条油站通知，之后加载的列表中不再有它。
 */
public class OilStationMessageDeleteTask extends ApiJob<Object> {

    public OilStationMessageDeleteTask(final int messageId) {
        super(new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().useDeleteMethod()
                        .url(AppConfig.getMainApiUrl() + "/oil_station_messages/" + messageId)
                        .build())
                .build());
    }
}
