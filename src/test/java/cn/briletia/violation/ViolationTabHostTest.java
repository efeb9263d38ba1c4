package cn.briletia.violation;

import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ScreenTexts.waitFor;
import static cn.briletia.violation.ScreenTexts.waitForDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.violation.mvp.presenter.violation.ViolationQueryFragment;
import cn.briletia.violation.mvp.vehicle.AddVehicleActivityNew;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The violation tab: when the launch config names it first, the main screen opens on it, and it
 * shows the user's vehicles (their plates) with the unhandled violations the server counts for them.
 * A vehicle added from the tab's add button counts in the tab's payable violations when the tab
 * shows again.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ViolationTabHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void violationTabOpensFirstWithTheVehiclesAndTheirViolations() throws Exception {
        host = HostServer.start(new AccountRoutes(), new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, JsonParser.parseString("{\"tab_infos\": [{\"tab\": 0, \"title\": \"查违章\"},"
                + " {\"tab\": 3, \"title\": \"我的\"}]}"));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        recordViolation(200, 3, false);
        recordViolation(100, 2, false);
        recordViolation(50, 1, true);
        // a signed-in user's unpaid fine order: the tab shows its status beside the cards
        LicensePointsHostTest.logIn(host, "13800138000");
        host.store().insert(ViolationRoutes.VIOLATION_ORDERS, "row_id", JsonParser.parseString(
                "{\"vehicle_id\": 1, \"state\": \"new\", \"total_fee\": 200, \"violation_tickets\": []}").getAsJsonObject());

        MainActivity main = launch();
        assertEquals(TabType.TAB_VIOLATION, TabManager.getInstance().getCurrentTabType());
        assertTrue(TabManager.getInstance().getCurrentTab().getFragment() instanceof ViolationQueryFragment);
        View root = main.getWindow().getDecorView();
        // the card of the vehicle, with its plate, fine and points
        waitForDrawn(host, root, "A12345");
        List<String> texts = texts(root);
        assertTrue(texts.toString(), texts.contains("查违章"));
        assertTrue(texts.toString(), texts.contains("未处理违章"));
        assertTrue(texts.toString(), texts.contains("罚款  300元"));
        assertTrue(texts.toString(), texts.contains("扣分  5分"));
        waitForDrawn(host, root, "违章代缴订单待支付");
        assertEquals(Color.parseColor("#ff5f5f"), ((TextView) main.findViewById(R.id.tv_vio_count)).getCurrentTextColor());
    }

    @Test
    public void aVehicleAddedFromTheTabCountsInItsPayableViolations() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, JsonParser.parseString("{\"tab_infos\": [{\"tab\": 0, \"title\": \"查违章\"}]}"));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        recordViolation(200, 3, false);
        // the authority's record for the plate about to be added
        JsonObject other = new JsonObject();
        other.addProperty("license_plate_num", "京B67890");
        other.addProperty("violation_fine", 100);
        other.addProperty("violation_time", System.currentTimeMillis() / 1000 - 86400);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", other);

        ActivityController<MainActivity> controller = launchController();
        MainActivity main = controller.get();
        View root = main.getWindow().getDecorView();
        waitForDrawn(host, root, "A12345");
        assertEquals("当前有1条可代缴违章", ((TextView) main.findViewById(R.id.tv_pay_tip_text)).getText().toString());

        main.findViewById(R.id.bottom_button_layout).performClick();
        Intent addIntent = shadowOf(main).getNextStartedActivity();
        AddVehicleActivityNew add = Robolectric.buildActivity(AddVehicleActivityNew.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.edit_license_num)).setText("B67890");
        ((EditText) add.findViewById(R.id.edit_engine_num)).setText("5566");
        ((EditText) add.findViewById(R.id.edit_body_num)).setText("7788");
        controller.pause();
        add.findViewById(R.id.save_query_violation).performClick();
        waitFor(add::isFinishing);
        controller.resume();
        assertEquals("当前有2条可代缴违章", ((TextView) main.findViewById(R.id.tv_pay_tip_text)).getText().toString());
    }

    @Test
    public void aTabTitleWithAMalformedColourStaysVisibleWhenSelected() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, JsonParser.parseString(
                "{\"tab_infos\": [{\"tab\": 0, \"title\": \"查违章\", \"checked_tab_color\": \"#GG0000\"}]}"));
        MainActivity main = launch();
        TextView title = main.findViewById(R.id.main_tab_container).findViewById(R.id.flag_text);
        assertEquals("查违章", title.getText().toString());
        assertTrue(title.isSelected());
        assertTrue(Color.alpha(title.getCurrentTextColor()) > 0);
    }

    private void recordViolation(int fine, int points, boolean handled) {
        JsonObject v = new JsonObject();
        v.addProperty("license_plate_num", "京A12345");
        v.addProperty("violation_fine", fine);
        v.addProperty("violation_points", points);
        v.addProperty("violation_time", System.currentTimeMillis() / 1000 - 86400);
        v.addProperty("violation_handled", handled);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
    }

    /** The application, then the launcher, followed to the main screen (as SplashActivityTest). */
    private static MainActivity launch() throws Exception {
        return launchController().get();
    }

    private static ActivityController<MainActivity> launchController() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, app.getString(R.string.app_version_name));
        waitFor(() -> LaunchConfigCache.getInstance().getConfig() != null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the splash goes on once the ad layer has answered
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }
}
