package cn.briletia.violation;

import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ScreenTexts.waitFor;
import static cn.briletia.violation.ScreenTexts.waitForDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import app.vehicle.manager.VehicleManager;
import cn.briletia.host.HostResponse;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.violation.activity.vio.ViolationDetailActivity;
import cn.briletia.violation.activity.vio.ViolationListActivity;
import cn.briletia.violation.activity.vio.ViolationShareActivity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;
import cn.briletia.violation.mvp.presenter.violation.account.DataSourceAccountVerifyDialog;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;
import cn.briletia.violation.util.FromType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * V6 sharing: a vehicle without violations shares its good-driver card from its violation list.
 * Runs in a JVM of its own (the pom's start-tests): what earlier test classes leave in the app's
 * process can keep the list from loading its share images.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationShareHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aVehicleWithoutViolationsSharesItsGoodDriverCard() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        host.on("GET", "/img/{name}", request -> HostResponse.ok(new JsonObject()));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        vehicle.addProperty("good_driver_no", "No.000123");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        JsonObject entrance = new JsonObject();
        entrance.addProperty("position", 1);
        for (String image : new String[]{"icon_url", "share_image_url", "send_to_chat_button", "share_in_moments_button"}) {
            entrance.addProperty(image, host.baseUrl() + "/img/" + image);
        }
        JsonObject config = new JsonObject();
        config.add("entrance_share_configs", new JsonArray());
        config.getAsJsonArray("entrance_share_configs").add(entrance);
        host.store().put("violation_share_config", config);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        View share = list.findViewById(R.id.share_button);
        waitFor(() -> host.received().stream().filter(r -> r.path.startsWith("/img/")).count() == 4);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        Intent shareIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ViolationShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ViolationShareActivity shareScreen = Robolectric.buildActivity(ViolationShareActivity.class, shareIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(shareScreen.getWindow().getDecorView()).toString(),
                texts(shareScreen.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("No.000123")));
    }

    private static Intent cardIntent() throws Exception {
        Vehicle loaded = ((VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute()).getVehicles().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationListActivity.class);
        intent.putExtra("extra_from", FromType.fromVehicleCard);
        intent.putExtra("extra_vehicle", loaded);
        return intent;
    }
}
