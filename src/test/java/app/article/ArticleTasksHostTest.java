package app.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.article.detail.ArticleDetailTask;
import app.article.store.CommentInfoDbHandler;
import app.article.theme.ThemeArticlesTask;
import app.news.article.ArticleNewsManager;
import app.news.article.ArticleReadCache;
import cn.briletia.common.task.BaseTask;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.news.beans.ArticleNewsTheme;
import cn.briletia.news.oldnews.activity.ArticleCommentActivity;
import cn.briletia.news.oldnews.activity.ArticleCommentCallback;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The article tasks of the comment and theme screens, against the server stand-in: posting a
 * comment and reading the article back, a like on a comment kept, opening a theme after
 * subscribing to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleTasksHostTest {

    private HostServer host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = HostServer.start(new NewsRoutes());
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", 5);
        theme.addProperty("theme", "用车技巧");
        host.store().insert(NewsRoutes.THEMES, "theme_id", theme);
        JsonObject article = new JsonObject();
        article.addProperty("article_id", 21);
        article.addProperty("title", "冬季胎压");
        article.add("primary_theme", theme);
        host.store().insert(NewsRoutes.ARTICLES, "article_id", article);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
        // the manager outlives the test: leave no subscription behind
        ArticleNewsManager.getInstance().clearSubscribedThemes();
        ArticleNewsManager.getInstance().clearUserThemes();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static <T extends BaseTask> T run(T task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void aPostedCommentIsKeptAndTheReloadedArticleCountsIt() throws Exception {
        ArticleDetailTask task = new ArticleDetailTask(app, false, "胎压要勤查", 21);
        task.setListener(new ArticleCommentCallback(app, "胎压要勤查"));
        run(task);
        assertTrue(ShadowToast.showedToast("评论成功"));
        assertEquals("胎压要勤查", host.store().table(NewsRoutes.COMMENTS).get(0).get("comment").getAsString());
        assertEquals(1, task.getArticle().getComment_count());

        ArticleDetailTask empty = new ArticleDetailTask(app, false, " ", 21);
        empty.setListener(new ArticleCommentCallback(app, " "));
        run(empty);
        assertEquals(999, empty.getErrorCode());
        assertEquals("a refused comment stays as the draft", " ", ArticleReadCache.getInstance().getUserKey());
        assertEquals(1, host.store().table(NewsRoutes.COMMENTS).size());
    }

    @Test
    public void aLikedCommentStaysLikedWithItsCountWhenThePageOpensAgain() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("article_id", 21);
        comment.addProperty("comment", "每周查一次");
        comment.addProperty("like_count", 4);
        int commentId = host.store().insert(NewsRoutes.COMMENTS, "comment_id", comment).get("comment_id").getAsInt();
        Intent intent = new Intent(app, ArticleCommentActivity.class).putExtra(ArticleCommentActivity.EXTRA_ARTICLE_ID, 21L);
        ArticleCommentActivity page = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        waitFor(() -> page.findViewById(R.id.iv_news_class_comment_like) != null);
        page.findViewById(R.id.iv_news_class_comment_like).performClick();
        waitFor(() -> host.store().table(NewsRoutes.COMMENT_LIKES).size() == 1);
        // tapped again, the liked row sends nothing, and bound again it still reads 5
        page.findViewById(R.id.iv_news_class_comment_like).performClick();
        ((ListView) page.findViewById(R.id.lv_news_class_comment)).invalidateViews();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5", ((TextView) page.findViewById(R.id.tv_news_class_comment_like_num)).getText().toString());
        page.finish();

        ArticleCommentActivity again = Robolectric.buildActivity(ArticleCommentActivity.class, intent).setup().get();
        waitFor(() -> again.findViewById(R.id.tv_news_class_comment_like_num) != null);
        assertEquals("5", ((TextView) again.findViewById(R.id.tv_news_class_comment_like_num)).getText().toString());
        assertTrue(ArticleReadCache.getInstance().isRead(21, commentId));
    }

    @Test
    public void aLikeOfOneAccountStaysWhenAnotherAccountLikesAComment() throws Exception {
        CommentInfoDbHandler likes = new CommentInfoDbHandler(app);
        likes.saveCommentsForUser("13800138000", Collections.singletonList("211"));
        likes.saveCommentsForUser("13900139000", Collections.singletonList("212"));
        assertTrue(likes.getCommentsByUser("13800138000").contains("211"));
    }

    @Test
    public void openingAThemePushesTheSubscriptionThenLoadsItsArticles() throws Exception {
        ArticleNewsTheme theme = new ArticleNewsTheme();
        theme.setTheme_id(5);
        theme.setSubscribing(true);
        ArticleNewsManager.getInstance().setThemeSubscription(theme);

        ThemeArticlesTask task = run(new ThemeArticlesTask(app, ApiRequests.getArticleTheme(5),
                ApiRequests.getThemeFeeds(5, 1, 10, 0, 0)));
        assertEquals(1, task.getTaskResult());
        assertEquals(5, host.store().table(NewsRoutes.SUBSCRIPTIONS).get(0).get("theme_id").getAsInt());
        assertTrue("pushed subscriptions are cleared", ArticleNewsManager.getInstance().currentUserThemes().isEmpty());
        assertEquals("用车技巧", task.getTheme().getTheme());
        assertEquals(21, task.getData().getArticles().get(0).getArticle_id());
    }
}
