/*
 * Cancelable task with no progress indicator that sends the by-model vehicle request for the given
 * id. It shows a success toast tied to code 1 and a retry message for -1.
 */
package cn.briletia.martin.task.request;

import android.content.Context;

import cn.briletia.common.exception.CustomException;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.ApiTask;

public class DeleteTask extends ApiTask {

    private int id;

    public DeleteTask(Context context, int id) {
        super(context);
        this.id = id;
        setShowSuccessToast(true);
        setCancelable(true);
        setShowProgress(false);
        putMessage(1, "删除成功");
        putMessage(-1, "删除失败，请重试");
    }

    @Override
    protected Object request() throws CustomException {
        // The response is discarded, and returning 1 selects the success message.
        CachedRequests.loadRequest(ApiRequests.getCarQuoteVehiclesByModel(id));
        return 1;
    }
}
