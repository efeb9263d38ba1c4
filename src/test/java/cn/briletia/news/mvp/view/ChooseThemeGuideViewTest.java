package cn.briletia.news.mvp.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import cn.briletia.martin.R;
import cn.briletia.news.beans.ArticleNewsTheme;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Picking themes to subscribe. What the picker hands to updateThemeSubscriptions and what it
 * reports as cancelled follow the user's taps on the page of themes.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseThemeGuideViewTest {
    private ChooseThemeGuideView view;
    private ArticleNewsTheme suv;
    private ArticleNewsTheme ev;

    private static ArticleNewsTheme theme(int id, String name) {
        return new Gson().fromJson("{\"theme_id\":" + id + ",\"theme\":\"" + name + "\"}", ArticleNewsTheme.class);
    }

    @Before
    public void setUp() {
        view = new ChooseThemeGuideView(RuntimeEnvironment.getApplication());
        suv = theme(1, "SUV");
        ev = theme(2, "新能源");
    }

    private void tap(int index) {
        ((ViewGroup) view.findViewById(R.id.theme_container)).getChildAt(index).performClick();
    }

    @Test
    public void tapsSelectThemesForSubscribingAndRecordCancelledDefaults() {
        view.setInitSelectedThemes(Collections.singletonList(suv));
        view.showThemes(Arrays.asList(suv, ev));
        assertTrue(view.findViewById(R.id.btn_subscribe).isEnabled());

        tap(0);
        assertTrue(view.getSelectedThemes().isEmpty());
        assertEquals(1, view.getCancelSelectedThemes().size());
        assertFalse("nothing left to subscribe", view.findViewById(R.id.btn_subscribe).isEnabled());

        tap(1);
        List<ArticleNewsTheme> selected = view.getSelectedThemes();
        assertEquals(1, selected.size());
        assertEquals(2, selected.get(0).getTheme_id());
        assertTrue(selected.get(0).isSubscribing());
        assertTrue(selected.get(0).isAllow_push());

        tap(0);
        assertTrue("re-selected default is no longer cancelled", view.getCancelSelectedThemes().isEmpty());
        assertEquals(2, view.getSelectedThemes().size());
    }

    @Test
    public void guideAndThemePanelAreShownOneAtATime() {
        view.show();
        assertTrue(view.isShowing());
        view.setGuideVisible(true);
        assertFalse("the retry guide replaces the themes", view.isShowing());
        view.hide();
        view.setGuideVisible(false);
        assertFalse(view.isShowing());
    }
}
