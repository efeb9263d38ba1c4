/*
 * Learns which Wi-Fi access points the device stays near while still, stores them through
 * WifiBssidHandler, and reports whether the device is within range of one of them. Each pass takes
 * the 5 strongest scan results whose SSID is not excluded and tracks them by BSSID in
 * candidateRecords, with first-seen and last-seen times. Unknown access points are only added or
 * refreshed while AccelMotionDetector reports still. After enough still time such a point becomes
 * a legal access point and is saved. getWifiStatus reports being within scope when a legal point
 * among the top results has been visible for 5 minutes. startListening must run first: it creates
 * the store and loads saved points, and before that nothing is loaded or saved.
 */
package cn.briletia.martin.service.onroad.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.briletia.common.util.Logger;
import cn.briletia.martin.database.WifiBssidHandler;
import cn.briletia.martin.util.LogManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class WifiStatusHolder {
    private static WifiStatusHolder instance = null;
    private Context appContext;
    private WifiManager wifiManager;
    private AccelMotionDetector motionDetector;
    private WifiBssidHandler apStore;
    /**
     * Known access points keyed by BSSID, loaded from the store and extended by
     * recordLegalAccessPoint.
     */
    private HashMap<String, AccessPointInfo> legalAccessPoints = new HashMap<String, AccessPointInfo> ();
    private static class ScanRecord {
        public ScanResult scanResult;
        public long firstSeen;
        public long lastSeen;

        public ScanRecord(ScanResult scanResult) {
            this.scanResult = scanResult;

            this.firstSeen = System.currentTimeMillis();
            this.lastSeen = this.firstSeen;
        }

        /**
         * Time between first and last sighting; 0 when lastSeen is not later than firstSeen.
         */
        public long getVisibleDuration() {
            return lastSeen > firstSeen ? lastSeen - firstSeen : 0;
        }

        public void updateLastSeen(long timeStamp) {
            lastSeen = timeStamp;
        }

        @Override
        public String toString () {
            return scanResult.toString() + ", " + firstSeen + ", " + lastSeen;
        }
    }

    /**
     * Tracked access points keyed by BSSID; entries not refreshed for 2 minutes are pruned.
     */
    private HashMap<String, ScanRecord> candidateRecords = new HashMap<String, ScanRecord>();

    private static final String[] excludedSsidKeywords = new String[] {
            "cmcc",
            "china", "mobile", "unicom", "chinanet", "cernet"
    };

    private WifiStatusHolder(Context context) {
        appContext = context.getApplicationContext();
        wifiManager = (WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
        motionDetector = AccelMotionDetector.getInstance(appContext);
    }

    private void pruneStaleCandidates() {
        long now = System.currentTimeMillis();
        // Records not refreshed for 2 minutes are dropped; using the absolute difference also
        // drops records whose lastSeen lies in the future. Removal goes through the iterator so
        // the map can change during the loop.
        long deadline = 1000 * 60 * 2;
        Iterator<String> it = candidateRecords.keySet().iterator();
        while (it.hasNext()) {
            String key = it.next();
            ScanRecord record = candidateRecords.get(key);

            if (record == null || Math.abs(now - record.lastSeen) >= deadline) {
                it.remove();
            }
        }
    }

    public static WifiStatusHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiStatusHolder.class) {
                if (instance == null) {
                    instance = new WifiStatusHolder(context);
                }
            }
        }
        return instance;
    }

    private Comparator<ScanResult> signalComparator = new Comparator<ScanResult>() {
        @Override
        public int compare(ScanResult scanResult, ScanResult scanResult1) {
            // Sorts in descending order of signal level, e.g. -40 before -70, because compare(-40,
            // -70) = -70 - (-40) = -30 is negative.
            return (scanResult1.level - scanResult.level);
        }
    };

    private List<ScanResult> getTopScanResults() {
        return filterScanResults(5);
    }

    private List<ScanResult> filterScanResults(int count) {
        List<ScanResult> scanResultList = wifiManager.getScanResults();
        if (scanResultList == null) {
            return new ArrayList<ScanResult>();
        }
        // Sorts the list returned by getScanResults in place. The loop then skips null and
        // excluded entries and stops after count results, so fewer are returned when not enough
        // remain.
        Collections.sort(scanResultList, signalComparator);

        List<ScanResult> topScanResults = new ArrayList<ScanResult>();
        int len = scanResultList.size();
        int num = 0;
        for (int i = 0; num < count&& i < len; i++) {
            ScanResult scanResult = scanResultList.get(i);
            if (scanResult == null || isExcludedSsid(scanResult.SSID)) {
                continue;
            }
            num += 1;
            topScanResults.add(scanResult);
        }
        return topScanResults;
    }

    private void reloadLegalAccessPoints() {
        // reload from database
        legalAccessPoints.clear();
        // Candidates are cleared too, so visibility durations start again after a reload. Stored
        // entries with a null BSSID are skipped, and a later entry with the same BSSID replaces an
        // earlier one.
        candidateRecords.clear();

        List<AccessPointInfo> stores = new ArrayList<AccessPointInfo> ();
        if (apStore != null) {
            stores.addAll(apStore.queryAll());
        }

        for (AccessPointInfo info : stores) {
            if (info == null || info.getBssid() == null) {
                continue;
            }
            legalAccessPoints.put(info.getBssid(), info);
        }
    }

    private boolean isExcludedSsid(String ssid) {
        // Null or blank SSIDs count as excluded. Other SSIDs are matched case-insensitively by
        // substring against the keyword list, e.g. an SSID containing "Mobile" lowercases to a
        // match on "mobile".
        if (ssid == null || ssid.trim().length() <= 0) {
            return true;
        }
        String lowerSsid = ssid.toLowerCase();
        String[] keywords;
        int keywordCount = (keywords = excludedSsidKeywords).length;
        for (int i = 0; i < keywordCount; i++) {
            String keyword = keywords[i];
            if (lowerSsid.contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private void processScanResults() {
        pruneStaleCandidates();

        List<ScanResult> topResults = filterScanResults(5);
        if (topResults == null || topResults.isEmpty()) {
            return ;
        }

        // Motion status is read once per pass and applied to every result in it.
        PowerController.AccelStatus accelStatus = motionDetector.getAccelStatus();

        WifiInfo connectedWifi = wifiManager.getConnectionInfo();
        // Stays empty when there is no connection info, so no BSSID matches the connected one.
        String connectedWifiBssid = "";
        if (connectedWifi != null) {
            connectedWifiBssid = "" + connectedWifi.getBSSID();
        }
        long timeStamp = System.currentTimeMillis();
        for (ScanResult aResult : topResults) {
            if (aResult == null || aResult.BSSID == null) {
                continue;
            }


            // A known candidate is refreshed on every pass; an unknown one only while still. When
            // the device moves, an unknown record therefore stops being refreshed and is pruned 2
            // minutes later.
            if (candidateRecords.containsKey(aResult.BSSID)) {
                // update candidate access point status
                ScanRecord candidate = candidateRecords.get(aResult.BSSID);

                if (candidate == null) {
                    candidateRecords.remove(aResult.BSSID);
                } else {
                    // is legal access point ?
                    if (legalAccessPoints.containsKey(aResult.BSSID)) {
                        candidate.updateLastSeen(timeStamp);
                    } else {
                        // in still state?
                        if (PowerController.AccelStatus.ACCEL_STILL.equals(accelStatus)) {
                            candidate.updateLastSeen(timeStamp);

                            long stillDuration = candidate.getVisibleDuration();
                            // Promotion needs 30 minutes of visibility while still, or 20 minutes
                            // if this is the connected access point. For example, first still
                            // sighting at 0 and a still sighting at 20 minutes promote only the
                            // connected BSSID.
                            if (stillDuration >= 30 * 60 * 1000 ||
                                    (connectedWifiBssid.equals(aResult.BSSID) && stillDuration >= 20 * 60 * 1000)) {
                                recordLegalAccessPoint(new AccessPointInfo(aResult.BSSID, aResult.SSID));
                            }
                        }
                    }
                }
            } else {
                // is legal access point ?
                if (legalAccessPoints.containsKey(aResult.BSSID)) {
                    // Known access points begin tracking whatever the motion state; unknown ones
                    // only while still.
                    candidateRecords.put(aResult.BSSID, new ScanRecord(aResult));
                } else {
                    // in still state?
                    if (PowerController.AccelStatus.ACCEL_STILL.equals(accelStatus)) {
                        // add into candidates sets
                        candidateRecords.put(aResult.BSSID, new ScanRecord(aResult));
                    }
                }
            }
        }
    }

    private void recordLegalAccessPoint(AccessPointInfo accessPoint) {
        // Ignores null input, a null BSSID and BSSIDs that are already known, so each point is
        // stored at most once per loaded map.
        if (accessPoint == null || accessPoint.getBssid() == null
                || legalAccessPoints.containsKey(accessPoint.getBssid())) {
            return;
        }

        Logger.debugWithTag("WifiStatusHolder", "Record Legal AccessPoint\uff1a "
                + accessPoint.getSsid() + ", total=" + legalAccessPoints.size());
        LogManager.writeLogValue("keyInfo", "Record Legal AccessPoint: " + accessPoint.getBssid());

        legalAccessPoints.put(accessPoint.getBssid(), accessPoint);

        // The point is saved only after startListening has created the store; before that it lives
        // only in memory.
        if (apStore != null) {
            apStore.insert(accessPoint);
        }
    }

    public PowerController.WifiStatus getWifiStatus() {
        // WIFI_UNAVAILABLE when Wi-Fi is off or when no usable top results remain.
        boolean wifiEnabled = wifiManager.isWifiEnabled();
        if (!wifiEnabled ) {
            return PowerController.WifiStatus.WIFI_UNAVAILABLE;
        }

        try {
            // active scan to update scan result
            wifiManager.startScan();
            processScanResults();
        } catch (Exception e) {}

        List<ScanResult> topResults = getTopScanResults();
        if (topResults == null || topResults.isEmpty()) {
            return PowerController.WifiStatus.WIFI_UNAVAILABLE;
        }
        boolean legalScope = false;
        for (ScanResult aResult : topResults) {
            if (aResult == null || aResult.BSSID == null) {
                continue;
            }
            if (!legalAccessPoints.containsKey(aResult.BSSID)) {
                continue;
            }

            ScanRecord scanRecord = candidateRecords.get(aResult.BSSID);

            // Within scope needs a known access point among the top results whose candidate record
            // shows at least 5 minutes of visibility.
            if (scanRecord != null && scanRecord.getVisibleDuration() >= 5 * 60 * 1000) {
                legalScope = true;
                break;
            }
        }

        return legalScope ? PowerController.WifiStatus.WIFI_WITHIN_SCOPE : PowerController.WifiStatus.WIFI_OUTOF_SCOPE;
    }

    private boolean receiverRegistered = false;
    /**
     * The same receiver handles both scan-result and network-state broadcasts; each one runs a
     * processing pass.
     */
    private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processScanResults();
        }
    };

    public void startListening() {
        // A second call unregisters the receiver first, then registers it again and reloads the
        // store.
        if (receiverRegistered) {
            stopListening();
        }

        receiverRegistered = true;
        appContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        appContext.registerReceiver(scanReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        apStore = new WifiBssidHandler(appContext);

        // reload from database
        reloadLegalAccessPoints();
    }

    public void stopListening() {
        if (!receiverRegistered) {
            return ;
        }
        receiverRegistered = false;
        // One unregister call removes the receiver for both filters it was registered with.
        appContext.unregisterReceiver(scanReceiver);
    }
}
