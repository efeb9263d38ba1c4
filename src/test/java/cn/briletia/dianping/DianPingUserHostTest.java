package cn.briletia.dianping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dianping.api.DianPingApi;
import cn.briletia.account.model.User;
import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.dianping.dialog.WeiCheTokenDialog;
import cn.briletia.dianping.graphic.imagelib.activity.ImageEditActivity;
import cn.briletia.dianping.graphic.imagelib.activity.PickOrCreatePhotoActivity;
import cn.briletia.dianping.model.pay.DianPingOrderThirdPartyPayInfo;
import cn.briletia.dianping.model.pay.DianPingPreOrderInfo;
import cn.briletia.dianping.mvp.presenter.DianPingDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingEditActivity;
import cn.briletia.dianping.mvp.presenter.DianPingOrderDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingShopDetailActivity;
import cn.briletia.dianping.mvp.presenter.DianPingTicketCodeVerifyActivity;
import cn.briletia.dianping.mvp.presenter.DianPingUserCenterActivity;
import cn.briletia.dianping.mvp.presenter.DianPingUserInfoEditActivity;
import cn.briletia.dianping.mvp.presenter.DianPingUserShopCollectionActivity;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.AppHost;
import cn.briletia.host.DianPingRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.martin.R;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;

import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.willy.ratingbar.BaseRatingBar;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The shop user's jobs as a person reaches them: a shop's page gives its coupon and
 * keeps it as a favourite, which the Me tab's collection lists; a paid order's page shows its
 * ticket code and takes a refund; a review written with a gallery photo from a shop's page is
 * read by its link; the Me tab opens the user's review centre; a share token on the clipboard opens
 * its shop.
 */
@RunWith(RobolectricTestRunner.class)
public class DianPingUserHostTest {

    private HostServer host;

    private int appStatus;

    @Before
    public void setUp() throws Exception {
        // the shops' spinners animate endlessly: frames only as the clock moves
        ShadowChoreographer.setPaused(true);
        // the process started through the launcher
        appStatus = cn.briletia.martin.Application.APP_STATUS;
        cn.briletia.martin.Application.APP_STATUS = cn.briletia.martin.Application.APP_STATUS_NORMAL;
        host = HostServer.startAll();
        AccountManager.getInstance().updateSession(null);
        JsonObject shop = new JsonObject();
        shop.addProperty("name", "精洗车行");
        shop.addProperty("type_name", "洗车");
        shop.addProperty("lat", "39.91");
        shop.addProperty("lon", "116.40");
        host.store().insert(DianPingRoutes.SHOPS, "id", shop);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        cn.briletia.martin.Application.APP_STATUS = appStatus;
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    /** The main screen on its Me tab, as the order and message screens go back to it. */
    private static MainActivity meTab() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_TYPE, TabType.TAB_ME.value);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    // a tall screen: the shop's sections one under another
    @Test
    @Config(qualifiers = "h2400dp")
    public void shopPageGivesItsCouponAndItsFavouriteIsListedUnderTheMeTab() throws Exception {
        login("13700137021");
        JsonObject coupon = new JsonObject();
        coupon.addProperty("shop_id", 1);
        coupon.addProperty("coupon_type", 1);
        coupon.addProperty("amount", 10);
        coupon.addProperty("min_amount", 50);
        host.store().insert(DianPingRoutes.COUPONS, "id", coupon);
        JsonObject card = new JsonObject();
        card.addProperty("shop_id", 1);
        card.addProperty("title", "洗车月卡");
        card.addProperty("price_str", "99");
        host.store().insert(DianPingRoutes.WASH_CARDS, "id", card);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianpingshopinfo?shop_id=1");
        DianPingShopDetailActivity shop = follow(from, DianPingShopDetailActivity.class);
        View page = shop.getWindow().getDecorView();
        // the favourite box takes taps once the shop's own info is shown
        waitFor(() -> text(page).contains("可领取1张券") && text(page).contains("洗车月卡")
                && text(page).contains("精洗车行"));
        page.findViewById(R.id.tv_receive).performClick();
        waitFor(() -> !host.store().table(DianPingRoutes.TAKEN).isEmpty());
        page.findViewById(R.id.cb_collection).performClick();
        waitFor(() -> !host.store().table(DianPingRoutes.FAVORITES).isEmpty());

        MainActivity main = meTab();
        main.findViewById(R.id.toolbar_collect).performClick();
        DianPingUserShopCollectionActivity collection = follow(main, DianPingUserShopCollectionActivity.class);
        View list = collection.getWindow().getDecorView();
        waitFor(() -> text(list).contains("精洗车行"));
    }

    @Test
    public void paidOrderShowsItsTicketCodeAndTakesARefundWithAReason() throws Exception {
        JsonObject product = new JsonObject();
        product.addProperty("shop_id", 1);
        product.addProperty("title", "标准洗车");
        product.addProperty("price", 30);
        product.addProperty("stock", 5);
        int productId = host.store().insert(DianPingRoutes.PRODUCTS, "id", product).get("id").getAsInt();
        DianPingPreOrderInfo preOrder = new DianPingPreOrderInfo();
        preOrder.setProduct_id(productId);
        preOrder.setProduct_count(1);
        preOrder.setPayment_way(DianPingPreOrderInfo.PaymentWay.WX_PAY.getValue());
        DianPingOrderThirdPartyPayInfo bought = DianPingApi.RequestFactory.loadUnifiedPayInfo(preOrder).execute();
        DianPingRoutes.markPaid(host.store(), bought.getOrder_sn());
        JsonObject order = AccountRoutes.findBy(host.store(), DianPingRoutes.ORDERS, "order_sn", bought.getOrder_sn());
        String ticket = order.getAsJsonArray("order_product_tickets").get(0).getAsJsonObject()
                .get("ticket_num").getAsString();

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianpingorderdetail?order_sn=" + bought.getOrder_sn());
        DianPingOrderDetailActivity detail = follow(from, DianPingOrderDetailActivity.class);
        View page = detail.getWindow().getDecorView();
        waitFor(() -> text(page).contains("待使用") && text(page).contains("券码："));
        click(page, "券码：");
        DianPingTicketCodeVerifyActivity verify = follow(detail, DianPingTicketCodeVerifyActivity.class);
        TextView code = verify.findViewById(R.id.tv_ticket_code);
        assertEquals(ticket, code.getText().toString().replace(" ", ""));

        page.findViewById(R.id.request_rebound_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("门店无法预约"));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "门店无法预约");
        waitFor(() -> order.get("order_status").getAsInt() == DianPingRoutes.REFUNDING);
        assertEquals(3, order.get("refund_reason_id").getAsInt());
    }

    @Test
    public void reviewWrittenWithAPhotoFromTheShopPageIsReadByItsLink() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianpingshopinfo?shop_id=1");
        DianPingShopDetailActivity shop = follow(from, DianPingShopDetailActivity.class);
        waitFor(() -> text(shop.getWindow().getDecorView()).contains("精洗车行"));
        shop.findViewById(R.id.tv_write_comment).performClick();
        DianPingEditActivity edit = follow(shop, DianPingEditActivity.class);
        ((BaseRatingBar) edit.findViewById(R.id.rb_rating_all)).setRating(5);
        ((TextView) edit.findViewById(R.id.let_content_editor)).setText("洗得很干净，师傅很细心");
        galleryWithAPhoto();
        edit.findViewById(R.id.crop_thumbnail).performClick();
        pickAndSaveThePhoto(edit);
        edit.findViewById(R.id.dianping_tv_publish).performClick();
        waitFor(() -> !host.store().table(DianPingRoutes.DIANPINGS).isEmpty() && edit.isFinishing());
        JsonObject sent = host.store().table(DianPingRoutes.DIANPINGS).get(0);
        assertEquals(1, sent.get("shop_id").getAsInt());
        assertEquals(5, sent.get("global_score").getAsInt());
        assertTrue(host.received().stream().anyMatch(r -> r.method.equals("PUT") && r.path.contains("/image_cloud/")));
        assertEquals(1, sent.getAsJsonArray("imgs").size());

        RedirectUtils.openUrl(shop, "bd-martin://dianpinginfo?dianping_id=" + sent.get("id").getAsInt());
        DianPingDetailActivity review = follow(shop, DianPingDetailActivity.class);
        View page = review.getWindow().getDecorView();
        waitFor(() -> text(page).contains("洗得很干净，师傅很细心"));
    }

    // the shop's page pulled down again once one of its two reviews is deleted shows the other only
    @Test
    @Config(qualifiers = "h2400dp")
    public void shopsPageRefreshedAfterAReviewIsDeletedShowsTheOtherOnly() throws Exception {
        int deleted = 0;
        for (String content : new String[]{"价格实惠", "服务周到"}) {
            JsonObject review = new JsonObject();
            review.addProperty("shop_id", 1);
            review.addProperty("user_id", 1);
            review.addProperty("global_score", 5);
            review.addProperty("content", content);
            int id = host.store().insert(DianPingRoutes.DIANPINGS, "id", review).get("id").getAsInt();
            deleted = deleted == 0 ? id : deleted;
        }
        Intent toShop = new Intent().putExtra("extra_shop_id", 1);
        DianPingShopDetailActivity shop = Robolectric.buildActivity(DianPingShopDetailActivity.class, toShop).setup().get();
        View page = shop.getWindow().getDecorView();
        waitFor(() -> text(page).contains("价格实惠") && text(page).contains("服务周到"));
        SmartRefreshLayout refresh = page.findViewById(R.id.refresh_layout);
        waitFor(() -> refresh.getState() == RefreshState.None);
        host.store().delete(DianPingRoutes.DIANPINGS, "id", deleted);
        refresh.autoRefresh();
        waitFor(() -> !text(page).contains("价格实惠"));
        assertTrue(text(page).contains("服务周到"));
    }

    // the photo picker turned on its side keeps its album and camera pages
    @Test
    public void photoPickerTurnedOnItsSideKeepsItsPages() throws Exception {
        galleryWithAPhoto();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickOrCreatePhotoActivity.class);
        ActivityController<PickOrCreatePhotoActivity> picker = Robolectric.buildActivity(PickOrCreatePhotoActivity.class, intent).setup();
        waitFor(() -> picker.get().findViewById(R.id.btn_shutter) != null && picker.get().findViewById(R.id.iv_media_bg) != null);

        Bundle state = new Bundle();
        picker.pause().saveInstanceState(state).stop().destroy();
        PickOrCreatePhotoActivity turned = Robolectric.buildActivity(PickOrCreatePhotoActivity.class, intent).setup(state).get();
        waitFor(() -> turned.findViewById(R.id.btn_shutter) != null && turned.findViewById(R.id.iv_media_bg) != null);
    }

    // a comment on a review is sent once it has a text
    @Test
    public void commentOnAReviewIsSentOnceItHasAText() throws Exception {
        JsonObject review = new JsonObject();
        review.addProperty("shop_id", 1);
        review.addProperty("user_id", 2);
        review.addProperty("global_score", 5);
        review.addProperty("content", "洗得很干净");
        int id = host.store().insert(DianPingRoutes.DIANPINGS, "id", review).get("id").getAsInt();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://dianpinginfo?dianping_id=" + id);
        DianPingDetailActivity page = follow(from, DianPingDetailActivity.class);
        waitFor(() -> text(page.getWindow().getDecorView()).contains("洗得很干净"));
        page.findViewById(R.id.commentView).performClick();
        View send = page.findViewById(R.id.commitCommentView);
        // nothing written yet
        assertFalse(send.isEnabled());
        ((TextView) page.findViewById(R.id.commentEditor)).setText("同意");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> !host.store().table(DianPingRoutes.COMMENTS).isEmpty());
        assertEquals("同意", host.store().table(DianPingRoutes.COMMENTS).get(0).get("content").getAsString());
    }

    // the profile editor's 保存 sends the name and the head image picked (the name's row opens the picker)
    @Test
    public void profileEditorsSaveSendsTheNameAndThePickedHeadImage() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("id", 7);
        user.addProperty("nickname", "老王");
        host.store().put(DianPingRoutes.USER, user);
        DianPingUserInfoEditActivity edit = Robolectric.buildActivity(DianPingUserInfoEditActivity.class).setup().get();
        TextView name = edit.findViewById(R.id.et_name);
        waitFor(() -> name.getText().toString().equals("老王"));
        name.setText("洗车达人");
        galleryWithAPhoto();
        name.performClick();
        pickAndSaveThePhoto(edit);
        click(edit.getWindow().getDecorView(), "保存");
        waitFor(() -> host.store().get(DianPingRoutes.USER).getAsJsonObject().get("nickname").getAsString().equals("洗车达人"));
        assertTrue(host.store().get(DianPingRoutes.USER).getAsJsonObject().get("head_img_url").getAsString().startsWith("https://"));
    }

    @Test
    public void meTabOpensTheReviewCentreWithTheUsersNameAndReviews() throws Exception {
        login("13700137022");
        JsonObject user = new JsonObject();
        user.addProperty("id", 7);
        user.addProperty("nickname", "洗车达人");
        user.addProperty("city", "北京");
        host.store().put(DianPingRoutes.USER, user);
        JsonObject review = new JsonObject();
        review.addProperty("shop_id", 1);
        review.addProperty("user_id", 7);
        review.addProperty("global_score", 4);
        review.addProperty("content", "价格实惠");
        host.store().insert(DianPingRoutes.DIANPINGS, "id", review);

        MainActivity main = meTab();
        main.findViewById(R.id.top_play_to_review).performClick();
        DianPingUserCenterActivity centre = follow(main, DianPingUserCenterActivity.class);
        View page = centre.getWindow().getDecorView();
        waitFor(() -> text(page).contains("洗车达人") && text(page).contains("价格实惠"));
        assertTrue(text(page).contains("北京"));
    }

    @Test
    public void shareTokenOnTheClipboardOpensItsShopFromTheMainScreen() throws Exception {
        ClipboardManager clipboard = shopToken();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Ab12Cd34￥"));

        MainActivity main = meTab();
        waitFor(() -> tokenDialog(main) != null && tokenDialog(main).getView() != null);
        View dialog = tokenDialog(main).getView();
        assertTrue(text(dialog).contains("精洗车行 标准洗车"));
        dialog.findViewById(R.id.tv_button).performClick();
        DianPingShopDetailActivity shop = follow(main, DianPingShopDetailActivity.class);
        waitFor(() -> text(shop.getWindow().getDecorView()).contains("精洗车行"));
        // the token is read once
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // a token the server doesn't know leaves the next one to be read at once
    @Test
    public void aGoodTokenCopiedAfterAnUnknownOneOpensItsDialog() throws Exception {
        ClipboardManager clipboard = shopToken();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Zz99Yy88￥"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_TYPE, TabType.TAB_ME.value);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        waitFor(() -> host.received().stream().anyMatch(r -> r.path.endsWith("/clipboard/token")));
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNull(tokenDialog(main));

        // copied in another app: the app goes to the background and comes back
        controller.pause().stop();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Ab12Cd34￥"));
        controller.restart().resume();
        waitFor(() -> tokenDialog(main) != null && tokenDialog(main).getView() != null);
        assertTrue(text(tokenDialog(main).getView()).contains("精洗车行 标准洗车"));
        tokenDialog(main).getView().findViewById(R.id.btn_close).performClick();
    }

    // a dialog closed with the back key leaves the next token to be read at once
    @Test
    public void aTokenCopiedAfterTheDialogIsClosedWithBackOpensItsDialog() throws Exception {
        ClipboardManager clipboard = shopToken();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Ab12Cd34￥"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_TAB_TYPE, TabType.TAB_ME.value);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity main = controller.get();
        waitFor(() -> tokenDialog(main) != null && tokenDialog(main).getView() != null);
        tokenDialog(main).getDialog().onBackPressed();
        waitFor(() -> tokenDialog(main) == null);

        controller.pause().stop();
        clipboard.setPrimaryClip(ClipData.newPlainText("", "打开微车查看￥Ab12Cd34￥"));
        controller.restart().resume();
        waitFor(() -> tokenDialog(main) != null && tokenDialog(main).getView() != null);
        tokenDialog(main).getView().findViewById(R.id.btn_close).performClick();
    }

    /** The server knows the share token Ab12Cd34 of a shop; answers the phone's clipboard. */
    private ClipboardManager shopToken() {
        JsonObject token = new JsonObject();
        token.addProperty("token", "Ab12Cd34");
        token.addProperty("txt", "精洗车行 标准洗车");
        token.addProperty("btn_txt", "去看看");
        token.addProperty("target", "bd-martin://dianpingshopinfo?shop_id=1");
        host.store().insert(DianPingRoutes.TOKENS, "id", token);
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static WeiCheTokenDialog tokenDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WeiCheTokenDialog) {
                return (WeiCheTokenDialog) f;
            }
        }
        return null;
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

    /** A photo in the phone's gallery, which the picker may read and whose camera page has its GPU. */
    private static void galleryWithAPhoto() throws Exception {
        File photos = Files.createTempDirectory("photos").toFile();
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "png", new File(photos, "IMG_0001.png"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost.DeviceGallery.fill(photos.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's GPU: the picker's camera page draws its preview with OpenGL ES 2.0
        ConfigurationInfo gpu = new ConfigurationInfo();
        gpu.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gpu);
    }

    /** In the picker the page opened, picks the gallery's photo and saves it in the image editor. */
    private void pickAndSaveThePhoto(Activity page) throws Exception {
        PickOrCreatePhotoActivity picker = follow(page, PickOrCreatePhotoActivity.class);
        waitFor(() -> picker.findViewById(R.id.iv_media_bg) != null);
        picker.findViewById(R.id.iv_media_bg).performClick();
        click(picker.getWindow().getDecorView(), "完成");
        ImageEditActivity editor = follow(picker, ImageEditActivity.class);
        // as a person, save once the editor shows the photo's thumbnail (it loads on a thread of its own)
        androidx.recyclerview.widget.RecyclerView thumbs = editor.findViewById(R.id.thumbList);
        waitFor(() -> thumbs.getAdapter() != null && thumbs.getAdapter().getItemCount() == 1);
        editor.findViewById(R.id.crop_menu_save).performClick();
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
