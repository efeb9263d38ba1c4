/*
 * Logs each response passed to a(b) and hands a WXRespEvent built from it to
 * org.greenrobot.eventbus.c.a().d.
 */
package cn.briletia.martin.wxapi;

import cn.briletia.common.util.AppLogger;
import cn.briletia.martin.model.event.weixin.WXRespEvent;
import cn.briletia.share.weixin.BaseWXEntryActivity;

import com.tencent.mm.sdk.d.b;
import com.tencent.mm.sdk.modelmsg.c;

public class WXEntryActivity extends BaseWXEntryActivity {

    @Override
    public void a(b baseResp) {
        AppLogger.logMessage("WXEntry onResp. " + baseResp.a + ", " + baseResp);
        if (baseResp instanceof c.b) {
            handleAuthResponse((c.b) baseResp);
        } else {
            org.greenrobot.eventbus.c.a().d(new WXRespEvent("", "", baseResp.a));
            super.a(baseResp);
        }
    }

    private void handleAuthResponse(c.b response) {
        AppLogger.logMessage("handleAuthResp " + response + ", "
                + response.f + ", "
                + response.a + ", "
                + response.b + ", "
                + response.d + ", "
                + response.e);
        org.greenrobot.eventbus.c.a().d(new WXRespEvent(response.f, response.e, response.a));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
