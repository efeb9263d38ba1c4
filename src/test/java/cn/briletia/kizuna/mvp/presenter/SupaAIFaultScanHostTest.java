package cn.briletia.kizuna.mvp.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fault.scan.data.vehicle.CurrentVehicleManager;

import cn.briletia.account.Screens;
import cn.briletia.common.prefs.PreferenceUtils;
import cn.briletia.host.HomeRoutes;
import cn.briletia.host.HostServer;
import cn.briletia.host.LaunchRoutes;
import cn.briletia.host.OilRoutes;
import cn.briletia.host.ScanRoutes;
import cn.briletia.kizuna.model.beans.AIScanResult;
import cn.briletia.kizuna.model.beans.SimpleVehicle;
import cn.briletia.location.city.event.LocationEvent;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.R;
import cn.briletia.martin.activity.SplashActivity;
import cn.briletia.martin.cache.LaunchConfigCache;
import cn.briletia.martin.mvp.presenter.MainActivity;
import cn.briletia.martin.mvp.presenter.tab.controller.BaseTabController.TabType;
import cn.briletia.martin.mvp.presenter.tabs.TabManager;
import cn.briletia.newcar.model.Brand;
import cn.briletia.newcar.mvp.presenter.CarBrandSeriesSelectActivity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.BaseCursor;

/**
 * The AI scan: a launch config naming the AI tab gets it on the main screen, between the tabs
 * it names; the tab opens the scan page; an album photo the server doesn't know shows the tip, and a
 * dashboard photo with the bytes of a picture the server knows a light on opens the result page with
 * that light.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SupaAIFaultScanHostTest {

    private HostServer host;

    @After
    public void tearDown() throws Exception {
        host.stop();
        System.clearProperty("martin.host.images");
    }

    @Test
    public void aiTabScansAnAlbumPhotoIntoItsResult() throws Exception {
        host = HostServer.start(new LaunchRoutes(), new HomeRoutes(), new ScanRoutes());
        host.store().put(LaunchRoutes.LAUNCH_CONFIG, JsonParser.parseString("{\"tab_infos\": [{\"tab\": 4, \"title\": \"首页\"},"
                + " {\"tab\": 11, \"title\": \"AI识别\"}, {\"tab\": 3, \"title\": \"我的\"}]}"));
        host.store().insert(ScanRoutes.GROUPS, "id", JsonParser.parseString("{\"name\": \"红色警告灯\", \"level\": 2}").getAsJsonObject());
        host.store().insert(ScanRoutes.INDICATORS, "id", JsonParser.parseString("{\"name\": \"机油压力警告灯\", \"level\": 2,"
                + " \"group_id\": 1, \"desc\": \"机油压力过低\", \"solution\": \"立即停车\"}").getAsJsonObject());
        Path images = Files.createTempDirectory("images");
        Files.write(images.resolve("oil.jpg"), new byte[]{1, 2, 3, 4});
        System.setProperty("martin.host.images", images.toString());
        host.store().load("{\"tables\": {\"recg_images\": {\"id\": \"image_id\", \"rows\": [{\"image_url\": \"${host}/images/oil.jpg\","
                + " \"indicator_ids\": [1]}]}}}");

        MainActivity main = launch();
        TabManager tabs = TabManager.getInstance();
        assertNotNull(tabs.getTab(TabType.TAB_HOME));
        assertNotNull(tabs.getTab(TabType.TAB_ME));
        assertNull(tabs.getTab(TabType.TAB_BLACK_LORD_CARD));
        assertEquals(3, ((ViewGroup) main.findViewById(R.id.main_tab_container)).getChildCount());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the home page opened on its own
        }

        tabs.getTab(TabType.TAB_SUPA_AI).getView().performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SupaAIFaultScanActivity.class.getName(), scanIntent.getComponent().getClassName());
        Activity scan = Robolectric.buildActivity(SupaAIFaultScanActivity.class, scanIntent).setup().get();
        waitFor(() -> host.received().stream().anyMatch(r -> r.path.equals("/mustang/recg/indicators")));
        // the page's lights show under the camera before any photo
        waitFor(() -> Screens.findText(scan.findViewById(R.id.fault_list), "机油压力警告灯") != null);
        assertTrue(Screens.findText(scan.findViewById(R.id.fault_list), "机油压力警告灯").isShown());

        while (shadowOf(scan).getNextStartedActivity() != null) {
            // the camera permission asked on opening
        }
        BaseCursor row = new BaseCursor() {
            // the media store's row of the photo: its file
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return MediaStore.Images.ImageColumns.DATA.equals(column) ? 0 : -1;
            }

            @Override
            public String getString(int column) {
                return "/sdcard/DCIM/dashboard.jpg";
            }

            @Override
            public void close() {
            }
        };
        pickPhoto(scan, row, Uri.parse("content://gallery.example/images/6"), new byte[]{9, 9});
        waitFor(() -> scan.findViewById(R.id.fault_tip_text).isShown());
        Thread.sleep(600);
        pickPhoto(scan, row, Uri.parse("content://gallery.example/images/7"), new byte[]{1, 2, 3, 4});

        List<Intent> started = new ArrayList<>();
        waitFor(() -> {
            Intent next = shadowOf(scan).getNextStartedActivity();
            if (next != null) {
                started.add(next);
            }
            return !started.isEmpty();
        });
        Intent result = started.get(0);
        assertEquals(CarFaultScanResultActivity.class.getName(), result.getComponent().getClassName());
        Activity resultPage = Robolectric.buildActivity(CarFaultScanResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = texts(resultPage.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("识别出1个故障指示灯") && shown.contains("机油压力警告灯"));
    }

    @Test
    public void aBrandChosenAfterTheResultPageIsRecreatedOpensTheNearbyShops() throws Exception {
        host = HostServer.start(new ScanRoutes());
        // the user has no vehicle yet
        CurrentVehicleManager.getInstance().setVehicle(null);
        AIScanResult scan = new Gson().fromJson("{\"recg_id\": 1, \"status\": 1, \"indicators\": [{\"id\": 1,"
                + " \"name\": \"机油压力警告灯\", \"level\": 2, \"guides\": \"0,1\"}]}", AIScanResult.class);
        ActivityController<CarFaultScanResultActivity> page = Robolectric.buildActivity(CarFaultScanResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CarFaultScanResultActivity.class)
                        .putExtra(CarFaultScanResultActivity.EXTRA_SCAN_RESULT, scan)).setup();
        while (shadowOf(page.get()).getNextStartedActivity() != null) {
            // what the page opened on its own
        }
        page.get().findViewById(R.id.tv_nearby).performClick();
        waitFor(() -> shadowOf(page.get()).peekNextStartedActivity() != null);
        assertEquals(CarBrandSeriesSelectActivity.class.getName(),
                shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());

        // the phone turns while the brands are listed, then a brand is chosen
        page.recreate();
        Brand honda = new Gson().fromJson("{\"bid\": \"7\", \"name\": \"本田\"}", Brand.class);
        shadowOf(page.get()).callOnActivityResult(CarFaultScanResultActivity.REQUEST_FOR_CAR_MODEL, Activity.RESULT_OK,
                new Intent().putExtra(CarBrandSeriesSelectActivity.EXTRA_SELECTED_CAR_BRANDS, honda));
        Intent nearby = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(NearBySupportActivity.class.getName(), nearby.getComponent().getClassName());
        assertEquals("0,1", nearby.getStringExtra(NearBySupportActivity.EXTRA_SERVICE_TYPES));
    }

    @Test
    public void aLocationFixFillsEveryTabOfTheNearbyShops() throws Exception {
        host = HostServer.start(new ScanRoutes(), new OilRoutes());
        nearbyPlace(ScanRoutes.DEALERS, "本田4S店");
        nearbyPlace(ScanRoutes.SERVICERS, "快修店");
        nearbyPlace(OilRoutes.STATIONS, "加油站");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.9000);
        here.setLongitude(116.4000);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        LocationProvider.INSTANCE.refreshLocation();
        SimpleVehicle honda = new Gson().fromJson("{\"brand\": \"本田\", \"brand_id\": \"7\", \"type\": \"雅阁\","
                + " \"type_id\": \"70\"}", SimpleVehicle.class);
        ActivityController<NearBySupportActivity> nearby = Robolectric.buildActivity(NearBySupportActivity.class,
                new Intent(app, NearBySupportActivity.class)
                        .putExtra(NearBySupportActivity.EXTRA_SIMPLE_VEHICLE, honda)
                        .putExtra(NearBySupportActivity.EXTRA_SERVICE_TYPES, "0,1,2")).setup();
        ViewPager tabs = nearby.get().findViewById(R.id.view_pager);
        waitFor(() -> tabs.getChildCount() == 3);

        // the location module hands on the device's fix
        EventBus.getDefault().post(new LocationEvent(here));
        try {
            for (int i = 0; i < 3; i++) {
                RecyclerView shops = tabs.getChildAt(i).findViewById(R.id.servicer_list);
                waitFor(() -> shops.getAdapter().getItemCount() == 1);
            }
        } finally {
            nearby.pause().stop().destroy();
            shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            LocationProvider.INSTANCE.refreshLocation();
        }
    }

    private void nearbyPlace(String table, String name) {
        JsonObject place = new JsonObject();
        place.addProperty("name", name);
        place.addProperty("address", name + "路1号");
        place.addProperty("latitude", 39.9002);
        place.addProperty("longitude", 116.4002);
        place.add("brand_ids", JsonParser.parseString("[\"7\"]"));
        host.store().table(table).add(place);
    }

    /** 相册: the gallery hands back the photo, a media store row with its bytes. */
    private static void pickPhoto(Activity scan, BaseCursor row, Uri photo, byte[] bytes) {
        scan.findViewById(R.id.fault_album).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(scan.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(bytes));
        shadowOf(scan.getContentResolver()).setCursor(photo, row);
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** Starts the application, then the launcher, and follows it to the main screen. */
    private MainActivity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(SplashActivity.KEY_GUIDE_VERSION, app.getString(R.string.app_version_name));
        waitFor(() -> LaunchConfigCache.getInstance().getConfig() != null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        // the splash goes on once the ad layer has answered
        for (int i = 0; i < 500 && shadowOf(splash).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the condition holds (the requests run on background threads). */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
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
