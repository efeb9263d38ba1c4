package cn.briletia.martin.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.NewsRoutes;
import cn.briletia.host.TailLimitRoutes;
import cn.briletia.location.cache.CityManager;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;

import com.google.gson.JsonParser;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The home tab: MainActivity, reached from the launcher, shows on its home page what the
 * server hands out for the city (icons, hot services, weather, today's limit numbers), and its
 * "more" icon opens the list of all service groups.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainPageHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes(), new TailLimitRoutes(), new NewsRoutes());
        host.store().put(HomeRoutes.HOME_LATEST, JsonParser.parseString("{\"upgrade_home\": 0,"
                + " \"home_icons\": [{\"service_title\": \"查违章\", \"service_type\": 26},"
                + " {\"service_title\": \"全部服务\", \"service_type\": 29}],"
                + " \"recommend_services\": [{\"title\": \"洗车\", \"summary\": \"9.9元\", \"hot_service_id\": 1},"
                + " {\"title\": \"保养\", \"summary\": \"到店8折\", \"hot_service_id\": 2}]}"));
        long now = System.currentTimeMillis() / 1000;
        host.store().insert(HomeRoutes.WEATHERS, "weather_id", JsonParser.parseString("{\"city_id\": 1, \"weather_time\": "
                + now + ", \"weather_title\": \"小雨\", \"low_temperature\": 3, \"high_temperature\": 12}").getAsJsonObject());
        host.store().table(TailLimitRoutes.CITIES).add(JsonParser.parseString("{\"city_id\": 1, \"city_name\": \"北京\","
                + " \"tail_limit_rules\": [" + rules() + "]}").getAsJsonObject());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    /** A rule for each weekday, "限行 d" on day d (1 Monday ... 7 Sunday). */
    private static String rules() {
        StringBuilder rules = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            rules.append(day > 1 ? ", " : "").append("{\"day_of_week\": ").append(day)
                    .append(", \"display_rule\": \"限行 ").append(day).append("\"}");
        }
        return rules.toString();
    }

    @Test
    public void homeShowsTheCitysWeatherLimitAndServices() throws Exception {
        host.store().insert(NewsRoutes.ARTICLES, "article_id", JsonParser.parseString("{\"summary\": \"冬季胎压要勤查\","
                + " \"create_time\": 1700000100, \"primary_theme\": {\"theme_id\": 11, \"theme\": \"养车课堂\"}}").getAsJsonObject());
        MainActivity main = launch();
        TextView weather = main.findViewById(R.id.tv_weather);
        waitFor(() -> "小雨".contentEquals(weather.getText()));

        assertEquals("3°/12°", ((TextView) main.findViewById(R.id.tv_temperature)).getText().toString());
        TextView limit = main.findViewById(R.id.tv_tail_limit);
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        assertEquals("限行 " + today, limit.getText().toString());
        assertEquals(View.VISIBLE, limit.getVisibility());
        List<String> icons = texts(main.findViewById(R.id.services_container));
        assertTrue(icons.toString(), icons.contains("查违章") && icons.contains("全部服务"));
        List<String> hot = texts(main.findViewById(R.id.home_hot_recommend_container));
        assertTrue(hot.toString(), hot.contains("洗车") && hot.contains("到店8折") && hot.contains("保养"));
        // no banner is served (ads are never filled): the default picture stands in
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_default).getVisibility());
        // the news feed's recommended articles follow
        View articles = main.findViewById(R.id.rv_home_article);
        waitFor(() -> texts(articles).contains("冬季胎压要勤查"));
    }

    @Test
    public void aChosenCityShowsItsWeatherAndLimitAtOnce() throws Exception {
        host.store().insert(HomeRoutes.WEATHERS, "weather_id", JsonParser.parseString("{\"city_id\": 2, \"weather_time\": "
                + System.currentTimeMillis() / 1000 + ", \"weather_title\": \"多云\", \"low_temperature\": 9, \"high_temperature\": 17}").getAsJsonObject());
        host.store().table(TailLimitRoutes.CITIES).add(JsonParser.parseString("{\"city_id\": 2, \"city_name\": \"上海\","
                + " \"tail_limit_rules\": [{\"day_of_week\": " + ((Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1)
                + ", \"display_rule\": \"限行 上海\"}]}").getAsJsonObject());
        MainActivity main = launch();
        TextView weather = main.findViewById(R.id.tv_weather);
        waitFor(() -> "小雨".contentEquals(weather.getText()));
        // the first load has finished (the pull-down header is back)
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        waitFor(() -> refresh.getState() == RefreshState.None);

        // the city picker's choice (ChooseCityActivity)
        LocationManager2.setCurrentCity(CityManager.getInstance().getWeicheCityById(2));

        waitFor(() -> "多云".contentEquals(weather.getText()));
        assertEquals("限行 上海", ((TextView) main.findViewById(R.id.tv_tail_limit)).getText().toString());
    }

    @Test
    public void aFixInAnotherCityOffersToSwitchToIt() throws Exception {
        // the phone is in 上海 (no address from the geocoder); the app's city is still the default, 北京
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2304);
        here.setLongitude(121.4737);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainActivity main = launch();
        TextView weather = main.findViewById(R.id.tv_weather);
        waitFor(() -> "小雨".contentEquals(weather.getText()));
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh_layout);
        waitFor(() -> refresh.getState() == RefreshState.None);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("您当前选择的城市[北京]和当前的定位城市[上海]不符，是否切换到定位城市？",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void moreIconOpensAllServicesInGroupOrder() throws Exception {
        host.store().insert(HomeRoutes.SERVICE_GROUPS, "service_group_id",
                JsonParser.parseString("{\"group_name\": \"车主服务\", \"sequence\": 2}").getAsJsonObject());
        host.store().insert(HomeRoutes.SERVICE_GROUPS, "service_group_id",
                JsonParser.parseString("{\"group_name\": \"违章处理\", \"sequence\": 1}").getAsJsonObject());
        host.store().insert(HomeRoutes.SERVICES, "service_id", JsonParser.parseString(
                "{\"service_group_id\": 1, \"service_title\": \"年检代办\", \"service_type\": 0, \"url\": \"https://pages.example/check\"}").getAsJsonObject());
        host.store().insert(HomeRoutes.SERVICES, "service_id", JsonParser.parseString(
                "{\"service_group_id\": 2, \"service_title\": \"违章代缴\", \"service_type\": 3}").getAsJsonObject());
        host.store().insert(HomeRoutes.SERVICES, "service_id", JsonParser.parseString(
                "{\"service_group_id\": 1, \"service_title\": \"洗车优惠\", \"service_type\": 0, \"url\": \"https://pages.example/wash\"}").getAsJsonObject());
        MainActivity main = launch();
        ViewGroup icons = main.findViewById(R.id.services_container);
        waitFor(() -> texts(icons).contains("全部服务"));

        View more = null;
        for (int i = 0; i < icons.getChildCount(); i++) {
            if (texts(icons.getChildAt(i)).contains("全部服务")) {
                more = icons.getChildAt(i);
            }
        }
        more.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AllServiceActivity.class.getName(), next.getComponent().getClassName());

        Activity all = Robolectric.buildActivity(AllServiceActivity.class, next).setup().get();
        View list = all.findViewById(R.id.common_service_list);
        waitFor(() -> texts(list).contains("年检代办"));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("违章处理") < shown.indexOf("违章代缴")
                && shown.indexOf("违章代缴") < shown.indexOf("车主服务")
                && shown.indexOf("车主服务") < shown.indexOf("年检代办"));
        // a group's grid lays out all its services, not just its first row
        assertTrue(shown.toString(), shown.indexOf("年检代办") < shown.indexOf("洗车优惠"));
    }

    /**
     * Starts the application, then the launcher, and follows it to the main screen (with the tabs
     * of whatever launch config the process loaded: a home tab in each).
     */
    private MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, app.getString(R.string.app_version_name));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the splash goes on once the ad layer has answered
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static List<String> texts(View view) {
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
