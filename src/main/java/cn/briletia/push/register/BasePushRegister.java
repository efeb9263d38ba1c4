/*
 * Stores a push registration id in preferences under a key that each subclass supplies. Reading a
 * non-blank id and saving a new one both report it to the configured callback. register() by
 * itself only re-reports any stored id.
 */
package cn.briletia.push.register;

import android.content.Context;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.push.bean.PushConfig;

public abstract class BasePushRegister {
    protected Context appContext;

    protected abstract String getRegIdKey();

    public String getRegId() {
        String regId = PreferenceUtils.getString(getRegIdKey());
        if (StringUtils.isBlank(regId)) {
            return "";
        }

        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onRegisterIdReceived(getRegIdKey(), regId);
        }
        return regId;
    }

    protected void register() {
        getRegId();
    }

    public void saveRegId(final String regId) {
        if (StringUtils.isBlank(regId)) {
            return;
        }

        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onRegisterIdReceived(getRegIdKey(), regId);
        }
        // The callback hears the id before it is written, and a blank id reaches neither.
        PreferenceUtils.putString(getRegIdKey(), regId);
    }

}
