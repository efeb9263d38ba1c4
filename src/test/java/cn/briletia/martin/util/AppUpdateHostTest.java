package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * X6 the update prompt: when the server knows a newer version, the home page prompts with its
 * version and notes, and "update now" opens the app's page in the store.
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
        dialog.findViewById(R.id.positiveButton).performClick();
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(!dialog.isShowing());
    }
}
