/*
 * Receives push command results and lets the parent receiver handle each one first. It then takes
 * the first command argument as the registration id. A non-null id that differs from the stored
 * one is saved under the key from getRegId. After that the shared push callback gets
 * onRegisterIdReceived and then onUpdatePushBinding.
 */
package cn.briletia.push.receiver;

import android.content.Context;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.bean.PushConstant;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;

import java.util.List;

import org.android.agoo.xiaomi.MiPushBroadcastReceiver;

public class MiPushTokenReceiver extends MiPushBroadcastReceiver {
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);

        String reg_id = null;
        // The first argument is used whatever the command was; a null or empty argument list
        // leaves reg_id null, and nothing further happens.
        List<String> appIds = message.getCommandArguments();
        if (appIds != null && !appIds.isEmpty()) {
            reg_id = appIds.get(0);
        }

        if (reg_id != null && !reg_id.equals(getSavedRegId())) {
            saveRegId(reg_id);
            if (PushConfig.getInstance().pushCallback != null) {
                PushConfig.getInstance().pushCallback.onUpdatePushBinding(context);
            }
        }
    }

    private void saveRegId(String regid) {
        if (StringUtils.isBlank(regid)) return;
        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onRegisterIdReceived(getRegId(), regid);
        }
        PreferenceUtils.saveString(getRegId(), regid);
    }

    public String getRegId() {
        return PushConstant.PUSH_REG_ID_MI;
    }

    public String getSavedRegId() {
        String reg_id = PreferenceUtils.getString(getRegId());
        // Normalising blank or missing values to "" means the comparison in onCommandResult never
        // sees null from here.
        if (StringUtils.isBlank(reg_id)) reg_id = "";
        return reg_id;
    }
}
