package cn.briletia.martin.net;

import static org.junit.Assert.assertEquals;

import cn.briletia.account.model.beans.login.SmsCaptchaType;
import cn.briletia.host.AccountRoutes;
import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.VehicleRoutes;
import cn.briletia.martin.model.beans.main.HomeUpdates;
import cn.briletia.martin.model.json.MessageType;
import cn.briletia.martin.model.json.MessageUpdate;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The home page's updates through ApiRequests against the server stand-in: what came since the
 * times the app sends back (as MainPageFragment builds its next request), and the city it saves.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeUpdatesHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new HomeRoutes(), new AccountRoutes());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private void add(String table, String idField, String json) {
        host.store().insert(table, idField, JsonParser.parseString(json).getAsJsonObject());
    }

    private static int time(HomeUpdates updates, MessageType type) {
        for (MessageUpdate update : updates.getMessage_updates()) {
            if (update.getMessage_type() == type) {
                return update.getTime();
            }
        }
        return -1;
    }

    @Test
    public void updatesCountWhatCameAfterTheTimesTheAppSendsBack() throws Exception {
        add(VehicleRoutes.VEHICLES, "vehicle_id", "{\"license_plate_num\": \"京A12345\"}");
        add(VehicleRoutes.VIOLATIONS, "violation_id", "{\"license_plate_num\": \"京A12345\", \"violation_time\": 100}");
        add(VehicleRoutes.VIOLATIONS, "violation_id", "{\"license_plate_num\": \"京A12345\", \"violation_time\": 200}");
        add(VehicleRoutes.VIOLATIONS, "violation_id", "{\"license_plate_num\": \"沪B99999\", \"violation_time\": 300}");
        add(HomeRoutes.ALERT_MSGS, "alert_msg_id", "{\"title\": \"限行调整\", \"msg\": \"周一起\", \"city_id\": 1, \"time\": 150}");
        add(HomeRoutes.ALERT_MSGS, "alert_msg_id", "{\"title\": \"别城\", \"msg\": \"\", \"city_id\": 2, \"time\": 160}");

        HomeUpdates first = ApiRequests.getHomeUpdates(1, 0, 0, 0).execute();
        assertEquals(2, first.getNew_violation_count());
        assertEquals(1, first.getAlert_msgs().size());
        assertEquals("限行调整", first.getAlert_msgs().get(0).getTitle());
        assertEquals(200, time(first, MessageType.NOTIFICATION));
        assertEquals(150, time(first, MessageType.EVENT));

        add(VehicleRoutes.VIOLATIONS, "violation_id", "{\"license_plate_num\": \"京A12345\", \"violation_time\": 400}");
        HomeUpdates next = ApiRequests.getHomeUpdates(1, time(first, MessageType.NOTIFICATION),
                time(first, MessageType.EVENT), time(first, MessageType.READING)).execute();
        assertEquals(1, next.getNew_violation_count());
        assertEquals(0, next.getAlert_msgs().size());
        assertEquals(400, time(next, MessageType.NOTIFICATION));
        assertEquals(150, time(next, MessageType.EVENT));
    }

    @Test
    public void savedCityIsKeptForTheLoggedInUser() throws Exception {
        String phone = "13800138000";
        ApiRequests.getSmsCaptcha(phone, null, null, SmsCaptchaType.STRAIGHT_LOGIN.getValue(), null).execute();
        String code = AccountRoutes.findBy(host.store(), AccountRoutes.SMS_CAPTCHAS, "phone", phone).get("code").getAsString();
        ApiRequests.loginByPhoneCaptcha(phone, code).execute();

        ApiRequests.getMe(7).execute();
        JsonObject user = AccountRoutes.findBy(host.store(), AccountRoutes.USERS, "user_phone", phone);
        assertEquals(7, user.get("city_id").getAsInt());
    }
}
