package cn.briletia.news.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.host.HostServer;
import cn.briletia.host.NewsRoutes;
import cn.briletia.martin.R;
import cn.briletia.news.mvp.view.ChooseThemeGuideView;

import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The theme guide of the subscription tab. The recommended themes come from the server
 * stand-in with the ones the account already follows picked; the themes picked when the guide is
 * submitted are the account's subscriptions afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseThemePresenterHostTest {
    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewsRoutes());
        theme(5, "用车技巧");
        theme(6, "新能源");
        JsonObject followed = new JsonObject();
        followed.addProperty("theme_id", 5);
        host.store().insert(NewsRoutes.SUBSCRIPTIONS, "theme_id", followed);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void theme(int id, String name) {
        JsonObject theme = new JsonObject();
        theme.addProperty("theme_id", id);
        theme.addProperty("theme", name);
        host.store().insert(NewsRoutes.THEMES, "theme_id", theme);
    }

    private static void await(AtomicBoolean done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.get(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    private static ChooseThemePresenter.ThemeSubscribeCallback onSuccess(final AtomicBoolean done) {
        return new ChooseThemePresenter.ThemeSubscribeCallback() {
            @Override
            public void onError() {
            }

            @Override
            public void onSuccess() {
                done.set(true);
            }
        };
    }

    @Test
    public void theGuideOffersTheRecommendedThemesAndSubscribesThePickedOnes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseThemeGuideView view = new ChooseThemeGuideView(activity);
        ChooseThemePresenter presenter = new ChooseThemePresenter(activity, view);
        AtomicBoolean loaded = new AtomicBoolean();
        presenter.setCallback(onSuccess(loaded));
        presenter.load();
        await(loaded);

        presenter.showThemes();
        ViewGroup themes = view.findViewById(R.id.theme_container);
        assertEquals(2, themes.getChildCount());
        assertTrue("the followed theme comes picked", themes.getChildAt(0).isSelected());
        themes.getChildAt(1).performClick();

        AtomicBoolean subscribed = new AtomicBoolean();
        presenter.subscribeThemes(onSuccess(subscribed), true);
        await(subscribed);
        assertEquals(2, host.store().table(NewsRoutes.SUBSCRIPTIONS).size());
        assertEquals(6, host.store().table(NewsRoutes.SUBSCRIPTIONS).get(1).get("theme_id").getAsInt());
        assertEquals(View.GONE, view.getVisibility());
    }
}
