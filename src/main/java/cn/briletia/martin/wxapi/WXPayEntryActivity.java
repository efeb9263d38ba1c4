/*
 * A screen with no content of its own that hands its launching intents to the SDK object from c.a,
 * closes at once, and reports results to PayTransactionManager. a(resp) maps each response of type
 * 5 to CANCEL, SUCCESS or FAIL and passes it on with its prepay id; requests are ignored.
 */
package cn.briletia.martin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.common.util.AppLogger;
import cn.briletia.martin.util.PayTransactionManager;
import cn.briletia.martin.util.WeixinConfig;

import com.tencent.mm.sdk.f.a;
import com.tencent.mm.sdk.f.b;
import com.tencent.mm.sdk.f.c;

public class WXPayEntryActivity extends Activity implements b {

    private a api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = c.a(this, WeixinConfig.getInstance().getAppId());
        api.a(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent before that intent is handed
        // on.
        setIntent(intent);
        api.a(intent, this);
        finish();
    }

    @Override
    public void a(com.tencent.mm.sdk.d.a req) {
    }

    @Override
    public void a(com.tencent.mm.sdk.d.b resp) {
        AppLogger.logWithTag("PayLog", "onPayFinish, errCode = " + resp.a + ", " + resp.b);
        // 5: pay response type
        if (resp.a() == 5) {
            Bundle bundle = new Bundle();
            resp.a(bundle);
            // Bundle.getString returns null when the key is absent, so the prepay id passed on may
            // be null.
            String prepayId = bundle.getString("_wxapi_payresp_prepayid");
            PayTransactionManager.PayResult result;
            // -2 maps to CANCEL, 0 to SUCCESS, and every other value, including unknown ones, to
            // FAIL.
            switch (resp.a) {
                case -2:
                    result = PayTransactionManager.PayResult.CANCEL;
                    break;
                case 0:
                    result = PayTransactionManager.PayResult.SUCCESS;
                    break;
                default:
                    result = PayTransactionManager.PayResult.FAIL;
                    break;
            }
            PayTransactionManager.getInstance().onPayResult(PayTransactionManager.PayChannel.CHANNEL_WEIXIN, result, prepayId);
        }
    }
}
