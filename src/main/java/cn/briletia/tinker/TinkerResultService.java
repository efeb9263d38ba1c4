/*
 * Receives Tinker patch results, logs the process name with the outcome, and records in a static
 * flag whether the base service wanted the process killed.
 */
package cn.briletia.tinker;

import cn.briletia.common.AppContext;
import cn.briletia.common.util.CommonUtils;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * Tinker Result Service
 * 修复结果回调
 */

public class TinkerResultService extends DefaultTinkerResultService {
    public static boolean patchSucceeded = false;

    @Override
    public void onPatchResult(PatchResult result) {
        super.onPatchResult(result);

        String processName = CommonUtils.getProcessName(AppContext.getContext());

        if (processName == null) {
            processName = "Unknown";
        }

        // For a process named main that patched successfully, the logged line is "main
        // ResultSuccess", with no space before the outcome.
        String message = processName + " Result";

        if (result == null) {
            message += "Null";
        } else if (result.isSuccess) {
            message += "Success";
        } else {
            message += "Fail";
            if (result.e != null) {
                TinkerLogger.log("TinkerFail:" + result.e.getMessage());
            }
        }

        TinkerLogger.log(message);
    }

    @Override
    public boolean checkIfNeedKill(PatchResult result) {
        // The base decision is kept in the static patchSucceeded for other code to read, while
        // returning false keeps the default handling from killing the process.
        patchSucceeded = super.checkIfNeedKill(result);
        return false;
    }
}
