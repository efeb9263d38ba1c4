package cn.briletia.martin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import cn.briletia.account.Screens;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.martin.util.RemoteConfig;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: from the launcher, through SampleApplication and its delegate, the app
 * reaches MainActivity with its default tabs when the server hands out no launch config (the
 * config's tabs: AppLaunchManagerTest), after the guide on a first run.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SplashActivityTest {

    private HostServer host;
    private ActivityController<MainActivity> mainController;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void withoutLaunchConfigTheMainScreenHasTheDefaultTabs() throws Exception {
        MainActivity main = launch(null);

        TabManager tabs = TabManager.getInstance();
        assertNotNull(tabs.getTab(TabType.TAB_HOME));
        assertNotNull(tabs.getTab(TabType.TAB_BLACK_LORD_CARD));
        assertNotNull(tabs.getTab(TabType.TAB_ME));
        assertNull(tabs.getTab(TabType.TAB_VIOLATION));
        assertEquals(TabType.TAB_HOME, tabs.getCurrentTabType());
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.main_tab_container)).getChildCount());
    }

    @Test
    public void aBlackLordCardLinkOpensItsPageInTheTab() throws Exception {
        MainActivity main = launch(null);
        // the page's host is on the white list the global config hands out
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, JsonParser.parseString("{\"domain_white_list\": \"pages.example\"}"));
        RemoteConfig.getInstance().refresh();
        Screens.idleUntil(() -> "pages.example".equals(PreferenceUtils.getString("white_list", "")));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bd-martin://blacklordcard?page_url=https%3A%2F%2Fpages.example%2Fcard"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        // the link's tab on the main screen (started last, over the main screen below it)
        mainController.newIntent(shadowOf(splash).getNextStartedActivity());

        for (int i = 0; i < 500 && !loadedUrls(main.getWindow().getDecorView()).contains("https://pages.example/card"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(loadedUrls(main.getWindow().getDecorView()).toString(),
                loadedUrls(main.getWindow().getDecorView()).contains("https://pages.example/card"));
        assertEquals(TabType.TAB_BLACK_LORD_CARD, TabManager.getInstance().getCurrentTabType());
    }

    @Test
    public void aFirstRunAsksTheConsentAndRecordsItsVersion() throws Exception {
        host = HostServer.start(new LaunchRoutes());
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, JsonParser.parseString("{\"app_privacy_protocol_version\": \"3\"}"));
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < 500 && LaunchConfigCache.getInstance().getConfig() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());

        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals("3", PreferenceUtils.getString(SplashActivity.KEY_PRIVACY_VERSION));
        // the start gave the ad layer its media id (AppConfig's): the layer asked its server for the media's ids
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/sdk/appid/martin-android")));
    }

    /** Starts the server (with the config, if any), the application, then the launcher, and follows it. */
    private MainActivity launch(JsonObject launchConfig) throws Exception {
        host = HostServer.start(new LaunchRoutes());
        if (launchConfig != null) {
            host.store().put(LaunchRoutes.LAUNCH_CONFIG, launchConfig);
        }
        Application app = RuntimeEnvironment.getApplication();
        // the guide of this version is seen: the launcher goes on to the main screen
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, app.getString(R.string.app_version_name));
        // the launch config the process started loading has come back
        for (int i = 0; i < 500 && LaunchConfigCache.getInstance().getConfig() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the splash goes on once the ad layer has answered
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        return mainController.get();
    }

    /** The pages the web views under the view loaded last. */
    private static List<String> loadedUrls(View view) {
        List<String> urls = new ArrayList<>();
        if (view instanceof WebView) {
            urls.add(shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                urls.addAll(loadedUrls(((ViewGroup) view).getChildAt(i)));
            }
        }
        return urls;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
