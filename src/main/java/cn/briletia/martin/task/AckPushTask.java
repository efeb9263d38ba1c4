/*
 * Background task that reports a received push to the server. It returns 1 when the reply is HTTP
 * 200, and -1 for any other code, a null response or an exception. It shows no dialog and runs on
 * BackgroundExecutor.
 */
package cn.briletia.martin.task;

import android.content.Context;
import android.util.Log;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.task.BaseTask;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.net.CachedRequests;

import java.net.HttpURLConnection;
import java.util.concurrent.Executor;

import okhttp3.Response;

public class AckPushTask extends BaseTask {
    private String pushId;
    private String pushToken;
    private boolean ackFlag;

    public AckPushTask(Context context, String pushId, String pushToken, boolean ackFlag) {
        super(context);

        setShowDialog(false);
        setCancelable(false);

        this.pushId = pushId;
        this.pushToken = pushToken;
        this.ackFlag = ackFlag;
    }

    @Override
    protected Object doInBackground(Void... voids) {
        // pushId, pushToken and ackFlag go into the request as given.
        ApiRequest apiRequest = ApiRequests.reportPushReceived(taskContext, pushId, pushToken, ackFlag);
        try {
            Response response = (Response) CachedRequests.loadRequest(apiRequest);
            if (response != null && response.code() == HttpURLConnection.HTTP_OK) {
                return 1;
            } else {
                return -1;
            }
        } catch (Exception e) {
            // Failures are logged at verbose level only and mapped to -1, so callers see the same
            // result as for a non-200 reply.
            Log.v("AckPushReceived", "", e);
            return -1;
        }
    }

    @Override
    protected Executor getExecutor() {
        return BackgroundExecutor.getExecutor();
    }
}
