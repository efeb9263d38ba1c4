package cn.briletia.martin.mvp.presenter;

import static cn.briletia.martin.mvp.presenter.MainPageHostTest.texts;
import static cn.briletia.martin.mvp.presenter.MainPageHostTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.martin.R;

import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The aggregation page: a service of all services that links to a group page opens it, and it
 * shows the page the server keeps for the city, its hot services and, from the first tab on, the
 * items of the group whose tab is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class AdAggregationHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void groupPageServiceOpensThePageWithItsGroups() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes());
        host.store().insert(HomeRoutes.SERVICE_GROUPS, "service_group_id",
                JsonParser.parseString("{\"group_name\": \"车主服务\", \"sequence\": 1}").getAsJsonObject());
        host.store().insert(HomeRoutes.SERVICES, "service_id", JsonParser.parseString("{\"service_group_id\": 1,"
                + " \"service_title\": \"养车特惠\", \"service_type\": 18,"
                + " \"url\": \"bd-martin://grouppages?page_id=5&title=%E5%85%BB%E8%BD%A6%E7%89%B9%E6%83%A0\"}").getAsJsonObject());
        host.store().table(HomeRoutes.AD_AGGREGATIONS).add(JsonParser.parseString("{\"id\": 5,"
                + " \"hot_services\": [{\"title\": \"洗车9.9元\", \"tag_text\": \"\", \"link\": \"https://pages.example/wash\"}],"
                + " \"groups\": [{\"group_name\": \"保养\", \"items\": [{\"title\": \"小保养\", \"desc\": \"到店8折\"}]},"
                + " {\"group_name\": \"轮胎\", \"items\": [{\"title\": \"换胎\", \"desc\": \"立减50\"}, {\"title\": \"补胎\"}]},"
                + " {\"group_name\": \"外地\", \"city_id\": 2, \"items\": [{\"title\": \"别处的\"}]}]}").getAsJsonObject());

        // what the home's "more" icon opens (ServiceNavigator MORE)
        Activity all = Robolectric.buildActivity(AllServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllServiceActivity.class)).setup().get();
        View list = all.findViewById(R.id.common_service_list);
        waitFor(() -> texts(list).contains("养车特惠"));
        click(list, "养车特惠");

        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(AdAggregationActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(AdAggregationActivity.class, next).setup().get();
        View root = page.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("轮胎"));
        List<String> tabs = texts(page.findViewById(R.id.group_tab_container));
        assertTrue(tabs.toString(), tabs.contains("保养") && !tabs.contains("外地"));
        assertTrue(texts(root).contains("养车特惠"));
        // the first group's tab is selected at the start, with its items
        List<String> items = texts(page.findViewById(R.id.group_item_container));
        assertTrue(items.toString(), items.contains("小保养"));

        click(page.findViewById(R.id.group_tab_container), "轮胎");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup shown = page.findViewById(R.id.group_item_container);
        items = texts(shown);
        assertTrue(items.toString(), items.contains("换胎") && items.contains("补胎") && !items.contains("小保养"));
        // one row under the other, each as high as its content
        View second = shown.getChildAt(1);
        assertTrue(second.getTop() >= shown.getChildAt(0).getBottom() && second.getBottom() < page.getResources().getDisplayMetrics().heightPixels);
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/ad_aggregations/5")
                && "1".equals(r.query.get("city_id"))));
    }

    @Test
    public void aGroupWithoutItemsShowsNoneBesideALongerOne() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes());
        host.store().table(HomeRoutes.AD_AGGREGATIONS).add(JsonParser.parseString("{\"id\": 6, \"groups\": ["
                + "{\"group_name\": \"轮胎\", \"items\": [{\"title\": \"换胎\"}, {\"title\": \"补胎\"}]},"
                + " {\"group_name\": \"保养\", \"items\": []}]}").getAsJsonObject());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdAggregationActivity.class)
                .putExtra(AdAggregationActivity.EXTRA_ID, "6").putExtra(AdAggregationActivity.EXTRA_TITLE, "养车特惠");
        Activity page = Robolectric.buildActivity(AdAggregationActivity.class, intent).setup().get();
        waitFor(() -> texts(page.getWindow().getDecorView()).contains("保养"));

        click(page.findViewById(R.id.group_tab_container), "保养");
        shadowOf(Looper.getMainLooper()).idle();
        List<String> items = texts(page.findViewById(R.id.group_item_container));
        assertTrue(items.toString(), !items.contains("换胎"));
    }

    /** Taps the view that shows the text (or the nearest tappable one around it). */
    private static void click(View in, String text) {
        View view = find(in, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
