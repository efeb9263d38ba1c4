package app.news.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.briletia.news.beans.ArticleNews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * My favourite articles. Favourites are kept per account in the local table, read back
 * newest first from the snapshot taken when they were added, and removed per account.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteDaoTest {
    private FavoriteDao dao;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        dao = new FavoriteDao(context);
        dao.deleteByUsername("13800000001");
        dao.deleteByUsername("13800000002");
    }

    private static ArticleNews article(long id, String summary) {
        ArticleNews news = new ArticleNews();
        news.setArticle_id(id);
        news.setFavorite_id(id * 10);
        news.setSummary(summary);
        return news;
    }

    @Test
    public void favouritesAreKeptPerAccountNewestFirst() throws Exception {
        assertEquals(1, dao.insertFavorites(Arrays.asList(article(1, "旧文")), "13800000001"));
        Thread.sleep(5);
        assertEquals(1, dao.insertFavorites(Arrays.asList(article(2, "新文")), "13800000001"));
        assertEquals("adding the same article again adds no row",
                0, dao.insertFavorites(Arrays.asList(article(2, "新文")), "13800000001"));
        dao.insertFavorites(Arrays.asList(article(3, "别人的")), "13800000002");

        List<ArticleNews> mine = dao.getFavoritesByUsername("13800000001");
        assertEquals(2, mine.size());
        assertEquals(2, mine.get(0).getArticle_id());
        assertEquals("新文", mine.get(0).getSummary());
        assertEquals(10, mine.get(1).getFavorite_id());

        dao.removeFavoriteForUser(1, "13800000001");
        assertEquals(1, dao.getFavoritesByUsername("13800000001").size());
        dao.removeFavoriteForUser(3, "13800000001");
        assertEquals("another account's favourite stays", 1, dao.getFavoritesByUsername("13800000002").size());
        assertTrue(dao.getFavoritesByUsername("nobody").isEmpty());
    }

    @Test
    public void twoAccountsKeepTheirOwnFavouriteOfTheSameArticle() {
        dao.insertFavorites(Arrays.asList(article(5, "同一篇")), "13800000001");
        dao.insertFavorites(Arrays.asList(article(5, "同一篇")), "13800000002");
        assertEquals(1, dao.getFavoritesByUsername("13800000001").size());
        assertEquals(1, dao.getFavoritesByUsername("13800000002").size());
    }
}
