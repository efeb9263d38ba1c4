package cn.briletia.news.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtilsHostTest;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.news.beans.ArticleNews;
import cn.briletia.news.beans.ArticleNewsTheme;

import app.news.article.ArticleNewsManager;
import app.news.model.ArticleNewsThemeWrapper;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An article opened from the feed (the intent InformationViewHolder builds). A comment written
 * in the comment editor reaches the server stand-in and the page's comment count shows it; the
 * page's script (subscribe, unSubscribe) changes the theme's subscription.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageOriginActivityHostTest {

    private static final String PHONE = "13700137000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewsRoutes(), new AccountRoutes());
        // the comment editor takes comments from a signed-in account
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE)
                .get("code").getAsString();
        AccountManager.getInstance().loginWithPassword(ApiRequests.loginByPhoneCaptcha(PHONE, code).execute(), null);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void aCommentWrittenOnTheArticleIsPostedAndCounted() throws Exception {
        MessageOriginActivity page = openArticle();

        page.findViewById(R.id.write_your_comment).performClick();
        Intent editorIntent = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(CommentDialog.class.getName(), editorIntent.getComponent().getClassName());
        ActivityController<CommentDialog> editor = Robolectric.buildActivity(CommentDialog.class, editorIntent).setup();
        ((EditText) editor.get().findViewById(R.id.content)).setText("胎压要勤查");
        editor.get().findViewById(R.id.submit).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(editor.get()).getResultCode());
        shadowOf(page).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor.get()).getResultIntent());

        waitFor(() -> ShadowToast.showedToast("评论成功"));
        assertEquals("胎压要勤查", host.store().table(NewsRoutes.COMMENTS).get(0).get("comment").getAsString());
        // the first floor, signed with the account's name
        assertEquals(1, host.store().table(NewsRoutes.COMMENTS).get(0).get("order_id").getAsInt());
        assertEquals("137****7000", host.store().table(NewsRoutes.COMMENTS).get(0).get("name").getAsString());
        assertEquals(1, host.store().find(NewsRoutes.ARTICLES, "article_id", 21).get("comment_count").getAsInt());
        assertEquals("1", ((TextView) page.findViewById(R.id.comment_count)).getText().toString());
    }

    @Test
    public void aLineAfterTheFirstTakesANewLine() {
        CommentDialog editor = Robolectric.buildActivity(CommentDialog.class,
                new Intent(RuntimeEnvironment.getApplication(), CommentDialog.class)).setup().get();
        EditText content = editor.findViewById(R.id.content);
        content.setText("胎压\n要");
        content.append("\n");
        assertEquals("胎压\n要\n", content.getText().toString());
    }

    @Test
    public void theThemeTitleOpensTheThemePage() throws Exception {
        MessageOriginActivity page = openArticle();

        page.findViewById(R.id.theme_title).performClick();
        Intent theme = shadowOf(page).getNextStartedActivity();
        assertEquals(ThemeDetailActivity.class.getName(), theme.getComponent().getClassName());
        assertEquals(5, theme.getIntExtra(ThemeDetailActivity.EXTRA_THEME_ID, 0));
    }

    @Test
    public void thePagesScriptSubscribesAndUnsubscribesFromTheBridgeThread() throws Exception {
        MessageOriginActivity page = openArticle();
        MessageOriginActivity.JsBridge bridge = (MessageOriginActivity.JsBridge) shadowOf(
                RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView())).getJavascriptInterface("weicheNews");

        // a phone's web view calls the bridge on a thread of its own
        Thread subscribe = new Thread(bridge::subscribe);
        subscribe.start();
        subscribe.join();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ArticleNewsManager.getInstance().getSubscribedThemeList().stream().anyMatch(t -> t.getTheme_id() == 5));
        ShadowDialog.getLatestDialog().dismiss();

        Thread unsubscribe = new Thread(bridge::unSubscribe);
        unsubscribe.start();
        unsubscribe.join();
        waitFor(() -> ArticleNewsManager.getInstance().getSubscribedThemeList().stream().noneMatch(t -> t.getTheme_id() == 5));
    }

    @Test
    public void aThemeSubscribedOnAnotherScreenLeavesTheArticlesThemeAlone() throws Exception {
        MessageOriginActivity page = openArticle();
        assertTrue(ArticleNewsManager.getInstance().getSubscribedThemeList().stream().noneMatch(t -> t.getTheme_id() == 5));

        // another screen subscribes to an unrelated theme while the article is open
        ArticleNewsTheme other = new ArticleNewsTheme();
        other.setTheme_id(6);
        other.setTheme("新车速递");
        other.setSubscribing(true);
        EventBus.getDefault().post(new ArticleNewsThemeWrapper(other));
        idle();

        assertTrue(ArticleNewsManager.getInstance().getSubscribedThemeList().stream().noneMatch(t -> t.getTheme_id() == 5));
    }

    @Test
    public void theStoredTextSizeReachesTheArticleOnceItsPageHasLoaded() throws Exception {
        // a size chosen on an earlier article (大)
        PreferenceUtils.putInt("key_web_text_size", MessageOriginActivity.TextSize.BIG.getValue());
        MessageOriginActivity page = openArticle();
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());

        // a script run before the article's page has loaded reaches no page
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getWebViewClient().onPageFinished(web, host.baseUrl() + "/pages/21.html");
        idle();
        assertEquals("javascript:changeFontSize(19)", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void aVideoPageThatFinishesLoadingPlaysItsVideos() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageOriginWebViewVideoActivity.class);
        intent.putExtra("extra_url", host.baseUrl() + "/pages/51.html");
        MessageOriginWebViewVideoActivity page = Robolectric.buildActivity(MessageOriginWebViewVideoActivity.class, intent).setup().get();
        WebView web = RedirectUtilsHostTest.findWebView(page.getWindow().getDecorView());

        // the engine finishes the page without an error
        shadowOf(web).getWebViewClient().onPageFinished(web, host.baseUrl() + "/pages/51.html");
        idle();
        assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("].play()"));
    }

    /** The article page as a feed row opens it, once it shows the article's theme. */
    private MessageOriginActivity openArticle() throws Exception {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", 5);
        theme.addProperty("theme", "用车技巧");
        host.store().insert(NewsRoutes.THEMES, "theme_id", theme);
        ArticleNewsTheme primary = new ArticleNewsTheme();
        primary.setTheme_id(5);
        ArticleNews article = new ArticleNews();
        article.setArticle_id(21);
        article.setSummary("冬季胎压要勤查");
        article.setUrl(host.baseUrl() + "/pages/21.html");
        article.setPrimary_theme(primary);
        JsonObject row = new JsonObject();
        row.addProperty("article_id", 21);
        row.add("primary_theme", theme);
        host.store().insert(NewsRoutes.ARTICLES, "article_id", row);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageOriginActivity.class);
        intent.putExtra("extra_url", article.getUrl());
        intent.putExtra("extra_article_news", article);
        MessageOriginActivity page = Robolectric.buildActivity(MessageOriginActivity.class, intent).setup().get();
        TextView themeTitle = page.findViewById(R.id.theme_title);
        waitFor(() -> "用车技巧".equals(themeTitle.getText().toString()));
        return page;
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
}
