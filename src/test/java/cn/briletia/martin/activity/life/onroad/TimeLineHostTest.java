package cn.briletia.martin.activity.life.onroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.host.HostServer;
import cn.briletia.host.OnRoadRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.beans.life.onroad.GPSPoint;
import cn.briletia.martin.model.beans.life.onroad.Segment;
import cn.briletia.martin.model.json.Location;
import cn.briletia.martin.model.json.ModeRoute;
import cn.briletia.martin.model.json.TransMode;
import cn.briletia.martin.net.ApiRequests;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The on-road time line: with the mode on, the entry goes straight to the time line, which shows
 * today's driving segment the server computed from the uploaded points (its top speed, also where a
 * point comes without one, and distance);
 * its date label turns it to the week's summary, the week's driving time and distance.
 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineHostTest {

    private HostServer host;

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
    public void timeLineShowsTodaysDrivingSegment() throws Exception {
        host = HostServer.start(new OnRoadRoutes());
        long t0 = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        ApiRequests.uploadGpsPoints(Arrays.asList(point(39.90, t0, 30), point(39.91, t0 + 60000, 72))).execute();
        // the mode's upload: a stored point carries no speed, the server takes it from the one before
        ApiRequests.uploadOnroadRawData(Collections.singletonList(point(39.93, t0 + 120000, 0)),
                Collections.singletonList(new ModeRoute(t0, t0 + 120000, TransMode.Car))).execute();

        Application app = RuntimeEnvironment.getApplication();
        // the mode was turned on at the start page, with the location permission it asks for
        PowerSettings.getInstance(app).setStartTime(t0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OnRoadStartPage start = Robolectric.buildActivity(OnRoadStartPage.class,
                new Intent(app, OnRoadStartPage.class)).setup().get();
        Intent timeLineIntent = shadowOf(start).getNextStartedActivity();
        while (timeLineIntent != null && !TimeLineActivity.class.getName().equals(timeLineIntent.getComponent().getClassName())) {
            timeLineIntent = shadowOf(start).getNextStartedActivity();
        }
        assertEquals(TimeLineActivity.class.getName(), timeLineIntent.getComponent().getClassName());

        TimeLineActivity timeLine = Robolectric.buildActivity(TimeLineActivity.class, timeLineIntent).setup().get();
        View root = timeLine.getWindow().getDecorView();
        for (int i = 0; i < 500 && !texts(root).contains("最高速 133km/h"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder calls = new StringBuilder();
        host.received().forEach(r -> calls.append(r.method).append(' ').append(r.path).append(' ').append(r.query).append("; "));
        assertTrue(texts(root) + " calls: " + calls, texts(root).contains("最高速 133km/h"));
        assertTrue(texts(root).toString(), texts(root).contains("里　程 3.3km"));

        timeLine.findViewById(R.id.date).performClick();
        for (int i = 0; i < 500 && !isWeekShown(timeLine, "3.3"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // two minutes of driving, 3.3 km, in the week's totals
        assertTrue(texts(root).toString(), isWeekShown(timeLine, "3.3"));
        assertEquals("2", ((TextView) timeLine.findViewById(R.id.ttv_user_time)).getText().toString());
    }

    @Test
    public void daysSummaryOilIsTheTripsOilNotItsTopSpeed() throws Exception {
        host = HostServer.start(new OnRoadRoutes());
        long t0 = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        ApiRequests.uploadGpsPoints(Arrays.asList(point(39.90, t0, 30), point(39.91, t0 + 60000, 72))).execute();
        ApiRequests.uploadOnroadRawData(Collections.singletonList(point(39.93, t0 + 120000, 0)),
                Collections.singletonList(new ModeRoute(t0, t0 + 120000, TransMode.Car))).execute();
        Application app = RuntimeEnvironment.getApplication();
        PowerSettings.getInstance(app).setStartTime(t0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        OnRoadStartPage start = Robolectric.buildActivity(OnRoadStartPage.class,
                new Intent(app, OnRoadStartPage.class)).setup().get();
        Intent timeLineIntent = shadowOf(start).getNextStartedActivity();
        while (timeLineIntent != null && !TimeLineActivity.class.getName().equals(timeLineIntent.getComponent().getClassName())) {
            timeLineIntent = shadowOf(start).getNextStartedActivity();
        }

        TimeLineActivity timeLine = Robolectric.buildActivity(TimeLineActivity.class, timeLineIntent).setup().get();
        View root = timeLine.getWindow().getDecorView();
        for (int i = 0; i < 500 && !texts(root).contains("最高速 133km/h"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(texts(root).toString(), texts(root).contains("最高速 133km/h"));
        // the server reports no oil wear for the trip, so the day's oil is 0, not the 133 km/h
        assertEquals("0", ((TextView) timeLine.findViewById(R.id.tv_day_oil)).getText().toString());
    }

    @Test
    public void aTripsStartPointTakesASuggestedAddress() throws Exception {
        host = HostServer.start(new OnRoadRoutes());
        long t0 = System.currentTimeMillis() - 60 * 60 * 1000L;
        ApiRequests.uploadGpsPoints(Collections.singletonList(point(39.90, t0, 30))).execute();
        JsonObject near = new JsonObject();
        near.addProperty("latitude", 39.901);
        near.addProperty("longitude", 116.4);
        near.addProperty("address", "东长安街1号");
        host.store().insert(OnRoadRoutes.ADDRESSES, "row_id", near);
        Location start = new Location();
        start.setLocation_id((int) (t0 / 1000));
        start.setAddress("旧地址");
        Segment segment = new Segment();
        segment.setStart_point(start);

        UpdateAddrDialog dialog = Robolectric.buildActivity(UpdateAddrDialog.class, new Intent(RuntimeEnvironment.getApplication(),
                UpdateAddrDialog.class).putExtra("segment", segment).putExtra("is_start_point", true)).setup().get();
        ListView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < 500 && list.getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("东长安街1号", list.getItemAtPosition(1));
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.findViewById(R.id.confirm_button).performClick();
        for (int i = 0; i < 500 && !dialog.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("东长安街1号", host.store().table(OnRoadRoutes.LOCATIONS).get(0).get("address").getAsString());
    }

    private static boolean isWeekShown(TimeLineActivity timeLine, String distance) {
        TextView userDistance = (TextView) timeLine.findViewById(R.id.ttv_user_distance);
        return userDistance != null && distance.equals(userDistance.getText().toString());
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
