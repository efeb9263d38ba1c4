/*
 * Preloads car-quote data into the shared CarQuoteCache and keeps the filters for the caller.
 * request() always refreshes the latest info, and fetches brands only when the cache has none
 * grouped by spelling. It then tries to load the filters. A failure in the first two requests ends
 * the task through ApiTask, but a filter failure is only logged and leaves getFilters returning
 * null.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.activity.life.quote.CarQuoteCache;
import cn.briletia.martin.model.beans.life.quote.CarQuoteBrand;
import cn.briletia.martin.model.beans.life.quote.CarQuoteBrandResp;
import cn.briletia.martin.model.beans.life.quote.CarQuoteLatestInfo;
import cn.briletia.martin.model.beans.life.quote.FiltersResponse;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

import java.util.List;

public class QueryCarQuoteBrandTask extends ApiTask {
    private FiltersResponse filters;

    public QueryCarQuoteBrandTask(Context context){
        super(context);
    }

    @Override
    protected Object request() throws CustomException {
        CarQuoteLatestInfo info = (CarQuoteLatestInfo) CachedRequests.loadRequest(ApiRequests.getCarQuoteLatestInfo());
        CarQuoteCache.getInstance().setLatestInfo(info);

        // A null brand response leaves the cache empty, so the next run tries again.
        if (CarQuoteCache.getInstance().getBrandsBySpell().isEmpty()) {
            CarQuoteBrandResp resp = (CarQuoteBrandResp) CachedRequests.loadRequest(ApiRequests.getCarQuoteBrands());
            if (resp != null) {
                List<CarQuoteBrand> brands = resp.getBrands();
                CarQuoteCache.getInstance().setBrands(brands);
            }
        }

        try {
            filters = (FiltersResponse) CachedRequests.loadRequest(ApiRequests.getCarQuoteFilters());
        } catch (Exception e) {
            Logger.errorWithThrowable("QueryCarQuoteBrandTask", "新车报价filters预加载失败", e);
        }

        return 1;
    }

    public FiltersResponse getFilters() {
        return filters;
    }
}
