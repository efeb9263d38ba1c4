/*
 * Network task that shows a cancelable progress indicator, with cache flags set to false and true.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;

public class SimpleTask extends BaseNetTask {
    public SimpleTask(Context context, ApiRequest request) {
        super(context, request);
        setCacheFlags(false, true);
        setShowProgress(true);
        setCancelable(true);
    }
}
