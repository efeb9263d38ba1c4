package cn.briletia.martin.util;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import cn.briletia.account.Screens;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.util.RedirectUtils.CustomUrl;

import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Every bd-martin:// link, as the system hands it to the launcher: the screen it opens, and the
 * screen a login step or trampoline opens after it, is one the app declares, and it opens on the
 * extras the link gives it.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTargetsHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        ShadowChoreographer.setPaused(false);
        host.stop();
    }

    @Test
    public void everyLinkOpensADeclaredScreen() throws Exception {
        // frames are drawn as the clock moves, so a screen's endless animation doesn't hold the looper
        ShadowChoreographer.setPaused(true);
        host = HostServer.startAll();
        host.store().put(LaunchRoutes.GLOBAL_CONFIG, JsonParser.parseString("{\"domain_white_list\": \"pages.example\","
                + " \"add_vehicle_bottom_content\": \"添加即同意<a href='https://pages.example/agree'>服务协议</a>\"}"));
        // fetched as the app fetches it (the process may hold an older one)
        RemoteConfig.getInstance().refresh();
        Screens.idleUntil(() -> RemoteConfig.getInstance().getConfig().getAdd_vehicle_bottom_content() != null);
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
                    open(app, link, next, faults);
                    for (String extra : new String[]{"extra_target_class", "extra_intent_class"}) {
                        if (next.getSerializableExtra(extra) instanceof Class) {
                            // the screen the login step or the trampoline opens after it, with its extras
                            open(app, link, new Intent(next).setClass(app, (Class<?>) next.getSerializableExtra(extra)), faults);
                        }
                    }
                }
            } catch (RuntimeException e) {
                faults.add(link + ": " + e);
            }
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** The screen is one the app declares, and it opens on the intent's extras. */
    @SuppressWarnings("unchecked")
    private static void open(Application app, CustomUrl link, Intent intent, List<String> faults) {
        ComponentName target = intent.getComponent();
        if (target == null || target.getClassName().equals(MainActivity.class.getName())) {
            return;
        }
        try {
            app.getPackageManager().getActivityInfo(target, 0);
            Robolectric.buildActivity((Class<? extends Activity>) Class.forName(target.getClassName()), intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (PackageManager.NameNotFoundException e) {
            faults.add(link + " -> " + target.getClassName() + " not declared");
        } catch (Exception | Error e) {
            faults.add(link + " -> " + target.getClassName() + ": " + e);
        }
    }
}
