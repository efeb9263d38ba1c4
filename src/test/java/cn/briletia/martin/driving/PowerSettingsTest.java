package cn.briletia.martin.driving;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.briletia.common.util.TimeUtils3;
import cn.briletia.martin.model.beans.life.onroad.RouteByDay;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummary;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummaryList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * On the road, the weekly page: a week's summary as the server hands it (its time in seconds)
 * is found again by any moment of that week, and by no other week.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerSettingsTest {

    @Test
    public void aWeeklySummaryIsFoundByItsWeek() {
        long wednesday = TimeUtils3.addDays(TimeUtils3.getWeekStart(1700000000000L), 2) + 10 * TimeUtils3.HOUR;
        WeeklySummary summary = new WeeklySummary();
        summary.setTime((int) (wednesday / 1000));
        summary.setCity_total_distance(42.5);
        WeeklySummaryList list = new WeeklySummaryList();
        list.add(summary);
        PowerSettings settings = PowerSettings.getInstance(RuntimeEnvironment.getApplication());

        settings.setWeeklySummary(list, true);

        long sunday = TimeUtils3.getWeekEnd(wednesday) + 20 * TimeUtils3.HOUR;
        assertEquals(42.5, settings.getSummary(sunday).getCity_total_distance(), 0);
        assertNull(settings.getSummary(TimeUtils3.addDays(wednesday, 7)));
    }

    /** The shake: a day with a drive has a shake for each drive; a day without one has none (-1). */
    @Test
    public void aDayWithDrivesHasAShakeForEachDrive() {
        PowerSettings settings = PowerSettings.getInstance(RuntimeEnvironment.getApplication());
        long today = 1600000000000L;
        RouteByDay day = new RouteByDay();
        day.setTime(today);
        for (TransMode mode : new TransMode[]{TransMode.Car, TransMode.Walk, TransMode.Car}) {
            Segment segment = new Segment();
            segment.setMode(mode.getValue());
            day.addSegment(segment);
        }
        RouteByDay walk = new RouteByDay();
        walk.setTime(TimeUtils3.addDays(today, -1));

        settings.setRoutes(java.util.Arrays.asList(day, walk));

        assertEquals(2, settings.getShakeChance(today));
        assertEquals(-1, settings.getShakeChance(walk.getTime()));
    }
}
