/*
 * Receives WeChat responses and broadcasts each one as a WxRespEvent on the default EventBus, so
 * that listeners learn the outcome of a WeChat login or other request from its error code.
 */
package cn.briletia.account.wxapi;

import cn.briletia.account.model.event.WxRespEvent;
import cn.briletia.common.util.Logger;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends cn.briletia.share.activity.WXEntryActivity {

    private void handleAuthResp(SendAuth.Resp resp) {
        Logger.error("handleAuthResp " + resp + ", " + resp.state + ", " + resp.errCode + ", " + resp.errStr + ", " + resp.openId);
        EventBus.getDefault().post(new WxRespEvent(resp.state, resp.code, resp.errCode));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.error("WXEntry onResp. " + resp.errCode + ", " + resp);
        if (resp instanceof SendAuth.Resp) {
            handleAuthResp((SendAuth.Resp) resp);
        } else {
            // Responses other than login carry no state or code, so empty strings fill those
            // fields; only these responses also reach the parent's onResp.
            EventBus.getDefault().post(new WxRespEvent("", "", resp.errCode));
            super.onResp(resp);
        }
    }

}
