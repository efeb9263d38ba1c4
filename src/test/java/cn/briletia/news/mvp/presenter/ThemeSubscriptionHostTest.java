package cn.briletia.news.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.news.article.ArticleNewsManager;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostResponse;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.news.beans.ArticleNewsTheme;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A theme opened from a feed item shows its articles; subscribing to it there makes it one of
 * the account's subscriptions on the server, listed on the subscriptions and favourites screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeSubscriptionHostTest {

    private static final String PHONE = "13700137000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewsRoutes(), new AccountRoutes());
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE)
                .get("code").getAsString();
        AccountManager.getInstance().loginWithPassword(ApiRequests.loginByPhoneCaptcha(PHONE, code).execute(), null);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        ArticleNewsManager.getInstance().clearSubscribedThemes();
        ArticleNewsManager.getInstance().clearUserThemes();
        host.stop();
    }

    @Test
    public void aThemeSubscribedOnItsPageIsListedAmongTheSubscriptions() throws Exception {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", 5);
        theme.addProperty("theme", "用车技巧");
        theme.addProperty("subscriber_count", 10);
        host.store().insert(NewsRoutes.THEMES, "theme_id", theme);
        JsonObject article = new JsonObject();
        article.addProperty("article_id", 21);
        article.addProperty("summary", "冬季胎压要勤查");
        article.add("primary_theme", theme);
        host.store().insert(NewsRoutes.ARTICLES, "article_id", article);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeDetailActivity.class);
        intent.putExtra(ThemeDetailActivity.EXTRA_THEME_ID, 5);
        ThemeDetailActivity page = Robolectric.buildActivity(ThemeDetailActivity.class, intent).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("冬季胎压要勤查"));
        assertEquals("用车技巧", ((TextView) page.findViewById(R.id.theme_name)).getText().toString());

        // the page takes one tap of a burst (its clicks are debounced by 500 ms)
        Thread.sleep(600);
        page.findViewById(R.id.rel_feed_item_theme_ll).performClick();
        assertEquals("已订阅", ((TextView) page.findViewById(R.id.tv_subscribe)).getText().toString());
        assertEquals("11人已订阅", ((TextView) page.findViewById(R.id.subscriber_count)).getText().toString());

        SubscriptionAndFavoriteActivity mine = Robolectric.buildActivity(SubscriptionAndFavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionAndFavoriteActivity.class)).setup().get();
        View screen = mine.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("用车技巧"));
        assertEquals(1, host.store().table(NewsRoutes.SUBSCRIPTIONS).size());
        assertEquals(5, host.store().table(NewsRoutes.SUBSCRIPTIONS).get(0).get("theme_id").getAsInt());
    }

    @Test
    public void aRefreshAnsweredWithoutItsListShowsTheErrorPage() throws Exception {
        // the server answers the subscriptions without a "themes" list
        host.stop();
        host = HostServer.start(server -> server.on("GET", "/themes/subscriptions",
                request -> HostResponse.ok(new JsonObject())), new NewsRoutes());
        // themes cached from an earlier visit: the screen shows them and refreshes
        ArticleNewsTheme cached = new ArticleNewsTheme();
        cached.setTheme_id(5);
        cached.setTheme("用车技巧");
        cached.setSubscribing(true);
        ArticleNewsManager.getInstance().addSubscribedThemes(Collections.singletonList(cached));

        SubscriptionAndFavoriteActivity mine = Robolectric.buildActivity(SubscriptionAndFavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionAndFavoriteActivity.class)).setup().get();
        View screen = mine.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("哎呀，数据居然不见了？快重新试试吧"));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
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
