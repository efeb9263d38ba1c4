package cn.briletia.martin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.briletia.host.HostServer;
import cn.briletia.host.OnRoadRoutes;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.model.beans.life.onroad.OnroadStartTime;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.beans.life.onroad.SegmentList;
import cn.briletia.martin.model.beans.life.onroad.TransMode;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummary;
import cn.briletia.martin.model.beans.life.onroad.WeeklySummaryList;
import cn.briletia.martin.model.json.ModeRoute;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Trip records (出行) through ApiRequests against the server stand-in: the GPS points and the
 * driving mode the app uploads come back as a segment of that day and in the week's summary; the
 * segment's mode is changed and the segment deleted by the id the app holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OnroadRequestsHostTest {

    private static final long T0 = 1700000000000L;

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new OnRoadRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static GPSPoint point(double lat, long time, double speed) {
        GPSPoint p = new GPSPoint(lat, 116.4, time);
        p.setSpeed(speed);
        return p;
    }

    @Test
    public void uploadedPointsAndModeComeBackAsADrivingSegment() throws Exception {
        // two points from the live upload, the last with the detected mode
        ApiRequests.uploadGpsPoints(Arrays.asList(point(39.90, T0, 30), point(39.91, T0 + 60000, 60))).execute();
        ApiRequests.uploadOnroadRawData(Collections.singletonList(point(39.92, T0 + 120000, 45)),
                Collections.singletonList(new ModeRoute(T0, T0 + 120000, cn.briletia.martin.model.json.TransMode.Car))).execute();

        OnroadStartTime start = ApiRequests.getOnroadStartTime().execute();
        assertEquals(T0 / 1000, start.getOnroad_start_time());

        SegmentList segments = ApiRequests.getSegments((int) (T0 / 1000), 1).execute();
        assertEquals(1, segments.size());
        Segment segment = segments.get(0);
        assertEquals(TransMode.Car.getValue(), segment.getMode());
        assertEquals(T0 / 1000 + 120, segment.getEnd_time());
        assertEquals(2.22, segment.getDistance(), 0.01);     // 0.02° of latitude
        assertEquals(60, segment.getMax_speed(), 0.0);
        assertEquals(66.7, segment.getAvg_speed(), 0.1);     // 2.22 km in 2 minutes
        assertEquals(39.92, segment.getEnd_point().getLatitude(), 0.0);

        WeeklySummaryList weeks = ApiRequests.getOnroadWeeklySummary(1, (int) (T0 / 1000), 1).execute();
        WeeklySummary week = weeks.get(0);
        assertEquals(2.22, week.getUser_total_distance(), 0.01);
        assertEquals(60, week.getUser_max_speed(), 0.0);
        assertTrue(week.getTime() <= T0 / 1000 && T0 / 1000 - week.getTime() < 7 * 24 * 3600);

        // the detail screens pass the segment's id
        ApiRequests.getSegment(segment.getSegment_id(), TransMode.Bus).execute();
        segments = ApiRequests.getSegments((int) (T0 / 1000), 1).execute();
        assertEquals(TransMode.Bus.getValue(), segments.get(0).getMode());
        weeks = ApiRequests.getOnroadWeeklySummary(1, (int) (T0 / 1000), 1).execute();
        assertEquals(0, weeks.get(0).getUser_total_distance(), 0.0);

        ApiRequests.deleteSegment(segment.getSegment_id()).execute();
        assertEquals(0, ((SegmentList) ApiRequests.getSegments((int) (T0 / 1000), 1).execute()).size());
    }
}
