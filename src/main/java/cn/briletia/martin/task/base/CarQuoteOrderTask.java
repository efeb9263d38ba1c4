/*
 * Sends the given car quote order as one request through BaseNetTask, with silent mode off and no
 * loading indicator.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.martin.model.beans.life.quote.CarQuoteOrder;
import cn.briletia.martin.net.ApiRequests;

public class CarQuoteOrderTask extends BaseNetTask {
    public CarQuoteOrderTask(Context context, CarQuoteOrder order) {
        super(context, ApiRequests.createCarQuoteOrder(order));
        setSilent(false);
        setShowLoading(false);
    }
}
