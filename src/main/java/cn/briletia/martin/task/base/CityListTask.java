/*
 * Loads the city list with cache use and stale data both allowed, then hands any non-null result
 * to CityDataManager so the shared city data follows each load.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.location.city.model.CityList;
import cn.briletia.location.cache.CityDataManager;
import cn.briletia.martin.net.ApiRequests;

public class CityListTask extends BaseNetTask {
    public CityListTask(Context context) {
        this(context, ApiRequests.getCities(false));
    }

    public CityListTask(Context context, ApiRequest request) {
        super(context, request);
        setSilent(true);
        setShowLoading(true);
        setCacheFlags(true, true);
    }

    @Override
    public Object request() throws CustomException {
        // The base call must run first, because it fills the result that getResult reads on the
        // next line.
        Object result = super.request();
        CityList cityList = (CityList) getResult();
        if(cityList != null) {
            CityDataManager.getInstance().updateCities(cityList);
        }
        return result;
    }
}
