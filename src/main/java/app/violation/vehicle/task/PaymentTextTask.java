/*
 * Blocking helper that loads payment text info through the request cache and copies parts of it
 * into ViolationRepo: the success content becomes the processing time and the summary becomes the
 * payment notice. When the info has a valid notification, it also preloads that notification's
 * share picture into the image cache.
 */
package app.violation.vehicle.task;

import android.content.Context;

import androidx.annotation.WorkerThread;

import app.vehicle.manager.ViolationRepo;
import cn.briletia.common.exception.CustomException;
import cn.briletia.common.image.ImageLoader;
import cn.briletia.common.net.api.ApiRequest;
import cn.briletia.martin.net.CachedRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.martin.model.json.ViolationPaymentNotification;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentTextInfo;

public class PaymentTextTask extends BaseNetTask {
    /**
     * Constructor with a null context; the static helper below needs no instance.
     */
    protected PaymentTextTask() {
        super(null);
    }

    @WorkerThread
    public static ViolationPaymentTextInfo requestPaymentInfo(Context context, ApiRequest apiRequest) {
        ViolationPaymentTextInfo paymentTextInfo = null;
        try {
            paymentTextInfo = (ViolationPaymentTextInfo) CachedRequests.loadWithCache(apiRequest, -1L, -1L);
        } catch (CustomException e) {
            // A failed load returns null, the same as an empty result, so callers cannot tell the
            // two apart.
            return null;
        }
        if (paymentTextInfo != null) {
            ViolationRepo violationRepo = ViolationRepo.getInstance();
            violationRepo.load();
            violationRepo.setProcessingTime(paymentTextInfo.getSuccess_content());
            violationRepo.setPaymentNotice(paymentTextInfo.getSummary());
            ViolationPaymentNotification notification = paymentTextInfo.getViolation_payment_notification();
            if (notification != null && notification.isValid()) {
                // The picture is fetched only when it is not already cached. The null listener
                // means nothing waits for that download.
                if (ImageLoader.getInstance().getFromCache(notification.getShare_pic_url()) == null) {
                    ImageLoader.getInstance().load(notification.getShare_pic_url(), null);
                }
            }
        }
        return paymentTextInfo;
    }
}
