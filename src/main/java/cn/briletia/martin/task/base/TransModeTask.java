/*
 * Network task for a segment request built from a start value and a TransMode, or for any given
 * request. Progress and cancel settings are left to the base class.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.net.ApiRequests;

public class TransModeTask extends BaseNetTask {
    public TransModeTask(Context context, int start, TransMode mode) {
        this(context, ApiRequests.getSegment(start, mode));
    }

    public TransModeTask(Context context, ApiRequest request) {
        super(context, request);
    }
}
