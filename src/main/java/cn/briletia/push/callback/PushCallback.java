package cn.briletia.push.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.briletia.push.bean.AskPushAgainMessage;

/**
 * Hooks the push module calls back into the app with; set through PushManager.setPushCallback.
 */
public interface PushCallback {

    void onPushStarted(Context context);

    void onActivityPush(Activity activity, String pushData);

    void onMessageArrived(Context context, Bundle bundle);

    /**
     * @param registerId 注册的id
     * @param type       厂商类型
     */
    void onRegistered(String registerId, String type);

    void onAskPushAgain(AskPushAgainMessage message);

    void onNotificationClicked(Context context, Bundle bundle);

    /**
     * notifyId is the id the notification was posted under.
     */
    void onNotificationReceived(Context context, Bundle bundle, int notifyId);
}
