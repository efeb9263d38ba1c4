/*
 * Same messages, display and cache flags as ModifyVehicleInfoTask, but the caller must supply the
 * update request already built.
 */
package app.violation.vehicle.task;

import android.content.Context;

import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.task.base.BaseNetTask;

public class ModifyVehicleTask extends BaseNetTask {

    public ModifyVehicleTask(Context context, ApiRequest request) {
        super(context, request);
        addCodeMessage(1, "修改成功");
        addCodeMessage(1000, "车辆不存在");
        setShowLoading(true);
        setShowErrorMessage(true);
        setCacheFlags(false, true);
    }
}
