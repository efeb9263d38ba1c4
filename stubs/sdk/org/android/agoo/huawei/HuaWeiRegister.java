package org.android.agoo.huawei;

import android.app.Application;

/**
 * Stand-in for the Umeng/agoo Huawei push channel (vendor aar, not served). There is no Huawei
 * push service here: registering does nothing and no token is ever delivered.
 */
public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
