package org.android.agoo.xiaomi;

import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * Stand-in for the agoo receiver of the Xiaomi channel (vendor aar, not served): a MiPush receiver
 * that adds nothing; MiPush never calls it here.
 */
public class MiPushBroadcastReceiver extends PushMessageReceiver {
}
