/*
 * Finds oil stations near the device's last known location and reports progress to a view
 * callback. refresh reads the location and starts one station query. The query's callbacks filter
 * the first page to stations within 500 m, count those within 60 m, and pick success, empty or
 * failure on the view. The idle flag is shared state: refresh clears it, cancel sets it, and each
 * callback checks it first, so a cancelled load only shows the cancel state.
 */
package cn.briletia.oil.task;

import android.Manifest;
import android.location.Location;

import androidx.annotation.RequiresPermission;

import cn.briletia.martin.widget.dialog.LoadingDialog;
import cn.briletia.location.geo.GeoDistance;
import cn.briletia.location.locate.LocationProvider;
import cn.briletia.martin.util.TaskUtils;
import cn.briletia.oil.model.OilStation;
import cn.briletia.oil.model.OilStations;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * 取附近的加油站
 */
public class NearbyOilStationLoader {
    /**
     * The single in-flight query; a new request cancels it before replacing it.
     */
    private NearbyOilStationsTask currentTask;
    private final NearbyStationView view;
    /**
     * Number of stations within 60 m found by the last filtering pass.
     */
    private int nearbyCount = 0;
    private Location location;
    private final List<OilStation> nearbyStations = new ArrayList<>();

    /**
     * True when no load is running or the load was cancelled. It starts true, so cancel on a fresh
     * loader returns false.
     */
    private boolean idle = true;

    public boolean isIdle() {
        return idle;
    }

    /**
     * Shows the cancel state when idle and returns the flag, letting callers stop in one step.
     */
    private boolean cancelIfIdle() {
        if (idle) {
            if (view != null) view.showCancel();
        }
        return idle;
    }

    public Location getLocation() {
        return location;
    }

    public interface NearbyStationView {
        void showLoading();

        void showCancel();

        void showEmptyView(int distance);

        void showFail();

        void showSuccess(List<OilStation> nearbyStations);

        LoadingDialog getIndepentUI();
    }

    public NearbyOilStationLoader(NearbyStationView view) {
        this.view = view;
    }

    /**
     * Keeps stations at most 500 m from the stored location, in server order, and counts those at
     * most 60 m away. Example: distances 30, 55, 200 and 700 give three kept stations and a count
     * of 2. It relies on location being set, which refresh checks before any request.
     */
    private void filterStations(List<OilStation> stations) {
        nearbyStations.clear();
        if (stations == null) return;
        nearbyCount = 0;
        for (OilStation station : stations) {
            long distance = GeoDistance.distanceMeters(location.getLatitude(), location.getLongitude(),
                    station.getLatitude(), station.getLongitude());
            if (distance > 500) continue;
            nearbyStations.add(station);
            if (distance <= 60) nearbyCount++;
        }
    }

    /**
     * True only when more than one station lies within 60 m, so a single close station gives
     * false.
     */
    public boolean hasNearbyStations() {
        return nearbyCount > 1;
    }

    /**
     * Returns false if already idle. The task is cancelled unless it is already done.
     */
    public boolean cancel() {
        if (idle) return false;
        idle = true;
        if (!TaskUtils.isJobDone(currentTask)) {
            TaskUtils.cancelJob(currentTask);
        }
        return true;
    }

    /**
     * Shows loading at once, then takes the latest location; requests only if a location is known.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void refresh() {
        // Marked busy first so cancel() acts on this load and the callbacks' idle checks pass.
        idle = false;
        view.showLoading();
        LocationProvider.INSTANCE.refreshLocation();
        // The fix comes from the provider's last known location. With none, the load ends as a
        // failure and the loader returns to idle.
        location = LocationProvider.INSTANCE.getLastLocation();
        if (location != null) {
            requestStations();
        } else {
            idle = true;
            view.showFail();
        }
    }


    /**
     * Cancels any previous query, then stops if a cancel has already set the idle flag. The query
     * asks for page 0 with 10 stations sorted by distance around the stored location, and its
     * loading dialog comes from the view.
     */
    private void requestStations() {
        if (currentTask != null) {
            currentTask.cancel();
        }
        TaskUtils.cancelJob(currentTask);
        if (cancelIfIdle()) return;
        currentTask = new NearbyOilStationsTask(0, location.getLatitude(), location.getLongitude(),
                0, 10, "distance", null, "weiche");
        currentTask.setLoadingDialog(view.getIndepentUI());
        currentTask.setOnNext(new Action1<OilStations>() {
            @Override
            public void call(OilStations oilStations) {
                if (cancelIfIdle()) return;
                List<OilStation> stations = oilStations.getOil_stations();
                filterStations(stations);
                if (!nearbyStations.isEmpty()) {
                    view.showSuccess(nearbyStations);
                } else {
                    // An empty filtered list reports 500, the same radius the filter uses.
                    view.showEmptyView(500);
                }
            }
        }).setOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error after cancellation shows the cancel state instead of failure.
                if (isIdle()) {
                    if (view != null) view.showCancel();
                } else {
                    view.showFail();
                }
            }
        }).setOnCancel(new Action0() {
            @Override
            public void call() {
                cancelIfIdle();
            }
        }).execute();
    }
}
