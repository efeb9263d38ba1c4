package cn.briletia.martin.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.briletia.host.HostServer;
import cn.briletia.host.NearbyRoutes;
import cn.briletia.martin.data.NearbyDataManager;
import cn.briletia.martin.model.NearbyCheckPoint;
import cn.briletia.martin.util.MapUtils.POIType;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The nearby map of one type of place: the cameras within reach of the user, nearest first, kept
 * for the spot they were loaded at; loading again tells whether anything changed.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyQueryTaskHostTest {
    private static final double LAT = 39.9000;
    private static final double LNG = 116.4000;

    private HostServer host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = HostServer.start(new NearbyRoutes());
        addPoi("CAMERA", "远处路口", 39.9180, 116.4000);   // about 2 km
        addPoi("CAMERA", "门口路口", 39.9045, 116.4000);   // about 0.5 km
        addPoi("CAMERA", "城外路口", 40.0000, 116.4000);   // about 11 km
        addPoi("PARK", "门口停车场", 39.9010, 116.4000);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void addPoi(String type, String name, double lat, double lng) {
        JsonObject poi = new JsonObject();
        poi.addProperty("type", type);
        poi.addProperty("name", name);
        poi.addProperty("address", name + "东");
        poi.addProperty("latitude", lat);
        poi.addProperty("longitude", lng);
        host.store().insert(NearbyRoutes.POIS, "poi_id", poi);
    }

    private static NearbyQueryTask run(NearbyQueryTask task) throws Exception {
        task.setCheckModify(true);
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    @Test
    public void camerasWithinReachNearestFirstAndKeptForTheirSpot() throws Exception {
        NearbyQueryTask first = run(new NearbyQueryTask(app, LAT, LNG, POIType.CAMERA));
        assertEquals(1, first.getTaskResult());

        List<NearbyCheckPoint> cameras = NearbyDataManager.getInstance().getPoisNear(POIType.CAMERA, LAT, LNG);
        assertEquals(2, cameras.size());
        assertEquals("门口路口", cameras.get(0).getName());
        assertEquals(POIType.CAMERA, cameras.get(0).getType());
        assertEquals("远处路口", cameras.get(1).getName());
        // three kilometres on, the list is no longer the one around the user
        assertNull(NearbyDataManager.getInstance().getPoisNear(POIType.CAMERA, LAT + 0.027, LNG));

        assertFalse(run(new NearbyQueryTask(app, LAT, LNG, POIType.CAMERA)).isModified());
        addPoi("CAMERA", "新装路口", 39.9020, 116.4000);
        assertTrue(run(new NearbyQueryTask(app, LAT, LNG, POIType.CAMERA)).isModified());
        assertEquals("新装路口", NearbyDataManager.getInstance().getPois(POIType.CAMERA).get(0).getName());
    }
}
