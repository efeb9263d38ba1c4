package cn.briletia.martin.activity.life.onroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.briletia.host.HostServer;
import cn.briletia.host.OnRoadRoutes;
import cn.briletia.martin.activity.SplashActivity;

import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The shake: the shake link opens the shake page, a shake opens its result, which asks the
 * server for the current city's result and shows that page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void shakeShowsTheCitysResult() throws Exception {
        host = HostServer.start(new OnRoadRoutes());
        for (String type : new String[]{"PK", "COUNTRY_RANK_LIST"}) {
            host.store().table(OnRoadRoutes.SHAKE_RESULTS).add(JsonParser.parseString("{\"type\": \"" + type
                    + "\", \"city_id\": 1, \"result_url\": \"https://pages.example/shake/" + type
                    + "\", \"share_content\": \"我在北京排第3\"}").getAsJsonObject());
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bd-martin://onroad_shake?day=" + System.currentTimeMillis()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        Intent shakeIntent = shadowOf(splash).getNextStartedActivity();
        assertEquals(ShakeActivity.class.getName(), shakeIntent.getComponent().getClassName());

        ShakeActivity shake = Robolectric.buildActivity(ShakeActivity.class, shakeIntent).setup().get();
        shake.onShake();
        Intent resultIntent = shadowOf(shake).getNextStartedActivity();
        assertEquals(ShakeResultActivity.class.getName(), resultIntent.getComponent().getClassName());

        ShakeResultActivity result = Robolectric.buildActivity(ShakeResultActivity.class, resultIntent).setup().get();
        WebView web = findWebView(result.getWindow().getDecorView());
        for (int i = 0; i < 500 && shadowOf(web).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder calls = new StringBuilder();
        host.received().forEach(r -> calls.append(r.path).append(' ').append(r.query).append("; "));
        assertTrue(calls.toString(), String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("https://pages.example/shake/"));
        assertTrue(calls.toString(), host.received().stream().anyMatch(r -> r.path.equals("/onroad/shake")
                && "1".equals(r.query.get("city_id"))));
    }

    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
