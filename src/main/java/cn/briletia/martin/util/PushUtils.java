/*
 * Handles push-notification events. It turns a push payload into the Intent that should open,
 * reports clicks, clears update flags by push id, and keeps three registration ids for the token
 * upload. createPushCallback returns a PushCallback whose methods all route back into the single
 * instance from getInstance. On a click, handleNotificationClick parses the raw JSON, copies its
 * fields into a Bundle, starts the target through createPushIntent, reports the click, updates
 * flags and finishes the launching activity. A parse failure or a missing part falls back to the
 * splash screen. onRegisterIdReceived writes the three id fields, and onUpdatePushBinding reads
 * them, with empty defaults.
 */
package cn.briletia.martin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import cn.briletia.account.mvp.presenter.MineFragment;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.common.util.Logger;
import cn.briletia.common.util.StringUtils;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.task.AckPushTask;
import cn.briletia.push.bean.AskPushAgainMessage;
import cn.briletia.push.bean.PushConstant;
import cn.briletia.push.callback.PushCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class PushUtils {
    private static PushUtils instance;

    /**
     * 获得实例
     */
    public synchronized static PushUtils getInstance() {
        // Created lazily on first use. The private constructor keeps every caller on this one
        // instance, which holds the registration ids.
        if (instance == null) {
            synchronized (PushUtils.class) {
                if (instance == null) {
                    instance = new PushUtils();
                    return instance;
                }
            }
        }
        return instance;

    }

    //友盟
    private String userId;

    //小米
    private String phone;

    //华为
    private String cityCode;

    private PushUtils(){

    }

    //创建push Intent
    private Intent createPushIntent(Context context, String title, Bundle pushBundle) {
        String webUrl = pushBundle.getString("web_uri");
        String wishIntent = pushBundle.getString("intent_uri");
        // A missing notify_effect reads as 0 from the Bundle, which leads to the splash screen
        // below.
        int notifyEffect = pushBundle.getInt("notify_effect");
        Logger.debugWithTag("PushUtils", "wishUrl: " + webUrl);
        Logger.debugWithTag("PushUtils", "wishIntent: " + wishIntent);
        Logger.debugWithTag("PushUtils", "notifyEffect: " + notifyEffect);

        Intent intent = new Intent();

        // Effect -1 allows both web and intent targets, with web tried first. Effect 3 allows web
        // only and 2 allows intent only, and any other value, or a failed check, opens the splash
        // screen. Example: effect -1 with a blank web_uri and an intent_uri starting with
        // "bd-martin" takes the second branch.
        if (isWebEffect(notifyEffect) && StringUtils.isNotBlank(webUrl) && URLUtil.isNetworkUrl(webUrl)) {
            try {
                // Both the title and the url are encoded before they are put into the link.
                String openUrl = "bd-martin://web?title=" + URLEncoder.encode(String.valueOf(title), "UTF-8") + "&url=" + URLEncoder.encode(webUrl, "UTF-8");
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
            } catch (UnsupportedEncodingException e) {
            }
        } else if (isIntentEffect(notifyEffect) && wishIntent != null && wishIntent.startsWith("bd-martin")) {
            // Only links in the app's own "bd-martin" scheme are opened. Other intent URIs fall
            // back to the splash screen.
            Uri uri = Uri.parse(wishIntent);
            intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            intent.setClass(context, SplashActivity.class);
            // SINGLE_TOP reuses the splash activity if it is already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }

        // Every intent gets this extra, so the target screen can tell it was opened from a push.
        intent.putExtra("extra_enter_from_push", true);

        return intent;
    }

    private boolean isIntentEffect(int notifyEffect) {
        // -1 counts as both an intent effect and a web effect.
        return notifyEffect == -1 || notifyEffect == 2;
    }

    private boolean isWebEffect(int notifyEffect) {
        return notifyEffect == -1 || notifyEffect == 3;
    }

    //打开闪屏页
    private void openSplashActivity(Activity activity) {
        // Finishes the calling activity, which here is the one that received the notification
        // click.
        Intent intent = new Intent(activity, SplashActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    //处理通知栏单击事件
    private void handleNotificationClick(Activity activity, String notRawMsg) {

        // An empty raw message opens the splash screen without parsing.
        if (TextUtils.isEmpty(notRawMsg)) {
            openSplashActivity(activity);
            return;
        }
        try {
            JSONObject rawJson = new JSONObject(notRawMsg);
            // getJSONObject throws when "extra" is missing, and the catch below then opens the
            // splash screen. "body" uses opt, so a missing body becomes null and is handled by the
            // check below.
            JSONObject extraObj = rawJson.getJSONObject("extra");
            JSONObject bodyObj = rawJson.optJSONObject("body");


            com.blankj.utilcode.util.LogUtils.d(bodyObj);



            if (extraObj == null || bodyObj == null) {
                openSplashActivity(activity);
            } else {
                Bundle bundle = new Bundle();

                String pushId = extraObj.optString("push_id");
                String title = bodyObj.optString("title");
                // An empty or non-numeric notify_effect is read as 0, which opens the splash screen.
                int notifyEffect = extraObj.optInt("notify_effect");
                bundle.putString("web_uri", extraObj.optString("web_uri"));
                bundle.putString("intent_uri", extraObj.optString("intent_uri"));
                bundle.putString("title", title);
                bundle.putString("push_id", pushId);
                bundle.putInt("notify_effect", notifyEffect);
                // The Bundle uses the same keys that createPushIntent and onReportPushClick read.
                bundle.putBoolean("isClick", true);

                // The order is: start the target with NEW_TASK, report the click, update flags,
                // then finish this activity.
                getInstance().startPushActivity(activity, bundle, title, Intent.FLAG_ACTIVITY_NEW_TASK);

                getInstance().reportPushClick(activity, pushId, title, true);
                getInstance().handlePushType(pushId);
                activity.finish();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            openSplashActivity(activity);
        }

    }

    //创建推送回调
    public PushCallback createPushCallback() {
        return new PushCallback() {
            @Override
            public void onAskPushAgain(AskPushAgainMessage askPushAgainMessage) {
                //发送重复推送请求
                JSONObject json = askPushAgainMessage.toJsonObj();
                // Messages that cannot be turned into JSON are not sent again.
                if (json == null) {
                    return;
                }
                new ApiJob<>(ApiRequests.pushAgain(json)).execute();
            }

            @Override
            public void onRegisterIdReceived(String pushType, String regId) {
                //第三方推送服务商id通知
                if (pushType.equals(PushConstant.PUSH_REG_ID_UMENG)) {
                    // Each push type constant maps to one of the three fields. Unknown types are
                    // ignored.
                    getInstance().setUserId(regId);
                } else if (pushType.equals(PushConstant.PUSH_REG_ID_HUAWEI)) {
                    getInstance().setCityCode(regId);
                } else if (pushType.equals(PushConstant.PUSH_REG_ID_MI)) {
                    getInstance().setPhone(regId);
                }
            }

            @Override
            public void onHandlePushType(Context context, Bundle pushBundle) {
                //处理推送类型action
                if (pushBundle == null) {
                    return;
                }
                String pushId = pushBundle.getString("push_id");
                // Blank ids are skipped because handlePushType calls contains on the id.
                if (StringUtils.isNotBlank(pushId)) {
                    getInstance().handlePushType(pushId);
                }

            }

            @Override
            public void onStartPushActivity(Context context, Bundle pushBundle, int notificationClickActivityFlags) {
                //根据推送内容打开对应页面
                if (pushBundle == null) {
                    return;
                }
                String title = pushBundle.getString("title");
                // The title comes from the "title" key that handleNotificationClick also sets.
                getInstance().startPushActivity(context, pushBundle, title, notificationClickActivityFlags);
            }

            @Override
            public void onNotificationClicked(Activity context, String extraRawMsg) {
                //处理通知栏单击事件并上报事件功能 注意extraRawMsg为空时打开闪屏页
                getInstance().handleNotificationClick(context, extraRawMsg);
            }

            @Override
            public void onUpdatePushBinding(Context context) {
                //更新push绑定
                new ApiJob<>(ApiRequests.updateToken(context, getInstance().getPhone(), getInstance().getUserId(), getInstance().getCityCode()))
                        .setSuccessHandler(new Action1<Object>() {
                            @Override
                            public void call(Object empty) {

                            }
                        })
                        .execute();

            }

            @Override
            public void onReportPushClick(Context context, Bundle pushExtra) {
                //上报推送点击事件
                if (pushExtra == null) {
                    return;
                }
                String pushId = pushExtra.getString("push_id");
                String title = pushExtra.getString("title");
                // A missing "isClick" reads as false.
                boolean isClick = pushExtra.getBoolean("isClick");

                if (StringUtils.isNotBlank(pushId)) {
                    getInstance().reportPushClick(context, pushId, title, isClick);
                }

            }
        };
    }


    public void startPushActivity(Context context, Bundle pushBundle, String title, int notificationFlags) {
        Intent intent = createPushIntent(context, title, pushBundle);
        if (intent == null) {
            return;
        }
        // The caller's flags are added on top of any flags createPushIntent already set, such as
        // SINGLE_TOP.
        intent.addFlags(notificationFlags);
        context.startActivity(intent);
    }

    public void reportPushClick(Context context, String pushId, String title, boolean isClick) {
        // A null title is sent as an empty string.
        if (title == null) {
            title = "";
        }
        new AckPushTask(context, pushId, title, isClick).execute();
    }

    public void handlePushType(String pushId) {
        // Matching is by substring, and order_change is checked first. Example: an id containing
        // both "order_change" and "new_coupon" only clears the order flag.
        if (pushId.contains("order_change")) {
            MineFragment.saveOrderUpdateFlag(false);
        } else if (pushId.contains("new_coupon") || pushId.contains("coupon_expiring")) {
            MineFragment.saveWalletUpdateFlag(false);
        }
    }


    //get set
    public String getCityCode() {
        // The getters return "" instead of null, so updateToken gets empty strings until a
        // registration id arrives.
        return TextUtils.isEmpty(cityCode) ? "" : cityCode;
    }
    public String getPhone() {
        return TextUtils.isEmpty(phone) ? "" : phone;
    }
    public String getUserId() {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }
    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
