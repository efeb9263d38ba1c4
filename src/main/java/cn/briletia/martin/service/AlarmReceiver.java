/*
 * Handles one broadcast action for a vehicle alarm. When a positive alarm time is stored, it
 * clears that time so the alarm acts once and, if the app is not in the foreground, opens
 * AlarmDialogActivity on its ALARM_TIP page.
 */
package cn.briletia.martin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.common.util.DeviceUtils;
import cn.briletia.common.util.StringUtils;
import cn.briletia.violation.activity.vehicle.AlarmDialogActivity;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        String action = intent.getAction();
        // A stored value of zero or less means no alarm is pending.
        long alarmTime = PreferenceUtils.getLong(AlarmDialogActivity.KEY_ALARM_TIME);
        boolean isForeground = DeviceUtils.isAppOnTop(context);

        if (StringUtils.isNotEmpty(action) && action.equals("cn.briletia.martin.ACTION_ADD_VEHICLE_ALARM") && alarmTime > 0L) {
            // Cleared before the foreground check, so the alarm is spent even when no dialog is
            // shown, and a repeated broadcast does nothing until a new time is stored.
            PreferenceUtils.putLong(AlarmDialogActivity.KEY_ALARM_TIME, 0L);

            if (!isForeground) {
                Intent dialog = new Intent(context, AlarmDialogActivity.class);
                dialog.putExtra(AlarmDialogActivity.EXTRA_PAGE_CONTENT, AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);

                // Starting an activity from a receiver's context requires FLAG_ACTIVITY_NEW_TASK.
                dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                dialog.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(dialog);
            }
        }
    }

}
