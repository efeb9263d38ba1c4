package cn.briletia.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.OilRoutes;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.refuel.RechargeCardActivity;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.oil.activity.NoviceTaskActivity;
import cn.briletia.oil.activity.OilScannerActivity;
import cn.briletia.oil.activity.OilStationMessageListActivity;
import cn.briletia.oil.activity.OilStationTabActivity;
import cn.briletia.oil.activity.RechargeCardOrderActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Refuelling services as a person reaches them: the scan link reads a pump's QR code and
 * opens the station's payment; the fuel-card link looks a card up and orders a top-up; the
 * stations page shows the new-user task, whose reward is claimed; the messages link lists the
 * stations' notices, and a notice opens its link.
 */
@RunWith(RobolectricTestRunner.class)
public class OilServicesHostTest {

    private HostServer host;

    private int appStatus;

    @Before
    public void setUp() throws Exception {
        // the shops' and the pumps' spinners and wobbles animate endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // the process started through the launcher
        appStatus = cn.briletia.martin.Application.APP_STATUS;
        cn.briletia.martin.Application.APP_STATUS = cn.briletia.martin.Application.APP_STATUS_NORMAL;
        host = HostServer.start(new OilRoutes(), new AccountRoutes());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9000);
        here.setLongitude(116.4000);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationProvider.INSTANCE.refreshLocation();
        JsonObject oil = new JsonObject();
        oil.addProperty("oil_name", "92#");
        oil.addProperty("station_price", 7.2);
        oil.addProperty("weiche_price", 7.2);
        oil.addProperty("normal_price", 7.2);
        JsonArray oils = new JsonArray();
        oils.add(oil);
        JsonObject station = new JsonObject();
        station.addProperty("oil_station_id", 1);
        station.addProperty("name", "近的加油站");
        station.addProperty("latitude", 39.9002);
        station.addProperty("longitude", 116.4002);
        station.addProperty("direct_payment_available", true);
        station.add("oils", oils);
        host.store().insert(OilRoutes.STATIONS, "oil_station_id", station);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        cn.briletia.martin.Application.APP_STATUS = appStatus;
        AccountManager.getInstance().updateSession(null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationProvider.INSTANCE.refreshLocation();
        host.stop();
    }

    @Test
    public void scanningAPumpCodeOpensTheStationsPayment() throws Exception {
        login("13700137011");
        JsonObject code = new JsonObject();
        code.addProperty("url", "https://u.scanpay.example/pump/7");
        code.addProperty("oil_station_id", 1);
        code.addProperty("salesman_id", 3);
        host.store().table(OilRoutes.QR_CODES).add(code);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://scanqr");
        LoginActivity login = follow(from, LoginActivity.class);
        OilScannerActivity scanner = follow(login, OilScannerActivity.class);
        // the camera hands the scanner a frame that shows the pump's code
        Point size = ReflectionHelpers.getField(scanner, "previewSize");
        scanner.onPreviewFrame(frame("https://u.scanpay.example/pump/7", size.x, size.y), null);

        LoginAndRefreshGlobalActivity refresh = follow(scanner, LoginAndRefreshGlobalActivity.class);
        assertEquals(3, refresh.getIntent().getIntExtra("extra_oil_station_salesman_id", 0));
        RefuelOrderActivity order = follow(refresh, RefuelOrderActivity.class);
        View form = order.getWindow().getDecorView();
        waitFor(() -> text(form).contains("92#"));
        assertEquals("近的加油站", ((TextView) form.findViewById(R.id.station_name)).getText().toString());
    }

    // the scanner's 返回 closes it
    @Test
    public void scannersBackButtonClosesIt() throws Exception {
        login("13700137015");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://scanqr");
        LoginActivity login = follow(from, LoginActivity.class);
        OilScannerActivity scanner = follow(login, OilScannerActivity.class);
        click(scanner.getWindow().getDecorView(), "返回");
        assertTrue(scanner.isFinishing());
    }

    // a camera that does not open (another app holds it) leaves the scanner up, without a preview
    @Test
    public void scannerStaysOpenWhenTheCameraDoesNotOpen() throws Exception {
        login("13700137016");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://scanqr");
        LoginActivity login = follow(from, LoginActivity.class);
        OilScannerActivity scanner = follow(login, OilScannerActivity.class);
        idle();
        assertFalse(scanner.isFinishing());
        assertTrue(text(scanner.getWindow().getDecorView()).contains("返回"));
    }

    @Test
    public void fuelCardTopUpLookedUpAndOrderedFromTheCardPage() throws Exception {
        login("13700137012");
        JsonObject account = new JsonObject();
        account.addProperty("card_number", "1000113200001234567");
        account.addProperty("user_name", "张三");
        host.store().table(OilRoutes.PREPAY_ACCOUNTS).add(account);
        JsonObject offer = new JsonObject();
        offer.addProperty("oil_prepay_card_id", 1);
        offer.addProperty("price", 500);
        offer.addProperty("weiche_price", 490);
        offer.addProperty("count", 3);
        offer.addProperty("end_time", Integer.MAX_VALUE);
        host.store().table(OilRoutes.PREPAY_CARDS).add(offer);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilprepaycard");
        RechargeCardActivity cards = follow(from, RechargeCardActivity.class);
        View page = cards.getWindow().getDecorView();
        waitFor(() -> text(page).contains("500元"));
        ((EditText) page.findViewById(R.id.card_number)).setText("1000113200001234567");
        ((EditText) page.findViewById(R.id.phone)).setText("13700137012");
        ((CheckBox) page.findViewById(R.id.agreement_check)).setChecked(true);
        click(page, "500元");
        page.findViewById(R.id.submit).performClick();

        LoginActivity login = follow(cards, LoginActivity.class);
        RechargeCardOrderActivity order = follow(login, RechargeCardOrderActivity.class);
        View form = order.getWindow().getDecorView();
        assertTrue(text(form), text(form).contains("1000113200001234567"));
        assertTrue(text(form), text(form).contains("￥490.00"));
        form.findViewById(R.id.pay_btn).performClick();
        waitFor(() -> !host.store().table(AccountRoutes.PAY_ORDERS).isEmpty());
        JsonObject sent = host.store().table(AccountRoutes.PAY_ORDERS).get(0);
        assertEquals("prepay_card", sent.get("kind").getAsString());
        assertEquals(490.0, sent.get("amount").getAsDouble(), 0.001);
    }

    // 中国石油 picked, a pull-to-refresh keeps it: the page still offers its top-ups, not 中国石化's
    @Test
    public void fuelCardBrandPickedStaysPickedAfterAPullToRefresh() throws Exception {
        String[][] offers = {{"1", "sinopec", "500", "490"}, {"2", "petro_china", "300", "295"}};
        for (String[] o : offers) {
            JsonObject offer = new JsonObject();
            offer.addProperty("oil_prepay_card_id", Integer.parseInt(o[0]));
            offer.addProperty("brand", o[1]);
            offer.addProperty("price", Integer.parseInt(o[2]));
            offer.addProperty("weiche_price", Integer.parseInt(o[3]));
            offer.addProperty("count", 3);
            offer.addProperty("end_time", Integer.MAX_VALUE);
            host.store().table(OilRoutes.PREPAY_CARDS).add(offer);
        }

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilprepaycard");
        RechargeCardActivity cards = follow(from, RechargeCardActivity.class);
        View page = cards.getWindow().getDecorView();
        waitFor(() -> text(page).contains("500元"));
        click(page, "中国石油");
        waitFor(() -> text(page).contains("300元"));

        ((PullRefreshLayout) page.findViewById(R.id.pull_refresh_layout)).startRefreshing();
        waitFor(() -> host.received().stream().filter(r -> r.path.endsWith("/prepay_cards/config")).count() >= 2);
        for (int i = 0; i < 100; i++) {
            idle();
        }
        assertTrue(text(page), text(page).contains("300元") && !text(page).contains("500元"));
    }

    @Test
    public void newUserTaskShownOnTheStationsPageGivesItsRewardOnce() throws Exception {
        User user = login("13700137013");
        JsonObject recharge = new JsonObject();
        recharge.addProperty("user_id", user.getUser_id());
        recharge.addProperty("kind", "recharge");
        recharge.addProperty("amount", 100);
        recharge.addProperty("payment_status", 1);
        host.store().table(AccountRoutes.PAY_ORDERS).add(recharge);
        JsonObject task = new JsonObject();
        task.addProperty("task_id", "450");
        task.addProperty("summary", "完成任务即送10 元加油券");
        host.store().put(OilRoutes.NOVICE_TASK, task);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilpaymentoilstations");
        MainActivity main = follow(from, MainActivity.class);
        OilStationTabActivity tab = follow(main, OilStationTabActivity.class);
        waitFor(() -> popup() != null && popup().isShowing());
        popup().getContentView().performClick();
        NoviceTaskActivity novice = follow(tab, NoviceTaskActivity.class);
        View page = novice.getWindow().getDecorView();
        assertTrue(text(page), text(page).contains("完成任务即送10 元加油券"));

        click(page, "第三步：领取奖励");
        View step3 = ((ViewGroup) page.findViewById(R.id.card_container)).getChildAt(2);
        waitFor(() -> step3.findViewById(R.id.finished_icon).getVisibility() == View.VISIBLE);
        assertTrue(((ImageView) step3.findViewById(R.id.finished_icon)).getDrawable() != null);
        assertEquals(1, host.store().table(OilRoutes.NOVICE_REWARDS).size());
    }

    @Test
    public void messagesLinkListsTheStationsNoticesAndOneOpensItsLink() throws Exception {
        JsonObject message = new JsonObject();
        message.addProperty("oil_station_name", "近的加油站");
        message.addProperty("title", "周末加油立减");
        message.addProperty("content", "周六周日92#每升减0.3元");
        message.addProperty("online_time", System.currentTimeMillis() / 1000 - 60);
        message.addProperty("url", "bd-martin://oilstationpayment?oil_station_id=1");
        host.store().insert(OilRoutes.MESSAGES, "message_id", message);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilstationmessagelist");
        OilStationMessageListActivity messages = follow(from, OilStationMessageListActivity.class);
        ListView list = messages.findViewById(R.id.list_oil_station_message);
        waitFor(() -> text(list).contains("周末加油立减"));
        assertTrue(text(list).contains("近的加油站"));
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, 0);
        LoginAndRefreshGlobalActivity payment = follow(messages, LoginAndRefreshGlobalActivity.class);
        assertEquals(1, payment.getIntent().getIntExtra("extra_oil_station_id", 0));
    }

    /** The novice task's entry: the popup the stations page shows last. */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A camera preview frame (its luminance plane) showing the QR code of the text, mirrored as the sensor sees it. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + (width - 1 - (left + x))] = 0;
                }
            }
        }
        return frame;
    }

    private User login(String phone) throws Exception {
        ApiRequests.getSmsCaptcha(phone, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone)
                .get("code").getAsString();
        User user = ApiRequests.loginByPhoneCaptcha(phone, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
        return user;
    }

    /** The screen the activity started, built from the Intent it built. */
    private static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 500 && next == null; i++) {
            idle();
            for (Intent started = shadowOf(from).getNextStartedActivity(); started != null && next == null;
                    started = shadowOf(from).getNextStartedActivity()) {
                next = expected.getName().equals(started.getComponent().getClassName()) ? started : null;
            }
            Thread.sleep(10);
        }
        assertTrue(expected.getSimpleName() + " not started", next != null);
        T activity = Robolectric.buildActivity(expected, next).setup().get();
        idle();
        return activity;
    }

    /** Lets 20 ms pass on the main looper (frames are drawn as the clock moves: ShadowChoreographer is paused). */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out; the server got " + host.received().stream().map(r -> r.method + " " + r.path).collect(java.util.stream.Collectors.toList())
                + "; toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog(), condition.getAsBoolean());
    }

    /** The visible texts under the view, one a line. */
    private static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** Taps the view showing the text, or its nearest clickable parent. */
    private static void click(View root, String label) {
        View found = find(root, label);
        while (found != null && !found.isClickable()) {
            found = (View) found.getParent();
        }
        assertTrue("no " + label, found != null);
        found.performClick();
        idle();
    }

    private static View find(View view, String label) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView
                && ((TextView) view).getText().toString().contains(label)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
