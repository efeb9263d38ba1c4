/*
 * Looks up a prepaid fuel-card account by uid and card number. It registers local messages for
 * error codes 1000, 1084 and 1211 and sets the cache flags.
 */
package cn.briletia.oil.task;

import android.content.Context;

import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.base.BaseNetTask;
import cn.briletia.common.net.api.ApiRequest;

public class OilCardTask extends BaseNetTask {
    public OilCardTask(Context context, String prepayCardUid, String prepayCardNumber) {
        this(context, ApiRequests.getOilPrepayCardAccount(prepayCardUid,prepayCardNumber));
    }

    public OilCardTask(Context context, ApiRequest request) {
        super(context, request);
        setErrorMessage(1000,"加油卡号有误");
        setErrorMessage(1084,"加油卡不支持");
        setErrorMessage(1211, "");
        setCacheFlags(false, true);
    }
}
