package app.api;

import cn.briletia.account.model.beans.services.MineTabServices;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;

/**
 * “我的”标签页的请求（服务、钱包入口、工具和车辆）。
 */
public class MineTabApi {

    /**
     * “我的”页的服务、钱包入口、工具和车辆
     */
    public static ApiRequest fetchMineTabServices(int cityId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(AppConfig.getMainApiUrl() + "/me/services")
                        .addQueryValue("city_id", cityId)
                        .build())
                .setResponseClass(MineTabServices.class)
                .build();
    }
}
