package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.model.beans.LaunchConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The start: at process start AppLaunchManager loads what the server hands out for the
 * main screen: the launch config (its tabs) and the global config.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppLaunchManagerTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void processStartLoadsTheLaunchAndGlobalConfigs() throws Exception {
        host = HostServer.start(new LaunchRoutes());
        JsonArray tabs = new JsonArray();
        tabs.add(tab(0, "查违章"));
        tabs.add(tab(3, "我的"));
        JsonObject launch = new JsonObject();
        launch.add("tab_infos", tabs);
        launch.addProperty("inject_js", 1);
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, launch);
        JsonObject global = new JsonObject();
        global.addProperty("domain_white_list", "pages.example");
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, global);

        // the process starts: the application's start runs AppLaunchManager.init
        RuntimeEnvironment.getApplication();
        final RemoteConfig remote = RemoteConfig.getInstance();
        waitFor(() -> remote.getConfig() != RemoteConfig.EMPTY_CONFIG
                && LaunchConfigCache.getInstance().getConfig() != null);

        LaunchConfig config = LaunchConfigCache.getInstance().getConfig();
        assertEquals(2, config.getTab_infos().size());
        assertEquals("查违章", config.getTab_infos().get(0).getTitle());
        assertTrue(LaunchConfigCache.getInstance().hasViolationTab());
        assertEquals(1, PreferenceUtils.getInt("pref_need_js"));
        assertEquals("pages.example", remote.getDomainWhiteList());
        assertEquals("pages.example", PreferenceUtils.getString("white_list"));
    }

    private static JsonObject tab(int type, String title) {
        JsonObject tab = new JsonObject();
        tab.addProperty("tab", type);
        tab.addProperty("title", title);
        return tab;
    }

    /** Runs the main looper until the condition holds (the loads run on background threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
