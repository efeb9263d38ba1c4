package cn.briletia.violation;

import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ScreenTexts.waitFor;
import static cn.briletia.violation.ScreenTexts.waitForDrawn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import app.vehicle.manager.VehicleManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostResponse;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RemoteConfig;
import cn.briletia.violation.activity.vio.EditVioAddressActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * A vehicle's violations: the list the violation tab's card opens shows the violations the
 * server records for the vehicle's plate, newest first; a row opens that violation's detail.
 * Sharing: a vehicle without violations shares its good-driver card from the list. Its
 * edit entry opens the vehicle editor, whose save reaches the server. A vehicle whose data
 * source needs the owner's 12123 account asks for the owner's details, which reach the server.
 * 修正地点: the detail's map marks the centre the user dragged it to, and that place reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationListHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for both violation rows under the list's header
    public void listShowsTheVehiclesViolationsAndARowOpensItsDetail() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        recordViolation("长安街与府右街路口", "闯红灯", 200, 6, 3);
        recordViolation("东三环中路", "违法停车", 100, 0, 10);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        ListView listView = list.findViewById(2131363723);
        // the list's rows: the vehicle's, then its violations, newest first
        waitForDrawn(host, listView, "东三环中路");
        List<String> rows = texts(listView);
        assertTrue(rows.toString(), rows.contains("闯红灯") && rows.contains("违法停车")
                && rows.indexOf("长安街与府右街路口") < rows.indexOf("东三环中路"));
        listView.performItemClick(null, 2, 0);
        Intent detailIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ViolationDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        ViolationDetailActivity detail = Robolectric.buildActivity(ViolationDetailActivity.class, detailIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("东三环中路") && shown.contains("违法停车"));

        // opened again, the list reloads from the top row it holds (its cached page) and keeps both rows
        ListView again = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get().findViewById(2131363723);
        waitFor(() -> host.received().stream().filter(r -> r.path.endsWith("/violations")).count() >= 2);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitForDrawn(host, again, "东三环中路");
        assertTrue(texts(again).toString(), texts(again).contains("长安街与府右街路口"));
    }

    @Test
    public void aPlaceMarkedOnTheMapReachesTheServer() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        recordViolation("东三环中路", "违法停车", 100, 0, 1);
        JsonObject recorded = host.store().table(VehicleRoutes.VIOLATIONS).get(0);
        recorded.addProperty("modifiable", true);
        recorded.addProperty("violation_latitude", 39.91);
        recorded.addProperty("violation_longitude", 116.46);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        ListView listView = list.findViewById(2131363723);
        waitForDrawn(host, listView, "东三环中路");
        listView.performItemClick(null, 1, 0);
        ViolationDetailActivity detail = Robolectric.buildActivity(ViolationDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.edit_address).performClick();
        EditVioAddressActivity map = Robolectric.buildActivity(EditVioAddressActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a finger drags the map 100 pixels to the left: the marked centre moves east of the violation's point
        View surface = ((ViewGroup) map.findViewById(R.id.view_map)).getChildAt(0);
        long down = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 150, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        map.findViewById(2131231082).performClick();
        waitFor(map::isFinishing);
        JsonObject marked = host.store().table(VehicleRoutes.VIOLATIONS).get(0);
        assertEquals(39.91, marked.get("violation_latitude").getAsDouble(), 1e-9);
        assertTrue(marked.toString(), marked.get("violation_longitude").getAsDouble() > 116.46);
    }

    @Test
    public void theMapsSelectedGroundTappedAgainStaysShown() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        recordViolation("东三环中路", "违法停车", 100, 0, 1);
        host.store().table(VehicleRoutes.VIOLATIONS).get(0).addProperty("modifiable", true);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        ListView listView = list.findViewById(2131363723);
        waitForDrawn(host, listView, "东三环中路");
        listView.performItemClick(null, 1, 0);
        ViolationDetailActivity detail = Robolectric.buildActivity(ViolationDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.edit_address).performClick();
        EditVioAddressActivity map = Robolectric.buildActivity(EditVioAddressActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 普通地图 is shown: a tap on it leaves the ordinary ground, 卫星地图 unselected
        map.findViewById(R.id.left_toggle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(map.findViewById(R.id.left_toggle).isSelected());
        assertTrue(!map.findViewById(R.id.right_toggle).isSelected());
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
        // the button shows once the config and its four images have loaded (the icon is then loaded again into it)
        waitFor(() -> share.getVisibility() == View.VISIBLE);
        assertTrue(host.received().stream().filter(r -> r.path.startsWith("/img/")).count() >= 4);
        share.performClick();
        Intent shareIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ViolationShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        ViolationShareActivity shareScreen = Robolectric.buildActivity(ViolationShareActivity.class, shareIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(shareScreen.getWindow().getDecorView()).toString(),
                texts(shareScreen.getWindow().getDecorView()).stream().anyMatch(t -> t.endsWith("No.000123")));
    }

    @Test
    @Config(qualifiers = "h1200dp") // the engine and body rows on screen under the scan header
    public void editingTheVehicleFromItsListReachesTheServer() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        vehicle.addProperty("engine_num", "123456");
        vehicle.add("driving_cities", new JsonArray());
        vehicle.getAsJsonArray("driving_cities").add(1); // 北京 asks for the engine and body numbers
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        keepTabVehicles();
        JsonObject global = new JsonObject();
        global.addProperty("add_vehicle_bottom_content", "保存即同意<a href=\"https://pages.example/agreement\">《服务协议》</a>");
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, global);
        RemoteConfig.getInstance().refresh();
        waitFor(() -> RemoteConfig.getInstance().getConfig().getAdd_vehicle_bottom_content() != null);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        // 编辑 is tapped once the list has loaded (its answer, setting the read time, keeps its vehicle)
        waitFor(() -> cn.briletia.common.prefs.PreferenceUtils.getLong(
                VehicleManager.getInstance().buildReadTimeKey(VehicleManager.getInstance().findVehicle(id)), 0L) > 0);
        list.findViewById(R.id.car_info_edit).performClick();
        Intent editIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AddVehicleActivityNew.class.getName(), editIntent.getComponent().getClassName());
        AddVehicleActivityNew edit = Robolectric.buildActivity(AddVehicleActivityNew.class, editIntent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // a finger reaches the engine and body fields (the edit mode's mask covers the scan header only)
        EditText engine = edit.findViewById(R.id.edit_engine_num);
        EditText body = edit.findViewById(R.id.edit_body_num);
        tap(engine);
        assertTrue("engine row shown: " + engine.isShown() + ", driving cities: "
                + VehicleManager.getInstance().findVehicle(id).getDriving_cities(), engine.isFocused());
        engine.setText("654321");
        tap(body);
        assertTrue(body.isFocused());
        body.setText("LSVCD9876543210CD");
        edit.findViewById(R.id.save_query_violation).performClick();

        waitFor(edit::isFinishing);
        assertEquals("654321", host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).get("engine_num").getAsString());
        assertEquals("LSVCD9876543210CD", host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).get("body_num").getAsString());
        assertEquals("654321", VehicleManager.getInstance().findVehicle(id).getEngine_num());
    }

    @Test
    public void deletingTheVehicleFromItsEditorRemovesItOnTheServer() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        keepTabVehicles();
        RemoteConfig.getInstance().refresh();

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        list.findViewById(R.id.car_info_edit).performClick();
        AddVehicleActivityNew edit = Robolectric.buildActivity(AddVehicleActivityNew.class, shadowOf(list).getNextStartedActivity()).setup().get();
        View delete = edit.findViewById(R.id.title_right);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        waitFor(edit::isFinishing);
        assertNull(host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id));
        assertNull(VehicleManager.getInstance().findVehicle(id));
    }

    @Test
    public void editingASmallCarAfterAnAbandonedGuideForALargeOneKeepsItSmall() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        vehicle.addProperty("vehicle_series_type", 0);
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        keepTabVehicles();
        RemoteConfig.getInstance().refresh();
        // what the add-vehicle guide keeps of an unfinished attempt for a large car
        cn.briletia.common.prefs.PreferenceUtils.putInt(
                cn.briletia.common.prefs.PrefKeys.prefKey("pref_add_vehicle_last_car_series_type"), 1);

        ViolationListActivity list = Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup().get();
        list.findViewById(R.id.car_info_edit).performClick();
        AddVehicleActivityNew edit = Robolectric.buildActivity(AddVehicleActivityNew.class, shadowOf(list).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.save_query_violation).performClick();

        waitFor(edit::isFinishing);
        assertEquals(0, host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).get("vehicle_series_type").getAsInt());
    }

    @Test
    public void ownerDetailsTheDataSourceAsksForReachTheServer() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("license_plate_num", "京A12345");
        vehicle.addProperty("need_122", true);
        vehicle.addProperty("web_122_available", 1);
        vehicle.addProperty("web_122_unhandled_violation_count", 2);
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        keepTabVehicles();

        Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DataSourceAccountVerifyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("京A12345 有2条未处理违章"));
        ((EditText) dialog.findViewById(R.id.user_name_input)).setText("张三");
        ((EditText) dialog.findViewById(R.id.phone_input)).setText("13800138000");
        ((EditText) dialog.findViewById(R.id.identity_card_input)).setText("110101199001011237");
        dialog.findViewById(R.id.next_button).performClick();

        waitFor(() -> host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).has("web_122_account"));
        JsonObject account = host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).getAsJsonObject("web_122_account");
        assertEquals("张三", account.get("user_name").getAsString());
        assertEquals("13800138000", account.get("phone").getAsString());

        // the code the owner's phone received, then the account's password, verify it
        waitFor(() -> dialog.findViewById(R.id.captcha_input) != null && dialog.findViewById(R.id.captcha_input).isShown());
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", "13800138000").get("code").getAsString();
        ((EditText) dialog.findViewById(R.id.captcha_input)).setText(code);
        dialog.findViewById(R.id.comfirm_button).performClick();
        waitFor(() -> dialog.findViewById(R.id.password_input) != null && dialog.findViewById(R.id.password_input).isShown());
        ((EditText) dialog.findViewById(R.id.password_input)).setText("abc12345");
        ((EditText) dialog.findViewById(R.id.confirm_password_input)).setText("abc12345");
        dialog.findViewById(R.id.next_button).performClick();
        waitFor(() -> host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).getAsJsonObject("web_122_account").get("web_122_account_status").getAsInt() == 50);
    }

    @Test
    public void theOwnerChosenIsKeptAndAForgottenPasswordIsResetWithTheCodeSent() throws Exception {
        host = HostServer.start(new VehicleRoutes(), new ViolationRoutes());
        JsonObject vehicle = com.google.gson.JsonParser.parseString("{license_plate_num:'京A12345',need_122:true,web_122_available:1,"
                + "web_122_unhandled_violation_count:2,avaliable_web_122_accounts:[{web_122_account_id:21,user_name:'王五',phone:'13912345678'}]}").getAsJsonObject();
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        keepTabVehicles();

        Robolectric.buildActivity(ViolationListActivity.class, cardIntent()).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DataSourceAccountVerifyDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((ListView) dialog.findViewById(R.id.owner_list)).getChildAt(1).findViewById(R.id.text).performClick();
        Thread.sleep(600);
        dialog.findViewById(R.id.comfirm_button).performClick();
        waitFor(() -> dialog.findViewById(R.id.reset_password) != null && dialog.findViewById(R.id.reset_password).isShown());
        assertEquals(21, host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).getAsJsonObject("web_122_account").get("web_122_account_id").getAsInt());
        // 忘记密码: the code sent to the account's phone and a new password
        dialog.findViewById(R.id.reset_password).performClick();
        waitFor(() -> dialog.findViewById(R.id.resend_captcha) != null && dialog.findViewById(R.id.resend_captcha).isShown());
        dialog.findViewById(R.id.resend_captcha).performClick();
        waitFor(() -> AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", "13912345678") != null);
        ((EditText) dialog.findViewById(R.id.captcha_input)).setText(AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", "13912345678").get("code").getAsString());
        ((EditText) dialog.findViewById(R.id.password_input)).setText("abc12345");
        Thread.sleep(600);
        dialog.findViewById(R.id.comfirm_button).performClick();
        waitFor(() -> host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).getAsJsonObject("web_122_account").get("web_122_account_status").getAsInt() == 50);
        assertEquals("abc12345", host.store().find(VehicleRoutes.VEHICLES, "vehicle_id", id).get("web_122_password").getAsString());
    }

    /** A finger's tap at the middle of the view, dispatched to its window as a touch is. */
    private static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The vehicles as the violation tab keeps them after its load. */
    private static void keepTabVehicles() throws Exception {
        VehicleLatestInfo latest = (VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute();
        VehicleManager.getInstance().load();
        VehicleManager.getInstance().replaceVehicles(latest.getVehicles(), false);
    }

    private void recordViolation(String address, String type, int fine, int points, long daysAgo) {
        JsonObject v = new JsonObject();
        v.addProperty("license_plate_num", "京A12345");
        v.addProperty("violation_address", address);
        v.addProperty("violation_type", type);
        v.addProperty("violation_fine", fine);
        v.addProperty("violation_points", points);
        v.addProperty("violation_time", System.currentTimeMillis() / 1000 - daysAgo * 86400);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
    }

    /** What the "查看违章" of the tab's vehicle card opens (VehicleCardAdapter), with the vehicle the tab loaded. */
    private static Intent cardIntent() throws Exception {
        Vehicle loaded = ((VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute()).getVehicles().get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationListActivity.class);
        intent.putExtra("extra_from", FromType.fromVehicleCard);
        intent.putExtra("extra_vehicle", loaded);
        return intent;
    }
}
