package cn.briletia.news.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.news.article.ArticleNewsManager;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.account.mvp.presenter.message.MyMessageActivity;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.wrapper.DelegateAdapter;
import cn.briletia.news.adapter.InformationListAdapter;
import cn.briletia.news.beans.ArticleNews;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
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
 * The favourite tab of "订阅收藏" (opened from the Me tab) lists the articles the user keeps on
 * the server, and the push tab of "我的消息" lists the articles pushed to the user.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoritesAndPushHistoryHostTest {

    private static final String PHONE = "13500135000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewsRoutes(), new AccountRoutes());
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE)
                .get("code").getAsString();
        AccountManager.getInstance().loginWithPassword(ApiRequests.loginByPhoneCaptcha(PHONE, code).execute(), null);
        article(21, "冬季胎压要勤查");
        article(22, "春季保养清单");
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        ArticleNewsManager.getInstance().clearFavorites();
        host.stop();
    }

    @Test
    public void theFavoriteTabListsTheKeptArticles() throws Exception {
        JsonObject favorite = new JsonObject();
        favorite.addProperty("article_id", 21);
        host.store().insert(NewsRoutes.FAVORITES, "favorite_id", favorite);

        SubscriptionAndFavoriteActivity mine = Robolectric.buildActivity(SubscriptionAndFavoriteActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionAndFavoriteActivity.class)).setup().get();
        mine.findViewById(R.id.favorite_text).performClick();
        View screen = mine.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("冬季胎压要勤查"));
        assertFalse(texts(screen).contains("春季保养清单"));
    }

    @Test
    public void thePushTabListsThePushedArticles() throws Exception {
        JsonObject push = new JsonObject();
        push.addProperty("article_id", 22);
        host.store().insert(NewsRoutes.PUSH_HISTORY, "push_id", push);

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class)).setup().get();
        View screen = messages.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("春季保养清单"));
        assertFalse(texts(screen).contains("冬季胎压要勤查"));
    }

    @Test
    public void thePushTabsNextPageFollowsTheFirst() throws Exception {
        for (int id = 101; id <= 112; id++) {
            article(id, "推送文章" + id);
            JsonObject push = new JsonObject();
            push.addProperty("article_id", id);
            host.store().insert(NewsRoutes.PUSH_HISTORY, "push_id", push);
        }

        MyMessageActivity messages = Robolectric.buildActivity(MyMessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class)).setup().get();
        View screen = messages.getWindow().getDecorView();
        waitFor(() -> texts(screen).contains("推送文章112"));
        RecyclerView list = articleList(screen);
        InformationListAdapter articles = (InformationListAdapter) ((DelegateAdapter) list.getAdapter()).getWrapped();
        // the end of the list comes into view: the next page is loaded
        waitFor(() -> {
            list.scrollBy(0, 2000);
            return articles.getNewsCount() > 10;
        });
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        List<Long> ids = new ArrayList<>();
        for (ArticleNews article : articles.getData()) {
            ids.add(article.getArticle_id());
        }
        assertEquals("each pushed article once: " + ids, 12, new HashSet<>(ids).size());
        assertEquals("each pushed article once: " + ids, 12, ids.size());
    }

    private static RecyclerView articleList(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof DelegateAdapter
                && ((DelegateAdapter) ((RecyclerView) view).getAdapter()).getWrapped() instanceof InformationListAdapter) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = articleList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void article(int id, String summary) {
        JsonObject article = new JsonObject();
        article.addProperty("article_id", id);
        article.addProperty("summary", summary);
        article.addProperty("create_time", 1700000000 + id);
        host.store().insert(NewsRoutes.ARTICLES, "article_id", article);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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
