package cn.briletia.violation;

import static cn.briletia.violation.LicensePointsHostTest.logIn;
import static cn.briletia.violation.ScreenTexts.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.vehicle.manager.VehicleManager;

import cn.briletia.account.activity.PasswordDialog;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.beans.PaymentAccount;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.MessageDialog;
import cn.briletia.violation.activity.pay.PaymentVehicleActivity;
import cn.briletia.violation.activity.pay.VehicleOwnerInfoActivity;
import cn.briletia.violation.activity.pay.ViolationPayActivity;
import cn.briletia.violation.activity.pay.ViolationPaymentActivity;
import cn.briletia.violation.model.beans.violation.vehicle.Vehicle;
import cn.briletia.violation.model.beans.violation.vio.ViolationPaymentOrder;
import cn.briletia.violation.mvp.presenter.InputDriverLicenseBarCodeActivity;
import cn.briletia.violation.mvp.presenter.ticket.TicketEditActivity;
import cn.briletia.violation.mvp.presenter.ticket.TicketPayActivity;
import cn.briletia.violation.mvp.presenter.ticket.VerifyTicketNumActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying fines: a vehicle's from the payment link (its payable fines, the owner's name and
 * phone, the first coupon taken off), a ticket by its decision number; the orders the server
 * keeps and their WeChat payment (WeChat isn't there: it stays unpaid).
 */
@RunWith(RobolectricTestRunner.class)
public class ViolationPaymentHostTest {

    private static final String PHONE = "13800138000";

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes(), new VehicleRoutes(), new ViolationRoutes());
        logIn(host, PHONE);
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private void recordViolation(int fine, String address) {
        JsonObject v = new JsonObject();
        v.addProperty("license_plate_num", "京A12345");
        v.addProperty("violation_address", address);
        v.addProperty("violation_type", "违法停车");
        v.addProperty("violation_fine", fine);
        v.addProperty("violation_points", 0);
        v.addProperty("service_fee", 10);
        v.addProperty("violation_time", System.currentTimeMillis() / 1000 - 5 * 86400);
        host.store().insert(VehicleRoutes.VIOLATIONS, "violation_id", v);
    }

    @Test
    public void finesOfTheVehicleAreOrderedAndTheirWeixinPaymentStaysUnpaid() throws Exception {
        // the owner's licence photos and ID card aren't asked for this vehicle (3: not needed)
        JsonObject row = JsonParser.parseString("{license_plate_num:'京A12345',vehicle_license_image_status:3,"
                + "identity_card_status:3,drive_license_image_status:3}").getAsJsonObject();
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", row);
        recordViolation(200, "东三环中路");
        recordViolation(100, "西二环");
        // a service-fee coupon: 5 off each ticket's fee
        JsonObject coupon = JsonParser.parseString("{coupon_id:9,title:'代缴服务费券',coupon_type:1,discount_absolute:5}").getAsJsonObject();
        coupon.addProperty("user_id", host.store().table(AccountRoutes.USERS).get(0).get("user_id").getAsInt());
        coupon.addProperty("end_time", System.currentTimeMillis() / 1000 + 86400);
        host.store().insert(ViolationRoutes.VIOLATION_COUPONS, "row_id", coupon);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://lifeviolationpayment");
        PaymentVehicleActivity vehicles = follow(from, PaymentVehicleActivity.class);
        ListView list = vehicles.findViewById(R.id.listView);
        waitForText(list, "京A12345");
        list.performItemClick(list.getChildAt(0), 0, 0);

        ViolationPaymentActivity payment = follow(vehicles, ViolationPaymentActivity.class);
        ListView tickets = payment.findViewById(R.id.list);
        waitFor(() -> rows(tickets).contains("西二环"));
        assertTrue(rows(tickets).contains("东三环中路"));

        assertTrue(texts(payment.getWindow().getDecorView()).contains("请填写车主姓名和手机号"));
        // the owner's name and phone, given on the owner page
        payment.findViewById(R.id.edit_owner).performClick();
        Intent ownerIntent = next(payment, VehicleOwnerInfoActivity.class);
        VehicleOwnerInfoActivity owner = Robolectric.buildActivity(VehicleOwnerInfoActivity.class, ownerIntent).setup().get();
        ((EditText) owner.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) owner.findViewById(R.id.edit_phone)).setText(PHONE);
        // and the bar code of the driving licence, typed on its own page
        typeBarCode(owner, "510123456789");
        Thread.sleep(600); // the page takes the first click of each half second
        owner.findViewById(R.id.btn_confirm).performClick();
        waitFor(owner::isFinishing);
        shadowOf(payment).receiveResult(ownerIntent, Activity.RESULT_OK, shadowOf(owner).getResultIntent());

        payment.findViewById(R.id.pay).performClick();
        ViolationPayActivity pay = follow(payment, ViolationPayActivity.class);
        List<JsonObject> orders = host.store().table(ViolationRoutes.VIOLATION_ORDERS);
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).getAsJsonArray("violation_tickets").size());
        assertEquals("张三", orders.get(0).get("user_name").getAsString());
        assertEquals(310.0, orders.get(0).get("total_fee").getAsDouble(), 0.001);
        assertEquals("￥310.00", ((TextView) pay.findViewById(R.id.total_fee)).getText().toString());
        assertEquals("京A12345", ((TextView) pay.findViewById(R.id.plate_num)).getText().toString());

        pay.findViewById(R.id.weixinRow).performClick();
        ((CheckBox) pay.findViewById(R.id.agreement_checkbox)).setChecked(true);
        pay.findViewById(R.id.pay_button).performClick();
        waitFor(() -> !host.store().table(AccountRoutes.PAY_ORDERS).isEmpty());
        JsonObject payOrder = host.store().table(AccountRoutes.PAY_ORDERS).get(0);
        assertEquals(310.0, payOrder.get("amount").getAsDouble(), 0.001);
        assertEquals("weixin", payOrder.get("payment_channel").getAsString());
        assertEquals(0, payOrder.get("payment_status").getAsInt());
        waitFor(() -> ShadowToast.showedToast("未检测到微信，请安装后再进行支付"));
        assertEquals("created", orders.get(0).get("state").getAsString());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void ticketByItsNumberIsVerifiedOrderedAndItsWeixinPaymentStaysUnpaid() throws Exception {
        JsonObject ticket = JsonParser.parseString("{ticket_no:'110105123456789',license_plate_num:'京A12345',"
                + "engine_num:'EA888123456',ticket_fine:200,city_id:1,city_name:'北京',fined_person:'张三'}").getAsJsonObject();
        host.store().insert(ViolationRoutes.TICKETS, "ticket_id", ticket);
        host.store().put("ticket_payment_config", JsonParser.parseString("{ticket_payment_summary:'罚款及服务费',"
                + "payment_channel_infos:[{channel:'weixin',available:true},{channel:'alipay',available:true}],"
                + "city_ticket_payment_configs:[{city_id:1,service_fee:15,has_spot_ticket_fine:false}],"
                + "city_need:{license_plate_num:true,engine_num:true}}"));

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://ticketpayment");
        SafePointActivity safePoint = follow(from, SafePointActivity.class);
        LoginActivity login = follow(safePoint, LoginActivity.class);
        VerifyTicketNumActivity home = follow(login, VerifyTicketNumActivity.class);
        ((EditText) home.findViewById(R.id.ticket_no)).setText("110105123456789");
        home.findViewById(R.id.btn_submit).performClick();

        TicketEditActivity form = follow(home, TicketEditActivity.class);
        waitForText(form.getWindow().getDecorView(), "合计：￥215.00 去缴费");
        ((EditText) form.findViewById(R.id.plate_num)).setText("京A12345");
        ((EditText) form.findViewById(R.id.engine_num)).setText("123456");
        ((EditText) form.findViewById(R.id.user_name)).setText("张三");
        ((CheckBox) form.findViewById(R.id.agreement)).setChecked(true);
        form.findViewById(R.id.submit).performClick();

        TicketPayActivity pay = follow(form, TicketPayActivity.class);
        pay.findViewById(R.id.weixinRow).performClick();
        ((CheckBox) pay.findViewById(R.id.agreement)).setChecked(true);
        pay.findViewById(R.id.pay).performClick();
        waitFor(() -> !host.store().table(AccountRoutes.PAY_ORDERS).isEmpty());
        JsonObject payOrder = host.store().table(AccountRoutes.PAY_ORDERS).get(0);
        assertEquals(215.0, payOrder.get("amount").getAsDouble(), 0.001);
        assertEquals("weixin", payOrder.get("payment_channel").getAsString());
        assertEquals(0, payOrder.get("payment_status").getAsInt());
        JsonObject order = host.store().table(ViolationRoutes.TICKET_ORDERS).get(0);
        assertEquals("110105123456789", order.get("ticket_no").getAsString());
        assertEquals("京A12345", order.get("license_plate_num").getAsString());
        assertEquals("张三", order.get("user_name").getAsString());
        waitFor(() -> ShadowToast.showedToast("未检测到微信，请安装后再进行支付"));
    }

    @Test
    public void aBalanceEqualToTheFeeAsksForThePasswordAndPaysTheOrder() throws Exception {
        JsonObject user = host.store().table(AccountRoutes.USERS).get(0);
        user.addProperty("balance", 120.0);
        user.addProperty("payment_password", "123456");
        user.addProperty("has_payment_password", true);
        JsonObject row = host.store().insert(ViolationRoutes.VIOLATION_ORDERS, "row_id", JsonParser.parseString(
                "{total_fee:120,state:'created',user_name:'张三',phone:'" + PHONE + "',"
                + "violation_tickets:[{violation_id:1,violation_fine:110,service_fee:10}]}").getAsJsonObject());
        row.addProperty("order_id", String.valueOf(row.get("row_id").getAsInt()));

        VehicleManager.getInstance().load(); // the vehicles the app keeps from its start
        Gson gson = new Gson();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationPayActivity.class);
        intent.putExtra("extra_pay_order", gson.fromJson(row, ViolationPaymentOrder.class));
        intent.putExtra("extra_payment_account", gson.fromJson("{balance:120,has_payment_password:true}", PaymentAccount.class));
        intent.putExtra("extra_plate_num", "京A12345");
        ViolationPayActivity pay = Robolectric.buildActivity(ViolationPayActivity.class, intent).setup().get();
        ((CheckBox) pay.findViewById(R.id.agreement_checkbox)).setChecked(true);
        pay.findViewById(R.id.pay_button).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PasswordDialog && ShadowDialog.getLatestDialog().isShowing());
        View password = ShadowDialog.getLatestDialog().findViewById(R.id.password);
        for (int key = KeyEvent.KEYCODE_1; key <= KeyEvent.KEYCODE_6; key++) {
            password.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        waitFor(() -> "paid".equals(row.get("state").getAsString()));
        assertEquals(0.0, user.get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void aLicenceRejectedWithoutADocumentNumberStaysOpenWhenItsIdIsTapped() throws Exception {
        // the licence check failed (ERROR) for points tickets, before any document number was given
        VehicleOwnerInfoActivity.IntentArgs args = new VehicleOwnerInfoActivity.IntentArgs();
        args.setFromViolationPayment(true);
        args.setName("张三");
        args.setPhone(PHONE);
        args.setContainPointsViolation(true);
        args.setViolationPoints(3);
        args.setNeedDriveLicenseIdWithPointsVio(true);
        args.setNeedDocumentNumWithPointsVio(true);
        args.setIdCard("110101199003071234");
        args.setDriveLicenseStatusError(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleOwnerInfoActivity.class);
        intent.putExtra(VehicleOwnerInfoActivity.EXTRA_VEHICLE_OWNER_INFO, args);
        VehicleOwnerInfoActivity owner = Robolectric.buildActivity(VehicleOwnerInfoActivity.class, intent).setup().get();

        EditText idCard = owner.findViewById(R.id.edit_jashi_passport_number);
        assertTrue(idCard.requestFocus());
        assertEquals("110101199003071234", idCard.getText().toString());
        assertEquals("", ((EditText) owner.findViewById(R.id.edit_documents_number)).getText().toString());
        assertFalse(owner.isFinishing());
    }

    @Test
    public void aDocumentNumberFlaggedWrongAndFilledAgainLetsTheFineBePaid() throws Exception {
        // the server flagged the owner's document number (2); the ticket takes points
        JsonObject row = JsonParser.parseString("{license_plate_num:'京A12345',vehicle_license_image_status:3,"
                + "identity_card_status:3,drive_license_image_status:3,document_num_status:2}").getAsJsonObject();
        row = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", row);
        recordViolation(200, "东三环中路");
        host.store().table(VehicleRoutes.VIOLATIONS).get(0).addProperty("violation_points", 3);

        // as the violation tab opens it, with the vehicle the app keeps
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViolationPaymentActivity.class);
        intent.putExtra(ViolationPaymentActivity.EXTRA_VEHICLE, new Gson().fromJson(row, Vehicle.class));
        ViolationPaymentActivity payment = Robolectric.buildActivity(ViolationPaymentActivity.class, intent).setup().get();
        waitFor(() -> rows(payment.findViewById(R.id.list)).contains("东三环中路"));

        // the owner fills the document number again, closes the points notice and goes back
        payment.findViewById(R.id.edit_owner).performClick();
        Intent ownerIntent = next(payment, VehicleOwnerInfoActivity.class);
        VehicleOwnerInfoActivity owner = Robolectric.buildActivity(VehicleOwnerInfoActivity.class, ownerIntent).setup().get();
        ((EditText) owner.findViewById(R.id.edit_name)).setText("张三");
        EditText idCard = owner.findViewById(R.id.edit_jashi_passport_number);
        idCard.requestFocus();
        idCard.setText("110108198607243016");
        EditText documentNum = owner.findViewById(R.id.edit_documents_number);
        documentNum.requestFocus();
        documentNum.setText("110087654321");
        typeBarCode(owner, "510123456789");
        Thread.sleep(600); // the page takes the first click of each half second
        owner.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        owner.onBackPressed();
        shadowOf(payment).receiveResult(ownerIntent, Activity.RESULT_OK, shadowOf(owner).getResultIntent());

        payment.findViewById(R.id.pay).performClick();
        waitFor(() -> !host.store().table(ViolationRoutes.VIOLATION_ORDERS).isEmpty());
        follow(payment, ViolationPayActivity.class);
    }

    /** Lets the main looper run 20 ms at a time (frames are laid out as the clock moves) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void waitForText(View root, String text) throws InterruptedException {
        try {
            waitFor(() -> texts(root).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(text + " not in " + texts(root));
        }
    }

    /** The texts of every row of the list, as scrolling through it shows them. */
    static List<String> rows(ListView list) {
        List<String> texts = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /** Opens the owner page's bar code page, types the licence's bar code there and confirms it. */
    static void typeBarCode(Activity owner, String code) throws InterruptedException {
        owner.findViewById(R.id.message_text_bar_code).performClick();
        Intent barCodeIntent = next(owner, InputDriverLicenseBarCodeActivity.class);
        InputDriverLicenseBarCodeActivity barCode = Robolectric.buildActivity(InputDriverLicenseBarCodeActivity.class, barCodeIntent).setup().get();
        ((EditText) barCode.findViewById(R.id.edit_plate)).setText(code);
        barCode.findViewById(R.id.btn_input_confirm).performClick();
        shadowOf(owner).receiveResult(barCodeIntent, Activity.RESULT_OK, shadowOf(barCode).getResultIntent());
    }

    /** The next screen of that class the activity started, skipping others (guides). */
    static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(activity).getNextStartedActivity()) {
                found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static <T extends Activity> T follow(Activity from, Class<T> screen) throws InterruptedException {
        T activity = Robolectric.buildActivity(screen, next(from, screen)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return activity;
    }
}
