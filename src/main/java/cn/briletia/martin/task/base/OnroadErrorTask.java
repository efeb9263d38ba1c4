/*
 * Submits on-road feedback, made of the chosen error types, the text and an id, as one request,
 * keeping the settings BaseNetTask applies by default, such as the loading indicator turned off.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.model.beans.life.onroad.OnroadErrorType;
import cn.briletia.martin.net.ApiRequests;

import java.util.List;

public class OnroadErrorTask extends BaseNetTask {

    public OnroadErrorTask(Context context, List<OnroadErrorType> errorTypes, String content, int id) {
        this(context, ApiRequests.submitOnroadFeedback(errorTypes, content, id));
    }

    public OnroadErrorTask(Context context, ApiRequest request) {
        super(context, request);
    }
}
