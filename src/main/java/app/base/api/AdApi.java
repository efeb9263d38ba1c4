package app.base.api;

import cn.briletia.ad.model.SatelLinkGroupResponse;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.martin.util.AppConfig;

import java.util.Map;

/**
 * 广告位（SatelLink）的请求：按广告位 id 取一组广告。
 * INSTANCE 和 Companion 供按单例写法调用的地方使用。
 */
public class AdApi {

    public static final AdApi INSTANCE = new AdApi();
    public static final AdApi Companion = INSTANCE;

    private static String buildUrl(String relativePath) {
        return AppConfig.getMainApiUrl() + relativePath;
    }

    /**
     * 广告位 slotId 的一组广告
     */
    public static ApiRequest getAdGroup(String slotId) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> new ApiRequestBuilder().get()
                        .url(buildUrl("/ad/satel_links"))
                        .addQueryValue("slot_id", slotId)
                        .build())
                .setResponseClass(SatelLinkGroupResponse.class)
                .build();
    }

    public static ApiRequest getSatelLinkGroup(String slotId) {
        return getAdGroup(slotId);
    }

    public static ApiRequest getSatelLinkGroups(String slotId) {
        return getAdGroup(slotId);
    }

    public static ApiRequest fetchAdGroups(String slotId) {
        return getAdGroup(slotId);
    }

    public static ApiRequest getUrl(String slotId) {
        return getAdGroup(slotId);
    }

    public static ApiRequest getBannerAds(String slotId) {
        return getAdGroup(slotId);
    }

    /**
     * 按参数取广告，参数原样作为查询参数
     */
    public static ApiRequest getSatelLinks(Map<String, String> params) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> {
                    ApiRequestBuilder builder = new ApiRequestBuilder().get().url(buildUrl("/ad/satel_links"));
                    if (params != null) {
                        for (Map.Entry<String, String> e : params.entrySet()) {
                            builder.addQueryParam(e.getKey(), e.getValue());
                        }
                    }
                    return builder.build();
                })
                .setResponseClass(SatelLinkGroupResponse.class)
                .build();
    }
}
