package cn.briletia.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.briletia.push.bean.AskPushAgainMessage;
import cn.briletia.push.bean.PushConfig;
import cn.briletia.push.callback.PushCallback;
import cn.briletia.push.notify.PushNotifier;
import cn.briletia.push.receiver.PushClickReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @Test
    public void tappingAPushNotificationOpensItsPageAndReportsTheClick() {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> calls = new ArrayList<>();
        // PushManager fills the icon, colour and main process for a push that arrives later
        PushManager.getInstance(app).setPushCallback(new PushCallback() {
            @Override
            public void onAskPushAgain(AskPushAgainMessage message) {
                calls.add("askAgain");
            }

            @Override
            public void onRegisterIdReceived(String pushType, String regId) {
                calls.add("regId " + regId);
            }

            @Override
            public void onHandlePushType(Context context, Bundle pushBundle) {
                calls.add("type " + pushBundle.getString("push_id"));
            }

            @Override
            public void onStartPushActivity(Context context, Bundle pushBundle, int flags) {
                calls.add("open " + pushBundle.getString("web_uri") + " " + pushBundle.getString("title")
                        + " " + ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0));
            }

            @Override
            public void onNotificationClicked(Activity context, String extraRawMsg) {
                calls.add("clicked");
            }

            @Override
            public void onUpdatePushBinding(Context context) {
                calls.add("binding");
            }

            @Override
            public void onReportPushClick(Context context, Bundle pushExtra) {
                calls.add("report " + pushExtra.getString("push_id") + " " + pushExtra.getBoolean("isClick"));
            }
        });
        PushNotifier.createNotificationChannel(app);

        Bundle data = new Bundle();
        data.putString("push_id", "order_change_42");
        data.putString("web_uri", "https://m.example/order/42");
        PushNotifier.showNotification(app, data, "订单已支付", "点击查看订单", 7, false, false, null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(7);
        assertEquals(PushConfig.getInstance().smallIconRes, notification.getSmallIcon().getResId());
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        new PushClickReceiver().onReceive(app, tapped);

        assertEquals("[open https://m.example/order/42 订单已支付 true, type order_change_42, "
                + "report order_change_42 true]", calls.toString());
        assertTrue(tapped.getComponent().getClassName().endsWith("PushClickReceiver"));
    }
}
