package cn.briletia.violation;

import static org.junit.Assert.assertEquals;

import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The violation tab's vehicles and services, as ViolationQueryFragment loads them. Waits for
 * the main-screen loop: VehicleLatestInfo is built with it.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleLatestInfoHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new VehicleRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void violationTabShowsEachVehicleWithItsUnhandledViolations() throws Exception {
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        for (boolean handled : new boolean[]{true, false}) {
            JsonObject v = new JsonObject();
            v.addProperty("license_plate_num", "京A12345");
            v.addProperty("violation_fine", 200);
            v.addProperty("violation_handled", handled);
            host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
        }
        host.store().put("vehicle_services", JsonParser.parseString("{\"service_groups\": [{\"group_style\": 1}]}"));

        VehicleLatestInfo info = (VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute();

        Vehicle shown = info.getVehicles().get(0);
        assertEquals(2, shown.getTotal_violation_count());
        assertEquals(1, shown.getUnhandled_violation_count());
        assertEquals(200, shown.getUnhandled_violation_fine());
        assertEquals(1, info.getService_groups().get(0).getGroup_style());
    }
}
