package cn.briletia.martin.net.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.NetConfig;
import cn.briletia.host.HostRequest;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.AddVehicleRequest;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every API call is signed by RequestSigner (through ClientFactory's interceptor): the server
 * stand-in recomputes both digests and refuses calls without them.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestSignerTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new VehicleRoutes()).requireSignature();
    }

    @After
    public void tearDown() throws Exception {
        NetConfig.getInstance().setApiRequestPreparer(null);
        host.stop();
    }

    private static AddVehicleRequest vehicle(String plate) {
        Vehicle vehicle = new Vehicle();
        vehicle.setLicense_plate_num(plate);
        return new AddVehicleRequest(vehicle);
    }

    @Test
    public void signedCallsWithBodyAndWithQueryAreAccepted() throws Exception {
        NetConfig.getInstance().setApiRequestPreparer(RequestSigner::addSignedHeaders);

        Vehicle added = ApiRequests.addVehicle(vehicle("粤B00001")).execute();
        Vehicle page = ApiRequests.getVehicleViolationsPage(added.getVehicle_id(), 10, 3).execute();
        assertEquals("粤B00001", page.getLicense_plate_num());

        // the calls of this test (the start loads its configs from the same server meanwhile)
        List<HostRequest> calls = host.received().stream()
                .filter(call -> call.path.startsWith("/vehicles")).collect(Collectors.toList());
        assertEquals(2, calls.size());
        HostRequest get = calls.get(1);
        assertTrue(get.recorded.getPath().contains("?"));
        assertTrue(get.header("Authorization").startsWith("martin-android:"));
        assertNotNull(get.header("X-Briletia-Version"));
        assertTrue(get.header("User-Agent").contains("Android"));
    }

    @Test
    public void unsignedCallIsRefused() throws Exception {
        NetConfig.getInstance().setApiRequestPreparer(null);
        try {
            ApiRequests.addVehicle(vehicle("粤B00002")).execute();
            fail("unsigned call accepted");
        } catch (APIException e) {
            assertEquals(403, e.getError().code);
        }
    }
}
