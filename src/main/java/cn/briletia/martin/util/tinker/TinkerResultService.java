/*
 * Receives Tinker's patch result callback and writes an outcome entry tagged with the app channel
 * to ReportLogsRepo. It also overrides the kill check so it always answers false, keeping the
 * parent's answer in the static patchSucceeded flag instead.
 */
package cn.briletia.martin.util.tinker;

import cn.briletia.common.util.ChannelUtils;
import cn.briletia.martin.Application;
import cn.briletia.martin.model.repo.ReportLogsRepo;

import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.service.PatchResult;

/**
 * 用于回调结果通知service
 */

public class TinkerResultService extends DefaultTinkerResultService {
    /**
     * Set on each checkIfNeedKill call to the parent's answer, so it is true only when the default
     * service would have asked for a restart.
     */
    public static boolean patchSucceeded = false;

    @Override
    public void onPatchResult(PatchResult result) {
        super.onPatchResult(result);
        String channel = ChannelUtils.getChannel(Application.getAppContext());
        if (channel == null) {
            channel = "Unknown";
        }
        String reportLog;
        if (result == null) {
            reportLog = channel + " ResultNull";
        } else if (!result.isSuccess) {
            reportLog = channel + " ResultFail";
            // The exception message goes in as its own log entry, before the channel line.
            if (result.e != null) {
                ReportLogsRepo.getInstance().addLog("TinkerFail:" + result.e.getMessage());
            }
        } else {
            reportLog = channel + " ResultSuccess";
        }
        ReportLogsRepo.getInstance().addLog(reportLog);
    }

    @Override
    public boolean checkIfNeedKill(PatchResult result) {
        patchSucceeded = super.checkIfNeedKill(result);
        return false;//禁止tinker自行kill进程
    }
}
