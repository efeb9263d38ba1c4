package cn.briletia.martin.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.briletia.common.exception.APIException;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleList;

import com.google.gson.JsonObject;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vehicle jobs through ApiRequests against the server stand-in: add a vehicle, list
 * it with the violations recorded for its plate, page them, mark one read.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new VehicleRoutes());
        recordViolation("京A12345", 200, 3, 1700000000);
        recordViolation("京A12345", 150, 0, 1700100000);
        recordViolation("沪B99999", 50, 1, 1700200000);
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void recordViolation(String plate, int fine, int points, int time) {
        JsonObject v = new JsonObject();
        v.addProperty("license_plate_num", plate);
        v.addProperty("violation_fine", fine);
        v.addProperty("violation_points", points);
        v.addProperty("violation_time", time);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
    }

    private static AddVehicleRequest vehicle(String plate) {
        Vehicle vehicle = new Vehicle();
        vehicle.setLicense_plate_num(plate);
        vehicle.setEngine_num("E123456");
        vehicle.setBody_num("B654321");
        return new AddVehicleRequest(vehicle);
    }

    @Test
    public void addedVehicleIsListedWithTheViolationsOfItsPlate() throws Exception {
        Vehicle added = ApiRequests.addVehicle(vehicle("京A12345")).execute();
        assertTrue(added.getVehicle_id() > 0);

        VehicleList vehicles = ApiRequests.getVehicles().execute();
        assertEquals(1, vehicles.size());
        Vehicle listed = vehicles.get(0);
        assertEquals("京A12345", listed.getLicense_plate_num());
        assertEquals(2, listed.getTotal_violation_count());
        assertEquals(350, listed.getTotal_violation_fine());
        assertEquals(3, listed.getTotal_violation_points());

        Vehicle page = ApiRequests.getVehicleViolationsPage(added.getVehicle_id(), 0, 1).execute();
        assertEquals(2, page.getViolations().size());
        // newest first
        assertEquals(1700100000, page.getViolations().get(0).getViolation_time());

        int newest = page.getViolations().get(0).getViolation_id();
        ApiRequests.markViolationsRead(added.getVehicle_id(), Collections.singletonList(newest), true).execute();
        Vehicle afterRead = ((VehicleList) ApiRequests.getVehicles().execute()).get(0);
        assertEquals(1, afterRead.getUnread_violation_count());
    }

    @Test
    public void secondVehicleWithTheSamePlateIsRefusedWithTheServersCode() throws Exception {
        ApiRequests.addVehicle(vehicle("京A12345")).execute();
        try {
            ApiRequests.addVehicle(vehicle("京A12345")).execute();
            fail("duplicate plate accepted");
        } catch (APIException e) {
            assertEquals(1016, e.getError().code);
        }
        assertEquals(1, ((VehicleList) ApiRequests.getVehicles().execute()).size());
    }
}
