package app.news.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.account.Screens;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.news.beans.Classify;
import cn.briletia.news.mvp.presenter.MessageOriginActivity;
import cn.briletia.news.mvp.presenter.NewsTabFragment;
import cn.briletia.news.mvp.presenter.ThemeDetailActivity;
import cn.briletia.news.mvp.view.tabs.InformationTabsView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The news tab. When the launch config names it, the main screen gets the tab TabFactory
 * makes for news; opening it shows the server's channels and the feed it recommends, newest first.
 * The subscriptions channel tells how many of the subscribed themes' articles came since the last look.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NewsTabHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void theNewsTabListsTheRecommendedFeed() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new NewsRoutes());
        article(31, "冬季胎压要勤查", 1000);
        article(32, "雨天行车看清路面", 2000);
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", 6);
        theme.addProperty("theme", "新车速递");
        theme.addProperty("subscriber_count", 80);
        host.store().insert(NewsRoutes.THEMES, "theme_id", theme);
        // the tab opens on the last channel the server does not mark (recommended 0)
        classify(1, "subscriptions", "订阅", 1);
        classify(2, "recommendations", "推荐", 0);
        classify(3, null, "用车", 1);
        JsonArray tabs = new JsonArray();
        tabs.add(tab(2, "老司机"));
        tabs.add(tab(3, "我的"));
        JsonObject launch = new JsonObject();
        launch.add("tab_infos", tabs);
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, launch);

        MainActivity main = launch();
        BaseTabController news = TabManager.getInstance().getTab(TabType.TAB_NEWS);
        assertTrue(news instanceof OldNewsTabController);
        news.getView().performClick();
        idle();
        assertTrue(news.getFragment() instanceof NewsTabFragment);
        View page = news.getFragment().getView();
        waitFor(() -> texts(page).contains("冬季胎压要勤查"));
        List<String> texts = texts(page);
        assertTrue(texts.contains("推荐"));
        assertTrue("the server's channels", texts.contains("用车"));
        assertTrue("newest first", texts.indexOf("雨天行车看清路面") < texts.indexOf("冬季胎压要勤查"));
        // the rows show: the loading overlay is gone, and the list is not inside it
        assertTrue(Screens.findText(page, "冬季胎压要勤查").isShown());

        // a recommended theme subscribed on its own page reads so in the feed's row on return
        ((View) Screens.findText(page, "新车速递").getParent()).findViewById(R.id.avatar_container).performClick();
        ThemeDetailActivity themePage = Robolectric.buildActivity(ThemeDetailActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> texts(themePage.getWindow().getDecorView()).contains("80人已订阅"));
        Thread.sleep(600);
        themePage.findViewById(R.id.rel_feed_item_theme_ll).performClick();
        texts = texts(page);
        int row = texts.indexOf("新车速递");
        assertEquals(List.of("81人已订阅", "已订阅"), texts.subList(row + 1, row + 3));
    }

    @Test
    public void theSubscriptionsTellHowManyArticlesCameSinceTheLastLook() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new NewsRoutes());
        article(31, "冬季胎压要勤查", 1000);
        article(32, "雨天行车看清路面", 2000);
        JsonObject subscription = new JsonObject();
        subscription.addProperty("theme_id", 5);
        host.store().insert(NewsRoutes.SUBSCRIPTIONS, "theme_id", subscription);
        host.store().put(NewsRoutes.SUBSCRIPTIONS_SEEN, new JsonPrimitive(1500));
        channelsAndNewsTab();

        launch();
        BaseTabController news = TabManager.getInstance().getTab(TabType.TAB_NEWS);
        news.getView().performClick();
        View page = news.getFragment().getView();
        waitFor(() -> texts(page).contains("雨天行车看清路面"));
        ((View) Screens.findText(page, "订阅").getParent()).performClick();
        waitFor(() -> texts(page).contains("您订阅的内容更新了1条"));
    }

    @Test
    public void theSubscribeButtonStaysUnderTheHintOfAnEmptySubscriptionsList() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new NewsRoutes());
        article(31, "冬季胎压要勤查", 1000);
        // a subscribed theme without articles
        JsonObject subscription = new JsonObject();
        subscription.addProperty("theme_id", 6);
        host.store().insert(NewsRoutes.SUBSCRIPTIONS, "theme_id", subscription);
        channelsAndNewsTab();

        launch();
        BaseTabController news = TabManager.getInstance().getTab(TabType.TAB_NEWS);
        news.getView().performClick();
        View page = news.getFragment().getView();
        waitFor(() -> texts(page).contains("冬季胎压要勤查"));
        ((View) Screens.findText(page, "订阅").getParent()).performClick();
        waitFor(() -> texts(page).contains("去订阅"));
        // to the recommendations and back: the hint still offers its button
        ((View) Screens.findText(page, "推荐").getParent()).performClick();
        idle();
        ((View) Screens.findText(page, "订阅").getParent()).performClick();
        idle();
        assertTrue(Screens.findText(page, "订阅感兴趣的主题，更新第一时间看").isShown());
        assertTrue(Screens.findText(page, "去订阅").isShown());
    }

    @Test
    public void anArticleWithoutAPrimaryThemeOpensFromTheFeed() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new NewsRoutes());
        JsonObject article = new JsonObject();
        article.addProperty("article_id", 33);
        article.addProperty("summary", "高速服务区加油");
        article.addProperty("create_time", 1000);
        article.addProperty("url", "https://news.example/33");
        host.store().insert(NewsRoutes.ARTICLES, "article_id", article);
        channelsAndNewsTab();

        MainActivity main = launch();
        BaseTabController news = TabManager.getInstance().getTab(TabType.TAB_NEWS);
        news.getView().performClick();
        View page = news.getFragment().getView();
        waitFor(() -> texts(page).contains("高速服务区加油"));
        View row = Screens.findText(page, "高速服务区加油");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertEquals(MessageOriginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFirstChannelTheServerMarksShowsItsFeed() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new NewsRoutes());
        article(31, "冬季胎压要勤查", 1000);
        channelsAndNewsTab();
        MainActivity main = launch();

        // a channel list whose first channel is the one the server marks (recommended 0): the tabs
        // open on it, and it loads its feed
        InformationTabsView channels = new InformationTabsView(main);
        Gson gson = new Gson();
        channels.setClassifies(List.of(
                gson.fromJson("{\"code\": \"recommendations\", \"theme\": \"推荐\", \"recommended\": 0}", Classify.class),
                gson.fromJson("{\"code\": \"subscriptions\", \"theme\": \"订阅\", \"recommended\": 1}", Classify.class)));
        View page = LayoutInflater.from(main).inflate(R.layout.fragment_news_tab, null);
        main.setContentView(page);
        channels.bindRootViewById(R.id.information_tabs_view, page);
        waitFor(() -> texts(page).contains("冬季胎压要勤查"));
    }

    private void article(int id, String summary, int createTime) {
        JsonObject article = new JsonObject();
        article.addProperty("article_id", id);
        article.addProperty("summary", summary);
        article.addProperty("create_time", createTime);
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", 5);
        article.add("primary_theme", theme);
        host.store().insert(NewsRoutes.ARTICLES, "article_id", article);
    }

    /** The channels of the first test (the news manager keeps the first it gets), and the news tab alone. */
    private void channelsAndNewsTab() {
        classify(1, "subscriptions", "订阅", 1);
        classify(2, "recommendations", "推荐", 0);
        classify(3, null, "用车", 1);
        JsonArray tabs = new JsonArray();
        tabs.add(tab(2, "老司机"));
        JsonObject launch = new JsonObject();
        launch.add("tab_infos", tabs);
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, launch);
    }

    private void classify(int sequence, String code, String theme, int recommended) {
        JsonObject classify = new JsonObject();
        classify.addProperty("sequence", sequence);
        classify.addProperty("recommended", recommended);
        classify.addProperty("code", code);
        classify.addProperty("theme", theme);
        host.store().insert(NewsRoutes.CLASSIFY, "classify_id", classify);
    }

    private static JsonObject tab(int type, String title) {
        JsonObject tab = new JsonObject();
        tab.addProperty("tab", type);
        tab.addProperty("title", title);
        return tab;
    }

    /** The application, then the launcher, followed to the main screen (as SplashActivityTest). */
    private static MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, app.getString(R.string.app_version_name));
        waitFor(() -> LaunchConfigCache.getInstance().getConfig() != null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the splash goes on once the ad layer has answered
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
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
