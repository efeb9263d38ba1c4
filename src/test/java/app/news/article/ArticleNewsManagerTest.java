package app.news.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.news.cache.FavoriteDao;
import app.news.cache.InformationUpdateDao;
import app.news.cache.ThemeSubscriptionCache;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.cache.CacheRepository;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.beans.ArticleNewsUpdate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Liking and keeping an article. What the reader does to an article is applied to every later
 * copy of it from the feed, the kept article joins the favourites, and both are stored for the
 * current account (a guest is keyed by the device).
 * Subscribing to a theme lists it among the subscribed themes and stores it; unsubscribing
 * takes it out of both.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleNewsManagerTest {

    private static ArticleNews article(long id) {
        ArticleNews news = new ArticleNews();
        news.setArticle_id(id);
        news.setLike_count(3);
        news.setFavorite_count(1);
        return news;
    }

    private static Context start() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the writes queued on the repositories' one writer thread. */
    private static void flushWrites() throws Exception {
        new CacheRepository() {
            @Override
            protected void onLoad() {
            }

            void flush() throws Exception {
                getSharedExecutor().submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
        }.flush();
    }

    @Test
    public void likeAndFavouriteApplyToTheFeedCopyAndAreStored() throws Exception {
        Context context = start();
        ArticleNewsManager manager = ArticleNewsManager.getInstance();

        manager.setLike(article(42), true, 4);
        manager.setFavorite(article(42), true, 2);

        ArticleNews fromFeed = manager.applyUpdate(article(42));
        assertTrue(fromFeed.isLiked());
        assertEquals(4, fromFeed.getLike_count());
        assertTrue(fromFeed.isFavorite());
        assertEquals(2, fromFeed.getFavorite_count());
        assertFalse("another article is untouched", manager.applyUpdate(article(7)).isLiked());
        assertEquals(42, manager.getFavoriteNewsList().get(0).getArticle_id());

        flushWrites();
        String account = AccountManager.getInstance().getAccountKey();
        assertEquals(42, new FavoriteDao(context).getFavoritesByUsername(account).get(0).getArticle_id());
        List<ArticleNewsUpdate> stored = new InformationUpdateDao(context).getUpdatesByUser(account);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).isLike());
        assertEquals(2, stored.get(0).getFavorite_count());
    }

    @Test
    public void subscribedThemesAreListedAndStored() throws Exception {
        Context context = start();
        ArticleNewsManager manager = ArticleNewsManager.getInstance();
        ArticleNewsTheme theme = new ArticleNewsTheme();
        theme.setTheme_id(9);
        theme.setTheme("新能源");
        theme.setSubscribing(true);
        manager.setThemeSubscription(theme);
        flushWrites();
        assertEquals(9, manager.getSubscribedThemeList().get(0).getTheme_id());
        assertEquals(9, new ThemeSubscriptionCache(context).loadThemes().get(0).getTheme_id());

        ArticleNewsTheme off = new ArticleNewsTheme();
        off.setTheme_id(9);
        off.setSubscribing(false);
        manager.setThemeSubscription(off);
        flushWrites();
        assertTrue(manager.getSubscribedThemeList().isEmpty());
        assertTrue(new ThemeSubscriptionCache(context).loadThemes().isEmpty());
        assertFalse("the account's theme list keeps the theme, now unsubscribed",
                manager.currentUserThemes().get(0).isSubscribing());
    }
}
