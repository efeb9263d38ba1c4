/*
 * Registers through HuaWeiRegister under the PUSH_REG_ID_HUAWEI preference key, as a single lazily
 * created instance. register() first re-reports any stored id through the base class, then passes
 * the application context to HuaWeiRegister.register.
 */
package cn.briletia.push.register;

import android.app.Application;
import android.content.Context;

import cn.briletia.push.bean.PushConstant;

import org.android.agoo.huawei.HuaWeiRegister;

public class HuaweiPushRegister extends BasePushRegister {
    private static HuaweiPushRegister instance;

    /**
     * Only the first call's context is kept, and later calls return that instance whatever they
     * pass.
     */
    public static HuaweiPushRegister getInstance(Context context) {
        synchronized (HuaweiPushRegister.class) {
            if (instance == null) {
                synchronized (HuaweiPushRegister.class) {
                    if (instance == null) {
                        instance = new HuaweiPushRegister(context);
                    }
                }
            }
            return instance;
        }
    }

    private HuaweiPushRegister(Context context) {
        this.appContext = context;
    }

    @Override
    protected String getRegIdKey() {
        return PushConstant.PUSH_REG_ID_HUAWEI;
    }

    @Override
    public void register () {
        super.register();
        HuaWeiRegister.register((Application) appContext.getApplicationContext());
    }
}
