package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 查询新版本，结果为 AppUpdateInfo。
 */
public class AppUpdateTask extends BaseNetTask {

    public AppUpdateTask(Context context) {
        super(context, AccountApi.fetchAppUpdate());
    }
}
