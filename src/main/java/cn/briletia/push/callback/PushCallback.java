/*
 * Hooks the push module calls so the app can do its own work: store registration ids, react to and
 * report notification clicks, open pages, ask for a later push and update the server binding. An
 * implementation is stored in the push config through PushManager.setPushCallback.
 */
package cn.briletia.push.callback;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.briletia.push.bean.AskPushAgainMessage;

public interface PushCallback {

    /**
     * 夜间收到要求重推的消息，由应用请求服务器稍后再推
     */
    void onAskPushAgain(AskPushAgainMessage message);

    /**
     * @param pushType 该厂商注册 id 的偏好键（PushConstant.PUSH_REG_ID_*）
     * @param regId    注册的id
     */
    void onRegisterIdReceived(String pushType, String regId);

    /**
     * 点击通知后按推送类型更新本地标记（订单、优惠券）
     */
    void onHandlePushType(Context context, Bundle pushBundle);

    /**
     * 点击通知后打开推送内容对应的页面
     */
    void onStartPushActivity(Context context, Bundle pushBundle, int notificationClickActivityFlags);

    /**
     * extraRawMsg 为空时打开闪屏页
     */
    void onNotificationClicked(Activity context, String extraRawMsg);

    /**
     * 注册 id 变化后更新服务器上的推送绑定
     */
    void onUpdatePushBinding(Context context);

    /**
     * 上报推送到达（isClick 为 false）或点击
     */
    void onReportPushClick(Context context, Bundle pushExtra);
}
