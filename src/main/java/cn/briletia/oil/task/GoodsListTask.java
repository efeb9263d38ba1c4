/*
 * Fetches a station's goods with both cache flags off and exposes the items of the parsed wrapper.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.oil.model.GoodsList;

public class GoodsListTask extends BaseNetTask {


    public GoodsListTask(Context context, int oilstationId) {
        super(context, ApiRequests.getOilStationGoods(oilstationId));
        setCacheFlags(false, false);
    }

    /**
     * Only delegates to the base; declaring it public lets code outside the task hierarchy call
     * it.
     */
    @Override
    public Object request() throws CustomException {
        return super.request();
    }


    /**
     * Casts the base result to the goods wrapper, so it is meant to be called after a successful
     * request.
     */
    public GoodsList getGoodsList(){
        GoodsList.GoodsListWrapper result = (GoodsList.GoodsListWrapper) getResult();
        return result.getItems();
    }
}
