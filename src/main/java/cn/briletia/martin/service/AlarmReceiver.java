package cn.briletia.martin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.violation.vehicle.AlarmDialogActivity;
import cn.briletia.martin.util.ActivityHelper;
import cn.briletia.martin.util.AlarmPrefs;
import cn.briletia.martin.util.TimeUtils;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        long alarmTime = TimeUtils.getAlarmTime(context);
        boolean isForeground = ActivityHelper.isForeground(context);

        // Fires only for this action and only when an alarm time greater than zero is stored.
        if (StringUtils.isNotEmpty(action) && action.equals("cn.briletia.martin.ACTION_ADD_VEHICLE_ALARM") && alarmTime > 0L) {
            // The stored time is reset to 0 first, so the same alarm cannot show twice.
            AlarmPrefs.setAlarmTime(context, AlarmDialogActivity.alarmTimeKey, 0L);

            // The popup is started only when the app is in the background; it needs NEW_TASK
            // because a receiver has no activity context.
            if (!isForeground) {
                Intent dialog = new Intent(context, AlarmDialogActivity.class);
                dialog.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.POPUP_ALARM);

                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(dialog);
            }
        }
    }

}
