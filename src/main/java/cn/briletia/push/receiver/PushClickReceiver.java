/*
 * Turns a notification-click broadcast into app navigation. It reads the "extra_push_data" bundle
 * and adds the title and an isClick flag. That one bundle then goes to the shared push callback
 * three times: to start an activity, to handle the push type and to report the click, in that
 * order.
 */
package cn.briletia.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.push.bean.PushConfig;

public class PushClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Bundle pushData = intent.getBundleExtra("extra_push_data");
        // Without the data bundle the click is dropped and no callback runs.
        if (pushData == null) return;

        pushData.putString("title", intent.getStringExtra("extra_push_title"));
        pushData.putBoolean("isClick", true);

        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onStartPushActivity(context, pushData,
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PushConfig.getInstance().pushCallback.onHandlePushType(context, pushData);
            PushConfig.getInstance().pushCallback.onReportPushClick(context, pushData);
        }
    }
}
