package cn.briletia.violation;

import static cn.briletia.violation.LicensePointsHostTest.logIn;
import static cn.briletia.violation.ScreenTexts.texts;
import static cn.briletia.violation.ViolationPaymentHostTest.follow;
import static cn.briletia.violation.ViolationPaymentHostTest.waitFor;
import static cn.briletia.violation.ViolationPaymentHostTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.vehicle.manager.VehicleManager;

import cn.briletia.account.Screens;
import cn.briletia.account.activity.login.LoginActivity;
import cn.briletia.account.model.session.AccountManager;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.host.ViolationRoutes;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SafePointActivity;
import cn.briletia.martin.net.ApiRequests;
import cn.briletia.martin.util.RedirectUtils;
import cn.briletia.martin.widget.AutoInsertSeparatorEditText;
import cn.briletia.violation.activity.vehicle.AlarmDialogActivity;
import cn.briletia.violation.model.beans.violation.vehicle.VehicleLatestInfo;
import cn.briletia.violation.mvp.presenter.recall.PreciseQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.ReCallNewsDetailActivity;
import cn.briletia.violation.mvp.presenter.recall.ReCallVehicleDialog;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryActivity;
import cn.briletia.violation.mvp.presenter.recall.VehicleReCallQueryResultActivity;
import cn.briletia.violation.mvp.presenter.roll.RollNumListActivity;
import cn.briletia.violation.mvp.presenter.roll.RollNumQueryActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The vehicle services beside the fines: recall query and news, the "remind me later to add
 * my vehicle" alarm and the plate lottery numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleExtrasHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new AccountRoutes(), new VehicleRoutes(), new ViolationRoutes());
        logIn(host, "13800138000");
    }

    @After
    public void tearDown() throws Exception {
        AccountManager.getInstance().updateSession(null);
        host.stop();
    }

    @Test
    public void recallLinkListsTheNewsAndQueriesTheChosenVehiclesModel() throws Exception {
        JsonObject vehicle = JsonParser.parseString("{license_plate_num:'京A12345',"
                + "vehicle_brand:{brand_id:7,name:'大众'},vehicle_type:{vehicle_type_id:3,name:'帕萨特'},"
                + "vehicle_sub_type:{vehicle_sub_type_id:11,detail_type:'2015款 1.8T'}}").getAsJsonObject();
        host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle);
        JsonObject campaign = new JsonObject();
        campaign.addProperty("brand_id", 7);
        campaign.addProperty("type_id", 3);
        campaign.addProperty("title", "召回部分帕萨特更换燃油泵");
        host.store().insert(ViolationRoutes.RECALLS, "recall_id", campaign);
        JsonObject news = new JsonObject();
        news.addProperty("title", "大众召回部分帕萨特");
        news.addProperty("summary", "上汽大众召回1.2万辆帕萨特");
        news.addProperty("share_count", 3);
        news.addProperty("publish_date", System.currentTimeMillis() / 1000);
        host.store().insert(ViolationRoutes.RECALL_NEWS, "news_id", news);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://recall");
        VehicleReCallQueryActivity query = follow(from, VehicleReCallQueryActivity.class);
        waitForText(query.getWindow().getDecorView(), "大众召回部分帕萨特");

        // the user's vehicles are offered to choose from, the first one chosen
        Dialog chooser = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ReCallVehicleDialog).findFirst().get();
        assertTrue(texts(chooser.getWindow().getDecorView()).contains("京A12345"));
        // the vehicles' rows have room under the dialog's title (its close button took it all)
        assertTrue(Screens.findText(chooser.getWindow().getDecorView(), "京A12345").getHeight() > 0);
        chooser.findViewById(R.id.btn_confirm).performClick();
        query.findViewById(R.id.tv_submit).performClick();

        SafePointActivity safePoint = follow(query, SafePointActivity.class);
        VehicleReCallQueryResultActivity result = follow(safePoint, VehicleReCallQueryResultActivity.class);
        waitForText(result.getWindow().getDecorView(), "大众召回部分帕萨特");
        assertTrue(host.received().stream().anyMatch(r -> r.path.startsWith("/recall/result")
                && r.param("brand_id").equals("7") && r.param("type_id").equals("3")));

        // a news item opens its page, its share button showing the share count
        ((View) Screens.findText(query.getWindow().getDecorView(), "大众召回部分帕萨特").getParent()).performClick();
        ReCallNewsDetailActivity detail = follow(query, ReCallNewsDetailActivity.class);
        assertEquals("3", ((TextView) detail.findViewById(R.id.btn_recall_detail_share)).getText().toString());
    }

    @Test
    public void aRecallQueryOpenedForAVehicleKeepsItOnceTheServerAnswers() throws Exception {
        JsonObject vehicle = JsonParser.parseString("{license_plate_num:'京A12345',"
                + "vehicle_brand:{brand_id:7,name:'大众'},vehicle_type:{vehicle_type_id:3,name:'帕萨特'},"
                + "vehicle_sub_type:{vehicle_sub_type_id:11,detail_type:'2015款 1.8T'}}").getAsJsonObject();
        int id = host.store().insert(VehicleRoutes.VEHICLES, "vehicle_id", vehicle).get("vehicle_id").getAsInt();
        JsonObject news = new JsonObject();
        news.addProperty("title", "大众召回部分帕萨特");
        news.addProperty("publish_date", System.currentTimeMillis() / 1000);
        host.store().insert(ViolationRoutes.RECALL_NEWS, "news_id", news);
        // the vehicles as the violation tab keeps them after its load
        VehicleLatestInfo latest = (VehicleLatestInfo) ApiRequests.getVehicleLatestInfo(1).execute();
        VehicleManager.getInstance().load();
        VehicleManager.getInstance().replaceVehicles(latest.getVehicles(), false);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VehicleReCallQueryActivity.class);
        intent.putExtra(VehicleReCallQueryActivity.EXTRA_KEY_VEHICLE_ID, id);
        VehicleReCallQueryActivity query = Robolectric.buildActivity(VehicleReCallQueryActivity.class, intent).setup().get();
        // the server's answer (its news shown) leaves the vehicle the page was opened for
        waitForText(query.getWindow().getDecorView(), "大众召回部分帕萨特");
        assertEquals("京A12345", ((TextView) query.findViewById(R.id.tv_plate_number)).getText().toString());
    }

    @Test
    public void aPreciseRecallLinkWithoutTheCarsModelFillsTheUsersVin() throws Exception {
        JsonObject user = new JsonObject();
        user.addProperty("vin", "LSVAB2BR5FN123456");
        host.store().put("recall_user_vehicle", user);

        // the link names no brand, type or sub-type, so the form opens without a vehicle
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://recall_detail_query");
        PreciseQueryActivity precise = follow(from, PreciseQueryActivity.class);
        AutoInsertSeparatorEditText vin = precise.findViewById(R.id.ev_car_number);
        waitFor(() -> "LSVAB2BR5FN123456".equals(vin.getOriginText()));
    }

    @Test
    public void laterAlarmForAPlateIsSentAndKept() throws Exception {
        // as the violation list's "remind me to complete the vehicle" link opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmDialogActivity.class);
        intent.putExtra("extra_page_content", AlarmDialogActivity.PAGE_TYPE.ALARM_TIP);
        intent.putExtra("extra_complete_license", "京A12345");
        AlarmDialogActivity alarm = Robolectric.buildActivity(AlarmDialogActivity.class, intent).setup().get();
        TextView title = alarm.findViewById(R.id.title);
        assertEquals("行驶证不在身边", title.getText().toString());

        alarm.findViewById(R.id.ignore_button).performClick();
        assertEquals("微车闹钟", title.getText().toString());
        alarm.findViewById(R.id.alarm_button).performClick();
        waitFor(() -> !host.store().table(ViolationRoutes.VEHICLE_PUSH).isEmpty());
        JsonObject push = host.store().table(ViolationRoutes.VEHICLE_PUSH).get(0);
        assertEquals("京A12345", push.get("license_plate_num").getAsString());
        assertTrue(push.get("seconds").getAsInt() > 0 && push.get("seconds").getAsInt() <= 60);

        waitFor(() -> "闹钟设置成功".equals(title.getText().toString()));
        long at = PreferenceUtils.getLong(AlarmDialogActivity.KEY_COMPLETE_ALARM_TIME + "京A12345");
        assertTrue(at > System.currentTimeMillis());
        assertTrue(((TextView) alarm.findViewById(R.id.reminder_text)).getText().toString().startsWith("微车将在"));
    }

    @Test
    public void lotteryLinkAddsACodeThatTheListShows() throws Exception {
        JsonObject city = new JsonObject();
        city.addProperty("city_id", 1);
        city.addProperty("city_name", "北京");
        city.addProperty("info", "北京市小客车指标调控");
        city.addProperty("login_info", "用北京市小客车指标调控账号登录");
        host.store().insert(ViolationRoutes.ROLL_CITIES, "city_id", city);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://rollnum");
        LoginActivity login = follow(from, LoginActivity.class);
        RollNumQueryActivity query = follow(login, RollNumQueryActivity.class);
        waitFor(() -> query.findViewById(R.id.roll_code_input) != null && query.findViewById(R.id.roll_code_input).isShown());
        ((EditText) query.findViewById(R.id.roll_code_input)).setText("5821102345678");
        ((EditText) query.findViewById(R.id.roll_note_input)).setText("zhang");
        query.findViewById(R.id.button_submit_roll_num_login).performClick();

        RollNumListActivity list = follow(query, RollNumListActivity.class);
        waitForText(list.getWindow().getDecorView(), "zhang");
        JsonObject number = host.store().table(ViolationRoutes.ROLL_NUMS).get(0);
        assertEquals("5821102345678", number.get("roll_code").getAsString());
        assertEquals(1, number.get("city_id").getAsInt());
    }

    @Test
    public void aLotteryCityWithoutAnInfoTextOpensTheQueryWithAnEmptyInfo() throws Exception {
        JsonObject city = new JsonObject();
        city.addProperty("city_id", 1);
        city.addProperty("city_name", "北京");
        host.store().insert(ViolationRoutes.ROLL_CITIES, "city_id", city);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://rollnum");
        LoginActivity login = follow(from, LoginActivity.class);
        RollNumQueryActivity query = follow(login, RollNumQueryActivity.class);
        waitFor(() -> query.findViewById(R.id.roll_code_input) != null && query.findViewById(R.id.roll_code_input).isShown());
        assertEquals("", ((TextView) query.findViewById(R.id.info_text)).getText().toString());
    }

    @Test
    public void aLotteryAccountWhoseLoginHoldsShowsNoReloginRow() throws Exception {
        JsonObject city = new JsonObject();
        city.addProperty("city_id", 1);
        city.addProperty("city_name", "北京");
        host.store().insert(ViolationRoutes.ROLL_CITIES, "city_id", city);
        // an account whose login holds (status 2, not 1) and with no publish message
        JsonObject account = new JsonObject();
        account.addProperty("account", "13911110002");
        account.addProperty("city_id", 1);
        account.addProperty("comment", "小李的账号");
        account.addProperty("account_status", 2);
        host.store().insert(ViolationRoutes.ROLL_ACCOUNTS, "account_id", account);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://rollnum");
        LoginActivity login = follow(from, LoginActivity.class);
        RollNumQueryActivity query = follow(login, RollNumQueryActivity.class);
        RollNumListActivity list = follow(query, RollNumListActivity.class);
        waitForText(list.getWindow().getDecorView(), "小李的账号");
        assertFalse(texts(list.getWindow().getDecorView()).toString(), texts(list.getWindow().getDecorView()).contains("重新登录"));
    }

    @Test
    public void aWonLotteryNumberWithANewCarLinkAndNoNextMessageShowsItsCard() throws Exception {
        JsonObject city = new JsonObject();
        city.addProperty("city_id", 1);
        city.addProperty("city_name", "北京");
        host.store().insert(ViolationRoutes.ROLL_CITIES, "city_id", city);
        // a number that the city's last draw holds, offered new cars, with no next message
        JsonObject number = JsonParser.parseString("{roll_code:'5821102345678',city_id:1,comment:'小王的号',"
                + "start_roll_date:0,see_new_car:{text:'看看新车',url:'https://cars.example/new'}}").getAsJsonObject();
        host.store().insert(ViolationRoutes.ROLL_NUMS, "roll_id", number);
        JsonObject draw = new JsonObject();
        draw.addProperty("city_id", 1);
        draw.addProperty("roll_code", "5821102345678");
        draw.addProperty("publish_date", System.currentTimeMillis() / 1000 - 86400);
        host.store().insert(ViolationRoutes.ROLL_DRAWS, "draw_id", draw);

        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RedirectUtils.openUrl(from, "bd-martin://rollnum");
        LoginActivity login = follow(from, LoginActivity.class);
        RollNumQueryActivity query = follow(login, RollNumQueryActivity.class);
        RollNumListActivity list = follow(query, RollNumListActivity.class);
        waitForText(list.getWindow().getDecorView(), "看看新车");
        assertTrue(texts(list.getWindow().getDecorView()).contains("小王的号"));
    }
}
