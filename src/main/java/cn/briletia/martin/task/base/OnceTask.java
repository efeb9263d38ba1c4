/*
 * Network task with no progress indicator, no cancel option, and cache flags set to false and
 * true.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;

public class OnceTask extends BaseNetTask {
    public OnceTask(Context context, ApiRequest request) {
        super(context, request);

        setShowProgress(false);
        setCancelable(false);
        setCacheFlags(false, true);
    }
}
