/*
 * Runs Umeng push through PushAgent. register() checks the keys and the process, installs a
 * message handler, then registers on a background thread with this object as the callback.
 * onSuccess saves a new device token through the base class and triggers a binding update
 * callback. Every custom or notification message goes to dealWithMessage. It either forwards a
 * night-time repeat request to the configured callback, or posts a notification and reports it.
 */
package cn.briletia.push.register;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import cn.briletia.common.thread.BackgroundExecutor;
import cn.briletia.common.util.AppInfoUtils;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.common.util.TimeUtils3;
import cn.briletia.push.bean.AskPushAgainMessage;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.bean.PushConstant;
import cn.briletia.push.notify.PushNotifier;

import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * 初始化Umeng push 只能在主进程或 :channel 进程中
 */
public class UmengPushRegister extends BasePushRegister implements IUmengRegisterCallback {
    /**
     * Set only by register(), after the process check; setupMessageHandler relies on it being
     * assigned first.
     */
    private PushAgent pushAgent;
    private static UmengPushRegister instance;

    private UmengPushRegister(Context appContext) {
        this.appContext = appContext;
    }

    /**
     * The lock covers the whole method, so at most one instance is created, and it keeps the
     * context from the first call.
     */
    public static UmengPushRegister getInstance(Context context) {
        synchronized (UmengPushRegister.class) {
            if (instance == null) {
                synchronized (UmengPushRegister.class) {
                    if (instance == null) {
                        instance = new UmengPushRegister(context);
                    }
                }
            }
            return instance;
        }
    }

    private void setupMessageHandler() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(Context context, final UMessage msg) {
                dealWithMessage(context, msg);
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                dealWithMessage(context, msg);
            }
        };
        pushAgent.setMessageHandler(messageHandler);
    }


    @Override
    protected String getRegIdKey() {
        return PushConstant.PUSH_REG_ID_UMENG;
    }

    @Override
    public void register() {
        // Both umengAppKey and umengSecret are required. With either one empty, nothing is
        // reported, not even the stored id.
        if (isConfigEmpty()) {
            Logger.debugWithTag("umeng-push", "umeng appkey or secret is empty");
            return;
        }
        super.register();
        String processName = PushNotifier.getProcessName(Process.myPid(),
                appContext);
        // Registration is skipped when the current pid is not found among the running processes.
        if (TextUtils.isEmpty(processName)) {
            return;
        }
        // 只在主进程或 :channel 进程中注册
        if (processName.equals(PushConfig.getInstance().mainProcessName) || processName
                .equals(PushConfig.getInstance().mainProcessName + ":channel")) {
            Logger.debugWithTag("initPush", "initPush: " + processName);
            pushAgent = PushAgent.getInstance(appContext);
            // The handler is set on the calling thread before the background registration is
            // queued.
            setupMessageHandler();
            Runnable initRunnable = new Runnable() {
                @Override
                public void run() {
                    Logger.debugWithTag("initPush", "initPush: " + Thread.currentThread());
                    pushAgent.register(UmengPushRegister.this);
                }
            };
            // PushAgent.register runs on BackgroundExecutor, and its result comes back through
            // onSuccess or onFailure.
            BackgroundExecutor.getInstance().execute(initRunnable);
        }
    }

    protected boolean isConfigEmpty() {
        return TextUtils.isEmpty(PushConfig.getInstance().umengAppKey)
                || TextUtils.isEmpty(PushConfig.getInstance().umengSecret);
    }

    public void startPushAgent() {
        if (isConfigEmpty()) {
            return;
        }
        try {
            // Any exception from onAppStart is logged and swallowed.
            PushAgent.getInstance(appContext).onAppStart();
        } catch (Exception e) {
            Logger.error("Umeng又crash了");
        }
    }

    @Override
    public void onFailure(String errCode, String errDesc) {
        Logger.debugWithTag("UmengPush Device_Token", "fail = " + errCode + "||" + errDesc);
    }

    @Override
    public void onSuccess(String deviceToken) {
        Logger.debugWithTag("UmengPush Device_Token", "Token = " + deviceToken);

        // getRegId here also fires onRegisterIdReceived for the stored token. A null token, or one
        // equal to the stored token, stops here, so an unchanged token causes no save and no
        // binding update.
        if (deviceToken == null || deviceToken.equals(getRegId())) {
            return;
        }
        saveRegId(deviceToken);
        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onUpdatePushBinding(appContext);
        }
    }

    private boolean isPushAgain(Map<String, String> map) {
        // True only for a non-blank, non-zero push_again value during TimeUtils3's night time. For
        // example, push_again "1" in the daytime falls through to a normal notification.
        return map != null
                && !StringUtils.isBlank(map.get("push_again"))
                && Integer.valueOf(map.get("push_again")) != 0
                && TimeUtils3.isNightTime();
    }

    private void showNotification(Context context, UMessage message) {
        Map<String, String> map = message.extra;
        Bundle bundle = new Bundle();
        // Every extra is copied as a string, and notify_effect is later replaced by its int form
        // under the same key.
        for (String key : map.keySet()) {
            bundle.putString(key, map.get(key));
        }
        int type = 1;

        // Fallback order: 666, then the configured default, then the message's own id. Each value
        // is parsed on its own, so a bad number keeps only its own earlier value.
        int notificationId = 666;
        try {
            notificationId = Integer.parseInt(PushConfig.getInstance().defaultNotificationId);
        } catch (NumberFormatException e) {
            Logger.debug("format error");
        }
        try {
            // A missing notify_effect makes parseInt throw NumberFormatException, which leaves
            // type at 1.
            type = Integer.parseInt(map.get("notify_effect"));
        } catch (NumberFormatException e) {
            Logger.debug("format error");
        }
        // Example: defaultNotificationId "12" with weiche_notification_id "abc" gives id 12, and
        // with no weiche_notification_id the id also stays 12.
        try {
            if (map.get("weiche_notification_id") != null) {
                notificationId = Integer.parseInt(map.get("weiche_notification_id"));
            }
        } catch (NumberFormatException e) {
            Logger.debug("format error");
        }
        bundle.putInt("notify_effect", type);

        String title = message.title;
        // The ticker, not a body field, becomes the notification text.
        String desciption = message.ticker;

        String defaultSoundUri = PushConfig.getInstance().defaultSoundUri;
        // The message's sound_uri wins over the configured default. If both are absent or empty,
        // no explicit sound is set.
        String soundUri = map.get("sound_uri") != null ? map.get("sound_uri") : defaultSoundUri;
        PushNotifier.showNotification(context, bundle, title, desciption, notificationId, true, true, soundUri);
    }

    private void reportClick(Context context, UMessage message) {
        // Only messages with a non-blank push_id are reported, and a null title is sent as an
        // empty string.
        if (message != null
                && message.extra != null
                && message.extra != null
                && StringUtils.isNotBlank(message.extra.get("push_id"))) {
            String pushId = message.extra.get("push_id");
            String title = message.title;
            if (title == null) {
                title = "";
            }
            PushNotifier.reportPushClick(context, pushId, title);
        }
    }

    private void handlePushAgain(Context context, UMessage message) {
        Map<String, String> map = message.extra;
        // Builds an AskPushAgainMessage from the message fields, the device brand, the app name
        // and the stored token. It is handed to the callback instead of posting a notification,
        // and it is dropped when no callback is set.
        AskPushAgainMessage askMessage = new AskPushAgainMessage();
        askMessage.setTitle(message.title);
        askMessage.setDescription(message.ticker);
        // A missing or non-numeric notify_effect falls back to 1.
        int notifyEffect = 1;
        try {
            notifyEffect = Integer.parseInt(map.get("notify_effect"));
        } catch (NumberFormatException e) {
            Logger.debug("format error");
        }
        askMessage.setNotify_effect(notifyEffect);
        askMessage.setIntent_uri(map.get("intent_uri"));
        askMessage.setWeb_uri(map.get("web_uri"));
        askMessage.setPush_id(map.get("push_id"));
        askMessage.setSound_uri(map.get("sound_uri"));
        askMessage.setPhone_brand(Build.BRAND + "");
        askMessage.setApp_name(AppInfoUtils.getAppName(context));
        // getRegId returns "" when no token is stored, and otherwise it fires
        // onRegisterIdReceived.
        askMessage.setUmeng_device_token(getInstance(context).getRegId());

        if (PushConfig.getInstance().pushCallback != null) {
            PushConfig.getInstance().pushCallback.onAskPushAgain(askMessage);
        }
    }

    private void dealWithMessage(Context context, UMessage message) {
        // Messages without extras are ignored entirely.
        if (message == null || message.extra == null) {
            return;
        }
        if (isPushAgain(message.extra)) {
            handlePushAgain(context, message);
        } else {
            showNotification(context, message);
            // The report is sent when the message is received, right after the notification is
            // posted.
            reportClick(context, message);
        }
    }
}
