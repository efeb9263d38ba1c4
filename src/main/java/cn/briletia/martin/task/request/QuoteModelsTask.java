/*
 * Loads a brand's car models for the city that is current when the task is built, and stores the
 * response for getModels.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.model.beans.life.quote.QuoteModelsResp;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class QuoteModelsTask extends ApiTask {
    private int brandId;
    private int cityId;
    private QuoteModelsResp models;

    public QuoteModelsTask(Context context, int brandId){
        super(context);
        // The city is fixed at construction, so a later city change does not affect this task.
        // getCurrentCity must return non-null here.
        cityId = LocationManager2.getInstance().getCurrentCity().getId();
        this.brandId = brandId;
    }

    @Override
    protected Object request() throws CustomException {
        models = (QuoteModelsResp) CachedRequests.loadRequest(ApiRequests.getCarQuoteModels(brandId, cityId));
        return 1;
    }

    public QuoteModelsResp getModels(){
        return models;
    }
}
