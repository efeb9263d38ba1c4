package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import cn.briletia.account.activity.settings.UpdateDialog;
import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

/**
 * The update prompt: when the server knows a newer version, the home page prompts with its
 * version and notes, and "update now" opens the app's page in the store (on a phone whose brand has
 * no store of its own, the store that takes market links).
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void homePromptsANewerVersionAndOpensTheStore() throws Exception {
        host = HostServer.startAll();
        host.store().put(HomeRoutes.APP_UPDATE, JsonParser.parseString("{\"version_code\": \"99999\","
                + " \"version_name\": \"9.1.0\", \"release_note\": \"修复已知问题\","
                + " \"download_url\": \"https://dl.example/app.apk\", \"force_update\": 0}"));
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 250 && !(ShadowDialog.getLatestDialog() instanceof UpdateDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder calls = new StringBuilder();
        host.received().forEach(r -> calls.append(r.method).append(' ').append(r.path).append("; "));
        assertTrue(dialog + " " + calls, dialog instanceof UpdateDialog && dialog.isShowing());
        assertEquals("最新版本：V9.1.0", ((TextView) dialog.findViewById(R.id.main_text)).getText().toString());
        assertEquals("更新说明：\n修复已知问题", ((TextView) dialog.findViewById(R.id.detail_text)).getText().toString());

        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the home page opened on its own
        }
        // a phone of a brand without a store of its own, with a store that takes market links
        ShadowBuild.setBrand("Samsung");
        ComponentName market = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, links);
        shadowOf(app).checkActivities(true);
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals(market, new ComponentName(app.getPackageManager().resolveActivity(store, 0).activityInfo.packageName,
                app.getPackageManager().resolveActivity(store, 0).activityInfo.name));
        assertTrue(!dialog.isShowing());
    }
}
