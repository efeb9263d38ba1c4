package cn.briletia.oil.task;

import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;
import cn.briletia.oil.model.OilStationMessageList;

/**
 * 一页油站通知：lastMessageId 为 0 时取最新的一页，否则取该通知之前（更早上线）的一页。
 */
public class OilStationMessagesTask extends ApiJob<OilStationMessageList> {

    public OilStationMessagesTask(final int lastMessageId, final int lastOnlineTime, final int count) {
        super(new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(AppConfig.getMainApiUrl() + "/oil_station_messages")
                        .addQueryValue("last_message_id", lastMessageId)
                        .addQueryValue("last_online_time", lastOnlineTime)
                        .addQueryValue("count", count)
                        .build())
                .setResponseClass(OilStationMessageList.class)
                .build());
    }
}
