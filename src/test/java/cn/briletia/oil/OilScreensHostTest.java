package cn.briletia.oil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.briletia.account.activity.login.LoginAndRefreshGlobalActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.OilRoutes;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.activity.refuel.OrderSuccessActivity;
import cn.briletia.martin.activity.refuel.RechargeCardActivity;
import cn.briletia.martin.activity.refuel.RefuelOrderActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.CommentDialog;
import cn.briletia.martin.widget.pulltorefresh.PullRefreshLayout;
import cn.briletia.martin.widget.viewpager.loopviewpager.LoopViewPager;
import cn.briletia.oil.activity.GoodsOrderSuccessActivity;
import cn.briletia.oil.activity.OilEasyPayActivity;
import cn.briletia.oil.activity.OilStationCommentActivity;
import cn.briletia.oil.activity.OilStationDetailActivity;
import cn.briletia.oil.activity.OilStationTabActivity;
import cn.briletia.oil.activity.RefuelCouponActivity;
import cn.briletia.oil.dialog.ConfirmRefuelOrderDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Refuelling as a person reaches it, at a known position: the stations link lists the
 * nearby stations nearest first and opens one with its prices and comments; easy pay finds the
 * station at hand, the refuelling order is confirmed and paid from the balance, and the success page
 * shows it; the coupon row lists the user's oil coupons.
 */
@RunWith(RobolectricTestRunner.class)
public class OilScreensHostTest {

    private HostServer host;

    private int appStatus;

    @Before
    public void setUp() throws Exception {
        // the shops' and the pumps' spinners and wobbles animate endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // the process started through the launcher
        appStatus = cn.briletia.martin.Application.APP_STATUS;
        cn.briletia.martin.Application.APP_STATUS = cn.briletia.martin.Application.APP_STATUS_NORMAL;
        host = HostServer.start(new OilRoutes(), new AccountRoutes(), new VehicleRoutes());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9000);
        here.setLongitude(116.4000);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationProvider.INSTANCE.refreshLocation();
        station(2, "远的加油站", 39.9500, 116.4500);
        station(1, "近的加油站", 39.9002, 116.4002);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        cn.briletia.martin.Application.APP_STATUS = appStatus;
        AccountManager.getInstance().updateSession(null);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationProvider.INSTANCE.refreshLocation();
        host.stop();
    }

    private void station(int id, String name, double lat, double lon) {
        JsonObject oil = new JsonObject();
        oil.addProperty("oil_name", "92#");
        oil.addProperty("station_price", 7.2);
        oil.addProperty("weiche_price", 7.2);
        oil.addProperty("normal_price", 7.2);
        oil.addProperty("market_price", 7.6);
        oil.addProperty("unit", "L");
        JsonArray oils = new JsonArray();
        oils.add(oil);
        JsonObject station = new JsonObject();
        station.addProperty("oil_station_id", id);
        station.addProperty("name", name);
        station.addProperty("address", name + "路1号");
        station.addProperty("latitude", lat);
        station.addProperty("longitude", lon);
        station.addProperty("direct_payment_available", true);
        station.add("oils", oils);
        host.store().insert(OilRoutes.STATIONS, "oil_station_id", station);
    }

    @Test
    public void stationsLinkListsNearestFirstAndOpensAStationWithPricesAndComments() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("oil_station_id", 1);
        comment.addProperty("name", "车主甲");
        comment.addProperty("comment", "加油很快");
        comment.addProperty("create_time", 1700000000);
        host.store().insert(OilRoutes.COMMENTS, "comment_id", comment);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilpaymentoilstations");
        MainActivity main = follow(from, MainActivity.class);
        // no oil tab on the default main screen: the stations open as a page of their own
        OilStationTabActivity tab = follow(main, OilStationTabActivity.class);
        View list = tab.getWindow().getDecorView();
        waitFor(() -> text(list).contains("远的加油站"));
        String shown = text(list);
        assertTrue(shown, shown.indexOf("近的加油站") < shown.indexOf("远的加油站"));
        assertTrue(shown, shown.contains("7.20"));

        click(list, "近的加油站");
        SafePointActivity safePoint = follow(tab, SafePointActivity.class);
        OilStationDetailActivity detail = follow(safePoint, OilStationDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        waitFor(() -> text(page).contains("加油很快") && text(page).contains("￥7.2"));
        String text = text(page);
        assertTrue(text, text.contains("近的加油站路1号"));
        assertTrue(text, text.contains("￥7.2"));
        assertTrue(text, text.contains("车主甲"));
    }

    // a banner over the stations shows as an image and opens its page when tapped
    @Test
    public void stationsBannerOpensItsPage() throws Exception {
        JsonObject banner = new JsonObject();
        banner.addProperty("oil_banner_id", 1);
        banner.addProperty("title", "秋季加油节");
        banner.addProperty("url", "https://promo.example/oil-autumn");
        JsonArray banners = new JsonArray();
        banners.add(banner);
        JsonObject latest = new JsonObject();
        latest.add("banners", banners);
        host.store().put(OilRoutes.LATEST, latest);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilpaymentoilstations");
        OilStationTabActivity tab = follow(follow(from, MainActivity.class), OilStationTabActivity.class);
        LoopViewPager pager = tab.findViewById(R.id.image_banner).findViewById(R.id.view_pager);
        waitFor(() -> pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        idle();
        Intent page = shadowOf(tab).getNextStartedActivity();
        assertEquals("https://promo.example/oil-autumn", page.getStringExtra("extra_url"));
    }

    // the return point under a station page, made anew while the page was open (the process
    // ended), closes when the person is back on it, the page closed
    @Test
    public void returnPointMadeAnewUnderAStationPageClosesWhenThePageCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SafePointActivity.class);
        intent.putExtra(SafePointActivity.EXTRA_INTENT_CLASS, OilStationDetailActivity.class);
        android.os.Bundle saved = new android.os.Bundle();
        saved.putBoolean("target_launched", true);
        SafePointActivity safePoint = Robolectric.buildActivity(SafePointActivity.class, intent).setup(saved).get();
        assertTrue(safePoint.isFinishing());
        assertEquals(null, shadowOf(safePoint).getNextStartedActivity());
    }

    // filters: a filter title opens its menu over the list; the cheapest price sorts the list anew
    @Test
    public void sortFilterListsTheCheapestStationFirst() throws Exception {
        host.store().find(OilRoutes.STATIONS, "oil_station_id", 2).getAsJsonArray("oils").get(0)
                .getAsJsonObject().addProperty("weiche_price", 6.9);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilpaymentoilstations");
        OilStationTabActivity tab = follow(follow(from, MainActivity.class), OilStationTabActivity.class);
        View list = tab.getWindow().getDecorView();
        waitFor(() -> text(list).contains("远的加油站"));
        assertTrue(text(list).indexOf("近的加油站") < text(list).indexOf("远的加油站"));

        // the list's own filter row, once the list has settled: the list moves up under the menu,
        // which offers the two orders
        PullRefreshLayout pull = list.findViewById(R.id.pull_to_refresh_container);
        waitFor(() -> pull.getState() == PullRefreshLayout.State.IDLE);
        click(list.findViewById(R.id.listview), "离我最近");
        waitFor(() -> text(list).contains("油价最低"));
        View option = (View) find(list, "油价最低").getParent();
        ((AdapterView<?>) option.getParent()).performItemClick(option, 1, 1);
        waitFor(() -> text(list).contains("远的加油站") && text(list).indexOf("远的加油站") < text(list).indexOf("近的加油站"));
    }

    @Test
    public void easyPayOrderConfirmedAndPaidFromTheBalanceReachesTheServer() throws Exception {
        User user = login("13700137002");
        host.store().find(AccountRoutes.USERS, "user_id", user.getUser_id()).addProperty("balance", 200.0);
        // the station sells goods after refuelling
        JsonObject goods = new JsonObject();
        goods.addProperty("goods_id", 101);
        goods.addProperty("name", "玻璃水");
        goods.addProperty("weiche_price", 9.9);
        goods.addProperty("buy_amount_max", 2);
        goods.addProperty("inventory", 5);
        JsonArray shelf = new JsonArray();
        shelf.add(goods);
        host.store().find(OilRoutes.STATIONS, "oil_station_id", 1).add("goods", shelf);

        OilEasyPayActivity easyPay = Robolectric.buildActivity(OilEasyPayActivity.class).setup().get();
        ListView stations = easyPay.findViewById(R.id.station_list);
        waitFor(() -> text(stations).contains("近的加油站"));
        assertTrue(!text(stations).contains("远的加油站"));
        // the list takes the page: the locating text under it no longer shows
        assertTrue(!easyPay.findViewById(R.id.status_text).getGlobalVisibleRect(new Rect()));
        stations.performItemClick(stations.getChildAt(0), 0, 0);
        easyPay.findViewById(R.id.btn_confirm).performClick();
        RefuelOrderActivity order = follow(easyPay, RefuelOrderActivity.class);

        View form = order.getWindow().getDecorView();
        waitFor(() -> text(form).contains("92#"));
        assertEquals("近的加油站", ((TextView) form.findViewById(R.id.station_name)).getText().toString());
        ((EditText) form.findViewById(R.id.amount_input)).setText("100");
        waitFor(() -> form.findViewById(R.id.pay_button).isClickable());
        form.findViewById(R.id.pay_button).performClick();

        Dialog confirm = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmRefuelOrderDialog).findFirst().get();
        View sheet = confirm.getWindow().getDecorView();
        waitFor(() -> text(sheet).contains("200.00"));
        sheet.findViewById(R.id.dialog_confirm_button).performClick();
        waitFor(() -> !host.store().table(OilRoutes.OIL_ORDERS).isEmpty());

        JsonObject sent = host.store().table(OilRoutes.OIL_ORDERS).get(0);
        assertEquals("近的加油站", sent.get("oil_station_name").getAsString());
        assertEquals("92#", sent.get("oil_name").getAsString());
        assertEquals(100.0, sent.get("payment_fee").getAsDouble(), 0.001);
        assertEquals("已支付", sent.get("order_status").getAsString());
        OrderSuccessActivity success = follow(order, OrderSuccessActivity.class);
        String text = text(success.getWindow().getDecorView());
        assertTrue(text, text.contains("100"));
        // the success page lists them: one is bought from the balance, and its order shows
        View page = success.getWindow().getDecorView();
        waitFor(() -> text(page).contains("玻璃水") && text(page).contains("易行余额"));
        page.findViewById(R.id.btn_add).performClick();
        Thread.sleep(600);
        page.findViewById(R.id.btn_pay).performClick();
        GoodsOrderSuccessActivity bought = follow(success, GoodsOrderSuccessActivity.class);
        assertTrue(text(bought.getWindow().getDecorView()).contains("玻璃水\n单价：￥9.90\n数量：x1"));
    }

    // far from any station: the page says so and offers the pump's QR code instead
    @Test
    public void easyPayFarFromAnyStationSaysSoAndOffersTheScanner() throws Exception {
        host.store().delete(OilRoutes.STATIONS, "oil_station_id", 1);
        OilEasyPayActivity easyPay = Robolectric.buildActivity(OilEasyPayActivity.class).setup().get();
        TextView status = easyPay.findViewById(R.id.status_text);
        waitFor(() -> "附近500m内没有油站".contentEquals(status.getText()));
        assertTrue(status.isShown());
        assertTrue(easyPay.findViewById(R.id.scanner).isShown());
    }

    // from the stations page: its easy-pay entry keeps its icon to tap once the text slid away
    @Test
    public void easyPayEntryKeepsItsIconToTapAfterItsTextSlidAway() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://oilpaymentoilstations");
        OilStationTabActivity tab = follow(follow(from, MainActivity.class), OilStationTabActivity.class);
        TextView title = tab.findViewById(R.id.tv_barcode);
        waitFor(() -> "微车加油不下车\n1亿车主的选择".contentEquals(title.getText()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> title.getVisibility() != View.VISIBLE);
        View icon = tab.findViewById(R.id.iv_icon);
        assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getHeight() > 0);
        icon.performClick();
        LoginAndRefreshGlobalActivity login = follow(tab, LoginAndRefreshGlobalActivity.class);
        assertEquals(OilEasyPayActivity.class, login.getIntent().getSerializableExtra("extra_intent_class"));
    }

    // comments: the station's comment page lists them; a user who has refuelled there writes one
    @Test
    public void commentPageOfTheStationTakesTheCommentOfAUserWhoRefuelledThere() throws Exception {
        JsonObject comment = new JsonObject();
        comment.addProperty("oil_station_id", 1);
        comment.addProperty("name", "车主甲");
        comment.addProperty("comment", "加油很快");
        comment.addProperty("create_time", 1700000000);
        host.store().insert(OilRoutes.COMMENTS, "comment_id", comment);
        User user = login("13700137004");
        JsonObject paid = new JsonObject();
        paid.addProperty("user_id", user.getUser_id());
        paid.addProperty("oil_station_id", 1);
        paid.addProperty("order_status", "已支付");
        paid.addProperty("create_time", System.currentTimeMillis() / 1000 - 60);
        host.store().table(OilRoutes.OIL_ORDERS).add(paid);

        OilStationDetailActivity detail = openStation(1);
        View page = detail.getWindow().getDecorView();
        waitFor(() -> text(page).contains("加油很快"));
        click(page, "查看全部评价");
        OilStationCommentActivity comments = follow(detail, OilStationCommentActivity.class);
        View list = comments.getWindow().getDecorView();
        waitFor(() -> text(list.findViewById(R.id.list)).contains("加油很快"));

        // the list's pull-down header has gone back up: the page can refresh again
        waitFor(() -> ((SmartRefreshLayout) list.findViewById(R.id.refresh_layout)).getState() == RefreshState.None);
        click(list, "写评价");
        CommentDialog dialog = follow(comments, CommentDialog.class);
        ((EditText) dialog.findViewById(R.id.content)).setText("95号油很足");
        dialog.findViewById(R.id.submit).performClick();
        shadowOf(comments).receiveResult(new Intent(comments, CommentDialog.class),
                shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        waitFor(() -> text(list.findViewById(R.id.list)).contains("95号油很足"));
        assertTrue(text(list.findViewById(R.id.list)).indexOf("95号油很足") < text(list.findViewById(R.id.list)).indexOf("加油很快"));
        assertEquals(user.getUser_id(), host.store().table(OilRoutes.COMMENTS).get(1).get("user_id").getAsInt());
    }

    /** A station's detail page, as a list row opens it with the station. */
    private OilStationDetailActivity openStation(int id) {
        Intent toStation = new Intent().putExtra(OilStationDetailActivity.EXTRA_OIL_STATION,
                new com.google.gson.Gson().fromJson(host.store().find(OilRoutes.STATIONS, "oil_station_id", id),
                        cn.briletia.oil.model.OilStation.class));
        return Robolectric.buildActivity(OilStationDetailActivity.class, toStation).setup().get();
    }

    // navigation: the station's 导航 -> 去这里 hands the station to the map app
    @Test
    public void navigateDialogHandsTheStationToTheMapApp() throws Exception {
        OilStationDetailActivity detail = openStation(2);
        View page = detail.getWindow().getDecorView();
        waitFor(() -> text(page).contains("远的加油站路1号"));
        click(page, "导航");
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去这里");
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals("geo:39.95,116.45?q=39.95,116.45(远的加油站)", Uri.decode(map.getDataString()));
    }

    // coupons
    @Test
    public void couponRowListsTheUsersOilCoupons() throws Exception {
        User user = login("13700137003");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("user_id", user.getUser_id());
        coupon.addProperty("title", "加油立减10元");
        coupon.addProperty("discount_absolute", 10);
        host.store().insert(OilRoutes.COUPONS, "coupon_id", coupon);

        Intent toOrder = new Intent().putExtra("extra_oil_station",
                new com.google.gson.Gson().fromJson(host.store().find(OilRoutes.STATIONS, "oil_station_id", 1),
                        cn.briletia.oil.model.OilStation.class));
        RefuelOrderActivity order = Robolectric.buildActivity(RefuelOrderActivity.class, toOrder).setup().get();
        View form = order.getWindow().getDecorView();
        waitFor(() -> text(form).contains("92#") && form.findViewById(R.id.pay_button).isClickable());
        form.findViewById(R.id.coupon_row).performClick();
        RefuelCouponActivity coupons = follow(order, RefuelCouponActivity.class);
        View list = coupons.getWindow().getDecorView();
        waitFor(() -> text(list).contains("加油立减10元"));
    }

    // a pump number picked for one oil is not sent with the order of an oil without pumps
    @Test
    public void pumpNumberOfTheOilLeftIsNotSentWithTheOrder() throws Exception {
        User user = login("13700137004");
        host.store().find(AccountRoutes.USERS, "user_id", user.getUser_id()).addProperty("balance", 200.0);
        JsonObject station = host.store().find(OilRoutes.STATIONS, "oil_station_id", 1);
        JsonObject withPumps = station.getAsJsonArray("oils").get(0).getAsJsonObject();
        JsonObject withoutPumps = withPumps.deepCopy();
        withoutPumps.addProperty("oil_name", "95#");
        station.getAsJsonArray("oils").add(withoutPumps);
        JsonArray pumps = new JsonArray();
        pumps.add("1");
        pumps.add("2");
        withPumps.add("device_nums", pumps);

        Intent toOrder = new Intent().putExtra("extra_oil_station",
                new com.google.gson.Gson().fromJson(station, cn.briletia.oil.model.OilStation.class));
        RefuelOrderActivity order = Robolectric.buildActivity(RefuelOrderActivity.class, toOrder).setup().get();
        View form = order.getWindow().getDecorView();
        waitFor(() -> text(form).contains("95#") && form.findViewById(R.id.pay_button).isClickable());
        click(form, "92#");
        form.findViewById(R.id.device_num_row).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        idle();
        assertEquals("2号", ((TextView) form.findViewById(R.id.device_num)).getText().toString());
        click(form, "95#");
        ((EditText) form.findViewById(R.id.amount_input)).setText("100");
        waitFor(() -> form.findViewById(R.id.pay_button).isClickable());
        Thread.sleep(600); // the page takes the first click of each half second
        form.findViewById(R.id.pay_button).performClick();

        Dialog confirm = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ConfirmRefuelOrderDialog).findFirst().get();
        View sheet = confirm.getWindow().getDecorView();
        waitFor(() -> text(sheet).contains("200.00"));
        sheet.findViewById(R.id.dialog_confirm_button).performClick();
        waitFor(() -> !host.store().table(OilRoutes.OIL_ORDERS).isEmpty());
        JsonObject sent = com.google.gson.JsonParser.parseString(host.received().stream()
                .filter(r -> r.method.equals("POST") && r.path.endsWith("/oil_orders"))
                .findFirst().get().body).getAsJsonObject();
        assertEquals("95#", sent.get("oil_name").getAsString());
        assertTrue(sent.toString(), !sent.has("device_num") || sent.get("device_num").isJsonNull());
    }

    // the fuel-card page's two banners turn on past the last one, whose side page and the one
    // before the first each have a view of their own
    @Test
    public void fuelCardBannersTurnPastTheLastOneBackToTheFirst() throws Exception {
        for (String colour : new String[] {"red", "blue"}) {
            JsonObject banner = new JsonObject();
            banner.addProperty("image_url", "https://card.example/" + colour + ".png");
            host.store().insert(OilRoutes.PREPAY_BANNERS, "oil_prepay_card_banner_id", banner);
        }
        RechargeCardActivity page = Robolectric.buildActivity(RechargeCardActivity.class).setup().get();
        LoopViewPager banners = page.findViewById(R.id.banner_view_pager);
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2);
        // the page turns its banners every 3 s: 12 s on it are three turns, the second past the last one
        int turns = 0;
        for (int frame = 0, shown = banners.getCurrentItem(); frame < 600; frame++) {
            idle();
            banners.computeScroll(); // what a frame's draw does: the pager's scroll moves on
            if (banners.getCurrentItem() != shown) {
                shown = banners.getCurrentItem();
                turns++;
            }
        }
        assertTrue(turns >= 3);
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
