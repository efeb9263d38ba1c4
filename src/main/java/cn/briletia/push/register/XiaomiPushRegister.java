/*
 * Registers through MiPushRegistar under the PUSH_REG_ID_MI preference key, as a single lazily
 * created instance. register() needs both miAppId and miAppKey from PushConfig. With either one
 * empty, it returns before re-reporting the stored id. Otherwise it re-reports any stored id and
 * then calls MiPushRegistar.register with the two values.
 */
package cn.briletia.push.register;

import android.content.Context;
import android.text.TextUtils;

import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.bean.PushConstant;

import org.android.agoo.xiaomi.MiPushRegistar;

public class XiaomiPushRegister extends BasePushRegister {
    private static XiaomiPushRegister instance;

    /**
     * Only the first call's context is kept, and later calls return that instance whatever they
     * pass.
     */
    public static XiaomiPushRegister getInstance(Context context) {
        synchronized (XiaomiPushRegister.class) {
            if (instance == null) {
                synchronized (XiaomiPushRegister.class) {
                    if (instance == null) {
                        instance = new XiaomiPushRegister(context);
                    }
                }
            }
            return instance;
        }
    }

    private XiaomiPushRegister(Context context) {
        this.appContext = context;
    }

    @Override
    protected String getRegIdKey() {
        return PushConstant.PUSH_REG_ID_MI;
    }

    @Override
    public void register () {
        if (isConfigEmpty()) return;

        super.register();
        MiPushRegistar.register(appContext, PushConfig.getInstance().miAppId, PushConfig.getInstance().miAppKey);
    }

    protected boolean isConfigEmpty() {
        return TextUtils.isEmpty(PushConfig.getInstance().miAppId)
                || TextUtils.isEmpty(PushConfig.getInstance().miAppKey);
    }
}
