package cn.briletia.martin.activity.life.emergency;

import static cn.briletia.account.Screens.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.account.Screens;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.util.RedirectUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The emergency numbers the link opens: the quick row dials 122, a rescue row dials its number;
 * in sort mode a tapped row is pinned to the top of its section.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergencyPhoneHostTest {

    private static EmergencyPhoneActivity open() throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://lifeemergencyphone");
        return follow(from, EmergencyPhoneActivity.class);
    }

    private static int positionOf(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof InsuranceCompany && name.equals(((InsuranceCompany) item).getName())) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String dialled(Activity screen) {
        Intent dial = shadowOf(screen).getNextStartedActivity();
        while (dial != null && !Intent.ACTION_DIAL.equals(dial.getAction())) {
            dial = shadowOf(screen).getNextStartedActivity();
        }
        return dial.getData().toString();
    }

    @Test
    public void theQuickRowAndARescueRowDialTheirNumbers() throws Exception {
        EmergencyPhoneActivity screen = open();
        ListView list = screen.findViewById(R.id.list);
        // the row of quick numbers is the list's second row
        list.getAdapter().getView(1, null, list).findViewById(R.id.road_help).performClick();
        assertEquals("tel:122", dialled(screen));

        int row = positionOf(list, "平安车险免费救援");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertEquals("tel:95511", dialled(screen));
    }

    @Test
    public void inSortModeATappedRescueRowIsPinnedFirst() throws Exception {
        EmergencyPhoneActivity screen = open();
        ListView list = screen.findViewById(R.id.list);
        TextView sort = Screens.findText(screen.findViewById(R.id.title_bar), "排序");
        sort.performClick();

        int row = positionOf(list, "大陆汽车救援");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // the rescue section starts after the title, the quick row and its own title
        assertEquals(3, positionOf(list, "大陆汽车救援"));
        View first = list.getAdapter().getView(3, null, list);
        assertEquals("已置顶", ((TextView) first.findViewById(R.id.top_text)).getText().toString());
        // a tap in sort mode pins and dials nothing
        for (Intent started = shadowOf(screen).getNextStartedActivity(); started != null;
                started = shadowOf(screen).getNextStartedActivity()) {
            assertNotEquals(Intent.ACTION_DIAL, started.getAction());
        }
    }
}
