package cn.briletia.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.Coupon;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.beans.payorder.WeixinOrder;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.exception.APIException;
import cn.briletia.common.net.api.ApiJob;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.OilRoutes;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.oil.model.DirectPaymentOilOrder;
import cn.briletia.oil.model.Gasoline;
import cn.briletia.oil.model.OilPrepayCardAccountInfo;
import cn.briletia.oil.model.OilPrepayOrder;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilCoupons;
import cn.briletia.oil.model.OilStationAlert;
import cn.briletia.oil.model.OilStationMessage;
import cn.briletia.oil.model.OilStationMessageList;
import cn.briletia.oil.model.RefuelOrder;
import cn.briletia.common.task.BaseTask;
import cn.briletia.oil.task.NearbyOilStationLoader;
import cn.briletia.oil.task.OilCardTask;
import cn.briletia.oil.task.OilPrepayOrderTask;
import cn.briletia.oil.task.OilStationMessageDeleteTask;
import cn.briletia.oil.task.OilStationMessagesTask;
import cn.briletia.oil.task.WaitingAlertTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.briletia.core.R;
import cn.briletia.martin.model.json.oil.OilStationComments;
import cn.briletia.oil.dialog.CommentDialog2;
import cn.briletia.oil.model.OilStationCommentInfo;
import cn.briletia.oil.task.OilStationInfoTask;

import com.google.gson.Gson;

import java.util.Arrays;

import org.robolectric.Robolectric;
import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.briletia.martin.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.schedulers.Schedulers;

/**
 * Refuelling against the server stand-in: paying for fuel from the balance with a coupon, the
 * payment errors the confirm dialog handles, a WeChat Pay rest left unpaid, the waiting-station
 * alert and the station messages with paging and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class OilHostTest {

    private static final String PHONE = "13900139000";

    private HostServer host;
    private User user;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes(), new OilRoutes());
        station(1, "中石化朝阳路站", 39.92, 116.46);
        ApiRequests.getSmsCaptcha(PHONE, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", PHONE)
                .get("code").getAsString();
        user = ApiRequests.loginByPhoneCaptcha(PHONE, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
    }

    @After
    public void tearDown() throws Exception {
        // signed out again: the account is kept process-wide, beyond this test
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    // ---- run input: the station, the user's balance, password and coupon ----

    private void station(int id, String name, double lat, double lon) {
        JsonObject oil = new JsonObject();
        oil.addProperty("oil_name", "92#");
        oil.addProperty("station_price", 8.0);
        oil.addProperty("normal_price", 7.8);
        oil.addProperty("weiche_price", 7.5);
        oil.addProperty("max_oil_discount_amount", 40);
        oil.addProperty("max_month_oil_discount_amount", 20);
        JsonArray guns = new JsonArray();
        guns.add("1");
        guns.add("2");
        oil.add("device_nums", guns);
        JsonArray oils = new JsonArray();
        oils.add(oil);
        JsonObject s = new JsonObject();
        s.addProperty("oil_station_id", id);
        s.addProperty("name", name);
        s.addProperty("city_id", 1);
        s.addProperty("latitude", lat);
        s.addProperty("longitude", lon);
        s.addProperty("direct_payment_available", true);
        s.add("oils", oils);
        host.store().insert(OilRoutes.STATIONS, "oil_station_id", s);
    }

    private JsonObject userRow() {
        return host.store().find(AccountRoutes.USERS, "user_id", user.getUser_id());
    }

    private void coupon(int id, double absolute) {
        JsonObject c = new JsonObject();
        c.addProperty("coupon_id", id);
        c.addProperty("user_id", user.getUser_id());
        c.addProperty("title", "加油券");
        c.addProperty("discount_absolute", absolute);
        host.store().insert(OilRoutes.COUPONS, "coupon_id", c);
    }

    private static Gasoline gasoline92() {
        Gasoline oil = new Gasoline();
        oil.setOil_name("92#");
        oil.setStation_price(8.0);
        oil.setNormal_price(7.8);
        oil.setWeiche_price(7.5);
        oil.setMax_oil_discount_amount(40);
        oil.setMax_month_oil_discount_amount(20);
        return oil;
    }

    /** The order as the order screen and the confirm dialog fill it for a balance payment. */
    private static RefuelOrder order(double fee, Coupon coupon, String password) {
        RefuelOrder order = new RefuelOrder();
        order.setOil_station_id(1);
        order.setCity_id(1);
        order.setDevice_num("2");
        order.setDirect_payment_available(true);
        order.setOil(gasoline92());
        order.setOrigin_fee(fee);
        order.setCoupon(coupon);
        order.setUser_balance(order.getWeiche_fee());
        order.setPayment_fee(0);
        order.setPayment_password(password);
        return order;
    }

    private static DirectPaymentOilOrder payFromBalance(RefuelOrder order) throws Exception {
        // what RefuelPaymentTask sends when nothing is left for a payment channel
        return ApiRequests.createOilOrder(order).toBuilder().setResponseClass(DirectPaymentOilOrder.class)
                .build().execute();
    }

    private static int errorOf(RefuelOrder order) {
        try {
            payFromBalance(order);
        } catch (APIException e) {
            return e.getError().code;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("the order was accepted");
        return 0;
    }

    /** Runs an ApiJob on the calling thread and returns what it delivered. */
    private static <T> T run(ApiJob<T> job) {
        job.setSubscribeScheduler(Schedulers.immediate());
        job.setObserveScheduler(Schedulers.immediate());
        return job.toObservable().toBlocking().first();
    }

    @Test
    public void fuelPaidFromTheBalanceWithACouponAtTheAppsPrice() throws Exception {
        userRow().addProperty("balance", 500.0);
        userRow().addProperty("payment_password", "123456");
        userRow().addProperty("has_payment_password", true);
        coupon(7, 10);

        OilCoupons coupons = ApiRequests.getOilCoupons("92#", 200, 0, 0, true).execute();
        assertEquals(1, coupons.getAvailable_coupons().size());
        Coupon coupon = coupons.getAvailable_coupons().get(0);

        // 200 yuan at 8.0 = 25 L: 20 L at 7.5 (monthly limit), 5 L at 7.8 = 189.00; coupon 10 off
        RefuelOrder order = order(200, coupon, "123456");
        assertEquals(179.0, order.getWeiche_fee(), 0.001);

        DirectPaymentOilOrder paid = payFromBalance(order);
        assertNotNull(paid.getOrder_id());
        assertEquals("已支付", paid.getOrder_status());
        assertEquals(179.0, paid.getBalance_fee(), 0.001);
        assertEquals(321.0, userRow().get("balance").getAsDouble(), 0.001);
        // the coupon is used up
        assertEquals(0, ((OilCoupons) ApiRequests.getOilCoupons("92#", 200, 0, 0, true).execute())
                .getAvailable_coupons().size());
    }

    @Test
    public void paymentErrorsTheConfirmDialogHandles() throws Exception {
        userRow().addProperty("balance", 100.0);
        userRow().addProperty("payment_password", "123456");

        assertEquals(OilRoutes.CODE_WRONG_PAYMENT_PASSWORD, errorOf(order(50, null, "654321")));
        assertEquals(OilRoutes.CODE_BALANCE_SHORT, errorOf(order(300, null, "123456")));
        RefuelOrder badGun = order(50, null, "123456");
        badGun.setDevice_num("9");
        assertEquals(OilRoutes.CODE_BAD_OIL, errorOf(badGun));
        RefuelOrder tampered = order(50, null, "123456");
        tampered.setUser_balance(1.0);
        assertEquals(OilRoutes.CODE_BAD_FEE, errorOf(tampered));
        // nothing was taken
        assertEquals(100.0, userRow().get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void restPaidByWechatPayLeavesTheOrderUnpaid() throws Exception {
        userRow().addProperty("balance", 20.0);
        RefuelOrder order = order(100, null, null);
        // the confirm dialog's split when the balance falls short
        double rest = order.getWeiche_fee() - 20.0;
        order.setUser_balance(20.0);
        order.setPayment_fee(rest);
        order.setPayment_channel("weixin");

        WeixinOrder wx = ApiRequests.createOilOrder(order).toBuilder().setResponseClass(WeixinOrder.class)
                .build().execute();
        assertNotNull(wx.getWeixin_payment_id());
        JsonObject payOrder = AccountRoutes.findBy(host.store(), AccountRoutes.PAY_ORDERS, "order_id", wx.getOrder_id());
        assertEquals(0, payOrder.get("payment_status").getAsInt());
        assertEquals(20.0, userRow().get("balance").getAsDouble(), 0.001);
    }

    @Test
    public void waitingAlertAndStationMessagesPageAndDelete() {
        OilStationAlert alert = run(new WaitingAlertTask(1, true));
        assertTrue(alert.isWaiting_oil_station_alert());
        assertEquals(1, host.store().table(OilRoutes.ALERTS).size());
        run(new WaitingAlertTask(1, false));
        assertEquals(0, host.store().table(OilRoutes.ALERTS).size());

        for (int i = 1; i <= 3; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("oil_station_name", "中石化朝阳路站");
            m.addProperty("title", "优惠" + i);
            m.addProperty("online_time", 1700000000 + i);
            host.store().insert(OilRoutes.MESSAGES, "message_id", m);
        }
        OilStationMessageList first = run(new OilStationMessagesTask(0, 0, 2));
        assertEquals(2, first.getMessages().size());
        OilStationMessage newest = first.getMessages().get(0);
        assertEquals("优惠3", newest.getTitle());
        OilStationMessage last = first.getMessages().get(1);
        OilStationMessageList next = run(new OilStationMessagesTask(last.getMessageId(), last.getOnlineTime(), 2));
        assertEquals(1, next.getMessages().size());
        assertEquals("优惠1", next.getMessages().get(0).getTitle());

        run(new OilStationMessageDeleteTask(newest.getMessageId()));
        assertEquals(2, run(new OilStationMessagesTask(0, 0, 10)).getMessages().size());
    }

    @Test
    public void easyPayFindsTheStationsAroundWhereTheCarStands() throws Exception {
        // station 1 stands where the car is; 4 is ~33 m away, 2 ~445 m, 3 ~3.3 km (out of reach)
        station(4, "中石油朝阳路站", 39.9203, 116.46);
        station(2, "中石化东三环站", 39.924, 116.46);
        station(3, "中石化远郊站", 39.95, 116.46);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.92);
        here.setLongitude(116.46);
        here.setAccuracy(10);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        LocationProvider.INSTANCE.init(RuntimeEnvironment.getApplication());

        List<OilStation> shown = new ArrayList<>();
        NearbyOilStationLoader loader = new NearbyOilStationLoader(new NearbyOilStationLoader.NearbyStationView() {
            public void showLoading() {
            }

            public void showCancel() {
            }

            public void showEmptyView(int distance) {
                fail("no station shown");
            }

            public void showFail() {
                fail("loading failed");
            }

            public void showSuccess(List<OilStation> nearbyStations) {
                shown.addAll(nearbyStations);
            }

            public LoadingDialog getIndepentUI() {
                return null;
            }
        });
        loader.refresh();
        for (int i = 0; i < 250 && shown.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(3, shown.size());
        assertEquals(1, shown.get(0).getOil_station_id());
        assertEquals(4, shown.get(1).getOil_station_id());
        assertEquals(2, shown.get(2).getOil_station_id());
        // two stations within 60 m: the driver has to pick one
        assertTrue(loader.hasNearbyStations());
    }

    @Test
    public void easyPayWithoutAPositionShowsItCannotLocateInsteadOfLoadingOn() throws Exception {
        station(1, "中石化东三环站", 39.92, 116.46);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.INSTANCE.init(RuntimeEnvironment.getApplication());

        List<String> shown = new ArrayList<>();
        NearbyOilStationLoader loader = new NearbyOilStationLoader(new NearbyOilStationLoader.NearbyStationView() {
            public void showLoading() {
                shown.add("loading");
            }

            public void showCancel() {
                shown.add("cancel");
            }

            public void showEmptyView(int distance) {
                shown.add("empty");
            }

            public void showFail() {
                shown.add("fail");
            }

            public void showSuccess(List<OilStation> nearbyStations) {
                shown.add("success");
            }

            public LoadingDialog getIndepentUI() {
                return null;
            }
        });
        loader.refresh();
        shadowOf(Looper.getMainLooper()).idle();
        // no fix yet: the page says it can't locate (and offers 重试), not 正在定位油站 for ever
        assertEquals(Arrays.asList("loading", "fail"), shown);
        assertTrue(loader.isIdle());
    }

    @Test
    public void fuelCardTopUpAtTheAppsPriceLeftUnpaidWithWechatPay() throws Exception {
        JsonObject account = new JsonObject();
        account.addProperty("card_number", "1000113200001234567");
        account.addProperty("user_name", "张三");
        host.store().table(OilRoutes.PREPAY_ACCOUNTS).add(account);
        cardOffer(1, 500, 490, 3);
        cardOffer(2, 1000, 975, 0);

        OilCardTask lookup = finish(new OilCardTask(RuntimeEnvironment.getApplication(), null, "1000113200001234567"));
        OilPrepayCardAccountInfo info = lookup.getResult();
        assertEquals("张三", info.getUser_name());
        assertEquals(2, info.getOil_prepay_cards().size());
        OilCardTask unknown = finish(new OilCardTask(RuntimeEnvironment.getApplication(), null, "1000113200009999999"));
        assertEquals(OilRoutes.CODE_CARD_REFUSED, unknown.getErrorCode());
        assertEquals("加油卡号有误", unknown.getErrorMessage(unknown.getErrorCode()));

        OilPrepayOrder order = new OilPrepayOrder();
        order.card = info.getOil_prepay_cards().get(0);
        order.cardNum = "1000113200001234567";
        order.userPhone = PHONE;
        order.brand = OilPrepayOrder.SINOCHEM;
        order.payment_channel = "weixin";
        OilPrepayOrderTask pay = finish(new OilPrepayOrderTask(RuntimeEnvironment.getApplication(), order));
        assertNotNull(pay.getWeixinOrder().getWeixin_payment_id());
        JsonObject payOrder = AccountRoutes.findBy(host.store(), AccountRoutes.PAY_ORDERS, "order_id",
                pay.getWeixinOrder().getOrder_id());
        assertEquals(490.0, payOrder.get("amount").getAsDouble(), 0.001);
        assertEquals(0, payOrder.get("payment_status").getAsInt());

        order.card = info.getOil_prepay_cards().get(1);
        OilPrepayOrderTask soldOut = finish(new OilPrepayOrderTask(RuntimeEnvironment.getApplication(), order));
        assertEquals(OilRoutes.CODE_CARD_REFUSED, soldOut.getErrorCode());
        assertEquals("已售罄，请返回上一页面重新选择油卡面值", soldOut.getErrorMessage(soldOut.getErrorCode()));
    }

    @Test
    public void stationDetailAndTheCommentRatedAfterPaying() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        OilStationInfoTask detail = finish(new OilStationInfoTask(app, 1));
        assertEquals("中石化朝阳路站", ((OilStation) detail.getResult()).getName());
        OilStationInfoTask unknown = finish(new OilStationInfoTask(app, 99));
        assertEquals(OilRoutes.CODE_NO_STATION, unknown.getErrorCode());
        assertEquals("加油站信息有误，请重新扫描二维码", unknown.getErrorMessage(unknown.getErrorCode()));

        // the comment dialog of the paid order: 好评 with one of its labels, sent as the hint text
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommentDialog2 dialog = new CommentDialog2(activity, 1, false, true);
        dialog.setComments(Arrays.asList(rating(0, "请评价", null), rating(1, "服务满意", "加油快"),
                rating(-1, "不满意", "排队久")));
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getWindow().getDecorView();
        clickText(root, "好评");
        clickText(root, "加油快");
        EditText input = root.findViewById(R.id.et_comment_input);
        assertEquals("服务满意加油快的内容。", input.getHint().toString());
        root.findViewById(R.id.btn_terminate_pay).performClick();
        for (int i = 0; i < 250 && !dialog.isSubmitted(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(dialog.isSubmitted());

        OilStationComments comments = ApiRequests.getOilStationComments(1, 0, 10).execute();
        assertEquals(1, comments.getComment_count());
        assertEquals("服务满意加油快的内容。", comments.getComments().get(0).getComment());
        JsonObject stored = host.store().table(OilRoutes.COMMENTS).get(0);
        assertEquals(1, stored.get("rate").getAsInt());
        assertEquals("加油快", stored.getAsJsonArray("labels").get(0).getAsJsonObject().get("name").getAsString());
    }

    private static OilStationCommentInfo rating(int rate, String defaultContent, String label) {
        JsonObject info = new JsonObject();
        info.addProperty("rate", rate);
        info.addProperty("default_content", defaultContent);
        info.addProperty("summary", defaultContent);
        JsonArray labels = new JsonArray();
        if (label != null) {
            JsonObject l = new JsonObject();
            l.addProperty("name", label);
            l.addProperty("content", label + "的内容");
            labels.add(l);
        }
        info.add("labels", labels);
        return new Gson().fromJson(info, OilStationCommentInfo.class);
    }

    /** Taps the view that shows the text, or the nearest parent that takes the tap. */
    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(text, 1, found.size());
        View view = found.get(0);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cardOffer(int id, double price, double weichePrice, int count) {
        JsonObject card = new JsonObject();
        card.addProperty("oil_prepay_card_id", id);
        card.addProperty("price", price);
        card.addProperty("weiche_price", weichePrice);
        card.addProperty("count", count);
        host.store().table(OilRoutes.PREPAY_CARDS).add(card);
    }

    /** Runs a task as the app does and waits until it has delivered its result on the main thread. */
    private static <T extends BaseTask> T finish(T task) throws InterruptedException {
        task.execute();
        for (int i = 0; i < 250 && !task.isFinished(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(task.isFinished());
        return task;
    }
}
