package cn.briletia.dianping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.util.CodecUtils2;
import cn.briletia.dianping.mvp.presenter.DianPingCreateOrderActivity;
import cn.briletia.dianping.mvp.presenter.DianPingOrderDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingPaySuccessActivity;
import cn.briletia.dianping.mvp.presenter.DianPingSearchActivity;
import cn.briletia.dianping.mvp.presenter.DianPingShopDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingShopImagesActivity;
import cn.briletia.dianping.mvp.presenter.DianPingTabActivity;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.DianPingRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * The shops as a person reaches them: the shops link opens the shops page, which lists the
 * city's shops, and its search finds one; a shop's page shows its products, and buying one sends
 * the order to the server (WeChat Pay is not there, so it stays unpaid), whose page shows it unpaid
 * with the time left to pay it.
 */
@RunWith(RobolectricTestRunner.class)
public class DianPingScreensHostTest {

    private HostServer host;

    private int appStatus;

    @Before
    public void setUp() throws Exception {
        // the shops' and the pumps' spinners and wobbles animate endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // the process started through the launcher
        appStatus = cn.briletia.martin.Application.APP_STATUS;
        cn.briletia.martin.Application.APP_STATUS = cn.briletia.martin.Application.APP_STATUS_NORMAL;
        host = HostServer.start(new DianPingRoutes(), new AccountRoutes());
        shop("精洗车行", "洗车", "39.91", "116.40");
        shop("快修店", "维修", "39.95", "116.45");
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        cn.briletia.martin.Application.APP_STATUS = appStatus;
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    private JsonObject shop(String name, String typeName, String lat, String lon) {
        JsonObject shop = new JsonObject();
        shop.addProperty("name", name);
        shop.addProperty("type_name", typeName);
        shop.addProperty("lat", lat);
        shop.addProperty("lon", lon);
        return host.store().insert(DianPingRoutes.SHOPS, "id", shop);
    }

    @Test
    public void shopsLinkListsTheShopsAndSearchFindsOne() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianping");
        MainActivity main = follow(from, MainActivity.class);
        // the shops are no tab of the default main screen: it opens them as a page of their own
        DianPingTabActivity shops = follow(main, DianPingTabActivity.class);
        View page = shops.getWindow().getDecorView();
        waitFor(() -> text(page).contains("快修店"));
        assertTrue(text(page).contains("精洗车行"));

        page.findViewById(R.id.tv_search).performClick();
        DianPingSearchActivity search = follow(shops, DianPingSearchActivity.class);
        View searchPage = search.getWindow().getDecorView();
        EditText input = searchPage.findViewById(R.id.edit_input);
        input.setText("维修");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View results = searchPage.findViewById(R.id.recycler_result);
        waitFor(() -> text(results).contains("快修店"));
        assertTrue(!text(results).contains("精洗车行"));
    }

    // more shops than a page: pulling the results up loads the next page
    @Test
    public void searchLoadsTheNextPageOfShops() throws Exception {
        for (int i = 1; i <= 10; i++) {
            shop("快修店" + i, "维修", "39.95", "116.45");
        }
        DianPingSearchActivity search = Robolectric.buildActivity(DianPingSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.edit_input);
        input.setText("维修");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.recycler_result);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 10);
        SmartRefreshLayout refresh = search.findViewById(R.id.layout_refresh);
        refresh.autoLoadMore();
        waitFor(() -> results.getAdapter().getItemCount() == 11);
    }

    // a word no shop has is answered so on the search page; a hot word (a tag) tapped is searched
    @Test
    public void searchSaysWhenNoShopIsFoundAndSearchesAHotWordTapped() throws Exception {
        JsonObject hot = new JsonObject();
        hot.addProperty("word", "维修");
        JsonArray hotWords = new JsonArray();
        hotWords.add(hot);
        host.store().put(DianPingRoutes.HOT_WORDS, hotWords);
        DianPingSearchActivity search = Robolectric.buildActivity(DianPingSearchActivity.class).setup().get();
        EditText input = search.findViewById(R.id.edit_input);
        input.setText("加油");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> search.findViewById(R.id.container_empty).isShown());

        ViewGroup tags = search.findViewById(R.id.layout_hot_keys);
        waitFor(() -> tags.getChildCount() == 1 && tags.getChildAt(0).getWidth() > 0);
        tags.getChildAt(0).performClick();
        View results = search.findViewById(R.id.recycler_result);
        waitFor(() -> text(results).contains("快修店"));
        assertTrue(!search.findViewById(R.id.container_empty).isShown());
    }

    // signed in: the login screen's password login reaches the shops page, which reloads its shops
    @Test
    public void shopsPageReloadsItsShopsAsTheUserLogsInWithAPassword() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("user_phone", "13700137002");
        user.addProperty("password", CodecUtils2.md5String("qwe456"));
        user.addProperty("nickname", "老周");
        user.addProperty("balance", 0.0);
        host.store().insert(AccountRoutes.USERS, "user_id", user);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianping");
        DianPingTabActivity shops = follow(follow(from, MainActivity.class), DianPingTabActivity.class);
        View page = shops.getWindow().getDecorView();
        waitFor(() -> text(page).contains("快修店"));
        // the pull-down header has gone back up: a new refresh can start
        SmartRefreshLayout refresh = page.findViewById(R.id.srl_root);
        waitFor(() -> refresh.getState() == RefreshState.None);
        long loaded = shopLoads();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.change_login_mode).performClick();
        ((EditText) login.findViewById(R.id.user_name)).setText("13700137002");
        ((EditText) login.findViewById(R.id.password)).setText("qwe456");
        ((android.widget.RadioButton) login.findViewById(R.id.agreement)).setChecked(true);
        login.findViewById(R.id.password_login).performClick();
        // the session is kept on the main thread: the page, a subscriber, reloads as it learns of the user
        waitFor(() -> AccountManager.getInstance().isLoggedIn() && shopLoads() > loaded);
        waitFor(() -> text(page).contains("快修店") && text(page).contains("精洗车行"));
    }

    private long shopLoads() {
        return host.received().stream().filter(r -> r.path.endsWith("/api/dianping/shops")).count();
    }

    // a tall screen: the shop's products are its seventh section
    @Test
    @Config(qualifiers = "h2400dp")
    public void buyingAShopsProductSendsTheOrderWhichStaysUnpaid() throws Exception {
        login("13700137001");
        JsonObject product = new JsonObject();
        product.addProperty("shop_id", 1);
        product.addProperty("title", "标准洗车");
        product.addProperty("price", 30);
        product.addProperty("stock", 5);
        host.store().insert(DianPingRoutes.PRODUCTS, "id", product);
        JsonObject item = new JsonObject();
        item.addProperty("id", 1);
        item.addProperty("title", "标准洗车");
        item.addProperty("price_str", "30");
        item.addProperty("target", "bd-martin://dianpingpay?product="
                + URLEncoder.encode("{\"product_id\":1}", "UTF-8"));
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject group = new JsonObject();
        group.addProperty("group_name", "洗车");
        group.add("item", items);
        JsonArray groups = new JsonArray();
        groups.add(group);
        host.store().find(DianPingRoutes.SHOPS, "id", 1).add("items", groups);

        // the list opens a shop as onShopClicked does
        Intent toShop = new Intent().putExtra("extra_shop_id", 1);
        DianPingShopDetailActivity shop = Robolectric.buildActivity(DianPingShopDetailActivity.class, toShop).setup().get();
        View page = shop.getWindow().getDecorView();
        waitFor(() -> text(page).contains("标准洗车"));
        assertTrue(text(page).contains("精洗车行"));

        click(page, "标准洗车");
        // signed in already: the login screen hands on to the order form
        LoginActivity login = follow(shop, LoginActivity.class);
        DianPingCreateOrderActivity order = follow(login, DianPingCreateOrderActivity.class);
        View form = order.getWindow().getDecorView();
        waitFor(() -> form.findViewById(R.id.tv_to_pay).isEnabled());
        assertEquals("标准洗车", ((TextView) form.findViewById(R.id.tv_goods_name)).getText().toString());
        ((android.widget.CheckBox) form.findViewById(R.id.cb_weixin_pay)).setChecked(true);
        form.findViewById(R.id.tv_to_pay).performClick();
        waitFor(() -> !host.store().table(DianPingRoutes.ORDERS).isEmpty()
                && ShadowToast.showedToast("未检测到微信，请安装后再进行支付"));

        JsonObject sent = host.store().table(DianPingRoutes.ORDERS).get(0);
        assertEquals(1, sent.get("product_id").getAsInt());
        assertEquals("30.00", sent.get("order_amount").getAsString());
        assertEquals(DianPingRoutes.PENDING, sent.get("order_status").getAsInt());

        // the order's page, as the app's links open it
        RedirectUtils.openUrl(order, "bd-martin://dianpingorderdetail?order_sn=" + sent.get("order_sn").getAsString());
        DianPingOrderDetailActivity detail = follow(order, DianPingOrderDetailActivity.class);
        View orderPage = detail.getWindow().getDecorView();
        waitFor(() -> text(orderPage).contains("待支付"));
        assertTrue(text(orderPage).contains("标准洗车"));
        // two hours to pay from the order's time
        View unpaid = orderPage.findViewById(R.id.dai_fu_kuan_container);
        waitFor(() -> "01".equals(((TextView) unpaid.findViewById(R.id.tv_hours)).getText().toString()));
    }

    // group-buy: a free group order's success page shows the group's progress and the product's banners
    @Test
    public void groupBuyPaidShowsTheGroupsProgressAndTheProductsBanners() throws Exception {
        login("13700137003");
        JsonObject banner = new JsonObject();
        banner.addProperty("target", "https://dp.example/op/1");
        JsonArray tabs = new JsonArray();
        tabs.add(banner);
        JsonObject product = new JsonObject();
        product.addProperty("shop_id", 1);
        product.addProperty("title", "0元拼团洗车");
        product.addProperty("stock", 5);
        product.addProperty("reach_count", 2);
        product.addProperty("reach_seconds", 3600);
        product.add("operation_tabs", tabs);
        host.store().insert(DianPingRoutes.PRODUCTS, "id", product);
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianpingpay?product="
                + URLEncoder.encode("{\"act_product_id\":1,\"is_activity\":1}", "UTF-8"));
        DianPingCreateOrderActivity order = follow(follow(from, LoginActivity.class), DianPingCreateOrderActivity.class);
        waitFor(() -> order.findViewById(R.id.tv_to_pay).isEnabled());
        order.findViewById(R.id.tv_to_pay).performClick();
        DianPingPaySuccessActivity success = follow(order, DianPingPaySuccessActivity.class);
        View page = success.getWindow().getDecorView();
        waitFor(() -> text(page).contains("还差1人，赶快邀请好友来拼团吧"));
        RecyclerView banners = page.findViewById(R.id.recycler_ad);
        assertTrue(banners.isShown());
        assertEquals(1, banners.getAdapter().getItemCount());
    }

    // a shop with photos shows its photo (no video player over it), which opens the shop's pictures
    @Test
    public void shopWithPhotosShowsItsPhotoWhichOpensThePictures() throws Exception {
        JsonObject photo = new JsonObject();
        photo.addProperty("shop_id", 1);
        photo.addProperty("media_type", 1);
        host.store().insert(DianPingRoutes.MEDIAS, "id", photo);
        Intent toShop = new Intent().putExtra("extra_shop_id", 1);
        DianPingShopDetailActivity shop = Robolectric.buildActivity(DianPingShopDetailActivity.class, toShop).setup().get();
        waitFor(() -> shop.findViewById(R.id.pic_count) != null
                && "1".contentEquals(((TextView) shop.findViewById(R.id.pic_count)).getText()));
        assertTrue(!shop.findViewById(R.id.billboard_video_player).isShown());
        View thumb = shop.findViewById(R.id.thumb_view);
        assertTrue(thumb.isShown());
        thumb.performClick();
        DianPingShopImagesActivity images = follow(shop, DianPingShopImagesActivity.class);
        assertEquals(false, images.getIntent().getBooleanExtra("EXTRA_IS_VIDEO", true));
    }

    // a shop's technicians are listed at the foot of its page
    @Test
    public void shopWithATechnicianListsItAtTheFootOfItsPage() throws Exception {
        JsonObject technician = new JsonObject();
        technician.addProperty("name", "王师傅");
        technician.addProperty("grade", "高级技师");
        JsonArray technicians = new JsonArray();
        technicians.add(technician);
        host.store().find(DianPingRoutes.SHOPS, "id", 1).add("technicians", technicians);
        Intent toShop = new Intent().putExtra("extra_shop_id", 1);
        DianPingShopDetailActivity shop = Robolectric.buildActivity(DianPingShopDetailActivity.class, toShop).setup().get();
        View page = shop.getWindow().getDecorView();
        waitFor(() -> text(page).contains("精洗车行"));
        RecyclerView sections = shop.findViewById(R.id.rv_content);
        sections.scrollToPosition(sections.getAdapter().getItemCount() - 1);
        waitFor(() -> text(page).contains("王师傅"));
    }

    // the shop-details tab goes to the shop's details from their first row, its base info
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void shopDetailsTabShowsTheBaseInfoFirst() throws Exception {
        JsonObject info = new JsonObject();
        info.addProperty("title", "营业面积");
        info.addProperty("content", "300平米");
        JsonArray infos = new JsonArray();
        infos.add(info);
        JsonObject glory = new JsonObject();
        glory.addProperty("title", "一类维修资质");
        JsonArray glories = new JsonArray();
        glories.add(glory);
        host.store().find(DianPingRoutes.SHOPS, "id", 1).add("base_info", infos);
        host.store().find(DianPingRoutes.SHOPS, "id", 1).add("glories", glories);
        Intent toShop = new Intent().putExtra("extra_shop_id", 1);
        DianPingShopDetailActivity shop = Robolectric.buildActivity(DianPingShopDetailActivity.class, toShop).setup().get();
        View page = shop.getWindow().getDecorView();
        waitFor(() -> text(page).contains("精洗车行"));
        RecyclerView sections = shop.findViewById(R.id.rv_content);
        SmartRefreshLayout refresh = shop.findViewById(R.id.refresh_layout);
        waitFor(() -> refresh.getState() == RefreshState.None);
        // the tabs at the top of the list, the sections under them
        ((androidx.recyclerview.widget.LinearLayoutManager) sections.getLayoutManager()).scrollToPositionWithOffset(5, 0);
        idle();
        click(sections.findViewById(R.id.tl_anchor_bar), "店铺详情");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View baseInfo = find(sections, "基础信息");
        // its panel on the list, not scrolled above it
        assertTrue(baseInfo != null && ((View) baseInfo.getParent()).getTop() >= 0);
    }

    private void login(String phone) throws Exception {
        ApiRequests.getSmsCaptcha(phone, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone)
                .get("code").getAsString();
        User user = ApiRequests.loginByPhoneCaptcha(phone, code).execute();
        AccountManager.getInstance().loginWithPassword(user, null);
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
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(label)) {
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
