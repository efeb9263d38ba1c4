/*
 * Network task that shows a cancelable progress indicator and sets its cache flags to false and
 * true.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;

public class CommonTask extends BaseNetTask {
    public CommonTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheFlags(false, true);
        setShowProgress(true);
        setCancelable(true);
    }
}
