package cn.briletia.martin.task.map;

import static org.junit.Assert.assertEquals;

import cn.briletia.host.CheckPointRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.model.json.CheckPoint;
import cn.briletia.martin.model.json.CheckPointList;
import cn.briletia.martin.model.json.NearbyIllegalParkingInfo;
import cn.briletia.martin.net.ApiRequests;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The tickets map's server calls through ApiRequests against the server stand-in: cameras and
 * ticket places near the map's centre, nearest first; one check point by id; the city's ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketsMapRequestsHostTest {
    private static final double LAT = 39.9000;
    private static final double LNG = 116.4000;

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new CheckPointRoutes());
        addCheckPoint("远处路口", 39.9300, 1, 50);   // about 3.3 km
        addCheckPoint("门口路口", 39.9010, 1, 5);    // about 0.1 km
        addCheckPoint("城外路口", 40.0000, 1, 90);   // about 11 km
        addCheckPoint("上海路口", 31.2000, 2, 70);
        addAddress("近处小街", 39.9020, 1, 3, 7, 0);
        addAddress("远处大街", 39.9200, 1, 9, 8, System.currentTimeMillis() / 1000);
        addAddress("上海大街", 31.2000, 2, 1, 9, System.currentTimeMillis() / 1000);
        JsonObject road = new JsonObject();
        road.addProperty("road_id", 8);
        host.store().insert(CheckPointRoutes.ROADS, "road_id", road);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void addCheckPoint(String name, double lat, int cityId, int total) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("latitude", lat);
        p.addProperty("longitude", LNG);
        p.addProperty("city_id", cityId);
        p.addProperty("total_violation_count", total);
        host.store().insert(CheckPointRoutes.CHECK_POINTS, "check_point_id", p);
    }

    private void addAddress(String address, double lat, int cityId, int recent, int roadId, long added) {
        JsonObject a = new JsonObject();
        a.addProperty("address", address);
        a.addProperty("latitude", lat);
        a.addProperty("longitude", LNG);
        a.addProperty("city_id", cityId);
        a.addProperty("recent_violation_count", recent);
        a.addProperty("road_id", roadId);
        a.addProperty("added_time", added);
        host.store().insert(CheckPointRoutes.ADDRESSES, "illegal_parking_address_id", a);
    }

    @Test
    public void nearbyPlacesComeNearestFirstAndTheRankingMostFirst() throws Exception {
        CheckPointList cameras = ApiRequests.getNearbyCameras(LAT, LNG).execute();
        assertEquals(2, cameras.size());
        assertEquals("门口路口", cameras.get(0).getName());
        assertEquals("远处路口", cameras.get(1).getName());

        CheckPoint byId = ApiRequests.getCheckPoint(cameras.get(1).getCheck_point_id()).execute();
        assertEquals(50, byId.getTotal_violation_count());

        NearbyIllegalParkingInfo parking = ApiRequests.getNearbyIllegalParking(LAT, LNG, 1).execute();
        assertEquals(2, parking.getIllegal_parking_addresses().size());
        assertEquals("近处小街", parking.getIllegal_parking_addresses().get(0).getAddress());
        assertEquals(1, parking.getRoads().size());
        assertEquals(8, parking.getRoads().get(0).getRoad_id());
        assertEquals(1, parking.getNew_ipa_count());

        HotRankTask.HotRank rank = ApiRequests.getHotViolationRank(1).execute();
        assertEquals(3, rank.check_points.size());
        assertEquals("城外路口", rank.check_points.get(0).getName());
        assertEquals("远处大街", rank.illegal_parking_addresses.get(0).getAddress());
    }
}
