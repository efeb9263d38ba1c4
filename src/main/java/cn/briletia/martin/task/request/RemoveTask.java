/*
 * Marks a price-reduction item as read by id. It shows a success toast but no progress, and cannot
 * be cancelled.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class RemoveTask extends ApiTask{
    private int id;

    public RemoveTask(Context context, int id){
        super(context);
        this.id = id;
        setCancelable(false);
        setShowSuccessToast(true);
        setShowProgress(false);
    }

    @Override
    protected Object request() throws CustomException {
        // The response is ignored, and 1 reports success.
        CachedRequests.loadRequest(ApiRequests.markPriceReductionRead(id));
        return 1;
    }
}
