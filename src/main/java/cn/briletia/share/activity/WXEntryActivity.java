/*
 * Receives the results that the Weixin SDK sends back and passes them on to the shared controller.
 * onCreate gets the WEIXIN ShareApi from the factory and takes its IWXAPI payload, which
 * dispatches the launching intent to this handler; the screen then closes. onNewIntent does the
 * same for a reused instance. onResp turns the response code into a ShareResult and recovers the
 * channel from the transaction string before calling ShareController.notifyResult.
 */
package cn.briletia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.share.ShareApi;
import cn.briletia.share.ShareApiFactory;
import cn.briletia.share.ShareChannel;
import cn.briletia.share.ShareController;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private ShareApi share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        share = ShareApiFactory.getInstance(this).createShareApi(this, ShareChannel.WEIXIN);
        // Without a factory-built API whose payload is an IWXAPI there is nothing to dispatch to,
        // so the screen closes at once.
        if (share == null || !(share.getPayload() instanceof IWXAPI)) {
            finish();
            return;
        }

        api = (IWXAPI) share.getPayload();
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Any code other than the three handled below is reported as OVERTIME.
        ShareController.ShareResult result = ShareController.ShareResult.OVERTIME;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = ShareController.ShareResult.SUCCESS;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = ShareController.ShareResult.CANCELED;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = ShareController.ShareResult.FAILED;
                break;
        }

        ShareChannel channel = null;
        String transation = resp.transaction;
        // WeixinShare builds a transaction as channel name, underscore and timestamp, so "X_12345"
        // yields "X"; a missing or underscore-free transaction falls back to WEIXIN.
        if (transation != null && transation.lastIndexOf("_") >= 0) {
            String chName = transation.substring(0, transation.lastIndexOf("_"));
            channel = ShareChannel.getShareChannelByName(chName);
        }

        if (channel == null) channel = ShareChannel.WEIXIN;
        ShareController.getInstance(this).notifyResult(channel, result);
    }
}
