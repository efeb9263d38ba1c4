package cn.briletia.martin.activity.life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.briletia.host.HostServer;
import cn.briletia.host.TailLimitRoutes;
import cn.briletia.martin.model.json.TailLimitCity;
import cn.briletia.martin.model.json.TailLimitVehicle;
import cn.briletia.martin.net.ApiRequests;

import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Traffic-limit reminders: a vehicle added for a city comes back, with that city's limit
 * rules, when the reminder list loads.
 */
@RunWith(RobolectricTestRunner.class)
public class TailLimitLoadHostTest {

    private HostServer host;

    @Before
    public void setUp() throws Exception {
        host = HostServer.start(new TailLimitRoutes());
        host.store().table(TailLimitRoutes.CITIES).add(JsonParser.parseString("{\"city_id\": 1, \"city_name\": \"北京\","
                + " \"tail_limit_rules\": [{\"day_of_week\": 1, \"display_rule\": \"1和6\"}]}").getAsJsonObject());
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void addedVehicleLoadsWithItsCityRules() throws Exception {
        ApiRequests.queryTailLimitVehicles("京A12345", new java.util.ArrayList<>(Collections.singletonList(1))).execute();

        TailLimitLoadTask task = new TailLimitLoadTask(RuntimeEnvironment.getApplication());
        task.execute();
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        TailLimitCity city = task.getCities().get(0);
        assertEquals("北京", city.getCity_name());
        assertEquals("1和6", city.getTail_limit_rules().get(0).getDisplay_rule());
        TailLimitVehicle vehicle = task.getVehicles().get(0);
        assertEquals("京A12345", vehicle.getLicense_plate_num());
        assertEquals(new HashSet<>(Arrays.asList(1)), vehicle.getCity_ids());
    }
}
