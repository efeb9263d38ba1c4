package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 读取已提交的专车司机认证资料，getResult() 为 DriverInfo。
 */
public class DriverInfoTask extends BaseNetTask {

    public DriverInfoTask(Context context) {
        super(context, AccountApi.fetchDriverInfo());
    }
}
