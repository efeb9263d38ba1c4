package cn.briletia.finance;

import static cn.briletia.account.Screens.findText;
import static cn.briletia.account.Screens.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.briletia.finance.mvp.presenter.AgentDetailActivity;
import cn.briletia.finance.mvp.presenter.FinanceActivity;
import cn.briletia.host.FinanceRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The finance channel: its banners, its tabs and the platforms listed under a tab. */
@RunWith(RobolectricTestRunner.class)
// a phone's height: below the header the platform list gets the rest of the screen
@Config(qualifiers = "w360dp-h760dp")
public class FinanceScreenHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.startAll();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void add(String table, JsonObject row) {
        host.store().table(table).add(row);
    }

    private static JsonObject row(Object... pairs) {
        JsonObject row = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                row.addProperty((String) pairs[i], (Number) value);
            } else if (value instanceof JsonArray) {
                row.add((String) pairs[i], (JsonArray) value);
            } else {
                row.addProperty((String) pairs[i], (String) value);
            }
        }
        return row;
    }

    @Test
    public void theChannelShowsItsBannersTabsAndTheTabsPlatforms() throws Exception {
        add(FinanceRoutes.BANNERS, row("image_url", "http://img.example/b1.png", "url", "http://licai.example/1", "level", 1));
        add(FinanceRoutes.BANNERS, row("image_url", "http://img.example/b2.png", "url", "http://licai.example/2", "level", 2));
        add(FinanceRoutes.TABS, row("id", 5, "name", "稳健理财", "position", 1, "type", 1));
        JsonArray underFive = new JsonArray();
        underFive.add(5);
        add(FinanceRoutes.AGENTS, row("app_key", "ax", "name", "安心平台", "hot_title", "新手专享", "tab_ids", underFive));
        add(FinanceRoutes.AGENTS, row("app_key", "bx", "name", "别处平台", "tab_ids", new JsonArray()));
        add(FinanceRoutes.PROJECTS, row("id", 9, "name", "月月盈", "app_key", "ax"));

        Activity finance = Robolectric.buildActivity(FinanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FinanceActivity.class)).setup().get();
        View root = finance.getWindow().getDecorView();
        idleUntil(() -> findText(root, "安心平台") != null);

        ViewGroup banners = finance.findViewById(R.id.view_banner);
        assertEquals(2, banners.getChildCount());
        assertNotNull(findText(finance.findViewById(R.id.tab_layout), "稳健理财"));
        assertEquals(View.VISIBLE, finance.findViewById(R.id.sticky_layout).getVisibility());
        assertNull(findText(root, "别处平台"));
    }

    @Test
    public void investingInAPlatformThatDidNotLoadOpensNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AgentDetailActivity.class)
                .putExtra("extra_app_key", "gone");
        Activity detail = Robolectric.buildActivity(AgentDetailActivity.class, intent).setup().get();
        idleUntil(() -> detail.findViewById(R.id.retry).getVisibility() == View.VISIBLE);
        while (shadowOf(detail).getNextStartedActivity() != null) {
            // what the screen opened on its own
        }

        detail.findViewById(R.id.immediate_investment_btn).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
