package cn.briletia.finance.api;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.common.net.api.ApiRequestBuilder;
import cn.briletia.finance.model.beans.AgentDetail;
import cn.briletia.finance.model.beans.FinanceArticleResponse;
import cn.briletia.finance.model.beans.FinanceMainPageBannerListResponse;
import cn.briletia.finance.model.beans.FinanceMainPageTabListResponse;
import cn.briletia.finance.model.beans.FinanceTranscationRecord;
import cn.briletia.finance.model.beans.FinancingRecordResponse;
import cn.briletia.finance.model.beans.PlatformAndProjectResponse;
import cn.briletia.finance.model.beans.SpecialColumnListResponse;
import cn.briletia.martin.util.AppConfig;

/**
 * 理财频道的请求（首页的 banner、栏目、标签页和成交记录，平台与项目，平台详情，专栏文章，交易记录），
 * 地址都在 AppConfig.getMainApiUrl() 之下；页码从 1 开始。首页的四个请求可缓存，先显示上次的结果。
 */
public class FinanceApi {

    private static String buildUrl(String path) {
        return AppConfig.getMainApiUrl() + path;
    }

    private static ApiRequest get(final String path, Class<?> responseClass, boolean cached, final Object... query) {
        return new ApiRequest.Builder()
                .setRequestSupplier(() -> {
                    ApiRequestBuilder builder = new ApiRequestBuilder().get().url(buildUrl(path));
                    for (int i = 0; i + 1 < query.length; i += 2) {
                        builder.addQueryValue((String) query[i], query[i + 1]);
                    }
                    return builder.build();
                })
                .setResponseClass(responseClass)
                .setCacheEnabled(cached)
                .build();
    }

    public static ApiRequest getBanners() {
        return get("/maserati/banners", FinanceMainPageBannerListResponse.class, true);
    }

    public static ApiRequest getSpecialColumns() {
        return get("/maserati/special_columns", SpecialColumnListResponse.class, true);
    }

    public static ApiRequest getTabs() {
        return get("/maserati/tabs", FinanceMainPageTabListResponse.class, true);
    }

    /**
     * 最新的 count 条成交记录
     */
    public static ApiRequest getFinancingRecords(int count) {
        return get("/maserati/financing_records", FinancingRecordResponse.class, true, "count", count);
    }

    /**
     * 一个标签页下的平台和项目
     */
    public static ApiRequest getPlatformAndProjects(int tabId, int page, int pageSize) {
        return get("/maserati/tabs/" + tabId + "/platforms", PlatformAndProjectResponse.class, page == 1,
                "page", page, "page_size", pageSize);
    }

    /**
     * 平台详情和它的一页项目
     */
    public static ApiRequest getAgentDetail(String appKey, int page, int pageSize) {
        return get("/maserati/agents/" + appKey, AgentDetail.class, false, "page", page, "page_size", pageSize);
    }

    public static ApiRequest getSpecialColumnArticles(int columnId, int page, int pageSize) {
        return get("/maserati/special_columns/" + columnId + "/articles", FinanceArticleResponse.class, page == 1,
                "page", page, "page_size", pageSize);
    }

    /**
     * 当前账号的投资记录
     */
    public static ApiRequest getTransactionRecords(int page, int pageSize) {
        return get("/maserati/me/investment_records", FinanceTranscationRecord.class, false,
                "page", page, "page_size", pageSize);
    }
}
