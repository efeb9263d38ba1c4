/*
 * Requests the fee for an oil order from amount, pn and quantity, delegating to the base network
 * task with both cache flags set to true.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;

public class OilStationQueryTask extends BaseNetTask{
    public OilStationQueryTask(Context context, double  oilFee, String pn, int oilQuantity){
        this(context, ApiRequests.getOilOrderFee(oilFee, pn, oilQuantity));
    }

    public OilStationQueryTask(Context context, ApiRequest request){
        super(context, request);
        setCacheFlags(true, true);
    }
}
