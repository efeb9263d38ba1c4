package cn.briletia.violation;

import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ScreenTexts.waitFor;
import static cn.briletia.violation.ScreenTexts.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import app.vehicle.manager.VehicleManager;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.model.beans.life.InsuranceCompany;
import cn.briletia.martin.mvp.presenter.remind.EditInsuranceActivity;
import cn.briletia.martin.mvp.presenter.remind.InsuranceCompanyListActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;
import cn.briletia.violation.mvp.presenter.remind.VehicleInsuranceRemindActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The insurance reminder of a vehicle: the page shows the vehicle's insurer and due date, and
 * turning its reminder off reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceRemindHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void insuranceReminderShowsTheInsurerAndItsSwitchReachesTheServer() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject insurance = new JsonObject();
        insurance.addProperty("insurance_company", "太平洋汽车保险");
        insurance.addProperty("next_insurance_time", System.currentTimeMillis() / 1000 + 20 * 86400);
        insurance.addProperty("insurance_push", true);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        vehicle.add("insurance_info", insurance);
        vehicle.addProperty("registration_time", 1500000000);
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        // the vehicles as the violation tab keeps them after its load
        VehicleLatestInfo latest = (VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute();
        VehicleManager.getInstance().load();
        VehicleManager.getInstance().replaceVehicles(latest.getVehicles(), false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleInsuranceRemindActivity.class);
        intent.putExtra("extra_vehicle_id", id);
        VehicleInsuranceRemindActivity remind = Robolectric.buildActivity(VehicleInsuranceRemindActivity.class, intent).setup().get();
        View root = remind.getWindow().getDecorView();
        waitForText(host, root, "太平洋汽车保险 95500");
        assertTrue(texts(root).toString(), texts(root).stream().anyMatch(t -> t.startsWith("距离保险到期还有：")));

        CompoundButton push = remind.findViewById(R.id.tg_insurance_push);
        assertTrue(push.isChecked());
        push.setChecked(false);
        waitFor(() -> host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id)
                .getAsJsonObject("insurance_info").has("insurance_push")
                && !host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id)
                .getAsJsonObject("insurance_info").get("insurance_push").getAsBoolean());
        assertFalse(VehicleManager.getInstance().findVehicle(id).getInsurance_info().isInsurance_push());
        // the reminder's save leaves the vehicle's registration time as it was
        assertEquals(1500000000, host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).get("registration_time").getAsInt());
    }

    @Test
    public void anInsurerPickedOutsideTheReminderListTakesTheEarlierOnesPlace() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject insurance = new JsonObject();
        insurance.addProperty("insurance_company", "太平洋汽车保险");
        insurance.addProperty("next_insurance_time", System.currentTimeMillis() / 1000 + 20 * 86400);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京B54321");
        vehicle.add("insurance_info", insurance);
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        VehicleLatestInfo latest = (VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute();
        VehicleManager.getInstance().load();
        VehicleManager.getInstance().replaceVehicles(latest.getVehicles(), false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleInsuranceRemindActivity.class);
        intent.putExtra("extra_vehicle_id", id);
        VehicleInsuranceRemindActivity remind = Robolectric.buildActivity(VehicleInsuranceRemindActivity.class, intent).setup().get();
        waitForText(host, remind.getWindow().getDecorView(), "太平洋汽车保险 95500");

        // the edit screen's company list offers 中银保险, which the reminder's own list lacks
        remind.findViewById(R.id.iv_edit_insurance).performClick();
        Intent toEdit = ViolationPaymentHostTest.next(remind, EditInsuranceActivity.class);
        EditInsuranceActivity edit = Robolectric.buildActivity(EditInsuranceActivity.class, toEdit).setup().get();
        edit.findViewById(R.id.select_insurance_company).performClick();
        Intent toList = ViolationPaymentHostTest.next(edit, InsuranceCompanyListActivity.class);
        InsuranceCompanyListActivity list = Robolectric.buildActivity(InsuranceCompanyListActivity.class, toList).setup().get();
        ListView companies = list.findViewById(R.id.lv_company);
        int row = 0;
        while (!"中银保险".equals(((InsuranceCompany) companies.getAdapter().getItem(row)).getName())) row++;
        companies.performItemClick(null, row, row);
        list.findViewById(R.id.btn_confirm).performClick();
        shadowOf(edit).receiveResult(toList, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        Thread.sleep(600);
        edit.findViewById(R.id.btn_save).performClick();
        waitFor(edit::isFinishing);
        shadowOf(remind).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        assertEquals("中银保险", host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id)
                .getAsJsonObject("insurance_info").get("insurance_company").getAsString());
        assertFalse(texts(remind.getWindow().getDecorView()).toString(),
                texts(remind.getWindow().getDecorView()).contains("太平洋汽车保险 95500"));
    }
}
