package cn.briletia.martin.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import cn.briletia.host.HostServer;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.util.RedirectUtils.CustomUrl;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * S5 every bd-martin:// link, as the system hands it to the launcher: the screen it opens, and the
 * screen a login step or trampoline opens after it, is one the app declares.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTargetsHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void everyLinkOpensADeclaredScreen() throws Exception {
        host = HostServer.startAll();
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        String query = "?id=1&vehicle_id=1&violation_id=1&article_id=1&theme_id=1&shop_id=1&dianping_id=1"
                + "&product=1&order_sn=1&oil_station_id=1&page_id=5&type_id=1&sub_type_id=1&brand_id=1&csid=1"
                + "&day=" + now + "&time=" + now + "&start_time=" + now
                + "&title=t&url=https%3A%2F%2Fpages.example%2Fa&license_plate_num=%E4%BA%ACA12345&vin=1234567";
        List<String> faults = new ArrayList<>();
        for (CustomUrl link : CustomUrl.values()) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("bd-martin://" + link.name().toLowerCase() + query));
            try {
                SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, view).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null;
                        next = shadowOf(splash).getNextStartedActivity()) {
                    check(app, link, next.getComponent(), faults);
                    for (String extra : new String[]{"extra_target_class", "extra_intent_class"}) {
                        if (next.getSerializableExtra(extra) instanceof Class) {
                            check(app, link, new ComponentName(app, ((Class<?>) next.getSerializableExtra(extra)).getName()), faults);
                        }
                    }
                }
            } catch (RuntimeException e) {
                faults.add(link + ": " + e);
            }
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static void check(Application app, CustomUrl link, ComponentName target, List<String> faults) {
        if (target == null) {
            return;
        }
        try {
            app.getPackageManager().getActivityInfo(target, 0);
        } catch (PackageManager.NameNotFoundException e) {
            faults.add(link + " -> " + target.getClassName() + " not declared");
        }
    }
}
