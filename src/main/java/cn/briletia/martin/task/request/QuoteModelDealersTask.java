/*
 * Loads the dealers for a car model in a city, passes refresh through to the request, and keeps
 * the response for getDealers. It is cancelable and shows no success toast; progress stays hidden
 * by the ApiTask default.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.model.beans.life.quote.QuoteModelDealersResp;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class QuoteModelDealersTask extends ApiTask {

    private int modelId;

    private int cityId;

    private QuoteModelDealersResp dealers;

    private boolean refresh;

    public QuoteModelDealersTask(Context context, int modelId, int cityId, boolean refresh) {
        super(context);
        this.modelId = modelId;
        this.cityId = cityId;
        this.refresh = refresh;
        setCancelable(true);
        setShowSuccessToast(false);
    }

    @Override
    protected Object request() throws CustomException {
        dealers = (QuoteModelDealersResp) CachedRequests.loadRequest(ApiRequests.getModelDealers(modelId, cityId, refresh));
        return 1;
    }

    /**
     * Null until request() succeeds.
     */
    public QuoteModelDealersResp getDealers() {
        return dealers;
    }
}
