/*
 * Background job that loads the violation share config, stores it on the helper, has the helper
 * download the images for its share mode, and then posts a ShareCallbackTask to the helper's
 * main-thread handler. Any exception is only logged and nothing is posted, so the callback never
 * hears of a failure.
 */
package app.violation.vehicle.task;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.exception.HttpException;
import cn.briletia.common.util.Logger;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vio.ViolationShareConfig;

class LoadShareConfigTask implements Runnable {
    final ViolationShareHelper helper;
    final ViolationShareHelper.ShareCallback callback;

    LoadShareConfigTask(ViolationShareHelper helper, ViolationShareHelper.ShareCallback callback) {
        this.helper = helper;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // Cancellation is checked once before the request, and again by ShareCallbackTask
            // before the callback.
            if (helper.cancelled) {
                return;
            }
            ViolationShareConfig shareConfig = (ViolationShareConfig) ApiRequests.getViolationShareConfig().execute();
            helper.shareConfig = shareConfig;
            // fail always throws CustomException, so a null config leaves run here and ends in the
            // CustomException handler.
            if (shareConfig == null) {
                helper.fail();
            }
            // Mode 0 prepares the single share images, and any other value prepares the list
            // share.
            if (helper.shareMode == 0) {
                helper.prepareShare(shareConfig);
            } else {
                helper.prepareListShare(shareConfig);
            }
            helper.handler.post(new ShareCallbackTask(this));
        } catch (HttpException e) {
            Logger.errorWithThrowable("ViolationShare", "http error", e);
        } catch (APIException e) {
            Logger.errorWithThrowable("ViolationShare", "api error", e);
        } catch (CustomException e) {
            Logger.errorWithThrowable("ViolationShare", "custom error", e);
        } catch (InterruptedException e) {
            Logger.errorWithThrowable("ViolationShare", "interrupt", e);
        }
    }
}
