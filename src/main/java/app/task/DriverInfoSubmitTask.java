package app.task;

import android.content.Context;

import app.api.AccountApi;
import cn.briletia.account.model.beans.membership.DriverInfo;
import cn.briletia.martin.task.base.BaseNetTask;

/**
 * 提交专车司机认证资料。
 */
public class DriverInfoSubmitTask extends BaseNetTask {

    public DriverInfoSubmitTask(Context context, DriverInfo driverInfo) {
        super(context, AccountApi.submitDriverInfo(driverInfo));
        setShowLoading(true);
    }
}
