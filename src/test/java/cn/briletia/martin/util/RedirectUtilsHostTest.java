package cn.briletia.martin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import cn.briletia.account.Screens;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.CommonRoutes;
import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.kizuna.mvp.presenter.SupaAIFaultScanActivity;
import cn.briletia.martin.activity.web.WebViewActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;

import com.google.gson.JsonParser;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The router: from the main screen a bd-martin:// link opens the screen it names, and a web
 * link opens the in-app web page, which loads it; an ad's deep link (dsp_jump) opens its page and
 * reports the opening.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class RedirectUtilsHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void linksOpenTheirScreenAndWebLinksTheWebPage() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes(), new CommonRoutes());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home page opened on its own
        }

        RedirectUtils.openUrl(main, "bd-martin://ai_scan");
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(SupaAIFaultScanActivity.class.getName(), scan.getComponent().getClassName());
        assertTrue((scan.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        String page = "https://pages.example/events/42.html?from=_platform";
        RedirectUtils.openUrl(main, page, "春季活动");
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://pages.example/events/42.html?from=android", web.getStringExtra("extra_url"));
        WebViewActivity webPage = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView view = findWebView(webPage.getWindow().getDecorView());
        assertEquals("https://pages.example/events/42.html?from=android", shadowOf(view).getLastLoadedUrl());

        RedirectUtils.openUrl(main, "bd-martin://dsp_jump?ad_id=ad-7&url=" + URLEncoder.encode("https://pages.example/ad", "UTF-8"));
        assertEquals("https://pages.example/ad", shadowOf(main).getNextStartedActivity().getStringExtra("extra_url"));
        for (int i = 0; i < 500 && host.store().table(CommonRoutes.DSP_DEEPLINK_REPORTS).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("ad-7", host.store().table(CommonRoutes.DSP_DEEPLINK_REPORTS).get(0).get("ad_id").getAsString());
    }

    @Test
    public void aSharedWebLinkWithoutCrawlFlagOpensWithItsShare() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes(), new CommonRoutes());
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, JsonParser.parseString("{\"domain_white_list\": \"pages.example\"}"));
        RemoteConfig.getInstance().refresh();
        Screens.idleUntil(() -> "pages.example".equals(PreferenceUtils.getString("white_list", "")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home page opened on its own
        }

        RedirectUtils.openUrl(main, "bd-martin://web?share=1&title=T&url=" + URLEncoder.encode("https://pages.example/a.html", "UTF-8"));
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals("https://pages.example/a.html", web.getStringExtra("extra_url"));
        assertTrue(web.getBooleanExtra("extra_share_enabled", false));
    }

    public static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
