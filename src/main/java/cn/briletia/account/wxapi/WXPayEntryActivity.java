/*
 * Receives WeChat Pay results and reports them to PayTransactionManager. Each launch, whether a
 * fresh create or a new intent, hands the intent to the WeChat API, which calls back onResp, and
 * then the activity finishes at once without showing anything. Only pay responses are handled:
 * their error code is mapped to success, cancel or fail and passed on together with the prepay id
 * taken from the response.
 */
package cn.briletia.account.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.AppConfig;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Created in onCreate; onNewIntent relies on it already being set.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app id comes from the share config and must match the one the payment
        // was started with.
        api = WXAPIFactory.createWXAPI(this, AppConfig.getShareConfig().getAppId());

        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        Logger.debugWithTag("Rock",
                "onPayFinish, errCode = " + resp.errCode + ", " + resp.errStr);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Bundle respBundle = new Bundle();
            resp.toBundle(respBundle);
            // The response is read back through its bundle form under this key; getString gives
            // null if the key is absent.
            String prepayID = respBundle.getString("_wxapi_payresp_prepayid");

            PayTransactionManager
                    .PayResult result;
            // ERR_OK gives SUCCESS and ERR_USER_CANCEL gives CANCEL; every other code gives FAIL.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    result = PayTransactionManager
                            .PayResult.SUCCESS;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    result = PayTransactionManager
                            .PayResult.CANCEL;
                    break;
                default:
                    result = PayTransactionManager
                            .PayResult.FAIL;
                    break;
            }
            PayTransactionManager
                    .getInstance()
                    .notifyResult(PayTransactionManager.PayChannel.CHANNEL_WEIXIN,
                            result,
                            prepayID);
        }
    }

}
