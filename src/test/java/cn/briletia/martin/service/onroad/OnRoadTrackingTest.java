package cn.briletia.martin.service.onroad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import cn.briletia.martin.driving.PowerSettings;
import cn.briletia.martin.model.json.ModeRoute;
import cn.briletia.martin.model.json.TransMode;
import cn.briletia.martin.service.onroad.location.PersistentLocationService;
import cn.briletia.martin.service.onroad.location.PowerController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The on-road mode: the tracker tells a still phone from a drive and keeps each stretch for
 * the upload; the location service follows the power controller's commands between network and
 * satellite positions.
 */
@RunWith(RobolectricTestRunner.class)
public class OnRoadTrackingTest {

    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(120.13);
        location.setTime(time);
        return location;
    }

    @Test
    public void aStillPhoneIsAStayAndTwentyMetresASecondIsADriveBothKeptForUpload() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        Tracker tracker = new Tracker(app);
        tracker.setTrackerListener(new Tracker.TrackerListener() {
            @Override
            public void onStateChanged(int newState) {
                states.add(newState);
            }

            @Override
            public void onTick(long seconds) {
            }
        });
        for (int i = 0; i < 20; i++) {
            tracker.getMotionStats().addAccelSample(new AccelSample(new float[]{0f, 0f, 9.81f}));
        }
        tracker.start();
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(1, states.size());
        assertEquals(TransMode.Stay.getValue(), (int) states.get(0));

        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // 0.00018 degrees of latitude is about 20 m
            tracker.getMotionStats().addGpsPoint(fix("gps", 30.25 + i * 0.00018, now + i * 1000));
        }
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        assertEquals(TransMode.Car.getValue(), (int) states.get(1));
        tracker.stop();

        List<ModeRoute> routes = PowerSettings.getInstance(app).queryModeRoutes(Long.MAX_VALUE, new PowerSettings.TimeRange());
        assertEquals(2, routes.size());
        assertEquals(TransMode.Stay.getValue(), routes.get(0).getMode());
        assertEquals(TransMode.Car.getValue(), routes.get(1).getMode());
    }

    @Test
    public void fourMetresASecondWithFixesOneAndAHalfSecondsApartIsABike() {
        Tracker tracker = new Tracker(RuntimeEnvironment.getApplication());
        long now = System.currentTimeMillis();
        for (int i = 0; i < 5; i++) {
            // 0.000054 degrees of latitude is about 6 m, covered in 1.5 s
            tracker.getMotionStats().addGpsPoint(fix("gps", 30.25 + i * 0.000054, now + i * 1500));
        }
        assertEquals(TransMode.Bike.getValue(), tracker.classify());
    }

    @Test
    public void theServiceStartsOnNetworkFixesLeavesThemOnTheOpenCommandAndTakesThemBackOnClose() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final List<String> providers = new ArrayList<>();
        PersistentLocationService service = PersistentLocationService.getInstance(app);
        service.addLocationCallback(location -> providers.add(location.getProvider()));
        service.startService();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.25, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, providers.size());
        assertEquals(LocationManager.NETWORK_PROVIDER, providers.get(0));

        // satellite mode: the network fixes stop (the satellite side goes through the AMap relay)
        service.onCommand(PowerController.ControlCommand.CMD_OPEN_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.26, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, providers.size());

        service.onCommand(PowerController.ControlCommand.CMD_CLOSE_LOCATION);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 30.27, System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, providers.size());
        assertEquals(LocationManager.NETWORK_PROVIDER, providers.get(1));
        service.stopService();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
