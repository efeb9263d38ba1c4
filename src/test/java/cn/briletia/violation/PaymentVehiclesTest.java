package cn.briletia.violation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import app.storage.PaymentVehicleDao;
import app.storage.VehicleDao;
import app.vehicle.manager.PaymentVehicleManager;
import cn.briletia.account.model.User;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.martin.database.AppDatabase;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentVehicleList.ViolationPaymentVehicle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The vehicles whose fines can be paid, as the payment screens keep and order them: stored
 * per account, payable ones first and then by unhandled violations.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentVehiclesTest {

    @Before
    public void setUp() {
    }

    private static void login(String phone) {
        User user = new User();
        user.setUser_phone(phone);
        AccountManager.getInstance().loginWithPassword(user, "pwd");
    }

    private static ViolationPaymentVehicle vehicle(int id, String plate, boolean available, int unhandled) {
        ViolationPaymentVehicle vehicle = new ViolationPaymentVehicle();
        vehicle.setVehicle_id(id);
        vehicle.setLicense_plate_num(plate);
        vehicle.setViolation_payment_available(available);
        vehicle.setUnhandled_violation_count(unhandled);
        return vehicle;
    }

    private static List<String> plates(List<ViolationPaymentVehicle> vehicles) {
        List<String> plates = new ArrayList<>();
        for (ViolationPaymentVehicle v : vehicles) {
            plates.add(v.getLicense_plate_num());
        }
        return plates;
    }

    @Test
    public void storedVehiclesBelongToTheAccountThatSavedThemAndPayableOnesComeFirst() {
        PaymentVehicleDao dao = new PaymentVehicleDao(RuntimeEnvironment.getApplication());
        login("13800000001");
        dao.insertList(Arrays.asList(vehicle(1, "京A11111", false, 6),
                vehicle(2, "京A22222", true, 1), vehicle(3, "京A33333", true, 4)));

        login("13800000002");
        assertTrue(dao.listForCurrentUser().isEmpty());
        dao.insertList(Arrays.asList(vehicle(4, "沪B44444", true, 2)));
        dao.clearCurrentUser();
        assertTrue(dao.listForCurrentUser().isEmpty());

        login("13800000001");
        List<ViolationPaymentVehicle> saved = dao.listForCurrentUser();
        assertEquals(Arrays.asList("京A33333", "京A22222", "京A11111"), plates(saved));

        List<ViolationPaymentVehicle> mixed = new ArrayList<>(Arrays.asList(vehicle(5, "粤C55555", false, 9),
                vehicle(6, "粤C66666", true, 1), vehicle(7, "粤C77777", true, 3)));
        PaymentVehicleManager.getInstance().sortByPayment(mixed);
        assertEquals(Arrays.asList("粤C77777", "粤C66666", "粤C55555"), plates(mixed));
    }

    @Test
    public void aStoredVehicleWithoutItsDataLeavesTheAccountsOtherVehiclesListed() {
        login("13800000003");
        VehicleDao dao = new VehicleDao(RuntimeEnvironment.getApplication());
        Vehicle vehicle = new Vehicle();
        vehicle.setVehicle_id(1);
        vehicle.setLicense_plate_num("京A10001");
        dao.insert(vehicle);
        // a later row of the same account whose data column is empty
        ContentValues row = new ContentValues();
        row.put("_id", 2);
        row.put("username", AccountManager.getInstance().getAccountKey());
        AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("vehicles", null, row);

        List<Vehicle> saved = dao.loadAllByUser().get(AccountManager.getInstance().getAccountKey());
        assertEquals(1, saved.size());
        assertEquals("京A10001", saved.get(0).getLicense_plate_num());
        assertNull(dao.getById(2));
    }
}
