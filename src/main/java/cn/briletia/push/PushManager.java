/*
 * Singleton that gathers push settings through chained setters and then registers the device for
 * push in init(). Setters write into the PushConfig made by the constructor, which also fills
 * defaults for the main process name, the small icon and the color. init() starts Umeng push in
 * every process and registers with the phone-maker services only in the main process. It reads the
 * Umeng, Meizu and Oppo values at that moment, so set them before calling init(). It then hooks
 * activity lifecycle callbacks and creates the notification channel through PushNotifier.
 */
package cn.briletia.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.briletia.common.util.Logger;
import cn.briletia.push.callback.PushCallback;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.notify.PushNotifier;
import cn.briletia.push.register.HuaweiPushRegister;
import cn.briletia.push.register.XiaomiPushRegister;
import cn.briletia.push.register.UmengPushRegister;

import com.umeng.commonsdk.UMConfigure;

import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;

public class PushManager {
    /**
     * Holds the application context, so the long-lived singleton keeps no Activity alive.
     */
    private Context context;
    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance.
     */
    private static volatile PushManager instance;
    private PushConfig config;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
        this.config = PushConfig.create();
        // 主进程即包名；通知小图标、颜色未设置时用应用图标和黑色
        if (TextUtils.isEmpty(config.mainProcessName)) {
            config.mainProcessName = this.context.getPackageName();
        }
        if (config.smallIconRes == 0) {
            config.smallIconRes = this.context.getApplicationInfo().icon;
        }
        if (config.colorRes == 0) {
            config.colorRes = android.R.color.black;
        }
    }

    /**
     * The context is used only on the first call, when the instance is built; later calls ignore
     * it.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PushManager.class) {
                if (instance == null) {
                    instance = new PushManager(context);
                }
            }
        }
        return instance;
    }

    public void init() {
        UMConfigure.init(context, config.umengAppKey, config.umengChannel,
                UMConfigure.DEVICE_TYPE_PHONE, config.umengMessageSecret);
        UmengPushRegister.getInstance(context).register();

        if (PushNotifier.isMainProcess(context)) {
            // Xiaomi is skipped if either the id or the key is empty, while Huawei, Meizu, Oppo
            // and Vivo below are registered with whatever values are set, nulls included.
            if (TextUtils.isEmpty(config.miAppId) || TextUtils.isEmpty(config.miAppKey)) {
                Logger.debugWithTag("mi_push_key", "id or key empty,init cancel");
            } else {
                XiaomiPushRegister.getInstance(context).register();
            }
            HuaweiPushRegister.getInstance(context).register();
            MeizuRegister.register(context, config.meizuAppId, config.meizuAppKey);
            OppoRegister.register(context, config.oppoKey, config.oppoSecret);
            VivoRegister.register(context);
        }
        Application application;
        // This check runs after every push registration above, so a context whose application
        // context is not an Application throws only after those calls have been made.
        if (context.getApplicationContext() instanceof Application) {
            application = ((Application) context.getApplicationContext());
        } else {
            throw new ClassCastException("context can not cast to Appliction");
        }
        application.registerActivityLifecycleCallbacks(PushNotifier.createLifecycleCallbacks(context));
        PushNotifier.createNotificationChannel(context);
    }

    /**
     * init() passes umengMessageSecret, not this field, to UMConfigure.
     */
    public PushManager setUmengSecret(String umengSecret) {
        config.umengSecret = umengSecret;
        return this;
    }

    public PushManager setMeizuAppId(String meizuAppId) {
        config.meizuAppId = meizuAppId;
        return this;
    }

    public PushManager setMeizuAppKey(String meizuAppKey) {
        config.meizuAppKey = meizuAppKey;
        return this;
    }

    public PushManager setMiAppId(String miAppId) {
        config.miAppId = miAppId;
        return this;
    }

    public PushManager setMiAppKey(String miAppKey) {
        config.miAppKey = miAppKey;
        return this;
    }

    public PushManager setPushMode(int pushMode) {
        config.pushMode = pushMode;
        return this;
    }

    public PushManager setPushType(int pushType) {
        config.pushType = pushType;
        return this;
    }

    public PushManager setPushTag(String pushTag) {
        config.pushTag = pushTag;
        return this;
    }

    public PushManager setPushAlias(String pushAlias) {
        config.pushAlias = pushAlias;
        return this;
    }

    public PushManager setPushPriority(int pushPriority) {
        config.pushPriority = pushPriority;
        return this;
    }

    public PushManager setOppoKey(String oppoKey) {
        config.oppoKey = oppoKey;
        return this;
    }

    public PushManager setOppoSecret(String oppoSecret) {
        config.oppoSecret = oppoSecret;
        return this;
    }

    public PushManager setPushCallback(PushCallback callback) {
        config.pushCallback = callback;
        return this;
    }

    public PushManager setUmengAppKey(String umengAppKey) {
        config.umengAppKey = umengAppKey;
        return this;
    }

    public PushManager setUmengChannel(String umengChannel) {
        config.umengChannel = umengChannel;
        return this;
    }

    public PushManager setUmengMessageSecret(String umengMessageSecret) {
        config.umengMessageSecret = umengMessageSecret;
        return this;
    }

    /**
     * Appends to the configured list without dropping duplicates; a call with no arguments changes
     * nothing.
     */
    public PushManager addActivityClasses(Class... classes) {
        for (Class clazz : classes) {
            config.activityClasses.add(clazz);
        }
        return this;
    }

}
