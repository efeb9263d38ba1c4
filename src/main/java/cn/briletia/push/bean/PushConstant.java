/*
 * Constants shared by the push code: notification effect codes, bundle and JSON key names, push
 * message type names, a default notification id, and the preference keys under which each
 * service's registration id is stored.
 */
package cn.briletia.push.bean;

import cn.briletia.common.prefs.PrefKeys;

import java.io.Serializable;

public class PushConstant implements Serializable {

    /**
     * Effect codes; -1 is the only negative value and stands for no effect.
     */
    public static final int TYPE_NO_EFFECT = -1;
    public static final int TYPE_APP = 1;
    public static final int TYPE_INTENT = 2;
    public static final int TYPE_WEB = 3;

    public static final String TITLE = "title";
    public static final String NOTIFY_EFFECT = "notify_effect";
    public static final String INTENT_URI = "intent_uri";
    public static final String WEB_URI = "web_uri";
    public static final String SOUND_URI = "sound_uri";

    public static final String PUSH_ID = "push_id";
    public static final String EXTRA_PUSH_DATA = "extra_push_data";
    public static final String EXTRA_PUSH_TITLE = "extra_push_title";

    public static final String BD_MARTIN = "bd-martin";
    public static final String NEW_COUPON = "new_coupon";
    public static final String COUPON_EXPIRING = "coupon_expiring";
    public static final String ORDER_CHANGE = "order_change";
    public static final String PUSH_AGAIN = "push_again";

    public static final String IS_CLICK = "isClick";

    public static final int DEFAULT_NOTIFY_ID = 666;
    public static final String WEICHE_NOTIFICATION_ID = "weiche_notification_id";

    /**
     * Resolved through PrefKeys.get once, when the class loads; PushCallback.onRegisterIdReceived
     * receives one of these three keys as its pushType.
     */
    public static final String PUSH_REG_ID_UMENG = PrefKeys.get("push_reg_id_umeng_new");
    public static final String PUSH_REG_ID_MI = PrefKeys.get("push_reg_id_mi_new");
    public static final String PUSH_REG_ID_HUAWEI = PrefKeys.get("push_reg_id_huawei_new");
}
