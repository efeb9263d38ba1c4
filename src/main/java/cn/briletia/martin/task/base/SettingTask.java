/*
 * Loads the novice task for a city, always with the fixed value 450 as the first argument, since
 * the constructor that takes a request is private.
 */
package cn.briletia.martin.task.base;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.ApiRequests;

public class SettingTask extends BaseNetTask {

    public SettingTask(Context context, int city_id) {
        this(context, ApiRequests.getNoviceTask(450, city_id));
    }

    private SettingTask(Context context, ApiRequest request) {
        super(context, request);
        setShowLoading(false);
        setSilent(false);
        setCacheTimes(-1L, -1L);
    }
}
