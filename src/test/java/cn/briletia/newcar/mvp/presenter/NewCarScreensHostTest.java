package cn.briletia.newcar.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostRequest;
import cn.briletia.host.HostServer;
import cn.briletia.host.NewCarRoutes;
import cn.briletia.location.manager.LocationManager2;
import cn.briletia.martin.R;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.newcar.model.CarModel;
import cn.briletia.newcar.model.CarSeries;
import cn.briletia.newcar.model.selection.CompareListManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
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
import org.robolectric.shadows.ShadowToast;

/**
 * The new-car screens against the server stand-in: the search the new-car page opens, the
 * condition list a new-car link opens, its price and sort choices and its more conditions, a
 * series' pictures, the price inquiry a series' 询底价 opens and its SMS and image-captcha
 * verification, the page after it and the quick inquiry the new-car page opens, the followed
 * series, the brand / series / model picker of the compare screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NewCarScreensHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new NewCarRoutes());
        // the compare list is kept for the process: start from an empty one
        CompareListManager.getInstance().load();
        CompareListManager.getInstance().clearAll();
        brand("b2", "本田", "B");
        series("s7", "雅阁", 17.98, 25.98, true);
        series("s8", "飞度", 8.18, 9.98, false);
        // the home page's blocks: no hot brands or conditions
        JsonObject home = new JsonObject();
        home.add("brandCondition", new JsonObject());
        host.store().put("newcar_home", home);
    }

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        CompareListManager.getInstance().clearAll();
        // the time an inquiry asked for the SMS code is kept for the process (the SMS row shows for ten minutes)
        PreferenceUtils.remove(NewCarQueryPriceActivity.QUERY_PRICE_VERIFY_CODE_MSEC_KEY);
        PreferenceUtils.remove(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY);
        host.stop();
    }

    @Test
    public void theSearchSuggestsFindsAndOpensASeries() throws Exception {
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        main.findViewById(R.id.btn_search).performClick();
        CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class, next(main)).setup().get();
        waitFor(() -> texts(search.findViewById(R.id.car_series_tag_layout)).contains("雅阁"));

        EditText input = search.findViewById(R.id.search_input);
        input.setText("雅");
        ListView suggestions = search.findViewById(R.id.car_series_associate_list);
        waitFor(() -> suggestions.getAdapter().getCount() == 1);
        assertEquals("雅阁", ((TextView) suggestions.getAdapter().getView(0, null, suggestions).findViewById(R.id.associate_text)).getText().toString());
        // the suggestions are asked for with the current city, not the typed text, as its id
        assertEquals(String.valueOf(LocationManager2.getCurrentCity().getId()), host.received().stream()
                .filter(r -> r.path.endsWith("/verbalAssociation")).findFirst().get().query.get("city_id"));
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = search.findViewById(R.id.car_series_result_list);
        waitFor(() -> texts(results).contains("雅阁"));
        assertFalse(texts(results).contains("飞度"));

        rowOf(find(results, "雅阁")).performClick();
        Intent detail = next(search);
        assertEquals(VehicleStyleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("s7", ((CarSeries) detail.getSerializableExtra(VehicleStyleDetailActivity.EXTRA_CAR_SERIES)).getCsid());
        assertEquals("雅阁", ((ListView) search.findViewById(R.id.car_series_history_list)).getAdapter().getItem(0));
    }

    @Test
    public void aHotTagAsWideAsTheRowIsLaidOutOnce() throws Exception {
        // frames only as the clock moves, so a layout that asks for another shows as still asked for
        ShadowChoreographer.setPaused(true);
        // a name as wide as the row (the test's font draws a character a pixel wide): its tag fills a row of its own
        series("s9", "广汽本田雅阁锐混动旗舰版".repeat(30), 19.99, 26.99, true);
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        main.findViewById(R.id.btn_search).performClick();
        CarSearchActivity search = Robolectric.buildActivity(CarSearchActivity.class, next(main)).setup().get();
        ViewGroup tags = search.findViewById(R.id.car_series_tag_layout);
        waitFor(() -> tags.getChildCount() == 2);
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // laid out, the tags ask for no layout again and again
        assertFalse(tags.isLayoutRequested());
    }

    @Test
    public void aConditionsLinkListsTheSeriesInThePriceRange() throws Exception {
        // the sort choices, and two series above 50万, the dearer one first in the table
        host.store().put("newcar_conditions", JsonParser.parseString("{\"orderCondition\": [{\"txt\": \"默认排序\", \"val\": \"default\"},"
                + " {\"txt\": \"价格最高\", \"val\": \"price_desc\"}, {\"txt\": \"价格最低\", \"val\": \"price_asc\"}]}"));
        series("s9", "宝马7系", 82.98, 199.8, false);
        series("s10", "奥迪A8L", 60.98, 199.8, false);
        model("m1", "s7", "260TURBO 精英版");
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        String conditions = "[{\"type\":\"price\",\"conditions\":[{\"val\":\"10-30\",\"txt\":\"10-30万\"}]}]";
        String encoded = Base64.getEncoder().encodeToString(conditions.getBytes(StandardCharsets.UTF_8));
        RedirectUtils.openUrl(main, "bd-martin://newcarconditions?conditions=" + URLEncoder.encode(encoded, "UTF-8"));

        ConditionSelectionVehicleActivity list = Robolectric.buildActivity(ConditionSelectionVehicleActivity.class, next(main)).setup().get();
        RecyclerView cars = list.findViewById(R.id.recyclerView);
        waitFor(() -> texts(cars).contains("雅阁"));
        assertFalse(texts(cars).contains("飞度"));
        assertTrue(texts(list.findViewById(R.id.conditionBar)).contains("10-30万"));
        // 雅阁's models under the condition: its one model at 17.98万
        tap(list, find(cars, "共有1款车符合条件"));
        VehicleStyleListActivity models = Robolectric.buildActivity(VehicleStyleListActivity.class, next(list)).setup().get();
        waitFor(() -> texts(models.getWindow().getDecorView()).contains("260TURBO 精英版"));

        // 价格 -> a price: the panel folds away with its 确定, and a finger on 排序 opens the sort
        // choices under the tabs without sending the list's query again
        View root = list.getWindow().getDecorView();
        tap(list, list.findViewById(R.id.priceBtn));
        tap(list, find(root, "50万以上"));
        waitFor(() -> texts(list.findViewById(R.id.conditionBar)).contains("50万以上"));
        assertFalse(list.findViewById(R.id.btn_ok).isShown());
        long queries = host.received().stream().filter(r -> r.path.endsWith("/retrieve")).count();
        tap(list, list.findViewById(R.id.orderBtn));
        // (the tab shows the chosen sort's name: the choices are in the menu's frame)
        View menu = list.findViewById(R.id.frame_container);
        TextView firstSort = find(menu, "默认排序");
        assertTrue(firstSort.isShown());
        int[] tabs = new int[2];
        int[] choice = new int[2];
        list.findViewById(R.id.orderBtn).getLocationInWindow(tabs);
        firstSort.getLocationInWindow(choice);
        assertTrue(choice[1] >= tabs[1] + list.findViewById(R.id.orderBtn).getHeight());
        assertEquals(queries, host.received().stream().filter(r -> r.path.endsWith("/retrieve")).count());

        // the list goes by the sort chosen: the cheaper one first, then the dearer one
        tap(list, find(menu, "价格最低"));
        waitFor(() -> texts(cars).contains("宝马7系") && texts(cars).indexOf("奥迪A8L") < texts(cars).indexOf("宝马7系"));
        tap(list, list.findViewById(R.id.orderBtn));
        tap(list, find(menu, "价格最高"));
        waitFor(() -> texts(cars).contains("奥迪A8L") && texts(cars).indexOf("宝马7系") < texts(cars).indexOf("奥迪A8L"));
    }

    @Test
    public void aSeriesWithoutAnAskLinkOpensThePriceInquiryFromAnyRow() throws Exception {
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        String conditions = "[{\"type\":\"price\",\"conditions\":[{\"val\":\"5-30\",\"txt\":\"5-30万\"}]}]";
        String encoded = Base64.getEncoder().encodeToString(conditions.getBytes(StandardCharsets.UTF_8));
        RedirectUtils.openUrl(main, "bd-martin://newcarconditions?conditions=" + URLEncoder.encode(encoded, "UTF-8"));
        ConditionSelectionVehicleActivity list = Robolectric.buildActivity(ConditionSelectionVehicleActivity.class, next(main)).setup().get();
        RecyclerView cars = list.findViewById(R.id.recyclerView);
        waitFor(() -> texts(cars).contains("雅阁") && texts(cars).contains("飞度"));
        // 询底价 of the second row: neither series has an ask link of its own
        RecyclerView.ViewHolder second = cars.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.ask).performClick();
        Intent inquiry = next(list);
        assertEquals(NewCarQueryPriceActivity.class.getName(), inquiry.getComponent().getClassName());
        String csid = texts(second.itemView).contains("雅阁") ? "s7" : "s8";
        assertEquals(csid, inquiry.getStringExtra("extra_csid"));
    }

    @Test
    public void moreConditionsCountTheSeriesOfAChosenLevel() throws Exception {
        JsonObject level = new JsonObject();
        level.addProperty("txt", "中型车");
        level.addProperty("val", "中型车");
        JsonArray levels = new JsonArray();
        levels.add(level);
        JsonObject group = new JsonObject();
        group.addProperty("type", "level");
        group.addProperty("label", "级别");
        group.addProperty("cols", 3);
        group.addProperty("isMultiChoice", 1);
        group.add("conditions", levels);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject conditions = new JsonObject();
        conditions.add("conditionGroups", groups);
        host.store().put("newcar_conditions", conditions);
        JsonObject middle = new JsonObject();
        middle.addProperty("level", "中型车");
        host.store().update(NewCarRoutes.SERIES, "series_id", host.store().table(NewCarRoutes.SERIES).get(0).get("series_id").getAsInt(), middle);
        // as the condition list's 更多 opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreConditionActivity.class);
        intent.putExtra(ConditionSelectionVehicleActivity.EXTRA_ALL_CONDITIONS, new HashMap<String, List<String>>());
        MoreConditionActivity more = Robolectric.buildActivity(MoreConditionActivity.class, intent).setup().get();
        View root = more.getWindow().getDecorView();
        waitFor(() -> find(root, "中型车") != null);

        GridView options = more.findViewById(R.id.grid_view);
        options.performItemClick(options.getChildAt(0), 0, 0);
        waitFor(() -> find(root, "查看1个车系") != null);
        // the page's own views stay on it beside the groups
        assertTrue(find(root, "查看1个车系").isShown());
        // the count is the apply button: it hands the conditions back and closes the page
        find(root, "查看1个车系").performClick();
        assertTrue(more.isFinishing());
    }

    @Test
    public void reversedPriceBoundsAreSwappedWhenThePricePanelOpensAgain() throws Exception {
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        String conditions = "[{\"type\":\"price\",\"conditions\":[{\"val\":\"5-30\",\"txt\":\"5-30万\"}]}]";
        String encoded = Base64.getEncoder().encodeToString(conditions.getBytes(StandardCharsets.UTF_8));
        RedirectUtils.openUrl(main, "bd-martin://newcarconditions?conditions=" + URLEncoder.encode(encoded, "UTF-8"));
        ConditionSelectionVehicleActivity list = Robolectric.buildActivity(ConditionSelectionVehicleActivity.class, next(main)).setup().get();
        RecyclerView cars = list.findViewById(R.id.recyclerView);
        waitFor(() -> texts(cars).contains("雅阁"));
        tap(list, list.findViewById(R.id.priceBtn));
        EditText min = list.findViewById(R.id.min_price);
        EditText max = list.findViewById(R.id.max_price);
        min.setText("30");
        max.setText("20");
        tap(list, list.findViewById(R.id.btn_ok));
        tap(list, list.findViewById(R.id.priceBtn));
        assertEquals("20", min.getText().toString());
        assertEquals("30", max.getText().toString());
    }

    @Test
    public void aSeriesPriceInquiryReachesTheServerWithTheNameAndPhone() throws Exception {
        NewCarQueryPriceActivity inquiry = sendVerifiedInquiry();
        HostRequest price = host.received().stream().filter(r -> r.path.endsWith("/model/price")).findFirst().get();
        // the city's position: a latitude below its longitude, as for every Chinese city
        assertTrue(Double.parseDouble(price.query.get("lat")) < Double.parseDouble(price.query.get("lon")));
        waitFor(() -> host.store().table(NewCarRoutes.INQUIRIES).size() == 1);
        JsonObject sent = host.store().table(NewCarRoutes.INQUIRIES).get(0);
        assertEquals("李雷", sent.get("name").getAsString());
        assertEquals("13912345678", sent.get("mobile").getAsString());
        waitFor(() -> QueryPriceSuccessActivity.class.getName().equals(peekNext(inquiry)));
    }

    @Test
    public void anUncheckedDealerStaysOutOfTheInquiry() throws Exception {
        String city = String.valueOf(LocationManager2.getLocatedCity().getId());
        dealer(1, "本田一店", "2.5", city);
        dealer(2, "本田二店", "1.2", city);
        NewCarQueryPriceActivity inquiry = openInquiry(inquiryIntent());
        ListView dealers = inquiry.findViewById(R.id.list_view);
        // the form above them, then the two dealers
        waitFor(() -> dealers.getAdapter() != null && dealers.getAdapter().getCount() == 3);
        dealers.setSelection(1);
        idle();
        // both start checked: 李雷 unchecks the second, scrolls up to the form and back down
        rowOf(dealers, find(dealers, "本田二店")).performClick();
        dealers.setSelection(0);
        idle();
        dealers.setSelection(1);
        idle();
        JsonObject verified = new JsonObject();
        verified.addProperty("phone", "13912345678");
        host.store().insert(NewCarRoutes.INQUIRY_PHONES, "id", verified);
        ((EditText) inquiry.findViewById(R.id.edit_name)).setText("李雷");
        ((EditText) inquiry.findViewById(R.id.edit_phone)).setText("13912345678");
        inquiry.findViewById(R.id.tv_sms_aggrement).performClick();
        Thread.sleep(600);
        inquiry.findViewById(R.id.btn_free_query).performClick();
        waitFor(() -> host.store().table(NewCarRoutes.INQUIRIES).size() == 1);
        assertEquals("1", host.store().table(NewCarRoutes.INQUIRIES).get(0).get("dealers").getAsString());
    }

    @Test
    public void aNewPhonesInquiryIsVerifiedBySmsAndARepeatedCodeRequestByTheImageCaptcha() throws Exception {
        Intent toInquiry = inquiryIntent();
        NewCarQueryPriceActivity inquiry = openInquiry(toInquiry);
        ((EditText) inquiry.findViewById(R.id.edit_name)).setText("韩梅梅");
        ((EditText) inquiry.findViewById(R.id.edit_phone)).setText("13812345678");
        inquiry.findViewById(R.id.tv_sms_aggrement).performClick();
        Thread.sleep(600);
        inquiry.findViewById(R.id.btn_free_query).performClick();
        // 10010: the SMS row shows with the server's text
        waitFor(() -> inquiry.findViewById(R.id.sms_panel).isShown() && ShadowToast.showedToast("为确认是您本人询价，请填写短信验证码"));
        Thread.sleep(600);
        inquiry.findViewById(R.id.tv_send_sms).performClick();
        waitFor(() -> !host.store().table(AccountRoutes.SMS_CAPTCHAS).isEmpty());

        // the page opened again within the countdown: its code request asks for the picture's code first
        NewCarQueryPriceActivity again = openInquiry(toInquiry);
        again.findViewById(R.id.tv_send_sms).performClick();
        waitFor(() -> again.findViewById(R.id.ll_captcha_container).isShown() && host.store().table(NewCarRoutes.IMAGE_CAPTCHAS).size() == 1);
        ((EditText) again.findViewById(R.id.edit_captcha)).setText("0000");
        Thread.sleep(600);
        again.findViewById(R.id.tv_send_sms).performClick();
        // a wrong one: the server's status, and a new picture
        waitFor(() -> ShadowToast.showedToast("请输入正确的图形验证码") && host.store().table(NewCarRoutes.IMAGE_CAPTCHAS).size() == 2);
        String first = host.store().table(AccountRoutes.SMS_CAPTCHAS).get(0).get("code").getAsString();
        ((EditText) again.findViewById(R.id.edit_captcha)).setText(host.store().table(NewCarRoutes.IMAGE_CAPTCHAS).get(1).get("code").getAsString());
        Thread.sleep(600);
        again.findViewById(R.id.tv_send_sms).performClick();
        // the right one: a new SMS (the first code is then a wrong one)
        waitFor(() -> host.store().select(AccountRoutes.SMS_CAPTCHAS, sms -> !first.equals(sms.get("code").getAsString())).size() == 1);
        String code = host.store().table(AccountRoutes.SMS_CAPTCHAS).get(0).get("code").getAsString();

        ((EditText) again.findViewById(R.id.edit_sms_code)).setText(first);
        Thread.sleep(600);
        again.findViewById(R.id.tv_sms_aggrement).performClick();
        Thread.sleep(600);
        again.findViewById(R.id.btn_free_query).performClick();
        waitFor(() -> ShadowToast.showedToast("短信验证码错误，请重新输入"));
        ((EditText) again.findViewById(R.id.edit_sms_code)).setText(code);
        Thread.sleep(600);
        again.findViewById(R.id.btn_free_query).performClick();
        waitFor(() -> QueryPriceSuccessActivity.class.getName().equals(peekNext(again)));
        assertEquals("13812345678", host.store().table(NewCarRoutes.INQUIRIES).get(0).get("mobile").getAsString());
    }

    @Test
    public void theSuccessPagesCodeRequestSendsAtOnceAndAsksForThePictureOnARepeat() throws Exception {
        NewCarQueryPriceActivity inquiry = sendVerifiedInquiry();
        waitFor(() -> peekNext(inquiry) != null);
        QueryPriceSuccessActivity success = Robolectric.buildActivity(QueryPriceSuccessActivity.class, next(inquiry)).setup().get();
        View send = success.findViewById(R.id.send_btn);
        // 获取底价 sends at once: no picture was asked for yet
        tap(success, send);
        waitFor(() -> host.store().table(AccountRoutes.SMS_CAPTCHAS).size() == 1);
        String first = host.store().table(AccountRoutes.SMS_CAPTCHAS).get(0).get("code").getAsString();
        // a repeat within the countdown: the picture shows, and its code sends the SMS
        tap(success, send);
        waitFor(() -> success.findViewById(R.id.iv_captcha_image).isShown() && host.store().table(NewCarRoutes.IMAGE_CAPTCHAS).size() == 1);
        ((EditText) success.findViewById(R.id.et_second_inquiry)).setText(host.store().table(NewCarRoutes.IMAGE_CAPTCHAS).get(0).get("code").getAsString());
        tap(success, send);
        waitFor(() -> !first.equals(host.store().table(AccountRoutes.SMS_CAPTCHAS).get(0).get("code").getAsString()));
    }

    @Test
    public void theQuickInquiryIsSentWithTheSmsCodeItsRowAsksFor() throws Exception {
        // the new-car page opens the quick inquiry when the server asks for it
        JsonObject home = new JsonObject();
        home.add("brandCondition", new JsonObject());
        home.addProperty("showAskPrice", 1);
        host.store().put("newcar_home", home);
        JsonObject asks = new JsonObject();
        asks.addProperty("txt", "填写信息，获取本地最低价");
        asks.addProperty("check_status", true);
        asks.add("nws_type", new JsonArray());
        host.store().put("newcar_asks_info", asks);
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        waitFor(() -> peekNext(main) != null);
        VehicleQuickInquiryActivity quick = Robolectric.buildActivity(VehicleQuickInquiryActivity.class, next(main)).setup().get();
        // the series as the picker hands it back
        quick.findViewById(R.id.choose_model_ll).performClick();
        CarSeries series = new CarSeries();
        series.setCsid("s7");
        series.setName("雅阁");
        shadowOf(quick).receiveResult(next(quick), Activity.RESULT_OK, new Intent().putExtra(CarBrandSeriesSelectActivity.EXTRA_SELECTED_CAR_SERIES, series));
        ((EditText) quick.findViewById(R.id.name_edit)).setText("韩梅梅");
        ((EditText) quick.findViewById(R.id.phone_edit)).setText("13812345678");
        View send = quick.findViewById(R.id.vq_query_btn);
        // the form scrolls to its buttons below the screen
        Rect whole = new Rect(0, 0, send.getWidth(), send.getHeight());
        send.requestRectangleOnScreen(whole, true);
        tap(quick, send);
        waitFor(() -> quick.findViewById(R.id.verify_code_edit).isShown());
        tap(quick, quick.findViewById(R.id.vq_sms_code_get_btn));
        waitFor(() -> !host.store().table(AccountRoutes.SMS_CAPTCHAS).isEmpty());
        ((EditText) quick.findViewById(R.id.verify_code_edit)).setText(host.store().table(AccountRoutes.SMS_CAPTCHAS).get(0).get("code").getAsString());
        // the SMS row pushed them further down
        send.requestRectangleOnScreen(whole, true);
        tap(quick, send);
        waitFor(() -> QueryPriceSuccessActivity.class.getName().equals(peekNext(quick)));
        assertEquals("13812345678", host.store().table(NewCarRoutes.INQUIRIES).get(0).get("mobile").getAsString());
    }

    @Test
    public void theSeriesPicturesAreShownByType() throws Exception {
        VehicleStyleDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_vehicle_icon).performClick();
        Intent intent = next(detail);
        assertEquals("s7", intent.getStringExtra(VehicleStylePicListActivity.EXTRA_CSID));

        VehicleStylePicListActivity pictures = Robolectric.buildActivity(VehicleStylePicListActivity.class, intent).setup().get();
        View root = pictures.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("外观") && texts(root).contains("内饰"));
        RecyclerView shown = pictures.findViewById(R.id.recycler_view);
        // the grid keeps three spacer rows before the pictures
        waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() == 3 + 2);
    }

    @Test
    public void aFollowedSeriesIsListedAmongTheFollowedOnes() throws Exception {
        VehicleStyleDetailActivity detail = openDetail();
        detail.findViewById(R.id.iv_collect).performClick();
        waitFor(() -> host.store().table(NewCarRoutes.FOLLOWS).size() == 1);
        assertEquals("s7", host.store().table(NewCarRoutes.FOLLOWS).get(0).get("csid").getAsString());

        RedirectUtils.openUrl(detail, "bd-martin://newcarfollow");
        CarSeriesFollowActivity follows = Robolectric.buildActivity(CarSeriesFollowActivity.class, next(detail)).setup().get();
        View root = follows.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("雅阁"));
        assertFalse(texts(root).contains("飞度"));
    }

    @Test
    public void theFollowedSeriesPageClosesWithItsBackButton() throws Exception {
        CarSeriesFollowActivity follows = Robolectric.buildActivity(CarSeriesFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarSeriesFollowActivity.class)).setup().get();
        idle();
        tap(follows, follows.findViewById(R.id.nav_left_action));
        assertTrue(follows.isFinishing());
    }

    @Test
    public void theDetailReloadsForTheCityChosenOnAnotherScreen() throws Exception {
        VehicleStyleDetailActivity detail = openDetail();
        // the city picker of another new-car screen
        PreferenceUtils.putInt(VehicleStyleDetailActivity.PRE_KEY_NEW_CAR_LAST_SELECT_CITY, 2);
        getInstrumentation().callActivityOnPause(detail);
        getInstrumentation().callActivityOnResume(detail);
        waitFor(() -> host.received().stream().filter(r -> r.path.endsWith("/serie/detail")).count() == 2);
        assertEquals("2", host.received().stream().filter(r -> r.path.endsWith("/serie/detail")).reduce((a, b) -> b).get().query.get("cityid"));
    }

    @Test
    public void aFollowedSeriesOpensItsDetailWithoutTheLoadingLeftOverIt() throws Exception {
        JsonObject follow = new JsonObject();
        follow.addProperty("csid", "s8");
        host.store().insert(NewCarRoutes.FOLLOWS, "follow_id", follow);
        CarSeriesFollowActivity follows = Robolectric.buildActivity(CarSeriesFollowActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarSeriesFollowActivity.class)).setup().get();
        View root = follows.getWindow().getDecorView();
        waitFor(() -> texts(root).contains("飞度"));
        rowOf(find(root, "飞度")).performClick();
        Intent opened = next(follows);
        VehicleStyleDetailActivity detail;
        // the stand-in answers the detail (its store) only once a collection has run while the
        // screen waits: the request holds the helper of its loading dialog weakly
        synchronized (host.store()) {
            detail = Robolectric.buildActivity(VehicleStyleDetailActivity.class, opened).setup().get();
            for (int i = 0; i < 500 && host.received().stream().noneMatch(r -> r.path.endsWith("/serie/detail")); i++) {
                idle();
                Thread.sleep(10);
            }
            System.gc();
        }
        waitFor(() -> texts(detail.getWindow().getDecorView()).contains("8.18-9.98万"));
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertFalse(loading.isShowing());
    }

    @Test
    public void theCompareScreenAddsAModelPickedByBrandAndSeries() throws Exception {
        model("m1", "s7", "260TURBO 精英版");
        model("m2", "s7", "260TURBO 豪华版");
        ModelCompareActivity compare = Robolectric.buildActivity(ModelCompareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModelCompareActivity.class)).setup().get();
        idle();
        compare.findViewById(2131364795).performClick();
        Intent pick = next(compare);

        CarBrandSeriesSelectActivity brands = Robolectric.buildActivity(CarBrandSeriesSelectActivity.class, pick).setup().get();
        ListView brandList = brands.findViewById(R.id.list_brands);
        waitFor(() -> show(brandList, "本田") != null);
        View honda = show(brandList, "本田");
        brandList.performItemClick(honda, brandList.getPositionForView(honda), 0);
        ListView seriesList = brands.findViewById(R.id.list_brand_series);
        waitFor(() -> show(seriesList, "雅阁") != null);
        View accord = show(seriesList, "雅阁");
        seriesList.performItemClick(accord, seriesList.getPositionForView(accord), 0);
        Intent pickModel = next(brands);

        CarModelSelectActivity models = Robolectric.buildActivity(CarModelSelectActivity.class, pickModel).setup().get();
        ListView modelList = models.findViewById(R.id.list_brand_detail);
        waitFor(() -> show(modelList, "260TURBO 豪华版") != null);
        View luxury = show(modelList, "260TURBO 豪华版");
        modelList.performItemClick(luxury, modelList.getPositionForView(luxury), 0);
        assertTrue(models.isFinishing());

        // the results go back down the chain
        shadowOf(brands).receiveResult(pickModel, shadowOf(models).getResultCode(), shadowOf(models).getResultIntent());
        assertTrue(brands.isFinishing());
        shadowOf(compare).receiveResult(pick, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
        idle();
        List<CarModel> compared = CompareListManager.getInstance().getCompareModels();
        assertEquals(1, compared.size());
        assertEquals("m2", compared.get(0).getCmid());
        assertEquals("配置对比（1）", ((TextView) compare.findViewById(R.id.btn_compare)).getText().toString());
    }

    /** The intent a series' 询底价 link opens from the new-car page, for a series with one model. */
    private Intent inquiryIntent() throws Exception {
        // the server's series ids are numbers (the success page reads it as one)
        series("27", "思域", 12.99, 16.99, false);
        model("m1", "27", "240TURBO 锐·炫");
        NewCarMainActivity main = Robolectric.buildActivity(NewCarMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NewCarMainActivity.class)).setup().get();
        idle();
        RedirectUtils.openUrl(main, "bd-martin://newcarquote?csid=27&channel=xinchetab");
        return next(main);
    }

    /** The inquiry page, once it shows the series' model. */
    private static NewCarQueryPriceActivity openInquiry(Intent intent) throws Exception {
        NewCarQueryPriceActivity inquiry = Robolectric.buildActivity(NewCarQueryPriceActivity.class, intent).setup().get();
        waitFor(() -> find(inquiry.getWindow().getDecorView(), "240TURBO 锐·炫") != null);
        return inquiry;
    }

    /** The series' inquiry sent by 李雷 from a phone that an earlier inquiry's SMS code verified (not asked for one again). */
    private NewCarQueryPriceActivity sendVerifiedInquiry() throws Exception {
        NewCarQueryPriceActivity inquiry = openInquiry(inquiryIntent());
        JsonObject verified = new JsonObject();
        verified.addProperty("phone", "13912345678");
        host.store().insert(NewCarRoutes.INQUIRY_PHONES, "id", verified);
        ((EditText) inquiry.findViewById(R.id.edit_name)).setText("李雷");
        ((EditText) inquiry.findViewById(R.id.edit_phone)).setText("13912345678");
        inquiry.findViewById(R.id.tv_sms_aggrement).performClick();
        // the page takes one tap of a burst (its clicks are debounced by 500 ms)
        Thread.sleep(600);
        inquiry.findViewById(R.id.btn_free_query).performClick();
        return inquiry;
    }

    private VehicleStyleDetailActivity openDetail() throws Exception {
        JsonArray pics = new JsonArray();
        pics.add(pic("exterior", "外观", "1.jpg"));
        pics.add(pic("exterior", "外观", "2.jpg"));
        pics.add(pic("interior", "内饰", "3.jpg"));
        JsonObject withPics = new JsonObject();
        withPics.add("pics", pics);
        host.store().update(NewCarRoutes.SERIES, "series_id", host.store().table(NewCarRoutes.SERIES).get(0).get("series_id").getAsInt(), withPics);
        // as the search, the lists and the follow list open it
        CarSeries series = new CarSeries();
        series.setCsid("s7");
        series.setName("雅阁");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleStyleDetailActivity.class);
        intent.putExtra(VehicleStyleDetailActivity.EXTRA_CAR_SERIES, series);
        VehicleStyleDetailActivity detail = Robolectric.buildActivity(VehicleStyleDetailActivity.class, intent).setup().get();
        TextView picCount = detail.findViewById(2131362747);
        waitFor(() -> "3张".equals(picCount.getText().toString()));
        return detail;
    }

    private static JsonObject pic(String type, String typeName, String file) {
        JsonObject pic = new JsonObject();
        pic.addProperty("type", type);
        pic.addProperty("type_name", typeName);
        pic.addProperty("color", "#ffffff");
        pic.addProperty("color_name", "白色");
        pic.addProperty("thumb", "https://images.example/" + file);
        pic.addProperty("bigimg", "https://images.example/big/" + file);
        return pic;
    }

    private void brand(String bid, String name, String letter) {
        JsonObject brand = new JsonObject();
        brand.addProperty("bid", bid);
        brand.addProperty("name", name);
        brand.addProperty("letter", letter);
        host.store().insert(NewCarRoutes.BRANDS, "brand_id", brand);
    }

    private void series(String csid, String name, double minPrice, double maxPrice, boolean hot) {
        JsonObject series = new JsonObject();
        series.addProperty("csid", csid);
        series.addProperty("name", name);
        series.addProperty("bid", "b2");
        series.addProperty("brand", "本田");
        series.addProperty("priceRange", minPrice + "-" + maxPrice + "万");
        series.addProperty("min_price", minPrice);
        series.addProperty("max_price", maxPrice);
        series.addProperty("hot", hot);
        host.store().insert(NewCarRoutes.SERIES, "series_id", series);
    }

    private void dealer(int did, String name, String distance, String cityid) {
        JsonObject dealer = new JsonObject();
        dealer.addProperty("did", did);
        dealer.addProperty("name", name);
        dealer.addProperty("address", name + "地址");
        dealer.addProperty("distance", distance);
        dealer.addProperty("dealerPrice", "12.99");
        dealer.addProperty("cityid", cityid);
        host.store().insert(NewCarRoutes.DEALERS, "dealer_id", dealer);
    }

    private void model(String cmid, String csid, String name) {
        JsonObject model = new JsonObject();
        model.addProperty("cmid", cmid);
        model.addProperty("csid", csid);
        model.addProperty("name", name);
        model.addProperty("year", "2024款");
        model.addProperty("engine", "1.5T");
        model.addProperty("guidePrice", "17.98万");
        host.store().insert(NewCarRoutes.MODELS, "model_id", model);
    }

    private static String peekNext(Activity activity) {
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing was started", intent != null);
        return intent;
    }

    /** The child of the list that holds the view. */
    private static View rowOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The child of the list that holds the view. */
    private static View rowOf(ListView list, View view) {
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Scrolls the list to the row that holds the text and returns the row, or null. */
    private static View show(ListView list, String text) {
        if (list.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.setSelection(i);
                idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap at the middle of the view (the view on top there takes it), then half a second of frames. */
    private static void tap(Activity activity, View view) throws InterruptedException {
        // the screens take one tap of a burst
        Thread.sleep(600);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View decor = activity.getWindow().getDecorView();
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // view animations move on as the screen is drawn
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            decor.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // the clock moves too: the refresh layouts start their loads after a delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
