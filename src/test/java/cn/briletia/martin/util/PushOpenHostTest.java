package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import cn.briletia.account.Screens;
import cn.briletia.account.mvp.presenter.message.MyMessageActivity;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.activity.life.emergency.EmergencyPhoneActivity;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.push.notify.PushNotifier;
import cn.briletia.push.receiver.PushClickReceiver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push that names an in-app page: tapping its notification hands the link to the app, which
 * opens the page through the launcher's link entry (marked as opened from a push), and tells the
 * server the push was tapped; a pushed article tapped in the messages' push list opens the article.
 */
@RunWith(RobolectricTestRunner.class)
public class PushOpenHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void tappedPushOpensItsPageAndIsAcknowledged() throws Exception {
        host = HostServer.start(new LaunchRoutes());
        // the start registers the app's push callback
        Application app = RuntimeEnvironment.getApplication();
        PushNotifier.createNotificationChannel(app);
        // a push as UmengPushRegister shows it: its extras, notify_effect 2 (open the intent_uri)
        Bundle data = new Bundle();
        data.putString("push_id", "emergency_7");
        data.putString("intent_uri", "bd-martin://life_emergency_phone");
        data.putInt("notify_effect", 2);
        PushNotifier.showNotification(app, data, "出行提醒", "查看急救电话", 9, true, true, null);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tapped = shadowOf(shadowOf(nm).getNotification(9).contentIntent).getSavedIntent();
        new PushClickReceiver().onReceive(app, tapped);

        Intent link = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(SplashActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent page = shadowOf(splash).getNextStartedActivity();
        assertEquals(EmergencyPhoneActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("extra_enter_from_push", false));

        for (int i = 0; i < 500 && host.store().table(LaunchRoutes.PUSH_ACKS).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        JsonObject ack = host.store().table(LaunchRoutes.PUSH_ACKS).get(0);
        assertEquals("emergency_7", ack.get("push_id").getAsString());
        assertEquals(1, ack.get("ack").getAsInt());
    }

    @Test
    public void tappedPushedArticleOfTheMessagesOpensIt() throws Exception {
        host = HostServer.start(new NewsRoutes());
        host.store().insert(NewsRoutes.ARTICLES, "article_id", JsonParser.parseString("{\"article_id\": 22,"
                + " \"summary\": \"春季保养清单\", \"create_time\": 1700000022, \"url\": \"https://news.example/a/22.html\","
                + " \"primary_theme\": {\"theme_id\": 3, \"theme\": \"用车\"}}").getAsJsonObject());
        host.store().insert(NewsRoutes.PUSH_HISTORY, "push_id", JsonParser.parseString("{\"article_id\": 22}").getAsJsonObject());
        // 消息 opens on its 推送 tab
        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class)).setup().get();
        View screen = messages.getWindow().getDecorView();
        Screens.idleUntil(() -> Screens.findText(screen, "春季保养清单") != null);

        View row = Screens.findText(screen, "春季保养清单");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(MessageOriginActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://news.example/a/22.html", opened.getStringExtra("extra_url"));
        assertEquals(22L, ((ArticleNews) opened.getSerializableExtra("extra_article_news")).getArticle_id());
    }
}
