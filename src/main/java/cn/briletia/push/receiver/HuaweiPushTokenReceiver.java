/*
 * Handles the push registration broadcast by decoding the "device_token" byte extra as UTF-8 and
 * comparing it with the token stored in preferences. Only a changed token is stored, and then the
 * shared push callback hears onRegisterIdReceived followed by onUpdatePushBinding. Reads and
 * writes both use the key from getRegId, so they always hit the same preference slot.
 */
package cn.briletia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.bean.PushConstant;

import java.nio.charset.StandardCharsets;

public class HuaweiPushTokenReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.huawei.android.push.intent.REGISTRATION".equals(intent.getAction()) && intent.hasExtra("device_token")) {
            String token = new String(intent.getByteArrayExtra("device_token"), StandardCharsets.UTF_8);
            // getSavedRegId turns a missing or blank value into "", so the first real token always
            // counts as changed.
            if (!token.equals(getSavedRegId())) {
                saveRegId(token);
                if (PushConfig.getInstance().pushCallback != null) {
                    PushConfig.getInstance().pushCallback.onUpdatePushBinding(context);
                }
            }
        }
    }

    private void saveRegId(String regId) {
        if (StringUtils.isBlank(regId)) return;
        if (PushConfig.getInstance().pushCallback != null) {
            // The callback is told before the write, so during onRegisterIdReceived the stored
            // value is still the old token.
            PushConfig.getInstance().pushCallback.onRegisterIdReceived(getRegId(), regId);
        }
        PreferenceUtils.saveString(getRegId(), regId);
    }

    public String getRegId() {
        return PushConstant.PUSH_REG_ID_HUAWEI;
    }

    public String getSavedRegId() {
        String reg_id = PreferenceUtils.getString(getRegId());
        if (StringUtils.isBlank(reg_id)) reg_id = "";
        return reg_id;
    }
}
