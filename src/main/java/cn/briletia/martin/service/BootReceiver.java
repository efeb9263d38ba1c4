/*
 * Declares a broadcast receiver whose onReceive ignores every intent it is given.
 */
package cn.briletia.martin.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
    }
}
