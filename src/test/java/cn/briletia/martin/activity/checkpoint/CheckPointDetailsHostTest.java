package cn.briletia.martin.activity.checkpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.briletia.host.CheckPointRoutes;
import cn.briletia.host.HostResponse;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;

import com.google.gson.JsonObject;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A check point of the tickets map opened by its id: the details come from the server's record
 * (name, count, address; a point without a speed limit shows it as unknown).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckPointDetailsHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void checkPointByIdShowsTheServersRecord() throws Exception {
        host = HostServer.start(new CheckPointRoutes());
        JsonObject point = new JsonObject();
        point.addProperty("name", "西直门桥测速点");
        point.addProperty("address", "西直门外大街");
        point.addProperty("total_violation_count", 128);
        point.addProperty("speed_limit", 0);
        point.addProperty("latitude", 39.94);
        point.addProperty("longitude", 116.35);
        int id = host.store().insert(CheckPointRoutes.CHECK_POINTS, "check_point_id", point).get("check_point_id").getAsInt();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPointDetails.class);
        intent.putExtra("extra_check_point_id", id);
        CheckPointDetails details = Robolectric.buildActivity(CheckPointDetails.class, intent).setup().get();
        TextView name = details.findViewById(R.id.name);
        for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("西直门桥测速点", name.getText().toString());
        assertEquals("128次", ((TextView) details.findViewById(R.id.count)).getText().toString());
        assertEquals("西直门外大街", ((TextView) details.findViewById(R.id.address)).getText().toString());
        assertEquals("未知", ((TextView) details.findViewById(R.id.speed)).getText().toString());
        assertTrue(host.received().stream().anyMatch(r -> r.path.equals("/check_points/" + id)));
    }

    // the share button tapped while the point asked for by id is still on its way
    @Test
    public void shareTappedBeforeThePointHasComeBackKeepsTheScreen() throws Exception {
        CountDownLatch answer = new CountDownLatch(1);
        JsonObject point = new JsonObject();
        point.addProperty("check_point_id", 7);
        point.addProperty("name", "西直门桥测速点");
        point.addProperty("address", "西直门外大街");
        point.addProperty("total_violation_count", 128);
        point.addProperty("speed_limit", 60);
        point.addProperty("latitude", 39.94);
        point.addProperty("longitude", 116.35);
        host = HostServer.start();
        host.on("GET", "/check_points/{check_point_id}", request -> {
            try {
                answer.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return HostResponse.ok(point);
        });

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CheckPointDetails.class);
        intent.putExtra("extra_check_point_id", 7);
        CheckPointDetails details = Robolectric.buildActivity(CheckPointDetails.class, intent).setup().get();
        details.findViewById(R.id.share).performClick();
        answer.countDown();
        TextView name = details.findViewById(R.id.name);
        for (int i = 0; i < 500 && name.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("西直门桥测速点", name.getText().toString());
        assertEquals("60km/h", ((TextView) details.findViewById(R.id.speed)).getText().toString());
        assertFalse(details.isFinishing());
    }
}
