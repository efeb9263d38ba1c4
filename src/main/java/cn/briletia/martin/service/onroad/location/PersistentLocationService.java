/*
 * Keeps location updates running in one of two modes and forwards every fix to registered
 * callbacks. In persistent mode it requests updates from the service relay and falls back to the
 * GPS provider. In the other mode it uses the network provider and falls back to the network
 * relay. startService, stopService and mode switches made by PowerController commands are
 * synchronized, but the actual provider requests and removals are posted to the main-thread
 * handler and so run in posting order. activeProviders records which provider keys are currently
 * requested; checkProviders uses it to re-request lost providers. A GNSS status callback keeps a
 * 30-second history of used-satellite counts, and getIndoorStatus judges from that history whether
 * the device is indoors.
 */
package cn.briletia.martin.service.onroad.location;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.util.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class PersistentLocationService implements PowerController.CommandListener{
    private static volatile PersistentLocationService instance = null;
    private Handler mainHandler;
    private Context appContext;
    private LocationManager locationManager;
    private AmapLocationRelay serviceLocator;
    private AmapLocationRelay networkLocator;
    private HashMap<String, LocationListener> providerListeners = new HashMap<String, LocationListener>();
    private List<LocationCallback> callbacks = new CopyOnWriteArrayList<LocationCallback>();
    private Set<String> activeProviders = new HashSet<String>();
    private boolean started = false;
    private boolean persistentMode = true;
    private boolean lastGpsEnabled = false;

    /**
     * Does nothing before startService or when the mode is unchanged. The flag itself is only set
     * inside the posted task, so the comparison uses the mode last applied on the main thread.
     */
    private synchronized void switchLocateMode(final boolean persistentMode) {
        if (!started) {
            return;
        }
        if (this.persistentMode == persistentMode) {
            return ;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setPersistentMode(persistentMode);
                // Entering persistent mode drops network updates and requests service or GPS
                // updates; leaving it does the reverse.
                if (PersistentLocationService.this.persistentMode) {
                    removeNetworkUpdates();
                    requestServiceLocation();
                } else {
                    removeServiceUpdates();
                    requestNetworkLocation();
                }
            }
        });
        LogManager.writeLogValue("keyInfo", "LocationService switchLocateMode MixMode=" + persistentMode);
    }

    public static class SatelliteFix {
        public int usedSatellites;
        public long timestamp;
        public SatelliteFix(int usedSatellites, long timestamp) {
            this.usedSatellites = usedSatellites;
            this.timestamp = timestamp;
        }
    }
    private LinkedList<SatelliteFix> satelliteHistory = new LinkedList<SatelliteFix>();
    /**
     * Counts the satellites used in the current fix and records them only while in persistent
     * mode.
     */
    private GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            if (!persistentMode) {
                return;
            }
            int fixCount = 0;
            for (int i = 0; i < status.getSatelliteCount(); i++) {
                if (status.usedInFix(i)) {
                    fixCount++;
                }
            }
            recordSatelliteFix(new SatelliteFix(fixCount, System.currentTimeMillis()));
        }
    };

    private void onLocationDispatched(Location location) {
    }

    /**
     * Entries older than 30 seconds before the new fix's own timestamp are dropped from the head;
     * fixes arrive in time order, so the loop can stop at the first entry inside the window.
     */
    private void recordSatelliteFix(SatelliteFix satelliteFix) {
        if (satelliteFix == null) {
            return;
        }
        satelliteHistory.add(satelliteFix);
        long deadLine = satelliteFix.timestamp - 1000 * 30;
        SatelliteFix fix = satelliteHistory.getFirst();
        while (fix.timestamp < deadLine) {
            satelliteHistory.removeFirst();
            if (satelliteHistory.isEmpty()) {
                return;
            }
            fix = satelliteHistory.getFirst();
        }
    }


    private float indoorRatio() {
        int count = 0;
        for (SatelliteFix fix : satelliteHistory) {
            if (fix.usedSatellites < 4) {
                count++;
            }
        }
        // Share of recent fixes that used fewer than 4 satellites. The extra 0.1 in the divisor
        // avoids dividing by zero when the history is empty and pulls the ratio slightly down,
        // e.g. 30 of 30 gives 30/30.1 ≈ 0.997.
        return count*1.0f / (satelliteHistory.size() + 0.1f);
    }

    /**
     * getIndoorStatus needs at least this many recorded fixes.
     */
    private int minFixCount = 30;
    private PersistentLocationService(Context context) {
        appContext = context.getApplicationContext();
        // Creates the handler on the main looper, so every posted provider request, removal and
        // GNSS registration runs on the main thread.
        mainHandler = new Handler(appContext.getMainLooper());
        locationManager = (LocationManager)appContext.getSystemService(Context.LOCATION_SERVICE);
        networkLocator = new AmapLocationRelay(appContext);
        // Two relay instances; the service one is built with the extra true flag. Each is
        // addressed through its own provider key.
        serviceLocator = new AmapLocationRelay(appContext, true);
    }

    public static PersistentLocationService getInstance(Context context) {
        if (instance == null) {
            synchronized (PersistentLocationService.class) {
                if (instance == null) {
                    instance = new PersistentLocationService(context);
                }
            }
        }
        return instance;
    }

    /**
     * Overwrites each location's provider with the key this listener was created for, so callbacks
     * see which request produced the fix.
     */
    private class ProviderLocationListener implements LocationListener {
        private String provider;
        public ProviderLocationListener(String provider) { this.provider = provider; }

        @Override
        public void onLocationChanged(Location location) {
            if (location == null) {
                return ;
            }

            location.setProvider(provider);
            dispatchLocation(location);
        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
        }

        @Override
        public void onProviderEnabled(String s) {
        }

        @Override
        public void onProviderDisabled(String s) {
        }

    }

    /**
     * Caches one listener per provider key, so the same instance is passed when requesting and
     * when removing updates for that key; null keys return null.
     */
    private LocationListener getProviderListener(String provider) {
        if (provider == null) {
            return null;
        }
        LocationListener listener = providerListeners.get(provider);
        if (listener == null) {
            listener = new ProviderLocationListener(provider);
            providerListeners.put(provider, listener);
        }
        return listener;
    }

    public void onLocationReceived(Location location) {

    }

    private void dispatchLocation(Location location) {
        long now= System.currentTimeMillis();
        // A missing (0) or future timestamp is replaced with the current time before the location
        // is passed on.
        if (location.getTime() == 0 || location.getTime() > now) {
            location.setTime(now);
        }
        if (location.getProvider() != "AMAP-SERVICE"
                && location.getProvider() != "AMAP-SERVICE") {
            onLocationReceived(location);
        }

        // callbacks is a copy-on-write list, so callbacks added while this loop runs do not
        // disturb the iteration.
        for (LocationCallback listener : callbacks) {
            listener.onLocationChanged(location);
        }
        onLocationDispatched(location);

    }

    private void setPersistentMode(boolean persistent) {
        this.persistentMode = persistent;
        Logger.infoWithTag("PersistentLocationService", "Set Persistent Location Mode = " + this.persistentMode);
    }

    /**
     * Requests updates every 3000 ms or 7 m. GPS is requested only if the service relay is missing
     * or throws. Returns true when either request was made, and records the key that succeeded in
     * activeProviders.
     */
    private boolean requestServiceLocation() {
        boolean locateSuccess = false;
        if (serviceLocator != null) {
            try {
                serviceLocator.requestUpdates(3000, 7, getProviderListener("AMAP-SERVICE"), true);
                activeProviders.add("AMAP-SERVICE");
                locateSuccess = true;
            }catch (Exception e) {}
        }
        if (!locateSuccess) {
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 7, getProviderListener(LocationManager.GPS_PROVIDER));
                activeProviders.add(LocationManager.GPS_PROVIDER);
                locateSuccess = true;
            } catch (Exception e) {
                locateSuccess = false;
            }
        }
        return locateSuccess;
    }

    private boolean requestNetworkLocation() {
        boolean locateSuccess = false;

        // The network provider is used only if it is enabled; when it is disabled or the request
        // throws, the network relay is tried instead.
        boolean netEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (netEnabled) {
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 7, getProviderListener(LocationManager.NETWORK_PROVIDER));
                activeProviders.add(LocationManager.NETWORK_PROVIDER);
                locateSuccess = true;
            } catch (Exception e) {
                locateSuccess = false;
            }
        }
        if (!locateSuccess) {
            if (networkLocator != null) {
                try {
                    networkLocator.requestUpdates(3000, 7, getProviderListener("AMAP-NETWORK"), true);
                    activeProviders.add("AMAP-NETWORK");
                    locateSuccess = true;
                } catch (Exception e) {}
            }
        }
        return locateSuccess;
    }

    private void removeServiceUpdates() {
        if (serviceLocator != null) {
            try {
                serviceLocator.stopUpdates(getProviderListener("AMAP-SERVICE"));
                activeProviders.remove("AMAP-SERVICE");
            } catch (Exception e) {}
        }
        // GPS updates are removed only when they were recorded as active, i.e. when the service
        // relay request had failed earlier.
        if (activeProviders.contains(LocationManager.GPS_PROVIDER)) {
            try {
                locationManager.removeUpdates(getProviderListener(LocationManager.GPS_PROVIDER));
                activeProviders.remove(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {}
        }
    }

    private void removeNetworkUpdates() {
        try {
            locationManager.removeUpdates(getProviderListener(LocationManager.NETWORK_PROVIDER));
            activeProviders.remove(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {}
        try {
            networkLocator.stopUpdates(getProviderListener("AMAP-NETWORK"));
            activeProviders.remove("AMAP-NETWORK");
        } catch (Exception e) {}
    }

    /**
     * Clears started right away, so checkProviders and switchLocateMode stop acting at once; the
     * provider removals and the GNSS unregistration run later on the main thread. When the service
     * was not started, only the active set is cleared.
     */
    public synchronized void stopService() {
        if (!started) {
            activeProviders.clear();
            return;
        }

        started = false;
        lastGpsEnabled = false;

        Logger.debugWithTag("PersistentLocationService", "Stop PersistentLocationService");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                removeServiceUpdates();

                removeNetworkUpdates();

                activeProviders.clear();

                locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
            }
        });

        LogManager.writeLogValue("keyInfo", "PersistentLocationService(BriletiaLocationService)." + "stopService invoked.");
    }

    @Override
    public void onCommand(PowerController.ControlCommand command) {
        // CMD_CLOSE_GPS and CMD_CLOSE_LOCATION both switch to the non-persistent mode,
        // CMD_OPEN_LOCATION switches to persistent mode, and any other command is ignored.
        switch (command) {
            case CMD_CLOSE_GPS:
                switchLocateMode(false);
                break;
            case CMD_OPEN_LOCATION:
                switchLocateMode(true);
                break ;
            case CMD_CLOSE_LOCATION:
                switchLocateMode(false);
                break;
        }
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }

    /**
     * Null and already registered callbacks are ignored.
     */
    public synchronized void addLocationCallback(LocationCallback listener) {
        if (listener == null) {
            return;
        }
        if (!callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void checkProviders() {
        if (!started) {
            return ;
        }
        // In persistent mode, a service or GPS request that is already active is restarted only on
        // a GPS off-to-on change since the last check; if neither is active, one is requested
        // again.
        if (persistentMode) {
            boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (activeProviders.contains("AMAP-SERVICE")
                    || activeProviders.contains(LocationManager.GPS_PROVIDER)) {
                if (!lastGpsEnabled && gpsOn) {
                    removeServiceUpdates();
                    requestServiceLocation();
                }
            } else {
                requestServiceLocation();
            }
            lastGpsEnabled = gpsOn;
        } else {
            // In the other mode, network updates are requested again only when neither network key
            // is active.
            if (!activeProviders.contains("AMAP-NETWORK")
                    && !activeProviders.contains(LocationManager.NETWORK_PROVIDER)) {
				requestNetworkLocation();
			}
        }
    }

    public PowerController.IndoorStatus getIndoorStatus() {
        // Needs at least 30 fixes, a newest fix under 5 seconds old and a span of more than 10
        // seconds. Indoor when indoorRatio is at least 0.8: 25 weak fixes of 30 give 25/30.1 ≈
        // 0.83 and INDOOR_TRUE, while 24 give ≈ 0.797 and INDOOR_FALSE.
        if (satelliteHistory.size() < minFixCount) {
            Logger.debugDefaultTag("Indoor check unvailable. sates not enough. " + satelliteHistory.size());
            return PowerController.IndoorStatus.INDOOR_UNAVAILABLE;
        }
        SatelliteFix last = satelliteHistory.getLast();
        long timeOffset = System.currentTimeMillis() - last.timestamp;
        if (timeOffset >= 5 * 1000) {
            Logger.debugDefaultTag("Indoor check unvailable. data expired. ");
            return PowerController.IndoorStatus.INDOOR_UNAVAILABLE;
        }
        SatelliteFix first = satelliteHistory.getFirst();
        long dataTimeRange = last.timestamp - first.timestamp;
        if (dataTimeRange <= 10 * 1000) {
            Logger.debugDefaultTag("Indoor check unvailable. time too short. " + dataTimeRange);
            return PowerController.IndoorStatus.INDOOR_UNAVAILABLE;
        }

        return (indoorRatio() >= 0.8f
                ? PowerController.IndoorStatus.INDOOR_TRUE : PowerController.IndoorStatus.INDOOR_FALSE);
    }

    public synchronized void startService(){
        // A started service with no active providers is fully stopped and then started again; the
        // stop task is posted first, so its removals run before the new requests.
        if (started && activeProviders.isEmpty()) {
            stopService();
        }
        if (started) {
            return ;
        }

        Logger.debugWithTag("PersistentLocationService", "Start PersistentLocationService");
        // Every start begins in non-persistent mode and waits for a command before switching to
        // persistent mode.
        setPersistentMode(false);

        started = true;
        // Snapshot for checkProviders, which restarts service updates only on a later off-to-on
        // change of GPS.
        lastGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the mode when the task runs, so a mode switch posted in between is
                // honoured.
                if (persistentMode) {
                    requestServiceLocation();
                } else {
                    requestNetworkLocation();
                }
                locationManager.registerGnssStatusCallback(gnssStatusCallback, mainHandler);
            }
        });
        LogManager.writeLogValue("keyInfo", "PersistentLocationService(BriletiaLocationService)." + "startService() invoked.");
    }
}
