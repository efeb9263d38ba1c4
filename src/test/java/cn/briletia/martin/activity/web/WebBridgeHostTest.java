package cn.briletia.martin.activity.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.briletia.account.Screens;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.ScanRoutes;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.city.model.WeicheCity;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.TakePhotoWithGalleryActivity;
import cn.briletia.martin.activity.life.emergency.EmergencyPhoneActivity;
import cn.briletia.martin.util.RedirectUtilsHostTest;
import cn.briletia.martin.util.RemoteConfig;

import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The web page's bridge: Robolectric's WebView runs no script, so the page's calls are made as a
 * page makes them, by going to bd-webview:// (and bd-martin://) urls, which the web client takes:
 * the title and the extra button it names show, the session id goes back to the script, a photo taken
 * for it is uploaded and its address handed back (a cancelled one reported), app pages open, the page
 * closes. A share the script hands over (showShareIcon) shows the share icon, which opens the share
 * choice. A place the script asks to navigate to (launchNav) goes to the map app. Back on a page
 * that went on to another shows the page before, then closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void aPagesCallsReachTheirResults() throws Exception {
        host = HostServer.startAll();
        // the session goes only to a page of a host on the white list
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, JsonParser.parseString("{\"domain_white_list\": \"pages.example\"}"));
        Screens.login(host, "13800138000");
        String sid = host.store().table(AccountRoutes.SESSIONS).get(0).get("sid").getAsString();
        RemoteConfig.getInstance().refresh();
        Screens.idleUntil(() -> "pages.example".equals(RemoteConfig.getInstance().getDomainWhiteList()));
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, WebViewActivity.class).putExtra("extra_url", "https://pages.example/check");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();

        client.shouldOverrideUrlLoading(web, "bd-webview://document_title?title=年检须知");
        assertEquals("年检须知", ((TextView) page.findViewById(R.id.title)).getText().toString());
        client.shouldOverrideUrlLoading(web, "bd-webview://replace_share_link?title=规则&url=https://pages.example/rule");
        assertEquals("规则", ((TextView) page.findViewById(R.id.done_btn)).getText().toString());
        page.findViewById(R.id.done_btn).performClick();
        assertEquals("https://pages.example/rule", shadowOf(web).getLastLoadedUrl());
        // a result of the page's subclass under the file chooser's code (a comment list's) is not the chooser's
        shadowOf(page).callOnActivityResult(11, Activity.RESULT_OK, new Intent());
        client.shouldOverrideUrlLoading(web, "bd-webview://get_ssid?callback=onSsid&args=a1");
        Screens.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("'a1')"));
        assertEquals("javascript:__invokeJS('onSsid','" + sid + "','a1')", shadowOf(web).getLastLoadedUrl());

        // a photo for the page: the taken one is uploaded and its address handed to the script
        client.shouldOverrideUrlLoading(web, "bd-webview://custom_camera?id=p1&gallery=true&callbackjs=onPic(%5B%25jscode%25%5D)");
        Intent take = shadowOf(page).getNextStartedActivity();
        assertEquals(TakePhotoWithGalleryActivity.class.getName(), take.getComponent().getClassName());
        File photo = new File(app.getCacheDir(), "taken.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(page).receiveResult(take, Activity.RESULT_OK,
                new Intent().putExtra(TakePhotoWithGalleryActivity.EXTRA_OUT_PHOTO_PATH, photo.getPath()));
        Screens.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("success"));
        String uploaded = host.store().table(ScanRoutes.UPLOADS).get(0).get("path").getAsString();
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript:onPic({")
                && shadowOf(web).getLastLoadedUrl().contains(uploaded) && shadowOf(web).getLastLoadedUrl().contains("\"id\":\"p1\""));
        client.shouldOverrideUrlLoading(web, "bd-webview://custom_camera?id=p2&gallery=true&callbackjs=onPic(%5B%25jscode%25%5D)");
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("\"status\":\"cancel\"")
                && shadowOf(web).getLastLoadedUrl().contains("\"id\":\"p2\""));

        client.shouldOverrideUrlLoading(web, "bd-webview://popup?to=life_emergency_phone&back=reload");
        assertEquals(EmergencyPhoneActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, "bd-webview://close_webview");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOnAPageThatWentOnShowsThePageBefore() throws Exception {
        host = HostServer.startAll();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("extra_url", "https://pages.example/a");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());
        // the page's link to another page, left by its client to the engine: a second entry of its history
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://pages.example/b"));
        shadowOf(web).pushEntryToHistory("https://pages.example/a");
        shadowOf(web).pushEntryToHistory("https://pages.example/b");

        page.onBackPressed();
        assertEquals("https://pages.example/a", web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSharePageGivenByTheScriptShowsItsIconWhichShares() throws Exception {
        WebViewActivity page = whiteListedPage("https://shop.pages.example/wash");
        callScript(page, "WeicheDianPingJSBridge", "showShareIcon", "{\"title\": \"洗车9.9元\", \"link\": \"https://shop.pages.example/wash?id=3\"}");
        Screens.idleUntil(() -> page.findViewById(R.id.share_btn).getVisibility() == View.VISIBLE);

        page.findViewById(R.id.share_btn).performClick();
        Screens.idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("fragment_share") != null);
    }

    @Test
    public void aPagesNavigationHandsItsPlaceToTheMapApp() throws Exception {
        WebViewActivity page = whiteListedPage("https://m.pages.example/nav");
        // no destination, or one without coordinates: the page stays as it is
        callScript(page, "WeicheJSBridge", "launchNav", "");
        callScript(page, "WeicheJSBridge", "launchNav", "{\"toName\": \"迪士尼乐园\"}");
        callScript(page, "WeicheJSBridge", "launchNav", "{\"toLat\": 39.98, \"toLng\": 116.48, \"toName\": \"望京\"}");
        Screens.idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent map = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        assertEquals("geo:39.98,116.48?q=39.98,116.48(望京)", Uri.decode(map.getDataString()));
    }

    @Test
    public void aLinkToAnotherSiteTakesNoBridgeAlong() throws Exception {
        WebViewActivity page = whiteListedPage("https://m.pages.example/a");
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, "https://other.example/b");
        assertNull(shadowOf(web).getJavascriptInterface("WeicheJSBridge"));
        client.shouldOverrideUrlLoading(web, "https://m.pages.example/c");
        assertTrue(shadowOf(web).getJavascriptInterface("WeicheJSBridge") != null);
    }

    @Test
    public void aPhotoForAPageThatNamedNoCallbackLeavesThePageAsItIs() throws Exception {
        host = HostServer.startAll();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("extra_url", "https://pages.example/photo");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "bd-webview://custom_camera?id=p1&gallery=true");
        Intent take = shadowOf(page).getNextStartedActivity();
        assertEquals(TakePhotoWithGalleryActivity.class.getName(), take.getComponent().getClassName());

        shadowOf(page).receiveResult(take, Activity.RESULT_CANCELED, null);
        assertEquals("https://pages.example/photo", shadowOf(web).getLastLoadedUrl());
        assertFalse(page.isFinishing());
    }

    @Test
    public void aSharablePageGivenNothingToShareOpensNoChoice() throws Exception {
        host = HostServer.startAll();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("extra_url", "https://pages.example/news").putExtra("extra_share_enabled", true);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_btn).getVisibility());

        page.findViewById(R.id.share_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page.getSupportFragmentManager().findFragmentByTag("fragment_share"));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aPageAskingForTheProvinceGetsTheChosenCitysProvince() throws Exception {
        host = HostServer.startAll();
        WeicheCity cityBefore = LocationManager2.getCurrentCity();
        // the city picker's choice: 广州, in 广东
        LocationManager2.setCurrentCity(CityManager.getInstance().getWeicheCityById(5));
        try {
            Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                    .putExtra("extra_url", "https://pages.example/oil?province=__province_name__");
            WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
            WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());
            assertEquals("https://pages.example/oil?province=广东", Uri.decode(shadowOf(web).getLastLoadedUrl()));
        } finally {
            LocationManager2.setCurrentCity(cityBefore);
        }
    }

    /** What the page's script calls: a method of the interface the web view was given under that name. */
    private static void callScript(WebViewActivity page, String bridgeName, String method, String json) throws Exception {
        Object bridge = shadowOf(RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView())).getJavascriptInterface(bridgeName);
        Method call = bridge.getClass().getMethod(method, String.class);
        call.setAccessible(true);
        call.invoke(bridge, json);
    }

    /** A page of a host on the white list, which the app fetches as it does (the process may hold an older one). */
    private WebViewActivity whiteListedPage(String url) throws Exception {
        host = HostServer.startAll();
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, JsonParser.parseString("{\"domain_white_list\": \"pages.example\"}"));
        RemoteConfig.getInstance().refresh();
        Screens.idleUntil(() -> "pages.example".equals(PreferenceUtils.getString("white_list", "")));
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("extra_url", url);
        return Robolectric.buildActivity(WebViewActivity.class, open).setup().get();
    }
}
