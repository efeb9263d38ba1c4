package cn.briletia.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.violation.vehicle.task.AddVehicleTask;
import app.violation.vehicle.task.DeleteVehicleTask;
import app.violation.vehicle.task.ModifyVehicleInfoTask;
import cn.briletia.common.task.BaseTask;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleTypeList;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The vehicle tasks the add and edit screens run, against the server stand-in: what the
 * user sees (the task's toast) and what the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleTasksHostTest {

    private HostServer host;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private static <T extends BaseTask> T run(T task) throws Exception {
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return task;
    }

    private static Vehicle vehicle(String plate) {
        Vehicle vehicle = new Vehicle();
        vehicle.setLicense_plate_num(plate);
        vehicle.setEngine_num("123456");
        return vehicle;
    }

    @Test
    public void addingAVehicleTwiceTellsTheUserItIsAlreadyThere() throws Exception {
        AddVehicleTask added = run(new AddVehicleTask(app, vehicle("京A12345")));
        assertEquals(1, added.getTaskResult());
        Vehicle stored = added.getResult();
        assertTrue(stored.getVehicle_id() > 0);
        assertTrue(ShadowToast.showedToast("添加成功"));

        AddVehicleTask again = run(new AddVehicleTask(app, vehicle("京A12345")));
        assertEquals(1016, again.getErrorCode());
        assertTrue(ShadowToast.showedToast("您已经添加过相同的车辆"));
        assertEquals(1, host.store().table(VehicleRoutes.VEHICLES).size());
    }

    @Test
    public void editedVehicleKeepsItsIdAndADeletedOneIsGone() throws Exception {
        Vehicle stored = run(new AddVehicleTask(app, vehicle("沪B54321"))).getResult();
        stored.setEngine_num("654321");
        Vehicle edited = run(new ModifyVehicleInfoTask(app, stored)).getResult();
        assertEquals(stored.getVehicle_id(), edited.getVehicle_id());
        assertEquals("654321", host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", stored.getVehicle_id())
                .get("engine_num").getAsString());

        assertEquals(1, run(new DeleteVehicleTask(app, stored.getVehicle_id())).getTaskResult());
        DeleteVehicleTask again = run(new DeleteVehicleTask(app, stored.getVehicle_id()));
        assertEquals(1000, again.getErrorCode());
        assertTrue(ShadowToast.showedToast("车辆不存在"));
    }

    @Test
    public void theModelDrawerListsTheChosenBrandsSeries() throws Exception {
        String[][] series = {{"1", "速腾"}, {"2", "凯美瑞"}};
        for (String[] row : series) {
            JsonObject type = new JsonObject();
            type.addProperty("brand_id", Integer.parseInt(row[0]));
            type.addProperty("name", row[1]);
            host.store().insert(ViolationRoutes.VEHICLE_TYPES, "vehicle_type_id", type);
        }
        VehicleTypeList types = (VehicleTypeList) ApiRequests.getVehicleTypes(1).execute();
        assertEquals(1, types.size());
        assertEquals("速腾", types.get(0).getName());
    }
}
